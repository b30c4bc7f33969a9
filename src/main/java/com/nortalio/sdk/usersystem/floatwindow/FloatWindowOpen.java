/*
 * Shows the expanded floating panel, with account, customer service, notice, fan page, web, reward
 * and optional third-party pay entries. The constructor reads the guest marker and the user name
 * through ShareFileUtil. It then inflates one of two layouts depending on GBSdkAPI.getGoogleMode()
 * and records the root child's declared size into the static viewWidth and viewHeight, which
 * FloatWindowManager reads for the window params. Finally it wires click listeners. Each entry
 * either starts an activity with the panel's context or calls into GBSdkAPI. Several entries
 * ignore rapid repeat taps through BaseFragment.isFastDoubleClick, and guest sessions are
 * redirected or shown a bind prompt.
 */
package com.nortalio.sdk.usersystem.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.customerservice.CustomerActivity;
import com.nortalio.sdk.other.NortalioFansActivity;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.other.NortalioWebActivity;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import java.lang.reflect.Field;

public class FloatWindowOpen extends LinearLayout {
	private TextView btnLogout;
	private TextView btnHideWindow;
	private TextView txtUserName;
	private TextView accBindText;
	private LinearLayout layCustomerServices;
	private LinearLayout layAccountManager;
	private LinearLayout layWeb;
	private LinearLayout layNoticeInfo;
	private LinearLayout layTreasure;
	private LinearLayout layFansSite;
	/**
	 * Cast from the constructor's context, so the panel can only be built with an Activity; toasts
	 * and preference reads use it.
	 */
	private Activity activity;
	/**
	 * Found only in the layout chosen when getGoogleMode() is false; otherwise it stays null,
	 * which clickEvent checks before setting a listener.
	 */
	private LinearLayout layThirdpay;//第三方支付入口

	
    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    
    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;

    /**
     * 记录系统状态栏的高度
     */

    private static int statusBarHeight;

    /**
     * True when the stored pwd value equals the guest marker. It decides the label text and the
     * guest branches in the listeners.
     */
    private boolean isLoginTourist = false;
    
    private float xInScreen;

    private float yInScreen;

    private float xDownInScreen;

    private float yDownInScreen;

    private float xInView;

    private float yInView;
    
	private RelativeLayout layUpdatePassword;
	private RelativeLayout layPersonalInfo;
    
    
    View mView;
	
	public FloatWindowOpen(Context context) {
		super(context);
		activity = (Activity) context;
		// A guest session is recognised by the stored pwd value holding a fixed marker string.
		if (ShareFileUtil.getSingerSting(activity, "pwd").equals("is_tourist_login")) {
			isLoginTourist = true;
			Log.d("CH_log", "this.isLoginTourist = true");
		}
		// The layout choice decides whether the third-party pay entry exists.
		if (GBSdkAPI.getInstance().getGoogleMode()) {
			LayoutInflater.from(context).inflate(getResId(context, "layout","game_boss_float_open"), this);
		} else {
			LayoutInflater.from(context).inflate(getResId(context, "layout","game_boss_float_open_pay"), this);
			layThirdpay = (LinearLayout) findViewById(getResId(context, "id", "lay_float_thirdpay_site"));
		}
		// The window size is the inflated root child's declared width and height, so the layout
		// must give fixed pixel values; MATCH_PARENT and WRAP_CONTENT are negative constants.
		viewWidth = getChildAt(0).getLayoutParams().width;
		viewHeight = getChildAt(0).getLayoutParams().height;
		// Each lookup resolves an id by name at runtime. A view missing from the inflated layout
		// comes back null, and clickEvent then fails when it sets that view's listener.
		btnLogout = (TextView) findViewById(ResourceUtil.getId(context, "btn_float_logout"));
		btnHideWindow = (TextView) findViewById(ResourceUtil.getId(context, "btn_hide_window"));
		txtUserName = (TextView) findViewById(ResourceUtil.getId(context, "txt_float_user_name"));
		layCustomerServices = (LinearLayout) findViewById(ResourceUtil.getId(context, "lay_float_customer_services"));
		layAccountManager = (LinearLayout) findViewById(ResourceUtil.getId(context, "lay_float_account_manager"));
		layNoticeInfo = (LinearLayout) findViewById(ResourceUtil.getId(context, "lay_float_notice_info"));
		layTreasure = (LinearLayout) findViewById(ResourceUtil.getId(context, "lay_float_treasure"));
		layWeb = (LinearLayout) findViewById(ResourceUtil.getId(context, "lay_float_web"));
		accBindText = (TextView) findViewById(ResourceUtil.getId(context, "accBindText"));
		layFansSite = (LinearLayout) findViewById(ResourceUtil.getId(context, "lay_float_fans_site"));
		Log.d("CH_log", "user_name " + ShareFileUtil.getSingerSting(activity, "user_name"));
		// Shows the stored user_name2 value, while the log line above prints user_name.
		txtUserName.setText(ShareFileUtil.getSingerSting(activity, "user_name2"));
		if(isLoginTourist){
			// Guests see a bind-account label in place of the layout's own text.
			accBindText.setText("綁定帳號");
		}
		clickEvent(context);
	}
	
