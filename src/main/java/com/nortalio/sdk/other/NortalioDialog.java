/*
 * Builds a custom dialog in one of three layouts chosen by GBDialogType: a phone-binding form, a
 * code-verification form, or a generic message dialog with OK and cancel buttons. The constructors
 * only store texts, listeners and the type, and onCreate later looks up and wires the views for
 * that type. The caller must set the public Uid, AccId, countryCode and phone fields before the
 * user presses OK on a phone dialog, because the handlers pass them to GBSdkAPI and only log when
 * they are null. show only displays the dialog while its activity exists and is not finishing.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioDialog extends Dialog {

    /**
     * Texts given to the constructor. cancel also sets the button layout of the generic dialog: an
     * empty string hides the cancel button and the first OK button.
     */
    private String msg, ok, cancel, title;
    /**
     * Owning activity. It is used for resource lookups, toasts and the liveness check in show.
     */
    public Activity context;
    private GBDialogType type;

    private EditText ed_phone;
    private EditText ed_vertify;
    
    private Spinner spinnerCountryCode;
    private DialogInterface.OnClickListener onOkListener;
    private DialogInterface.OnClickListener onCancelListener;

    /**
     * Set by the caller after construction. clickPhoneInfo needs Uid and AccId, and
     * clickVertifyInfo needs all four; with any of them null the handler only logs.
     */
    public String Uid, AccId, countryCode, phone;

    /**
     * Variant without a cancel listener, using the "gb_custom_dialog" style. In the generic layout
     * its cancel button just dismisses.
     */
    public NortalioDialog(Activity context,
                           DialogInterface.OnClickListener onOkListener,
                           String title, String msg, String ok, String cancel,
                          GBDialogType type
    ) {
        super(context, ResourceUtil.getStyleId(context, "gb_custom_dialog"));

        // Called in the constructor, before onCreate sets any content, because Android requires
        // window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.onOkListener = onOkListener;
        this.title = title;
        this.msg = msg;
        this.ok = ok;
        this.cancel = cancel;
        this.context = context;
        this.type = type;
    }

    /**
     * Variant with a cancel listener and the "gb_custom_dialog2" style. The generic layout sends
     * its cancel button through clickCancel only when this listener is non-null.
     */
    public NortalioDialog(Activity context,
                          DialogInterface.OnClickListener onOkListener,
                          DialogInterface.OnClickListener onCancelListener,
                          String title, String msg, String ok, String cancel,
                          GBDialogType type
                          ) {
        super(context, ResourceUtil.getStyleId(context, "gb_custom_dialog2"));

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.onOkListener = onOkListener;
        this.onCancelListener = onCancelListener;
        this.title = title;
        this.msg = msg;
        this.ok = ok;
        this.cancel = cancel;
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        TextView btnOk;
        TextView btnCancel;
        TextView btnOk2;
    	// Each branch inflates its own layout and binds views by resource names resolved at
    	// runtime through ResourceUtil, so those names must exist in each layout used.
    	if (type == GBDialogType.VERTIFY_PHONE) {
            setContentView(ResourceUtil.getLayoutId(context, "game_boss_dialog_vertifyphone"));
            // Taps outside the dialog do not close it, in all three layouts; the buttons close it.
            setCanceledOnTouchOutside(false);

    		btnOk = (TextView)findViewById(ResourceUtil.getId(context, "gb_dialog_ok"));
    		btnCancel = (TextView) findViewById(ResourceUtil.getId(context, "gb_dialog_cancel"));

            ed_vertify = (EditText) findViewById(ResourceUtil.getId(context, "gb_vertify_code"));
    		TextView cTitle = (TextView) findViewById(ResourceUtil.getId(context, "gb_dialog_title"));

            cTitle.setText(title);

            // Cancel only dismisses here; no listener is told.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });

            // OK leaves the dialog open, since clickVertifyInfo never calls dismiss.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	clickVertifyInfo();
                }
            });
            btnOk.setText(ok);
            btnCancel.setText(cancel);
        } else if (type == GBDialogType.BIND_PHONE) {
            setContentView(ResourceUtil.getLayoutId(context, "game_boss_dialog_bindphone"));
            setCanceledOnTouchOutside(false);

            btnOk = (TextView)findViewById(ResourceUtil.getId(context, "gb_dialog_ok"));
            btnCancel = (TextView) findViewById(ResourceUtil.getId(context, "gb_dialog_cancel"));

            ed_phone = (EditText) findViewById(ResourceUtil.getId(context, "gb_dialog_phone"));
            TextView cTitle = (TextView) findViewById(ResourceUtil.getId(context, "gb_dialog_title"));

            spinnerCountryCode = (Spinner) findViewById(ResourceUtil.getId(context, "gb_dialog_country_code"));

            cTitle.setText(title);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });

            // clickPhoneInfo dismisses only when both the phone field and the selected country
            // text are non-empty.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPhoneInfo();
                }
            });
            btnOk.setText(ok);
            btnCancel.setText(cancel);
    	}else {
            setContentView(ResourceUtil.getLayoutId(context, "game_boss_dialog"));

            setCanceledOnTouchOutside(false);

            btnOk = (TextView)findViewById(ResourceUtil.getId(context, "gb_dialog_ok"));
            btnOk2 = (TextView)findViewById(ResourceUtil.getId(context, "gb_dialog_ok2"));
            btnCancel = (TextView)findViewById(ResourceUtil.getId(context, "gb_dialog_cancel"));
            TextView cTitle = (TextView)findViewById(ResourceUtil.getId(context, "gb_dialog_title"));
            TextView cMsg = (TextView)findViewById(ResourceUtil.getId(context, "gb_dialog_msg"));

            cTitle.setText(title);
            cMsg.setText(msg);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });

            // Forwards to clickOk, which passes this dialog and the value 1 to onOkListener.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dismiss();
                	clickOk();
                }
            });

            btnOk2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    clickOk();
                }
            });

            btnOk.setText(ok);
            btnOk2.setText(ok);
            btnCancel.setText(cancel);

            // Replaces the dismiss-only handler set above, so the cancel listener is called only
            // when one was supplied; clickCancel calls it without a null check.
            if (onCancelListener != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        clickCancel();
                    }
                });
            }

            // Example: an empty cancel text hides cancel and btnOk, leaving only btnOk2. Any other
            // text, including null (since "".equals(null) is false), keeps the OK/cancel pair and
            // hides btnOk2.
            if ("".equals(cancel)) {
                btnCancel.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
            }else {
                btnOk2.setVisibility(View.GONE);
            }
        }
        // Runs for every type, so each of the three layouts must contain a gb_dialog_image view.
        ImageView back = (ImageView) findViewById(ResourceUtil.getId(context, "gb_dialog_image"));
        back.setImageResource(GBSdkAPI.getInstance().getPicName(4));
    }

    /**
     * Reports OK with the value 1. onOkListener is called without a check, so it must be non-null.
     */
    private void clickOk(){
    	dismiss();
    	onOkListener.onClick(NortalioDialog.this, 1);
    }

    /**
     * Reached only when onCancelListener is non-null, as wired in onCreate.
     */
    private void clickCancel(){
        dismiss();
        onCancelListener.onClick(NortalioDialog.this, 1);
    }

    /**
     * Checks the bind form, maps the spinner position to a dialing code and passes it with the
     * typed number, Uid, AccId and context to GBSdkAPI.clickOkSentPhone. Example: position 2 sends
     * "852". Positions outside 0–5 keep the default "886". The dialog is dismissed before the
     * Uid/AccId check, so if the ids are missing it closes with only a log entry.
     */
    private void clickPhoneInfo(){
        Log.d("CH_log", "ed_phone.getText() "+ ed_phone.getText());
        Log.d("CH_log", "spinnerCountryCode "+ spinnerCountryCode.getSelectedItem().toString());
    	if (ed_phone.getText().length() > 0 && spinnerCountryCode.getSelectedItem().toString().length() > 0 ) {
            dismiss();
    		if (Uid != null && AccId != null) {
                String country = "886";
                switch (spinnerCountryCode.getSelectedItemPosition()) {
                    case 0:
                        country = "886"; //台灣
                        break;
                    case 1:
                        country = "86"; //中國
                        break;
                    case 2:
                        country = "852"; //香港
                        break;
                    case 3:
                        country = "853"; //澳門
                        break;
                    case 4:
                        country = "65"; //新加坡
                        break;
                    case 5:
                        country = "60"; //馬來西亞
                        break;
                }
                GBSdkAPI.getInstance().clickOkSentPhone( country, ed_phone.getText().toString(), Uid, AccId, context);
            }else {
                Log.d("CH_log", "Uid : "+ Uid + "/accID : "+ AccId);
            }
    	}else {
    		// Shown when either field is empty; the dialog stays open so the user can finish the
    		// form.
    		Toast.makeText(context, "資訊未填妥", Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * Requires a non-empty code and all four caller-set fields before calling
     * GBSdkAPI.clickOkvVertifyPhone. Unlike clickPhoneInfo it never dismisses, so the form stays
     * on screen after the code is submitted.
     */
    private void clickVertifyInfo(){
        Log.d("CH_log", "ed_vertify.getText() "+ ed_vertify.getText());
    	if (ed_vertify.getText().length() > 0 ) {

    		if (Uid != null && AccId != null && countryCode != null && phone != null) {

                GBSdkAPI.getInstance().clickOkvVertifyPhone( countryCode, phone, Uid, AccId, ed_vertify.getText().toString(), context);
            }else {
                Log.d("CH_log", "Uid : "+ Uid + "/accID : "+ AccId +"/countryCode : "+ countryCode + "/phone : "+ phone);
            }
    	}else {
    		Toast.makeText(context, "資訊未填妥", Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * Selects the layout in onCreate. Any value other than BIND_PHONE and VERTIFY_PHONE, which
     * here means DEFULT2, gets the generic message layout.
     */
    public enum GBDialogType {
        DEFULT2,
        BIND_PHONE,
        VERTIFY_PHONE,
    }

    @Override
    public void show() {
        // Showing a dialog over a finishing activity can throw a bad window token error, so the
        // call is skipped in that case.
        if (!isDead()) {
            super.show();
        }
    }

    /**
     * Returns true when the activity is null or finishing. Each case is logged.
     */
    private boolean isDead() {

        if (context == null) {
            Log.d("CH_log", "NortalioDialog activity == null");
            return true;
        } else if (context.isFinishing()) {
            Log.d("CH_log", "NortalioDialog activity is finishing");
            return true;
        } else {
            Log.d("CH_log", "NortalioDialog activity is OK");
            return false;
        }
    }

}
