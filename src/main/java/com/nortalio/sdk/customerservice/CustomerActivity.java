/*
 * Shows a form with a subject, a question and a reply address. On send it checks that none is
 * blank, then packs them into a QuestionBean together with the server id, role id and role name
 * held by GBSdkAPI and the user name saved at login, and posts the bean through GBHttpHelper. The
 * reply comes back in a callback that shows a toast and closes the screen only when the code is 0.
 */
package com.nortalio.sdk.customerservice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

/**
 * Customer service: the player writes a question with a reply e-mail; it goes to the server with
 * the server id, role and account of the session.
 */
public class CustomerActivity extends BaseActivity {
    private Activity mActivity;
    private EditText customer_subject;
    private EditText customer_content;
    private EditText customer_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CH_log", "onCreate CustomerActivity");
        mActivity = this;
        // Layout and view ids come from ResourceUtil, given resource names as strings, so a
        // renamed resource is not caught at compile time.
        setContentView(ResourceUtil.getLayoutId(mActivity, "nortalio_activity_customer"));
        customer_subject = (EditText) findViewById(ResourceUtil.getId(mActivity, "customer_subject"));
        customer_content = (EditText) findViewById(ResourceUtil.getId(mActivity, "customer_content"));
        customer_email = (EditText) findViewById(ResourceUtil.getId(mActivity, "customer_email"));
        findViewById(ResourceUtil.getId(mActivity, "customer_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuestion();
            }
        });
        findViewById(ResourceUtil.getId(mActivity, "nortalio_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendQuestion() {
        String subject = customer_subject.getText().toString().trim();
        String content = customer_content.getText().toString().trim();
        String email = customer_email.getText().toString().trim();
        // Each field is trimmed first, so one holding only spaces counts as blank and nothing is
        // sent; the address is not checked for its form.
        if (subject.equals("") || content.equals("") || email.equals("")) {
            CustomerToast.showToast(mActivity, "欄位不得為空");
            return;
        }
        QuestionBean bean = new QuestionBean();
        bean.setSubject(subject);
        bean.setContent(content);
        bean.setSendEmail(email);
        bean.setServerId(GBSdkAPI.getInstance().serverId);
        bean.setRoleID(GBSdkAPI.getInstance().roleID);
        bean.setChaName(GBSdkAPI.getInstance().roleName);
        // The account sent with the question is the user_name value stored in shared preferences
        // when a login succeeds.
        bean.setAcctel(ShareFileUtil.getSingerSting(mActivity, "user_name"));
        Log.d("CH_log", "sendQuestion " + bean);
        GBHttpHelper.getInstance().sendQuestionRequest(bean, new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                // Code 0 is the server's success; any other code shows the server's own message
                // and keeps the form filled, so the player can send again.
                if (result.getCode() == 0) {
                    CustomerToast.showToast(mActivity, "問題已送出，我們會盡快回覆");
                    finish();
                } else {
                    CustomerToast.showToast(mActivity, result.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                // A network error or a reply that is not JSON lands here and leaves the activity
                // open with the typed text intact.
                CustomerToast.showToast(mActivity, "送出失敗，請稍後再試");
            }
        });
    }
}
