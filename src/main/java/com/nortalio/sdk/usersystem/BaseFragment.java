/*
 * Base fragment that logs its class name on creation and drops clicks that come within one second
 * of the last accepted click. Every other click goes to onClickRaw, which subclasses override.
 */
package com.nortalio.sdk.usersystem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nortalio.sdk.log.GBLog;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GBLog.i(this.getClass().getSimpleName());
    }

    private static long lastClickTime;

    /**
     * lastClickTime is static, so the window is shared by every fragment. It only moves on
     * accepted clicks: with an accepted click at 4000 ms, a click at 4500 gives 500 and is
     * dropped, and a click at 5200 passes. A difference of 0 or less is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        if (isFastDoubleClick()) {
            return;
        }
        onClickRaw(v);
    }

    public void onClickRaw(View v) {

    }

}
