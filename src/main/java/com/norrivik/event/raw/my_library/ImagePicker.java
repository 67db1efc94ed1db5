package com.norrivik.event.raw.my_library;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Picks a photo from the gallery, shows it scaled in an ImageView and hands its file path to the
 * activity, which implements ImagePickerCallback.
 */
public class ImagePicker {
    private Activity activity;
    private ImageView imageView;

    public interface ImagePickerCallback {
        void onImagePicked(String path, int requestCode);
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void pickImage(ImageView imageView, int requestCode) {
        this.imageView = imageView;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = getPath(data.getData());
        // Full-size photos are decoded at about the size they are shown.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : 300;
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : 300;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = new BitmapHelper(activity).calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        ((ImagePickerCallback) activity).onImagePicked(path, requestCode);
    }

    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
