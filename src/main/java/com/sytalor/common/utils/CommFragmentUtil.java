package com.sytalor.common.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class CommFragmentUtil {

    private CommFragmentUtil() {
    }

    /**
     * Whether work that touches the fragment's host may go on: the fragment is added, not being
     * removed or detached, and its activity is alive.
     */
    public static boolean isNext(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Adds the fragment into the container with the given id.
     */
    public static void addFragment(FragmentManager fragmentManager, @IdRes int containerId, Fragment fragment) {
        fragmentManager.beginTransaction()
                .add(containerId, fragment)
                .commit();
    }
}
