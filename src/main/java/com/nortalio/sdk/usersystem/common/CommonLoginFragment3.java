/*
 * Account-and-password login screen with two variants selected by GBSdkAPI.is666: a phone-style
 * one with a country-code picker built as a context menu, and an email-style one. The account
 * field is prefilled from the "common_user_name" preference. On login the typed account is saved
 * first, then the input is checked (both fields filled, StringUtil.checkPassword, a country code
 * picked or a valid email) before commonLoginRequest is sent. A non-cancelable progress dialog
 * covers this: each failed check dismisses it, while on the request path it stays up until
 * onDestroyView. The other links replace this screen in the "nortalio_details" container.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonLoginFragment3 extends BaseFragment {

    /**
     * nortalio_edt_country_code is only bound when is666 is true, so every use of it sits behind
     * that same check.
     */
    private TextView nortalio_forget_password , nortalio_register , nortalio_last_page , nortalio_edt_country_code;
    private Button nortalio_login;
    private EditText nortalio_edt_account , nortalio_edt_pwd;
    
    private FragmentManager mFragmentManager;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    public static CommonLoginFragment3 mFragment;
    
    private GBHttpHelper httpHelper;

    public static CommonLoginFragment3 getInstance(){
    	
    	mFragment = new CommonLoginFragment3();
    	return mFragment;
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Not cancelable, so the user cannot close it with back; each validation failure below has
        // to dismiss it.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        mFragmentManager = getActivity().getSupportFragmentManager();
        
        httpHelper = GBHttpHelper.getInstance();
        
        View view = null;
        
        // is666 picks the "_6" layout variant, and the same flag later decides which widgets exist
        // and how the account is checked.
        if (GBSdkAPI.getInstance().is666) {
            view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_commonlogin3_6"), null);
        } else {
            view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_commonlogin3"), null);
        }
        
        
        nortalio_forget_password = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_forget_password"));
        nortalio_forget_password.setOnClickListener(this);
        nortalio_login = (Button) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_login"));
        nortalio_login.setOnClickListener(this);
        nortalio_last_page = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_last_page"));
        nortalio_last_page.setOnClickListener(this);
        nortalio_register = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_register"));
        nortalio_register.setOnClickListener(this);
        
        nortalio_edt_pwd = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_edt_pwd2"));
        Drawable dr_pwd = getResources().getDrawable(ResourceUtil.getMipmapId(mActivity, "gb_unlock_alt"));
        // Bounds (1, 1, 50, 50) give a 49x49 pixel box; setCompoundDrawables draws the icon at
        // exactly these bounds, so leaving them unset would hide it.
        dr_pwd.setBounds(1, 1, 50, 50);
        nortalio_edt_pwd.setCompoundDrawables(dr_pwd, null, null, null);
        
        ImageView logo = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gb_common3_logo"));
        Log.d("CH_log", "logo : " + logo);
        Log.d("CH_log", "GBSdkAPI.getInstance().getPicName(3) : " + GBSdkAPI.getInstance().getPicName(3));
        // getPicName(3) supplies the resource id passed to setImageResource for the logo.
        logo.setImageResource(GBSdkAPI.getInstance().getPicName(3));
        
        if(GBSdkAPI.getInstance().is666){
        	
        	Drawable dr_account = getResources().getDrawable(ResourceUtil.getMipmapId(mActivity, "nortalio_user"));
        	dr_account.setBounds(1, 1, 50, 50);
        	nortalio_edt_account = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_edt_account2"));
            nortalio_edt_account.setCompoundDrawables(dr_account, null, null, null);
            nortalio_edt_country_code = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_edt_country_code"));
            nortalio_edt_country_code.setOnClickListener(this);
            registerForContextMenu(nortalio_edt_country_code);
        	String shareSet = ShareFileUtil.getSingerSting(mActivity, "common_user_name");
        	// The stored value is split on "-", and the fields are filled only when there are
        	// exactly two parts. Example: "12-3456" sets the code to "12" and the account to
        	// "3456". A value with no dash or with two dashes leaves both fields unchanged.
        	String[] forSplit =  shareSet.split("-");
        	if(forSplit.length == 2){
        		nortalio_edt_account.setText(forSplit[1].toString());
            	nortalio_edt_country_code.setText(forSplit[0].toString());
        	}
        	

        }else{
        	nortalio_edt_account = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_edt_account2"));
            Drawable dr_account = getResources().getDrawable(ResourceUtil.getMipmapId(mActivity, "gb_envelope"));
            dr_account.setBounds(1, 1, 50, 50);
            nortalio_edt_account.setCompoundDrawables(dr_account, null, null, null);

            String preAccount =ShareFileUtil.getSingerSting(mActivity, "common_user_name"); 
            // Prefilled only when a previous account is stored, so an empty preference leaves the
            // field's hint visible.
            if (!TextUtils.isEmpty(preAccount)) {
                nortalio_edt_account.setText(preAccount);
            }	
        }
        
        // Sized as a square from getNewActXY, as the other login screens are.
        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY(getActivity()), GBSdkAPI.getInstance().getNewActXY(getActivity())));
        return view;
    }
    
    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        if (v==nortalio_forget_password) {
            replaceFragment(NortalioForgetPasswordFragment.getInstance());
        }else if(v==nortalio_login){
            // The account is saved before any validation, so a typed account is kept even when the
            // password check below fails; only an empty account field skips the save.
            if(!TextUtils.isEmpty(nortalio_edt_account.getText().toString())) {
	            // 帳號存起來
	            Map<String, String> keyAndValueForSave = new HashMap<String, String>();
	            if(GBSdkAPI.getInstance().is666){
	            	// In phone mode the stored value comes from makeAccMobileID, while the login
	            	// request below builds its id with makeAccID from the same two inputs.
	            	keyAndValueForSave.put("common_user_name", GBSdkAPI.getInstance().makeAccMobileID(nortalio_edt_country_code.getText().toString(), nortalio_edt_account.getText().toString()));
	            }else{
	            	keyAndValueForSave.put("common_user_name", nortalio_edt_account.getText().toString());
	            }
	            Log.d("CH_log", "common_user_name map : " + keyAndValueForSave);
	            ShareFileUtil.setSharePerence(mActivity, keyAndValueForSave);
            }
            
            // Shown before validation; each failing branch below dismisses it again, and the
            // request branches leave it showing.
            progressDialog.show();
            
            if(nortalio_edt_account.getText().toString().equals("") || nortalio_edt_pwd.getText().toString().equals("")){
            	CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_please_input_account_or_password"));
            	progressDialog.dismiss();
                return;
            }
            if (!StringUtil.checkPassword(nortalio_edt_pwd.getText().toString())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_pwd_error"));
                progressDialog.dismiss();
                return;
            }
            
            if(GBSdkAPI.getInstance().is666){
            	// The literal "國碼" is the unchosen placeholder text; login proceeds only after a
            	// menu pick has replaced it.
            	if(!nortalio_edt_country_code.getText().toString().equals("國碼")){
	            	httpHelper.commonLoginRequest(mActivity,GBSdkAPI.getInstance().makeAccID(nortalio_edt_country_code.getText().toString(), nortalio_edt_account.getText().toString()), nortalio_edt_pwd.getText().toString().trim());
            	}
            	else
            	{
            		CustomerToast.showToast(mActivity, "國碼未選擇");
            		progressDialog.dismiss();
            	}
            }
            else
            {
            	// In email mode the trimmed account must pass StringUtil.isEmail before the
            	// request is sent.
            	if(StringUtil.isEmail(nortalio_edt_account.getText().toString().trim())){
	                
            		httpHelper.commonLoginRequest(mActivity,nortalio_edt_account.getText().toString().trim(), nortalio_edt_pwd.getText().toString().trim());
            		
	            } else {
	                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_mail_error"));
	                progressDialog.dismiss();
	            }	
            }
           
        }else if(v == nortalio_last_page){
            replaceFragment(CommonLoginFragment.getInstance());
        }else if(v == nortalio_register){
            replaceFragment(NortalioRegisterFragment.getInstance());
        } else if (v == nortalio_edt_country_code) {
        	Log.d("CH_log", "nortalio_edt_country_code");
        	// Opens the country menu registered for this view in onCreateView.
        	mActivity.openContextMenu(v);
        }
    }

    private void replaceFragment(Fragment fragment) {
	FragmentTransaction transaction = mFragmentManager.beginTransaction();
	transaction.replace(ResourceUtil.getId(mActivity, "nortalio_details"), fragment);
	// Commits even after the activity state is saved, accepting that the change may be lost on
	// restore.
	transaction.commitAllowingStateLoss();
    }

    // 對話框沒關閉但換fragment前隱藏
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog left showing by a sent request, so it does not stay over the next
        // screen.
        progressDialog.dismiss();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	Log.d("CH_log", "onCreateContextMenu");
    	if(v == nortalio_edt_country_code){
    		int i;
        	// Each item id is its array index, 0 to n-1, with getCountryNames supplying the label.
        	// onContextItemSelected maps the id back into getCountries, so both arrays must line
        	// up index by index. Example: choosing the third name gives id 2.
        	for(i = 0; i < GBSdkAPI.getInstance().getCountryNames().length; i++){
        		menu.add(0,i,0,GBSdkAPI.getInstance().getCountryNames()[i]);
        	}
    	}
		super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	// Every selected item is handled here, with its id used directly as an index. Id 2 sets
    	// the code text to getCountries()[2].
    	nortalio_edt_country_code.setText(GBSdkAPI.getInstance().getCountries()[item.getItemId()]);
		return true;
	}
    
}
