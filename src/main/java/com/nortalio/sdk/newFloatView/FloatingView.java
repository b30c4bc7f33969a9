/*
 * Keeps one floating logo button for the SDK and moves it between activities. add builds the
 * ImageView once, from the activity GBSdkAPI holds, and gives it drag handling and a tap handler.
 * attach puts it on a given activity's content FrameLayout and remembers that activity, which the
 * tap handler passes to the listener set through listener. remove takes the button off its parent
 * and closes the float panel on the remembered activity. attach uses mView without a null check,
 * so add must run before it.
 */
package com.nortalio.sdk.newFloatView;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * The float button: one draggable logo placed on the current activity's content view.
 * A touch that moves less than 10 px is a tap and goes to the listener.
 */
public class FloatingView {
    private static FloatingView instance;
    private ImageView mView;
    private Activity mActivity;
    /**
     * Set through listener; while it is null a tap does nothing.
     */
    private GBFloatListener mListener;

    public static synchronized FloatingView get() {
        if (instance == null) {
            instance = new FloatingView();
        }
        return instance;
    }

    public void add() {
        // Later calls keep the existing view, with its position and handlers.
        if (mView != null) {
            return;
        }
        Activity act = GBSdkAPI.getInstance().mActivity;
        // The view's context is the application context, not the activity, so the view is not tied
        // to the activity it is first shown on.
        mView = new ImageView(act.getApplicationContext());
        mView.setId(ResourceUtil.getId(act, "gb_float_view"));
        mView.setImageResource(GBSdkAPI.getInstance().getPicName(0));
        // 90 by 90 pixels anchored top-left, so with the margins below the button starts at (10,
        // 100) in its container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(90, 90, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = 10;
        params.topMargin = 100;
        mView.setLayoutParams(params);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(mActivity, v);
                }
            }
        });
        mView.setOnTouchListener(new View.OnTouchListener() {
            // State for one touch. The offset is the view's position minus the finger's raw screen
            // position at ACTION_DOWN, so during a move the view keeps the same distance from the
            // finger. Example: view x 10 and finger 40 give offset -30; a finger at 140 puts the
            // view at 110.
            private float downX, downY, offsetX, offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        offsetX = v.getX() - downX;
                        offsetY = v.getY() - downY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setX(event.getRawX() + offsetX);
                        v.setY(event.getRawY() + offsetY);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Consumed after a drag, so only a touch without movement clicks.
                        return Math.abs(event.getRawX() - downX) > 10 || Math.abs(event.getRawY() - downY) > 10;
                }
                // Returning false for DOWN and MOVE lets the view's own click handling see the
                // gesture, so an unmoved tap still reaches onClick.
                return false;
            }
        });
    }

    public void listener(GBFloatListener listener) {
        mListener = listener;
    }

    /**
     * Puts the button on the activity's content view, taking it off the one it was on.
     */
    public void attach(Activity activity) {
        Log.d("CH_log", "FloatingView attach");
        // The layout params built in add are FrameLayout params, which match this container.
        FrameLayout container = (FrameLayout) activity.findViewById(android.R.id.content);
        // A view can have only one parent, and addView throws if it already has one. So the button
        // is taken off any old parent first, and nothing changes when it is already on this
        // container.
        if (mView.getParent() != container) {
            detach();
            container.addView(mView);
        }
        // Set even when the view did not move, so taps and remove use the latest activity.
        mActivity = activity;
    }

    /**
     * Takes the button off the screen, and the float panel with it.
     */
    public void remove() {
        Log.d("CH_log", "FloatingView remove");
        detach();
        // mActivity stays null until attach has run. mView is kept, so a later attach can show the
        // same button again.
        if (mActivity != null) {
            FloatWindowManager.removeBigWindow(mActivity);
        }
    }

    private void detach() {
        // Does nothing when add has not run or the button is not on any view.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
