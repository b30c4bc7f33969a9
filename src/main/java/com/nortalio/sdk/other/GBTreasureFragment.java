/*
 * Shows a treasure screen with two tabs that share one ListView: claimable events fetched by
 * getTreasureLists and the user's claimed serials fetched by getHaveTreasureLists, each swapping
 * in its own adapter and item-click handler. onCreateView must run before either fetch, since it
 * creates the progress dialog and finds the list view they use. A fully parsed claimable response
 * fills treasureStrings, memoStrings and serIDStrings, which row clicks later read by position. A
 * click either opens NortalioLoginActivity with the row's SerID or, after a rules dialog, requests
 * a code through getTreasureCode and offers to copy it to the clipboard.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBTreasureFragment extends Fragment {
    /**
     * The one list shared by both tabs; each fetch replaces its adapter and click listener, so the
     * last response to arrive decides what is shown.
     */
    private ListView treasurelistView;

    /**
     * Host activity captured in onCreateView; it is the context for dialogs, toasts, resources and
     * the clipboard, and the close button finishes it.
     */
    private Activity mActivity;
    private TextView have_treasure_textview, show_treasure_textview;
    /**
     * Created in onCreateView and shown at the start of each fetch; each fetch callback dismisses
     * it on both response and error.
     */
    private ProgressDialog progressDialog;
    private ImageView nortalio_close;
    /**
     * Holds the instance most recently made by getInstance.
     */
    public static GBTreasureFragment mFragment;
    /**
     * Row index of the last claimable-list click, set before either claim path runs and read later
     * to pick the SerID for the intent or the code request.
     */
    int selectedPosition;
    /**
     * These three arrays are parallel to the claimable list: index i holds the award label, the
     * rules memo and the SerID of row i. They are reassigned only after the parse loop finishes
     * without throwing.
     */
    String[] treasureStrings;
    String[] memoStrings;
    String[]serIDStrings;
    /**
     * Serial returned by the last successful getTreasureCode call, kept in a field so the copy
     * button's handler can read it after the response callback has returned.
     */
    String treasureCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Not cancelable, so the user can't dismiss it while a request is pending; it must be
        // built here because getTreasureLists, called below, shows it again.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Inflated with no parent, so the root gets no layout params from a container; they are
        // set explicitly just before returning.
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_treasure"), null);
        treasurelistView = (ListView) view.findViewById(ResourceUtil.getId(mActivity, "treasureListView"));
        progressDialog.show();

        nortalio_close = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
        nortalio_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        // Tab handlers: the tapped tab gets the select background and the other the common one,
        // then that tab's list is fetched again on every tap.
        show_treasure_textview = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "show_treasure_textview"));
        show_treasure_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_treasure_textview.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "nortalio_customer_button_select"));
                have_treasure_textview.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "nortalio_customer_button_common"));
                getTreasureLists();
            }
        });
        have_treasure_textview = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "have_treasure_textview"));
        have_treasure_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_treasure_textview.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "nortalio_customer_button_common"));
                have_treasure_textview.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "nortalio_customer_button_select"));
                getHaveTreasureLists();
            }
        });
        // The claimable tab is loaded on creation without changing either tab's background.
        getTreasureLists();
        // Width and height both take the same value from getNewActXY2.
        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY2(getActivity()), GBSdkAPI.getInstance().getNewActXY2(getActivity())));
        return view;
    }

    /**
     * Builds a new fragment on every call rather than reusing one, and records it in mFragment.
     */
    public static GBTreasureFragment getInstance() {
        mFragment = new GBTreasureFragment();
        return mFragment;
    }

    /**
     * Requests the claimable events and, on success, rebuilds the list with one row per JSON
     * object plus a click handler that starts a claim. Any result code other than 2 is read as
     * data; a null data array means nothing to claim and only shows a toast.
     */
    private void getTreasureLists() {
        progressDialog.show();
        GBHttpHelper.getInstance().getTreasureLists(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                progressDialog.dismiss();
                if (result.getCode() != 2) {
                    JSONArray array = result.getData();
                    if (array != null) {
                        Log.d("CH_log", "getTreasureLists data " + array);
                        ArrayList<String> serNameL = new ArrayList<String>();
                        ArrayList<String> periodsL = new ArrayList<String>();
                        ArrayList<String> awardL = new ArrayList<String>();
                        ArrayList<String> memoL = new ArrayList<String>();
                        ArrayList<String> serIDL = new ArrayList<String>();
                        try {
                            // Each element must be a JSONObject with SerName, StrDate, EndDate,
                            // Award, Memo and SerID; a missing key or another element type throws
                            // into the catch below. The period text joins the dates, so StrDate
                            // "A" and EndDate "B" give the label followed by "A ~ B".
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObj = (JSONObject) array.get(i);
                                serNameL.add(jObj.getString("SerName"));
                                periodsL.add("【活動期間】" + jObj.getString("StrDate") + " ~ " + jObj.getString("EndDate"));
                                awardL.add("【活動獎品】" + jObj.getString("Award"));
                                memoL.add(jObj.getString("Memo"));
                                serIDL.add(jObj.getString("SerID"));
                            }
                            // Arrays.copyOf with String[].class turns the Object[] from toArray
                            // into a String[]; all five lists grew in the same loop, so the arrays
                            // have equal length and index i refers to the same JSON object in
                            // each.
                            String[] serNames = Arrays.copyOf(serNameL.toArray(), serNameL.toArray().length, String[].class);
                            String[] periods = Arrays.copyOf(periodsL.toArray(), periodsL.toArray().length, String[].class);
                            treasureStrings = Arrays.copyOf(awardL.toArray(), awardL.toArray().length, String[].class);
                            memoStrings = Arrays.copyOf(memoL.toArray(), memoL.toArray().length, String[].class);
                            serIDStrings = Arrays.copyOf(serIDL.toArray(), serIDL.toArray().length, String[].class);
                            // Arguments follow the adapter's title, date, treasure order: event
                            // name as title, period as date, award label as treasure text.
                            GBTreasureAdapter adapter = new
                                    GBTreasureAdapter(mActivity, serNames, periods,
                                    treasureStrings);
                            treasurelistView.setAdapter(adapter);
                            treasurelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                    // memoStrings is read from the field at click time, so it
                                    // reflects the latest fully parsed fetch.
                                    Log.d("CH_log", "Items " + memoStrings[position]);
                                    GBTreasureFragment.this.selectedPosition = position;
                                    // When is666 is set, the claim is handed to
                                    // NortalioLoginActivity with the selected SerID. Otherwise a
                                    // rules dialog asks the user to confirm the claim in place.
                                    if (GBSdkAPI.getInstance().is666) {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, NortalioLoginActivity.class);
                                        intent.putExtra("login_key", "treasure_web");
                                        // The SerID goes under the key serID, with login_key set
                                        // to treasure_web.
                                        intent.putExtra("serID", serIDStrings[GBTreasureFragment.this.selectedPosition]);
                                        mActivity.startActivity(intent);
                                    } else {
                                        NortalioDialog gDialog = new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.d("CH_log", "Items onClick");
                                                // The request runs only after the user confirms the
                                                // rules dialog, and it sends the SerID of the row
                                                // stored in selectedPosition.
                                                GBHttpHelper.getInstance().getTreasureCode(new IGBCallback() {
                                                    @Override
                                                    public void onResponse(Result result) {
                                                        Log.d("CH_log", "getTreasureCode onResponse : " + result);
                                                        // Only code 0 opens the result dialog, and the
                                                        // response message is taken as the serial.
                                                        if (result.getCode() == 0) {
                                                            treasureCode = result.getMessage();
                                                            NortalioDialog nortalioDialog=new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Log.d("CH_log", "getTreasureCode onResponse onClick");
                                                                    // Copies the stored serial as plain text under the
                                                                    // label text, then shows a confirmation toast.
                                                                    ClipboardManager clipboardManager =
                                                                            (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                                                    ClipData clipData = ClipData.newPlainText("text",
                                                                            treasureCode);
                                                                    clipboardManager.setPrimaryClip(clipData);
                                                                    CustomerToast.showToast(mActivity, "複製成功!");
                                                                    CustomerToast.showToast(mActivity, "複製成功!");
                                                                    CustomerToast.showToast(mActivity, "複製成功!");
                                                                }
                                                            }, "領取成功", "序號 : " + result.getMessage(), "複製", "", NortalioDialog.GBDialogType.DEFULT2);

                                                            nortalioDialog.show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        progressDialog.dismiss();
                                                        CustomerToast.showToast(mActivity, "網路異常");
                                                    }
                                                }, serIDStrings[GBTreasureFragment.this.selectedPosition]);
                                            }
                                        }, "領獎規則", memoStrings[position], "領取", "取消", NortalioDialog.GBDialogType.DEFULT2);
                                        gDialog.show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.d("CH_log", "getTreasureLists e " + e);
                            Toast.makeText(mActivity, "未知錯誤2", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "尚無可領取虛寶", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, "未知錯誤", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                CustomerToast.showToast(mActivity, "網路異常");
            }
        });
    }

    /**
     * Requests the user's claimed serials. Code 0 with data fills the list, code 1 shows a
     * header-only list, and any other code shows an error toast; code 0 with null data changes
     * nothing and shows no message.
     */
    private void getHaveTreasureLists() {
        progressDialog.show();
        GBHttpHelper.getInstance().getHaveTreasureLists(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                progressDialog.dismiss();
                if (result.getCode() == 0) {
                    JSONArray array = result.getData();
                    if (array != null) {
                        Log.d("CH_log", "getHaveTreasureLists data " + array);
                        ArrayList<String> typeL = new ArrayList<String>();
                        ArrayList<String> useDateL = new ArrayList<String>();
                        ArrayList<String> serNumL = new ArrayList<String>();
                        // A label row goes at index 0 of each list, so n records become n+1 rows
                        // and the adapter paints position 0 green as a header; two records give
                        // arrays of length 3.
                        typeL.add("活動名稱");
                        useDateL.add("領取日期");
                        serNumL.add("虛寶序號");
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObj = (JSONObject) array.get(i);
                                typeL.add(jObj.getString("SerName"));
                                useDateL.add(jObj.getString("UseDate"));
                                serNumL.add(jObj.getString("SerNum"));
                            }
                            String[] types = Arrays.copyOf(typeL.toArray(), typeL.toArray().length, String[].class);
                            String[] dates = Arrays.copyOf(useDateL.toArray(), useDateL.toArray().length, String[].class);
                            String[] serNums = Arrays.copyOf(serNumL.toArray(), serNumL.toArray().length, String[].class);
                            // The adapter takes title, content, date, so passing types, serNums,
                            // dates puts the event name in the title view, the serial in the
                            // content view and the claim date in the date view.
                            GBHaveTreasureAdapter adapter = new
                                    GBHaveTreasureAdapter(mActivity, types, serNums,
                                    dates);
                            treasurelistView.setAdapter(adapter);
                            // A no-op listener replaces the claimable tab's handler, so tapping a
                            // history row does nothing.
                            treasurelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                }
                            });

                        } catch (Exception e) {
                            Log.d("CH_log", "getTreasureLists e " + e);
                            Toast.makeText(mActivity, "未知錯誤2", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (result.getCode() == 1) {
                    // Even with no records, a header-only list is shown so the columns stay
                    // labelled, and the claimable tab's handler is dropped. The arrays are ordered
                    // to match the adapter's title, content, date parameters.
                    Toast.makeText(mActivity, "無領取紀錄", Toast.LENGTH_SHORT).show();
                    String[] types = new String[]{"活動名稱"};
                    String[] serNums = new String[]{"虛寶序號"};
                    String[] dates = new String[]{"領取日期"};
                    GBHaveTreasureAdapter adapter = new
                            GBHaveTreasureAdapter(mActivity, types, serNums,
                            dates);
                    treasurelistView.setAdapter(adapter);
                    treasurelistView.setOnItemClickListener(null);
                } else {
                    Toast.makeText(mActivity, "未知錯誤", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                CustomerToast.showToast(mActivity, "網路異常");
            }
        });
    }
}