	/**
	 * Resolves a resource by type and name in the app's package; getIdentifier returns 0 when
	 * nothing matches.
	 */
	private int getResId(Context context, String defType, String defName) {
		return getResources().getIdentifier(defName, defType, context.getPackageName());
	}
	
	private void clickEvent(final Context context) {
		btnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a tap that is not a quick repeat, the SDK logs out and both windows are
				// removed. The small one goes first, which also cancels its auto-hide timer.
				if (!BaseFragment.isFastDoubleClick()){
					GBSdkAPI.getInstance().logout();
					FloatWindowManager.removeSmallWindow(context);
					FloatWindowManager.removeBigWindow(context);
				}
			}
		});
		
		btnHideWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first. The negative button only dismisses the dialog. The
				// positive button hands hiding to GBSdkAPI, using GBSdkAPI's stored activity
				// rather than this panel's context.
				new AlertDialog.Builder(context)
                .setTitle("確認隱藏")
                .setMessage("隱藏之後再次登入就看得到我嘍")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	GBSdkAPI.getInstance().hideNewFloatView(GBSdkAPI.getInstance().mActivity);
                    }
                })
                .show();	
			}
		});

		layCustomerServices.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Customer service requires a non-null roleName in GBSdkAPI. Guests then get a
				// bind reminder, and other users open CustomerActivity.
				if(GBSdkAPI.getInstance().roleName!= null){
					if(isLoginTourist){//游客到客服 顯示綁定提示
						CustomerToast.showToast(activity,ResourceUtil.getStringId(activity, "gb_bind_account_first"));
					}else {
						Intent intent = new Intent();
						intent.setClass(context, CustomerActivity.class);
						context.startActivity(intent);
					}
				}else {
					CustomerToast.showToast(activity,"尚未進入遊戲");
				}
			}
		});

		layAccountManager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseFragment.isFastDoubleClick()) {
			        return;
			    }else {
			    	// Guests are sent to the login activity with login_key account_manager; other
			    	// users get GBSdkAPI.getPersonalInfo().
			    	if(isLoginTourist){
			    		Intent intent = new Intent();
						intent.setClass(context, NortalioLoginActivity.class);
						intent.putExtra("login_key", "account_manager");
						context.startActivity(intent);
			    	}else {
						GBSdkAPI.getInstance().getPersonalInfo();
					}
			    }
			}
		});

		layNoticeInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseFragment.isFastDoubleClick()) {
			        return;
			    }else {
					GBSdkAPI.getInstance().readNotice();
				}
			}
		});
		layFansSite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseFragment.isFastDoubleClick()) {
			        return;
			    }else {
			    	Intent intent = new Intent(context, NortalioFansActivity.class);
			    	context.startActivity(intent);
				}
			}
		});
		// The listener is set only when the pay layout variant supplied this entry, so the other
		// variant needs no such view.
		if (layThirdpay!=null) {
			layThirdpay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(GBSdkAPI.getInstance().roleName!= null){
						if (BaseFragment.isFastDoubleClick()) {
						    return;
						}else {
							Intent intent = new Intent(context, NortalioThirdPayActivity.class);
							context.startActivity(intent);
						}
					}else {
						CustomerToast.showToast(activity, "尚未進入遊戲");
					}
				}
			});
		}

		layTreasure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests get a bind reminder; other users open the login activity with login_key
				// treasure.
				if(isLoginTourist){//游客兌換虛寶 顯示綁定提示
					CustomerToast.showToast(activity,"需要先至【帳戶資訊】成功綁定資料，才可以點兌換虛寶喔～");
				}else{
					Intent intent = new Intent();
					intent.setClass(context, NortalioLoginActivity.class);
					intent.putExtra("login_key", "treasure");
					context.startActivity(intent);
				}
			}
		});

		layWeb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the web activity straight away, with no role or guest check.
				Intent intent = new Intent(context, NortalioWebActivity.class);
				context.startActivity(intent);
			}
		});

	}
	/**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // Reads the framework's internal status_bar_height dimension by reflection once and caches
        // it in the static field. If any step throws, the value stays 0 and the lookup is tried
        // again on the next call.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
