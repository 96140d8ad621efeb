/*
 * On creation the screen immediately starts MainManageActivity and finishes, without setting a
 * layout. The rest of the code is an age picker. Age labels are built into SelectAgeAdapter, and
 * tapping one copies it into ageText. The enter button posts that age to the server, and the
 * response becomes a SAVE_SUCCESS or SAVE_FAIL message. handleMessage stores the age in
 * preferences and the database, then either finishes or opens the main screen, depending on the
 * "from" extra. Page timing is recorded from onResume to onStop for OneMinuteBehaviorManager.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SelectAgeAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择年龄界面 Activity
 */
public class SelecteAgeActivity extends AppCompatActivity implements
        View.OnClickListener, MxrSafeHandler.HandlerUser, GetTemporaryId.TemporaryListener {

    /**
     * 年龄选择 相对布局
     */
    private RelativeLayout selectAge;

    private ListView mGradeListView;

    private TextView ageText;

    /**
     * 进入主页 按钮
     */
    private TextView enterMain;


    /**
     * Labels in list order; the first is the prompt text, which onClick treats as no age chosen.
     */
    private List<String> listAge = new ArrayList<>();
    private SelectAgeAdapter mGradeAdapter;
    private int mUserID;
    private PopupWindow mPopupWindow;
    private View mContentView;

    /**
     * Message codes sent from the network callbacks to handleMessage, which gives SAVE_FAIL extra
     * handling and treats every other code alike.
     */
    private static final int SAVE_SUCCESS = 100;
    private static final int SAVE_FAIL = 101;

    /**
     * Stays empty unless the launching intent carries a non-null "from" extra; handleMessage
     * finishes without opening the main screen only when it equals "login".
     */
    private String from = "";
    private MxrSafeHandler mxrSafeHandler;
    private MaterialProgressBar progressBar;

    private TextView selectTexts, selectContext, selectTextChoose;

    private String[] ages = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set before the activity finishes.
        goMainActivity();
    }

    @Override
    public void onResume() {
        // Starts a fresh timing record and click list each time the screen is shown, which
        // saveOneMinuteUserData later reads.
        initStartTimeData();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveOneMinuteUserData();
        super.onStop();
    }

    private void getIntents() {
        Intent intent = getIntent();
        if (intent != null)
            if (intent.getStringExtra("from") != null) {
                from = intent.getStringExtra("from");
            }
    }

    private void getData() {
        if (mUserID == 0) {
            // A temporary user id is requested only while mUserID is still 0; the listener
            // callbacks below only log.
            GetTemporaryId.getUserID(this, this);
        }
    }

    private void initView() {
        selectAge = (RelativeLayout) findViewById(R.id.relative_layout_age);
        selectAge.setOnClickListener(this);

        mGradeListView = (ListView) findViewById(R.id.lv_grade);
        ageText = (TextView) findViewById(R.id.age_text);

        enterMain = (TextView) findViewById(R.id.enter_main);
        progressBar = (MaterialProgressBar) findViewById(R.id.exam_progressBar);
        enterMain.setOnClickListener(this);
        selectTexts = (TextView) findViewById(R.id.select_texts);
        selectContext = (TextView) findViewById(R.id.select_context);
        selectTextChoose = (TextView) findViewById(R.id.select_text);

    }

    private void initData() {

        // The first entry is the prompt, followed by one entry per ages value with the year
        // suffix, and finally 15 plus the suffix plus "+". With ages {"3","4"}, this gives the
        // prompt, 3+suffix, 4+suffix and 15+suffix+"+".
        listAge.add(getString(R.string.please_choose_age));
        for (int i = 0; i < ages.length; i++) {
            listAge.add(ages[i] + getString(R.string.select_age_year));
        }
        listAge.add("15" + getString(R.string.select_age_year) + "+");
        mGradeAdapter = new SelectAgeAdapter(this, listAge, ageText.getText()
                .toString(), this);
        mGradeListView.setAdapter(mGradeAdapter);
        // Scrolls the list to its first entry, the prompt.
        mGradeListView.setSelection(0);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.relative_layout_age) {
            // Taps on the age row itself do nothing.
            return;
        }
        if (id == R.id.enter_main) {
            String e = ageText.getText().toString();
            // Either the prompt label or empty text means no age was picked, so only a toast is
            // shown.
            if (e.equals(getString(R.string.please_choose_age)) || e.isEmpty()) {
                Toast.makeText(SelecteAgeActivity.this, getResources().getString(R.string.please_choose_age_toast), Toast.LENGTH_SHORT).show();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Disabled to block repeat saves while the request is pending; the callbacks set
                // it clickable again.
                enterMain.setClickable(false);
                saveAge();
            }
        } else if (id == R.id.tv_grade_item) {
            TextView mTextView = (TextView) view.findViewById(R.id.tv_grade_item);
            // The item's tag holds its label; choosing the prompt clears ageText so enter_main
            // will refuse to save, while any other label is copied into ageText and passed to the
            // adapter as the chosen one.
            String ages = (String) mTextView.getTag();
            if (null != ages && ages.equals(getString(R.string.please_choose_age))) {
                ageText.setText("");
                mGradeAdapter.notifyDataSetChanged(getString(R.string.please_choose_age));
            } else {
                ageText.setText(ages);
                mGradeAdapter.notifyDataSetChanged(ageText.getText().toString());
            }
        }

    }

    private void goMainActivity() {
        // Used both at creation and after a save not started from login; finish removes this
        // screen so back does not return to it.
        startActivity(new Intent(SelecteAgeActivity.this,
                MainManageActivity.class));
        finish();
        // progressBar is only set once the views have been bound
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void saveAge() {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SAVE_AGE, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // An error response or a network failure sends SAVE_FAIL; a normal
                        // response is checked for Header.ErrCode, and only the value 0 sends
                        // SAVE_SUCCESS.
                        if (ResponseHelper.isErrorResponse(response)) {
                            enterMain.setClickable(true);
                            mxrSafeHandler.sendEmptyMessage(SAVE_FAIL);
                        } else {
                            String header = response.optString("Header");
                            int errCode;
                            try {
                                JSONObject obj = new JSONObject(header);
                                // The header arrives as a JSON string, so it is parsed again and
                                // its ErrCode string converted to int.
                                errCode = Integer.parseInt(obj.getString("ErrCode"));
                                if (errCode == 0) {
                                    mxrSafeHandler.sendEmptyMessage(SAVE_SUCCESS);
                                    enterMain.setClickable(true);
                                }
                            } catch (JSONException e) {
                                enterMain.setClickable(true);
                                e.printStackTrace();

                            }
                            // Runs for every non-error response whatever ErrCode was, caching the
                            // logged-in user id and the current header key.
                            UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
                            UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        enterMain.setClickable(true);
                        mxrSafeHandler.sendEmptyMessage(SAVE_FAIL);
                        MXRDebug.print("error");

                    }

                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> mRequestObj = new HashMap<>();
                // The age sent is the label without the year suffix: "8" plus suffix becomes "8",
                // and the top label "15" plus suffix plus "+" becomes "15+", which is sent as
                // "16".
                String age = ageText.getText().toString().replace(
                        getString(R.string.select_age_year), "");
                if (age.equals("15+")) {
                    age = "16";
                }
                mRequestObj.put("age", age);

                return encryptionBody(mRequestObj);
            }
        };
        // The request runs asynchronously; the listeners above receive its outcome.
        VolleyManager.getInstance().addRequest(request);
    }


    @Override
    public void onDetailSuccess(int userId) {
        Log.i("TemporaryListener", "getUserId=" + "Success=");
    }

    @Override
    public void onDetailFailed() {
        Log.i("TemporaryListener", "onDetailFailed=");
    }

    /**
     * Time the screen was last resumed, in milliseconds since the epoch, reported with the page
     * event.
     */
    private long startTime = 0;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    private void saveOneMinuteUserData() {
        pageEventModel.setName("SelecteAgeActivity");
        // Named "SelecteAgeActivity" so the record identifies this screen; startTime and
        // clickarray come from initStartTimeData.
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    public void handleMessage(Message msg) {
        // A failed save sets the "upload_age" flag; the age is still stored locally below in both
        // cases.
        if (msg.what == SAVE_FAIL) {
            PreferenceKit.putBoolean(this, "upload_age",
                    true);
        }

        // Preferences and the database get the same suffix-free label, so the top label is stored
        // as "15+", unlike the "16" sent to the server.
        PreferenceKit.putString(this, "user_age",
                ageText.getText().toString().replace(getString(R.string.select_age_year), ""));
        MXRDBManager
                .getInstance(this)
                .updateUserAge(
                        ageText.getText().toString()
                                .replace(getString(R.string.select_age_year), ""));

        // A screen opened from login just finishes; any other caller is sent on to the main
        // screen.
        if (from.equals("login")) {
            progressBar.setVisibility(View.GONE);
            finish();
        } else {
            goMainActivity();
        }

    }

}
