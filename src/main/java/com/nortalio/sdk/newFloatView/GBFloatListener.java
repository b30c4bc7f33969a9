package com.nortalio.sdk.newFloatView;

import android.app.Activity;
import android.view.View;

import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;

/**
 * What a tap on the float button does: opens the float panel beside it, or closes it when open.
 */
public class GBFloatListener {
    private static GBFloatListener instance;

    public static synchronized GBFloatListener getInstance() {
        if (instance == null) {
            instance = new GBFloatListener();
        }
        return instance;
    }

    /**
     * A toggle. The panel's left edge is the button's right edge, and its top is the button's top.
     * For example, a 90 px button at x 10 opens the panel at x 100.
     */
    public void onClick(Activity activity, View view) {
        if (FloatWindowManager.isOpenShow()) {
            FloatWindowManager.removeBigWindow(activity);
        } else {
            FloatWindowManager.createBigWindow(activity, (int) (view.getX() + view.getWidth()), (int) view.getY());
        }
    }
}
