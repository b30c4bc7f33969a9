/*
 * Shows a license-agreement screen whose two text views are filled from the SDK singletons. It
 * also hands itself to GBHttpHelper's agreeReceiver, and doBroadcast re-applies whatever agreement
 * texts GBHttpHelper holds at that moment. Agreeing saves a flag in the "GBDemo" preferences,
 * starts GBHttpHelper.initRequest with the credentials held by GBSdkAPI, and closes the screen.
 * Declining only shows a toast, so the screen stays open.
 */
package com.nortalio.sdk.usersystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

public class AgreeActivity extends BaseActivity implements View.OnClickListener{

    Button btn_no_agree;
    Button btn_agree;
    TextView agreebook1;
    TextView agreebook2;

    GBSdkAPI gbSdkAPI;
    GBHttpHelper httpHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "act_agree_license"));

        Log.d("CH_log", "進入AgreeActivity");

        btn_no_agree = (Button)findViewById(ResourceUtil.getId(this, "btn_no_agree"));
        btn_agree    = (Button)findViewById(ResourceUtil.getId(this, "btn_agree"));

        btn_no_agree.setOnClickListener(this);
        btn_agree.setOnClickListener(this);

        agreebook1   = (TextView)findViewById(ResourceUtil.getId(this, "textView_agree_book_1"));
        agreebook2   = (TextView)findViewById(ResourceUtil.getId(this, "textView_agree_book_2"));

        Log.d("CH_log", "GBSdkAPI.getInstance().target : " + GBSdkAPI.getInstance().target);
        // The first text starts from GBSdkAPI and is overwritten below only when GBHttpHelper
        // already has a non-null agreeBook1; the second text has no such fallback.
        agreebook1.setText(GBSdkAPI.getInstance().getAgreebook1());

        if(GBHttpHelper.getInstance().agreeBook1 != null){
            Log.d("CH_log", "agreebook1.setText");
            agreebook1.setText(GBHttpHelper.getInstance().agreeBook1);
        }

        if(GBHttpHelper.getInstance().agreeBook2 != null){
            Log.d("CH_log", "agreebook2.setText");
            agreebook2.setText(GBHttpHelper.getInstance().agreeBook2);
        }
        // The views are bound before this object is handed over, so a later doBroadcast call finds
        // agreebook1 and agreebook2 already set.
        GBHttpHelper.getInstance().agreeReceiver.put(this);
    }

    @Override
    public void onClick(View v) {
        int vid= v.getId();
        // Ids are looked up by resource name at click time and compared with the clicked view's
        // id.
        if (vid == ResourceUtil.getId(this, "btn_agree")){ //同意

            SharedPreferences mSharedPreferences=getSharedPreferences("GBDemo", Context.MODE_PRIVATE);
            Editor mEditor= mSharedPreferences.edit();
            // commit() writes synchronously, so the flag is stored before the request starts and
            // the activity finishes.
            mEditor.putBoolean("user_agree", true).commit();
            // The request gets the activity stored in GBSdkAPI rather than this one, which is
            // finished right after.
            GBHttpHelper.getInstance().initRequest(GBSdkAPI.getInstance().mActivity,
                    GBSdkAPI.getInstance().mClientId,
                    GBSdkAPI.getInstance().mClientSecret,
                    GBSdkAPI.getInstance().gameCode,
                    GBSdkAPI.getInstance().payKey);

            finish();
        }
        else if (vid== ResourceUtil.getId(this, "btn_no_agree")){
            // Nothing is saved or closed here, so this button never leaves the screen.
            CustomerToast.showToast(this, "玩家須同意後才可進行遊戲");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CH_log", "AgreeActivity onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CH_log", "AgreeActivity onPause");
    }

    /**
     * A null field leaves that view's current text as it is; only non-null texts replace it.
     */
    public void doBroadcast(){
        if(GBHttpHelper.getInstance().agreeBook1 != null){
            Log.d("CH_log", "agreebook1.setText2");
            agreebook1.setText(GBHttpHelper.getInstance().agreeBook1);
        }

        if(GBHttpHelper.getInstance().agreeBook2 != null){
            Log.d("CH_log", "agreebook2.setText2");
            agreebook2.setText(GBHttpHelper.getInstance().agreeBook2);
        }


    }



}
