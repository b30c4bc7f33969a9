// Stand-in for the sign-in screens of Facebook, Google and LINE: one plain screen to type an account id, OK or Cancel.
package com.nortalio.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.gamebosshk.google2.coh.R;

public class SignInActivity extends Activity {

    /** The intent the login calls start for a result; provider is "facebook", "google" or "line". */
    public static Intent intent(Context context, String provider) {
        return new Intent(context, SignInActivity.class).putExtra("provider", provider);
    }

    /** The account id of an OK result, or null when the screen was cancelled or left empty. */
    public static String accountOf(Intent data) {
        String id = data == null ? null : data.getStringExtra("account_id");
        return id == null || id.isEmpty() ? null : id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_sign_in);
        String provider = getIntent().getStringExtra("provider");
        setTitle(provider + " sign-in");
        final EditText account = (EditText) findViewById(R.id.stub_account);
        account.setHint(provider + " account id");
        findViewById(R.id.stub_ok).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("account_id", account.getText().toString().trim()));
            finish();
        });
        findViewById(R.id.stub_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
