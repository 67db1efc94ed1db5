/*
 * Reports true only when the external storage state equals MEDIA_MOUNTED; read-only or absent
 * media return false.
 */
package com.norrivik.event.raw.Activities;

import android.os.Environment;

public class StorageChecker {
    public boolean isExternalStorageAvailable() {
        boolean isAvailable = false;

        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //Can read and write the media
            isAvailable = true;
        }
        return isAvailable;
    }
}
