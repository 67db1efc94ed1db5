/*
 * Static helper that walks a FragmentManager's fragment list, skipping a null list and null
 * entries, and reads each fragment's target fragment.
 */
package com.norrivik.event.raw.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Holds no state; updateFragments reads each target and discards the result.
 */
public class FragmentUtils {

    // Calls getTargetFragment() on every non-null fragment held by the given manager.
    public static void updateFragments(FragmentManager fragmentManager) {
        List<Fragment> allChildFragments = fragmentManager.getFragments();
        if (allChildFragments != null) {
            for (int i = 0, size = allChildFragments.size(); i < size; i++) {
                Fragment childFragment = allChildFragments.get(i);
                if (childFragment != null) {
                    childFragment.getTargetFragment();
                }
            }
        }
    }
}
