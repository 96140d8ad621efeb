/*
 * Shows and edits the logged-in user's profile: avatar, nickname, gender, age, grade, interest
 * labels and level, plus a masked view of the login account. Values are first drawn from the local
 * user database and then refreshed from the server: the grade-list request chains into the profile
 * request, which writes back to the database and redraws the rows. Gender, age and grade are
 * picked in one shared bottom popup whose list, selection (mContent), type (mType) and Complete
 * button are reused by all three editors. Complete sends a POST, and on success the database and
 * the visible row are updated through changEditContent. Avatars come from the camera or a gallery
 * picker, may pass through a square system crop, and are queued on an ImageUpload whose completion
 * callback posts the new image URL.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.MyGradeAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.ChildLabel;
import com.syviria.oldapp.dreambook.model.Grade;
import com.syviria.oldapp.dreambook.model.ResponseHeader;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.oldapp.dreambook.view.dialog.EditNickNameDialog;
import com.syviria.oldapp.dreambook.view.dialog.MyReadingGrade;
import com.syviria.oldapp.dreambook.view.widget.PopupWindowCtrlView;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * Acts as the click listener for every profile row, popup button and overlay, as the item listener
 * for the shared popup list, and as the ImageUpload listener, so finished avatar uploads come back
 * through complete().
 */
public class PersonalInfoActivity extends ToolbarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ImageUpload.ImageUploadListener{
    /**
     * Time of the last accepted click; onClick drops any click within 800 ms of it, so a double
     * tap cannot open two dialogs or send a request twice.
     */
    private long mCurrentTime = 0;
    /**
     * Popup last opened by showPopupWindow; a new one replaces it on every open, and it is closed
     * by dismissPopupWindow or by tapping outside its content.
     */
    private PopupWindow mPopupWindow;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the crop
     * step uses the literal code 3, which is distinct from each of these values.
     */
    private final int REQUEST_CODE_FOR_CAMERA = 1;
    private final int REQUEST_CODE_FOR_GALLERY = 2;
    private final int REQUEST_CODE_FOR_MY_ATTENTION = 4;
    private final int RESET_PASSWORD_SUCCESS = 5;
    private final int REQUEST_CODE_FOR_MY_LABEL = 6;
    private ImageView mImgView, mAccountTypeView;
    private TextView mNickNameView, mGenderView,mMylevelText,
            mAgeView, mPhoneNumView, mEmailView, mGradeView, mLabelTextView1, mCompleteTextView, mCurrentNickName;
    private View mParentAvatarView, view;
    private View mListChildPopupView;
    private View mListParentPopupView;
    private View mMyLabelView;
    private View mMyLevelView;
    private View mNickNameParentView;
    private View mGenderParentView;
    private View mAgeParentView;
    private View mPhoneNumParentView;
    private View mEmailParentView;
    private View mGradeParentView;
    private View mAttentionParentView;
    private View mCurrentAccountView;
    private View mInformationParentView;
    private ListView mGradeListView;
    private MyGradeAdapter mGradeAdapter;
    private ImageView mRightView;
    private ImageView mNoBindView;
    private ImageView mScreenBlack;
    private Dialog mCurrentDialog;
    /**
     * File the camera writes the full-size photo into; its path is read back when the camera
     * result arrives.
     */
    private File mCurrentPhotoFile;
    /**
     * Path of the captured or picked image, uploaded directly when no crop activity is available.
     */
    private String mIconPath;
    private ArrayList<Grade> mAgeList;
    private ArrayList<Grade> mGenderList;
    /**
     * Grade catalogue fetched by getGradeName; it stays null until that response arrives, so the
     * grade popup has no adapter before then.
     */
    private ArrayList<Grade> mGradeList;
    private List<ChildLabel> mMyLabelList;
    private ImageUpload mImageUpload;
    private View mImgParentView;
    /**
     * Holds a number string, "15+" for the last age entry, or "-1" for an unset age.
     */
    private String mUserAge;//用户年龄
    /**
     * Key of the latest avatar upload, built from the user ID and the current millisecond in
     * uploadAvatarIcon.
     */
    private String mKey;
    private String mAge;
    /**
     * Chooses which row the next changEditContent call updates: 1 nickname, 2 gender, 3 age, 4
     * bound phone, 5 grade. Set when an editor opens and read when its server response returns.
     */
    private int mEditType = 0;
    private MXRConstant.GENDER_TYPE_ENUM mGenderType = MXRConstant.GENDER_TYPE_ENUM.MALE;
    /**
     * 0 shows the phone and email rows; any other value hides them and shows a login-provider icon
     * instead (see initUserInfo).
     */
    private int mAccountSource = 0;//用于判断是第三方登录还是邮箱登录
    private int mUserId;
    private String mDeviceID = null;
    private String mSelectedGrade;
    /**
     * Cleared by setTextClickable(false); when Complete is pressed it must hold the label to save.
     */
    private String mContent;//选中的内容
    /**
     * Set by showPopupWindow to GENDER_TYPE, AGE_TYPE or GRADE_TYPE; onClick and onItemClick
     * branch on it and call equals on it, so it must be set before Complete or a list row can be
     * tapped.
     */
    private String mType;//popupwindow type
    /**
     * ID of the selected list entry; only meaningful for grades, since every age and gender entry
     * is built with ID 1.
     */
    private int mGradeID;
    /**
     * Index of the preselected entry in the current list, or -1 when it was not found; used to
     * scroll so that entry sits one row below the top.
     */
    private int mPosition = -1;
    private static final String GENDER_TYPE = "GenderType";
    private static final String GRADE_TYPE = "GradeType";
    private static final String AVATAR_TYPE = "AvatarType";
    private static final String AGE_TYPE = "AgeType";
    private Dialog mToastDialog;
    private String mGradeType;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    private long startTime;
    private int currentLevel=0;
    /**
     * Output location of the crop step; startPhotoZoomNew sets it before launching the crop, and
     * the request-code-3 branch and saveCroppedBitmap read it back.
     */
    Uri uritempFile;
    /**
     * @return the mSelectedGrade
     */
    public String getSelectedGrade() {
        return mSelectedGrade;
    }

    /**
     * @param mSelectedGrade the mSelectedGrade to set
     */
    public void setSelectedGrade(String mSelectedGrade) {
        // An empty grade leaves mContent untouched; a non-empty one also becomes the popup's
        // current selection, even while the popup is open.
        this.mSelectedGrade = mSelectedGrade;
        if (!TextUtils.isEmpty(mSelectedGrade)) {
            mContent = mSelectedGrade;
        }

    }

    public void setPosition(int position) {
        // Scrolls the popup list so the given index is the first visible row.
        mGradeListView.setSelection(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_layout);
        // The caller's level (0 when absent) is raised by one unless it is already 5 or more, then
        // shown as "LV"+level in initView: 0 shows LV1, 4 shows LV5, and 5 stays LV5.
        currentLevel=getIntent().getIntExtra("currentLevel",0);
        if (currentLevel<5){
            currentLevel++;
        }
        initView();
        initImageUpload();
    }

    /**
     * Builds the fixed age or gender list, binds it to the shared popup ListView with the current
     * value highlighted, and scrolls to it. Other types, such as AVATAR_TYPE from showPhotoDialog,
     * build no list and leave the adapter and mPosition as they were.
     */
    private void initData(String type,String selected) {
        if (AGE_TYPE.equals(type)) {
            // Sixteen entries: 1 to 15 years, then a 15-plus entry whose trailing "+" becomes
            // "15+" once onClick strips the year suffix, when that suffix is 岁.
            mAgeList = new ArrayList<>();
            mAgeList.add(new Grade(1, "1" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "2" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "3" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "4" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "5" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "6" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "7" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "8" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "9" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "10" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "11" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "12" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "13" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "14" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "15" + getResources().getString(R.string.year)));
            mAgeList.add(new Grade(1, "15" + getResources().getString(R.string.year) + "+"));
            mGradeAdapter = new MyGradeAdapter(this, mAgeList,selected);
            mGradeListView.setAdapter(mGradeAdapter);
            // indexOf matches through Grade's equals against a probe carrying the selected text
            // and ID 1; a miss, such as an unset age, gives -1.
            mPosition = mAgeList.indexOf(new Grade(1, selected));
        } else if (GENDER_TYPE.equals(type)) {
            mGenderList = new ArrayList<>();
            mGenderList.add(new Grade(1, getResources().getString(R.string.man)));
            mGenderList.add(new Grade(1, getResources().getString(R.string.woman)));
            mGradeAdapter = new MyGradeAdapter(this, mGenderList,selected);
            mGradeListView.setAdapter(mGradeAdapter);
            mPosition = mGenderList.indexOf(new Grade(1, selected));
        }
        // Position 0 and a miss leave the scroll alone; otherwise the row above the selection goes
        // to the top, so a selection at index 6 scrolls to index 5 and stays visible with one row
        // of context.
        if (mPosition > 0) {
            setPosition(mPosition - 1);
        }
    }

    /**
     * Creates the uploader for the "userIcon" area, registers this activity for its complete and
     * progress callbacks and starts it; onDestroy unregisters the listener.
     */
    private void initImageUpload() {
        mImageUpload = new ImageUpload("userIcon");
        mImageUpload.registerListener(this);
        mImageUpload.start();
    }

    /**
     * Binds every profile row and the shared popup and registers click handlers, then fills the
     * screen from the local database before starting the server requests.
     */
    private void initView() {
        view  = findViewById(R.id.line);
        // User ID and device ID are read once here; the requests, the upload key and the level
        // dialog use these cached values.
        mUserId = MXRDBManager.getInstance(this).getLoginUserID();
        mDeviceID = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserId));
        // The popup content is inflated once and reused for gender, age and grade; only its
        // adapter changes between uses.
        mListParentPopupView = LayoutInflater.from(this).inflate(R.layout.grade_listview, null, false);
        mListChildPopupView = mListParentPopupView.findViewById(R.id.ll_listView_view);
        mListParentPopupView.findViewById(R.id.fl_edit).setOnClickListener(this);
        mGradeListView = (ListView) mListParentPopupView.findViewById(R.id.lv_grade);
        mGradeListView.setOnItemClickListener(this);
        mCompleteTextView = (TextView) mListParentPopupView.findViewById(R.id.tv_complete);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is Activity.RESULT_OK, so the caller sees a successful result from the
                // toolbar back arrow just as from the back key.
                setResult(-1);
                finish();
            }
        });
        mCurrentPhotoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
        mImgParentView = findViewById(R.id.ll_img);
        mImgView = (ImageView) findViewById(R.id.civ_img);
        mNickNameParentView = findViewById(R.id.ll_edit_nickname);
        mNickNameView = (TextView) findViewById(R.id.tv_edit_nickname);
        mGenderParentView = findViewById(R.id.ll_edit_gender);
        mGenderView = (TextView) findViewById(R.id.tv_edit_gender);
        mAgeParentView = findViewById(R.id.ll_edit_age);
        mAgeView = (TextView) findViewById(R.id.tv_age);
        mPhoneNumParentView = findViewById(R.id.fl_edit_phonenum);
        mPhoneNumView = (TextView) findViewById(R.id.tv_edit_phonenum);
        mNoBindView = (ImageView) findViewById(R.id.iv_no_bind);
        mRightView = (ImageView) findViewById(R.id.iv_right);
        mEmailParentView = findViewById(R.id.fl_edit_email);
        mEmailView = (TextView) findViewById(R.id.tv_edit_email);
        mGradeParentView = findViewById(R.id.ll_edit_grade);
        mGradeView = (TextView) findViewById(R.id.tv_edit_grade);
        mAttentionParentView = findViewById(R.id.ll_edit_attention);
        mLabelTextView1 = (TextView) findViewById(R.id.tv_edit_attention1);
        mMylevelText= (TextView) findViewById(R.id.text_my_level);
        mMylevelText.setText("LV"+currentLevel);
        mMyLabelView= findViewById(R.id.ll_label);
        mInformationParentView=findViewById(R.id.ll_edit_information);
        mMyLevelView=findViewById(R.id.ll_my_level);
        mListParentPopupView.findViewById(R.id.tv_dismiss).setOnClickListener(this);
        mImgParentView.setOnClickListener(this);
        mNickNameParentView.setOnClickListener(this);
        mGenderParentView.setOnClickListener(this);
        mAgeParentView.setOnClickListener(this);
        mCompleteTextView.setOnClickListener(this);
        mPhoneNumParentView.setOnClickListener(this);
        mEmailParentView.setOnClickListener(this);
        mGradeParentView.setOnClickListener(this);
        mAttentionParentView.setOnClickListener(this);
        mInformationParentView.setOnClickListener(this);
        mMyLevelView.setOnClickListener(this);
        mCurrentAccountView = findViewById(R.id.fl_current_account);
        mAccountTypeView = (ImageView) findViewById(R.id.iv_account_type);
        mCurrentNickName = (TextView) findViewById(R.id.tv_current_nick_name);
        mScreenBlack = (ImageView) findViewById(R.id.iv_screen_background);
        mScreenBlack.setOnClickListener(this);
        mParentAvatarView = findViewById(R.id.ll_parent_avatar);


        // Must come after the listeners are registered, because setOnClickListener makes a view
        // clickable again; this call leaves Complete disabled, with mContent empty, until a
        // selection exists.
        setTextClickable(false);
        // Local data fills the screen at once; getGradeName then fetches grades and chains into
        // getMyGrade, which refreshes the same rows from the server, while the label count loads
        // separately.
        saveAndSetUserInfo();
        getGradeName();
        getMyLabelFromServer();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);

    }

    @Override
    public void onClick(View v) {
        // Debounce: a click within 800 ms of the previous accepted one is ignored and does not
        // reset the timer.
        if (System.currentTimeMillis() - mCurrentTime < 800) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_img) {//头像
            // Opens the camera or gallery chooser; the empty string means no list entry is
            // preselected.
            showPhotoDialog(AVATAR_TYPE,"");
        } else if (id == R.id.ll_edit_nickname) {//昵称
            mEditType = 1;
            // Nickname editing uses its own dialog seeded with the shown name; mEditType 1 routes
            // the saved value to the nickname rows.
            showEditNickNameDialog(mNickNameView.getText().toString());
        } else if (id == R.id.ll_edit_gender) {//性别
            mEditType = 2;
            // Stored gender 0 means female and any other value male, as in initUserInfo and
            // changeGender.
            if (MXRDBManager.getInstance(this).getLoginUserGender() == 0) {
                mGenderType = MXRConstant.GENDER_TYPE_ENUM.FEMALE;
            } else {
                mGenderType = MXRConstant.GENDER_TYPE_ENUM.MALE;
            }
            showPopupWindow(GENDER_TYPE, mListParentPopupView, mListChildPopupView,getTextContent(mGenderView));
        } else if (id == R.id.ll_edit_age) {//年龄
            mEditType = 3;
            // An empty or "-1" age is passed as is instead of the prompt text shown in the age
            // row, so that prompt never becomes the selection.
            showPopupWindow(AGE_TYPE, mListParentPopupView, mListChildPopupView,
                    TextUtils.isEmpty(mUserAge) || "-1".equals(mUserAge) ? mUserAge : getTextContent(mAgeView));
        } else if (id == R.id.ll_edit_grade) {//年级
            mEditType = 5;
            mGradeType=MXRDBManager.getInstance(this).getLoginUserGrade();
            // Recovers the ID of the grade whose name is shown, so Complete without a new pick
            // resends the current grade; with duplicate names the last match wins, and while
            // mGradeList is null mGradeID keeps its earlier value.
            if (mGradeList != null) {
                for (Grade grade : mGradeList) {
                    if (getTextContent(mGradeView).equals(grade.getGradeName())) {
                        mGradeID = grade.getGradeID();
                    }
                }
            }
            showPopupWindow(GRADE_TYPE, mListParentPopupView, mListChildPopupView,getTextContent(mGradeView));
        } else if (id == R.id.ll_edit_attention) {
            // 我的爱好
            DataStatistics.getInstance(this).changeUserAttention();
            goEditMyLabelActivity();

        } else if (id == R.id.tv_complete) {
            // Age labels lose the 岁 character before sending, so with that suffix "7岁" becomes "7"
            // and the last entry "15岁+" becomes "15+", which changeAge sends as 16.
            if(mType.equals(AGE_TYPE)){
                String age = mContent.replace("岁","");
                changeAge(age);
            }else if(mType.equals(GRADE_TYPE)){
                // Sends the ID picked in onItemClick, or recovered when the popup opened, together
                // with the name that is stored locally on success.
                changeGradeName(mGradeID,mContent);
            }else if (mType.equals(GENDER_TYPE)){
                // The woman label is sent as 0; any other label, including the man label, is sent
                // as 1.
                if (getResources().getString(R.string.woman).equals(mContent)){
                    changeGender(0);
                }else {
                    changeGender(1);
                }
            }
        } else if (id == R.id.tv_dismiss) {
            // The dismiss text, the cancel button and the dimmed background all close the popup
            // without saving, and closing clears the pending selection.
            dismissPopupWindow();
        } else if(id==R.id.ll_my_level){
            DataStatistics.getInstance(this).myLevel();
            goMyGrade();

        } else if (id == R.id.btn_cancel) {
            dismissPopupWindow();
        } else if (id == R.id.iv_screen_background) {
            dismissPopupWindow();
        }
    }

    public void goMyGrade(){
        // Shows the reading-level dialog for the cached user and device IDs under the fragment tag
        // "myGrade".
        MyReadingGrade dialogFragment = MyReadingGrade.newInstance(mUserId,mDeviceID);
        dialogFragment.setmContext(this);
        dialogFragment.show(getSupportFragmentManager(), "myGrade");
    }

    private void goEditMyAttentionActivity() {
        Intent intent = new Intent(this, EditMyAttentionActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_MY_ATTENTION);
    }

    private void goEditMyLabelActivity(){
        // The label editor returns the chosen labels under "list", handled in the
        // REQUEST_CODE_FOR_MY_LABEL case.
        Intent intent=new Intent(this, EditMyLabelActivity.class);
        startActivityForResult(intent,REQUEST_CODE_FOR_MY_LABEL);
    }

    private void uploadAvatarIcon(String path) {
        // A fresh key per upload: user 42 at millisecond 123456 gets "userIcon/42_123456". The
        // same key comes back in complete() to build the image URL.
        mKey = "userIcon/" + mUserId + "_" + System.currentTimeMillis();
        mImageUpload.add(path, mKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only RESULT_OK reaches the switch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_CAMERA:// 拍摄头像
                    DataStatistics.getInstance(this).changeUserHeadImage();
                    // The camera wrote to mCurrentPhotoFile, so that path is kept as the upload
                    // source before the crop is tried.
                    mIconPath = mCurrentPhotoFile.getAbsolutePath();
                    // When a crop activity starts, the avatar is finished in case 3; only when
                    // none exists does this fall back to the camera's inline thumbnail for
                    // display, while the full file at mIconPath is uploaded.
                    if(!startPhotoZoomNew(this,Uri.fromFile(mCurrentPhotoFile)))
                    {

                           if(data!=null)
                        {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // 这里是有些拍照后的图片是直接存放到Bundle中的
                                // 所以我们可以从这里面获取Bitmap图片
                                Bitmap photo = extras.getParcelable("data");
                                if (photo != null) {
                                    mImgView.setImageBitmap(photo);
                                    uploadAvatarIcon(mIconPath);
                                }

                            }

                        }
                    }

                    break;
                case REQUEST_CODE_FOR_GALLERY: // 选择相册头像
                    DataStatistics.getInstance(this).changeUserHeadImage();
                    if (data == null) {
                        break;
                    }
                    // The multi-image selector returns the picked paths under "select_result"; in
                    // single mode only the first one is used.
                    List<String> pathList = data
                            .getStringArrayListExtra("select_result");
                    if(pathList==null||pathList.size()==0) {
                        Toast.makeText(this, getString(R.string.resource_path_not_found), Toast.LENGTH_SHORT).show();
                        // This return skips super.onActivityResult, unlike the other branches.
                        return;

                    }
                    String path = pathList.get(0);
                    mIconPath =path;
                    // Gallery picks go through the crop step first; the block below runs only when
                    // no crop activity exists.
                    if(!startPhotoZoomNew(this,Uri.fromFile(new File(path))))
                    {

                        // The fallback handles only paths ending in jpg or png that still exist on
                        // disk; ARUtil rescales the image and turns it upright from its
                        // orientation angle, and angles other than 90, 180 and 270 leave it
                        // unrotated.
                        if (!TextUtils.isEmpty(path)
                                && (path.endsWith("jpg") || path.endsWith("png"))) {
                            File parentFile = new File(path);
                            if (parentFile.exists()) {
                                Bitmap bitmap = ARUtil.getInstance().createChangedImage(path);
                                if (bitmap != null) {
                                    int angle = ARUtil.getInstance().getImageOrientation(path);

                                    switch (angle) {
                                        case 90:
                                            bitmap = ARUtil.getInstance().rotate(bitmap, 90);
                                            break;
                                        case 180:
                                            bitmap = ARUtil.getInstance().rotate(bitmap, 180);

                                            break;
                                        case 270:
                                            bitmap = ARUtil.getInstance().rotate(bitmap, 270);
                                            break;


                                    }
                                }

                                mImgView.setImageBitmap(bitmap);
                                uploadAvatarIcon(mIconPath);
                            }
                        }

                    }

                    break;
                case REQUEST_CODE_FOR_MY_LABEL:
                    // The editor returns the whole chosen list; its attention IDs are posted in
                    // order, while the count is shown right away without waiting for the response.
                    List<ChildLabel> list=(List<ChildLabel>) data.getSerializableExtra("list");
                    showMyAttention(list);
                    Integer[] keyArray = new Integer[list.size()];
                    for (int i=0;i<list.size();i++){
                        keyArray[i]=list.get(i).getAttentionId();
                    }
                    addMyLabelTag(keyArray);
                    break;
                // Result of the crop launched by startPhotoZoomNew. Some crop apps return a small
                // bitmap under "data"; that bitmap is re-saved over the crop output file as JPEG
                // and uploaded from there.
                case 3:
                    if (data != null) {
                        // 这里是有些拍照后的图片是直接存放到Bundle中的
                        // 所以我们可以从这里面获取Bitmap图片
                        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                        if (bitmap != null) {
                            mImgView.setImageBitmap(bitmap);
                            String croppedPath = saveCroppedBitmap(bitmap);
                            if (croppedPath != null) {
                                uploadAvatarIcon(croppedPath);
                            } else {
                                Toast.makeText(this, getString(R.string.resource_path_not_found), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // If the crop file cannot be opened or decoded, bitmap stays null
                            // and a toast is shown instead of the avatar.
                            try (InputStream in = getContentResolver().openInputStream(uritempFile)) {
                                bitmap = BitmapFactory.decodeStream(in);

                            }catch (Exception e)
                            {

                            }
                            if(bitmap!=null)
                            {
                                mImgView.setImageBitmap(bitmap);
                                uploadAvatarIcon(uritempFile.getPath());
                            } else {
                                Toast.makeText(this, getString(R.string.resource_path_not_found), Toast.LENGTH_SHORT).show();
                            }


                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the crop output path, overwriting any earlier
     * file, and returns that path; an IOException gives null, which the caller reports with a
     * toast.
     */
    private String saveCroppedBitmap(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(uritempFile.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return uritempFile.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Launches a system crop for the image at uri and returns true once started; a null uri or no
     * activity handling the crop action returns false, which sends onActivityResult down its
     * fallback path. The result arrives under request code 3 on the given activity.
     */
    public boolean startPhotoZoomNew(Activity activity, Uri uri)
    {

        if (uri == null)
        {
            return false;
        }


        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
// aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
// outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // Each call points the crop output at the same small.jpg in external storage, so every
        // crop overwrites the previous one, and uritempFile is set before the intent is sent.
        uritempFile=Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");


        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        try
        {
            // Code 3 must match the crop case in onActivityResult.
            activity.startActivityForResult(intent, 3);
            return true;
        }
        catch(ActivityNotFoundException e)
        {
            return false;

        }

    }

    /**
     * Loads the stored avatar URL with Picasso, using the default head image if loading fails. An
     * empty path, the markers "register" or "login", or any path containing "default" show the
     * default image without a load.
     */
    private void initAvatarImage() {
        String path = MXRDBManager.getInstance(this).getLoginUserImgPath();
        if (!TextUtils.isEmpty(path)) {
            if (!path.equals("register")
                    && !path.equals("login") && !path.contains("default")) {

                Picasso.with(this).load(path).error(R.drawable.head_default).into(mImgView);
            } else {
                mImgView.setImageResource(R.drawable.head_default);
            }
        } else {
            mImgView.setImageResource(R.drawable.head_default);
        }
    }

    /**
     * Does nothing when no popup is showing; otherwise closes it, hides the dark overlay and
     * disables Complete, which also clears mContent.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mScreenBlack.setVisibility(View.GONE);
            setTextClickable(false);
        }
    }

    /**
     * Complete is the only way to save a popup choice: enabled it draws at 0.8 alpha, disabled at
     * 0.4. Disabling also empties mContent, so closing the popup drops any unsaved selection.
     */
    private void setTextClickable(boolean isClickable) {
        if(isClickable)
        {
            mCompleteTextView.setClickable(true);
            mCompleteTextView.setAlpha(0.8f);
        }
        else {
            mContent="";

            mCompleteTextView.setClickable(false);
            mCompleteTextView.setAlpha(0.4f);

        }

    }

    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }

    }

    private void showEditNickNameDialog(String nickName) {
        // Closes any earlier editor dialog first, so repeated opens do not stack dialogs.
        dismissDialog();
        mCurrentDialog = new EditNickNameDialog(this, nickName);
        mCurrentDialog.show();
    }


    /**
     * Parses the lower bound of a range label in mContent, such as 3 from "3-6"; a label without
     * "-" makes substring(0, -1) throw.
     */
    public int getMinAge() {
         int position=mContent.indexOf("-");
        return Integer.parseInt(mContent.substring(0, position));
    }
    /**
     * Parses the text after the first "-", so "3-6" gives 6; without a dash indexOf returns -1 and
     * the whole label is parsed.
     */
    public int getMaxAge(){
        int position=mContent.indexOf("-");
        return Integer.parseInt(mContent.substring(position+1));
    }

    /**
     * Created with the activity on the UI thread; used to delay the popup's dismissal until its
     * exit animation has played.
     */
    private Handler mHandler = new Handler();

    /**
     * Opens the shared bottom list for the given type with content preselected: non-empty content
     * enables Complete and becomes mContent, empty content leaves it disabled. The grade type
     * reuses the fetched catalogue and refreshes it over the network; the other types build their
     * lists in initData.
     */
    private void showPopupWindow(String type, View parentView, final View childView,String content) {
        mType =type;
        if(TextUtils.isEmpty(content)){
            setTextClickable(false);
        }
        else {
            setTextClickable(true);
            mContent =content;

        }
        if (GRADE_TYPE.equals(type)) {
            // Before the catalogue has loaded the adapter is null and the list is empty;
            // getGradeName fills it when its response arrives and also re-fetches the user
            // profile.
            mGradeAdapter = mGradeList == null ? null : new MyGradeAdapter(this, mGradeList, content);
            mGradeListView.setAdapter(mGradeAdapter);
            getGradeName();
        }
        else {

            initData(type,content);
        }
        // A new popup is built on each open, over the same reused content view.
        mPopupWindow = new PopupWindowCtrlView(this, parentView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        childView.startAnimation(animation);
        mPopupWindow.showAtLocation((View) findViewById(R.id.ll_parent_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Any dismissal, including back or an outside touch, disables Complete and clears the
        // pending selection.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextClickable(false);
            }
        });
        // Tapping the popup's outer area plays the slide-out animation and dismisses 200 ms later,
        // giving the animation time to finish.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(PersonalInfoActivity.this,
                        R.anim.push_bottom_out);
                childView.startAnimation(animation);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.dismiss();
                    }
                }, 200);
            }
        });

    }

    /**
     * Offers camera (index 0) or gallery (index 1) in a cancellable list dialog. The camera writes
     * into mCurrentPhotoFile and returns under REQUEST_CODE_FOR_CAMERA; the gallery opens a
     * single-image picker without its camera tile and returns under REQUEST_CODE_FOR_GALLERY. A
     * missing handler app is only logged.
     */
    private void showPhotoDialog(String type,String seletedString) {
        setTextClickable(false);
        initData(type,seletedString);
        String[] items = new String[]{getResources().getString(R.string.camera_get),
                getResources().getString(R.string.gallery_get)};
        MaterialDialog.Builder builder = MaterialDialogUtil.getDialogCtrlView(this).getBuilder()
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which,
                                            CharSequence text) {
                        if (which == 0) {// 相機拍照
                            try {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                                startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);
                            } catch (ActivityNotFoundException e) {
                                Log.e("DreamBook", "IMAGE_CAPTURE ActivityNotFoundException error");
                            }
                        } else if (which == 1) {// 本地相冊
                            try {
                                MultiImageSelector.create().showCamera(false).single()
                                        .origin(new ArrayList<String>())
                                        .start(PersonalInfoActivity.this, REQUEST_CODE_FOR_GALLERY);
                            } catch (ActivityNotFoundException e) {
                                Log.e("DreamBook",
                                        "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
                            }
                        }
                    }
                });
        builder.show();
    }

    /**
     * 修改内容
     *
     * @param changeString 修改的内容
     */
    public void changEditContent(String changeString) {
        // Applies an already saved value to the row chosen by mEditType and sends nothing itself.
        // Response handlers call it, so mEditType must still hold the code set when that editor
        // was opened.
        switch (mEditType) {
            case 1:
                DataStatistics.getInstance(this).changeUserNickName();
                mNickNameView.setText(changeString);
                // Third-party accounts show the nickname in the account header too (see
                // initUserInfo), so the header is updated with it.
                if (mAccountSource != 0) {
                    mCurrentNickName.setText(changeString);
                }
                break;
            case 2:
                DataStatistics.getInstance(this).changeUserGender();
                mGenderView.setText(changeString);
                break;
            case 3:
                DataStatistics.getInstance(this).changeUserAge();
                mUserAge=changeString;
                // The stored "15+" is shown as "15"+year+"+", matching the last list entry; any
                // other age gets the year suffix, so "7" shows as "7"+year.
                if ("15+".equals(changeString)) {
                    mAgeView.setText("15" + getString(R.string.year) + "+");
                }else {
                    mAgeView.setText(mUserAge + getString(R.string.year));
                }
                break;
            case 4:
                DataStatistics.getInstance(this).bindPhone();
                mPhoneNumView.setText(changeString);
                // Once a phone is bound the row becomes read-only and its arrow and not-bound
                // marker are hidden, the same state initUserInfo sets for an account with a bound
                // phone.
                mPhoneNumParentView.setClickable(false);
                mRightView.setVisibility(View.INVISIBLE);
                mNoBindView.setVisibility(View.GONE);
                break;
            case 5:
                DataStatistics.getInstance(this).changeUserGrade();
                mGradeView.setText(changeString);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK (-1) is set before finishing so the caller gets a success result; the popup is
        // closed before the activity finishes.
        setResult(-1);
        dismissPopupWindow();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh page record, click list and start time; onStop hands them to
        // OneMinuteBehaviorManager, so one record covers one resume-to-stop span.
        initStartTimeData();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        saveOneMinuteUserData();
        super.onStop();
    }

    private void initStartTimeData(){
        startTime = System.currentTimeMillis();
        pageEventModel =new PageEventModel();
        clickarray = new ArrayList<>();
    }

    private void saveOneMinuteUserData(){
        // Relies on onResume having run, since pageEventModel and clickarray are created there.
        pageEventModel.setName("PersonalInfoActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,pageEventModel,clickarray);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showToastDialog(String text) {
        // Empty text shows nothing; the dialog is kept so onDestroy can close it.
        if (!TextUtils.isEmpty(text)) {
            mToastDialog = MethodUtil.getInstance().showToast(this, text);
        }
    }

    public void dismissToastDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

    /**
     * Posts the chosen attention IDs as "attentionList" in an encrypted body; the response is only
     * passed to ResponseHelper or logged, so the label count on screen does not depend on it.
     */
    private void addMyLabelTag(final Integer[] key){
        MxrRequest mAddMyLabelsRequest=new MxrRequest(Request.Method.POST, URLS.HANDLE_LABELS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject content) {
                        if (ResponseHelper.isErrorResponse(content, PersonalInfoActivity.this)) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");

            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("attentionList", key);
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(mAddMyLabelsRequest);
    }

    /**
     * Fetches the user's profile, with the user ID encrypted and Base64-encoded into the URL. The
     * decrypted body supplies nickname, gender, phone account and a numeric grade that gradeList
     * maps to a name; the values are written to the local database and the screen is redrawn from
     * there.
     */
    private void getMyGrade(final List<Grade> gradeList) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showToastDialog(getString(R.string.network_error));
            return;
        }
        MxrRequest mGetMyGradeRequest = new MxrRequest(Request.Method.GET, URLS.GET_MY_GRADE
                + Base64.encode(Cryption.encryption(String.valueOf(mUserId), true)), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject content) {
                        // Responses that arrive while mVisible is false are dropped before
                        // touching any view.
                        if (!mVisible) {
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(content, PersonalInfoActivity.this)) {
                        } else {
                            String bodyString = content.optString("Body");
                            final String decryString = Cryption.decryption(bodyString);
                            mMyLabelList =new ArrayList<>();
                            final User user =new User();
                            int grade = 0;
                            try {
                                JSONObject object = new JSONObject(decryString);
                                grade=object.optInt("userGrade");//getGrade
                                user.setUserID(object.optInt("userID"));//get userId
                                object.optString("userFullName");//get realName
                                user.setName(object.optString("userNickName"));//get nickName
                                user.setGender( object.optInt("userSex"));//get gender
                                object.optString("userBirthday");//get birthday

                                user.setAccount(object.optString("userPhone"));
                                int userLevel=content.optInt("userLevel");//getLevel
                                user.setAge(mAge);//set age

                                String attentionListString=object.optString("attention");
                                // The attention value must parse as a JSON array; if it is
                                // missing, optString gives "" and the JSONException skips the
                                // grade lookup and every database update below.
                                JSONArray attentionList=new JSONArray(attentionListString);

                                // The numeric grade is translated to a name through the catalogue
                                // from getGradeName; an unknown ID leaves the grade row unchanged
                                // and user.setGrade uncalled.
                                for (Grade grade1:gradeList){
                                    if (grade==grade1.getGradeID()){
                                        mGradeView.setText(grade1.getGradeName());
                                        user.setGrade(grade1.getGradeName());
                                        ARUtil.getInstance().saveGradeID(PersonalInfoActivity.this,grade,mUserId);
                                        setSelectedGrade(grade1.getGradeName());
                                    }
                                }

                                MXRDBManager.getInstance(PersonalInfoActivity.this).updateUserNickName(user.getName());
                                // Age is taken from the locally held mUserAge, not from the
                                // response.
                                MXRDBManager.getInstance(PersonalInfoActivity.this).updateUserGenderAndAgeAndGrade(user.getGender(),mUserAge,user.getGrade());
                                // Reloads the saved user so every row, including the masked
                                // account header, shows the merged data.
                                saveAndSetUserInfo();
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");

            }
        });
        VolleyManager.getInstance().addRequest(mGetMyGradeRequest);
    }

    /**
     * Reads the stored user and refreshes the avatar and the profile rows; with no stored user the
     * text rows stay as they are.
     */
    private void saveAndSetUserInfo() {
        User user = MXRDBManager.getInstance(PersonalInfoActivity.this).getUserIfExist();
        initAvatarImage();
        initUserInfo(user);
    }

    /**
     * Fills the rows from a stored user and chooses the account layout: account source 0 shows
     * phone or email details, any other source shows a provider icon beside the nickname.
     */
    private void initUserInfo(User user) {
        if (user != null) {
            String name = user.getName();
            // The text "null" is treated like an empty name and leaves the row as it was.
            if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
                mNickNameView.setText(name);
            }
            if (user.getGender() == 0) {
                mGenderType = MXRConstant.GENDER_TYPE_ENUM.FEMALE;
                mGenderView.setText(R.string.login_female);
            } else {
                mGenderType = MXRConstant.GENDER_TYPE_ENUM.MALE;
                mGenderView.setText(R.string.login_male);
            }
            mUserAge =user.getAge();
            mAccountSource = user.getAccountSource();
            // "-1" marks an unset age and shows a fixed prompt instead of a number.
            if ("15+".equals(mUserAge)) {
                mAgeView.setText("15" + getString(R.string.year) + "+");
            } else if("-1".equals(mUserAge)){
                mAgeView.setText("请选择");
            } else
                mAgeView.setText(mUserAge + getString(R.string.year));
            if (mAccountSource == 0) {// 登录方式: 0手机或邮箱,1qq,
                // 2微博,11Facebook,13googleplus,其余为微信
                String account = user.getAccount();

                if (!TextUtils.isEmpty(account)) {
                    try {
                    // Digits-only accounts are phone logins: the phone row is filled and locked,
                    // and the email row and separator are hidden.
                    if (TextUtils.isDigitsOnly(account) && !"null".equals(account)) {
                        mPhoneNumView.setText(user.getAccount());
                        mEmailParentView.setVisibility(View.GONE);
                        mPhoneNumParentView.setClickable(false);
                        mRightView.setVisibility(View.INVISIBLE);
                        mNoBindView.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        // Keeps characters 0–2 and 7–10 of a digits-only account, so "13812345678"
                        // shows as "138****5678". An account shorter than 11 digits shows only
                        // its first digit followed by the mask.
                        mCurrentNickName.setText(account.length() >= 11 ? account.substring(0, 3) + "****"
                                + account.substring(7, 11) : account.substring(0, 1) + "****");
                        mAccountTypeView.setVisibility(View.GONE);
                    } else {
                        // Other accounts are treated as email: the header keeps the first
                        // character plus everything from the first "@", so "abc" with no "@" shows
                        // "a****"; a bound phone that is not empty or "null" fills and locks the
                        // phone row.
                        mCurrentNickName.setText(account.substring(0, 1) + "****"
                                + (account.indexOf("@") >= 0 ? account.substring(account.indexOf("@"), account.length()) : ""));
                        mAccountTypeView.setVisibility(View.GONE);
                        mEmailView.setText(user.getAccount());
                        String bindPhone = user.getBindPhone();
                        if (!TextUtils.isEmpty(bindPhone) && !"null".equals(bindPhone)) {
                            mNoBindView.setVisibility(View.GONE);
                            mPhoneNumView.setText(user.getBindPhone());
                            mRightView.setVisibility(View.INVISIBLE);
                            mPhoneNumParentView.setClickable(false);
                        }
                    }
                } catch (Exception e) {

                    }


                }
            } else {
                // Third-party logins have neither phone nor email row; the header shows the
                // nickname next to the provider icon picked from the account source.
                mPhoneNumParentView.setVisibility(View.GONE);
                mEmailParentView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                if (user.getAccountSource() == 1) {
                    mAccountTypeView.setImageResource(R.drawable.select_qq_login);
                } else if (user.getAccountSource() == 2) {
                    mAccountTypeView.setImageResource(R.drawable.select_weibo_login);
                } else if (user.getAccountSource() == 11) {
                    mAccountTypeView.setImageResource(R.drawable.icon_facebook);
                }else if (user.getAccountSource() == 13) {
                    mAccountTypeView.setImageResource(R.drawable.icon_googleplus);
                } else {
                    mAccountTypeView.setImageResource(R.drawable.select_wechat_login);
                }
                mCurrentNickName.setText(user.getName());
            }
        }
    }

    /**
     * Without a network it shows an error toast and stops, so getMyGrade is not reached either.
     * Otherwise it fetches the grade catalogue, rebuilds mGradeList and the popup adapter with the
     * shown grade highlighted, scrolls to it, and then requests the profile, which needs this list
     * to map the grade ID.
     */
    public void getGradeName() {

        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showToastDialog(getString(R.string.network_error));
            return;
        }
        MxrRequest mGetGradeRequest = new MxrRequest(Request.Method.GET, URLS.GET_GRADE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject content) {
                        if (!mVisible) {
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(content, PersonalInfoActivity.this)) {

                        } else {
                            String bodyString = content.optString("Body");
                            final String decryString = Cryption.decryption(bodyString);
                            mGradeList =new ArrayList<>();
                            try {
                                JSONArray array = new JSONArray(decryString);
                                for (int i=0;i<array.length();i++) {
                                    JSONObject object=array.getJSONObject(i);
                                    Grade grade =new Grade();
                                    grade.setGradeID(object.optInt("gradeID")) ;
                                    grade.setGradeName(object.optString("gradeName"));
                                    mGradeList.add(grade);

                                }
                                mGradeAdapter = new MyGradeAdapter(PersonalInfoActivity.this,mGradeList,getTextContent(mGradeView));
                                mGradeListView.setAdapter(mGradeAdapter);
                                // Same scroll rule as initData: the row above the shown grade goes
                                // to the top, and index 0 or a miss leaves the list unscrolled.
                                mPosition = mGradeList.indexOf(new Grade(1, getTextContent(mGradeView)));
                                if (mPosition > 0) {
                                    setPosition(mPosition - 1);
                                }
                                getMyGrade(mGradeList);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");

            }
        });
        VolleyManager.getInstance().addRequest(mGetGradeRequest);
    }

    /**
     * An empty list shows the choose prompt; otherwise the localized count string is formatted
     * with the number of labels.
     */
    private void showMyAttention(List<ChildLabel> childList) {
        if(childList.size()==0||childList==null){
            mLabelTextView1.setText(R.string.please_choose_t);
            mLabelTextView1.setVisibility(View.VISIBLE);
        }else {
            mLabelTextView1.setText(String.valueOf(getResources().getString(R.string.num_label,childList.size())));
            mLabelTextView1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the new avatar URL as "logo". On success it refreshes the shared user cache's ID and
     * header key and shows a red success toast; complete() updates the local database separately.
     */
    private void updateInfo(final String url) {
        MxrRequest mUpdateInfoRequest = new MxrRequest(Request.Method.POST,
                URLS.CHANGE_AVATAR_ICON, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject content) {
                if (!mVisible) {
                    return;
                }
                if (ResponseHelper.isErrorResponse(content, PersonalInfoActivity.this)) {

                } else {
                    final UserCacheManage userCacheManage = UserCacheManage.get();
                    userCacheManage.setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
                    userCacheManage.setHeaderKey(RequestHelper.getHeaderKey());
                    String text = "<font color='#EE0000'>" + getString(R.string.revise_success) + "</font>";
                    Toast.makeText(PersonalInfoActivity.this, Html.fromHtml(text), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");

            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("logo", url);
                return encryptionBody(params);
            }

        };

        VolleyManager.getInstance().addRequest(mUpdateInfoRequest);
    }

    /**
     * Posts the login user ID and grade ID. Only a successful response stores the grade name
     * locally, saves the grade ID through ARUtil, updates the grade row and closes the popup; a
     * failure leaves the popup open.
     */
    public void changeGradeName(final int gradeID, final String gradeName) {

        MxrRequest mChangeGradeRequest = new MxrRequest(Request.Method.POST, URLS.CHANGE_GRADE,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject content) {
                if (!mVisible) {
                    return;
                }
                if (ResponseHelper.isErrorResponse(content, PersonalInfoActivity.this)) {

                } else {

                    final UserCacheManage userCacheManage = UserCacheManage.get();
                    userCacheManage.setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
                    userCacheManage.setHeaderKey(RequestHelper.getHeaderKey());
                    MXRDBManager.getInstance(PersonalInfoActivity.this).updateUserGrade(gradeName);
                    ARUtil.getInstance().saveGradeID(PersonalInfoActivity.this,gradeID,mUserId);
                    changEditContent(gradeName);
                    String text = "<font color='#EE0000'>" + getString(R.string.revise_success) + "</font>";
                    Toast.makeText(PersonalInfoActivity.this, Html.fromHtml(text), Toast.LENGTH_SHORT).show();
                    dismissPopupWindow();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");

            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userID", MXRDBManager.getInstance(PersonalInfoActivity.this)
                        .getLoginUserID());
                params.put("gradeID", gradeID);

                return encryptionBody(params);

            }

        };
        VolleyManager.getInstance().addRequest(mChangeGradeRequest);
    }

    public void changeAge(final String age){
        // Unlike grade and gender changes, an age change checks the network first and shows a
        // plain toast when offline.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        MxrRequest mChangeAgeRequest = new MxrRequest(Request.Method.POST, URLS.SAVE_AGE,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject content) {
                if (!mVisible) {
                    return;
                }

                if (ResponseHelper.isErrorResponse(content, PersonalInfoActivity.this)) {
                    // Server errors are shown with the message from the response header, and the
                    // popup stays open.
                    ResponseHeader error = ResponseHelper
                            .getResponseHeader(content);
                    MethodUtil.getInstance().showToast(PersonalInfoActivity.this,
                            error.getErrMsg());
                } else {
                    UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
                    UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
                    MXRDBManager.getInstance(PersonalInfoActivity.this).updateUserAge(age);
                    changEditContent(age);
                    Toast.makeText(PersonalInfoActivity.this,R.string.revise_success,Toast.LENGTH_SHORT).show();
                    dismissPopupWindow();
                    Intent intent = new Intent();
                    intent.setAction("refresh_banner");
                    sendBroadcast(intent);
                    FileKit.remove(PersonalInfoActivity.this, ".file_advert");
                    PreferenceKit.putBoolean(PersonalInfoActivity.this, "adv_click", false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                String newAge = age;

                // The "15+" choice is sent as 16; any other age is sent as its plain number
                // string, such as "7".
                if (age.equals("15+")){
                    newAge = "16";
                }

                params.put("age", newAge);
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(mChangeAgeRequest);

    }

    public void changeGender(final int checkGender){
        // Method 1 is Volley's POST; the body carries the user ID as a string and sex as 0 for
        // woman or 1 otherwise.
        MxrRequest mChangeGenderRequest=new MxrRequest(1,URLS.USER_URL+"/update/sex", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject content) {
                        if (!mVisible) {
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(content, PersonalInfoActivity.this)) {

                        } else {
                            // The row text is rebuilt from the sent code rather than read from
                            // mContent.
                            if (checkGender == 0) {
                                changEditContent(getResources().getString(R.string.woman));
                            } else {
                                changEditContent(getResources().getString(R.string.man));
                            }
                            UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
                            UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
                            MXRDBManager.getInstance(PersonalInfoActivity.this).updateUserGender(checkGender);
                            Toast.makeText(PersonalInfoActivity.this,R.string.revise_success,Toast.LENGTH_SHORT).show();
                            dismissPopupWindow();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");

            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", String.valueOf(MXRDBManager.getInstance(PersonalInfoActivity.this).getLoginUserID()));
                params.put("sex", checkGender);
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(mChangeGenderRequest);
    }


    /*
    * 获取我的标签
    * */
    private void getMyLabelFromServer(){
        // Loads the user's labels and shows only their count; unlike the other requests its
        // response does not check mVisible before updating the view.
        MxrRequest mGetMyLabelsRequest=new MxrRequest(Request.Method.GET, URLS.GET_MY_LABEL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (ResponseHelper.isErrorResponse(jsonObject, PersonalInfoActivity.this)) {
                } else {
                    String bodyString = jsonObject.optString("Body");
                    final String decryString = Cryption.decryption(bodyString);
                    List<ChildLabel> list = new ArrayList<ChildLabel>();
                    try {
                        JSONArray array = new JSONArray(decryString);
                        for (int i = 0; i < array.length(); i++) {
                            ChildLabel childLabel = new ChildLabel();
                            int attentionId = array.optJSONObject(i).optInt("attentionId");
                            String attentionName = array.optJSONObject(i).optString("attentionName");
                            childLabel.setAttentionId(attentionId);
                            childLabel.setAttentionName(attentionName);
                            list.add(childLabel);
                        }
                        showMyAttention(list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(mGetMyLabelsRequest);
    }


    @Override
    protected void onDestroy() {
        // Unregistering first keeps later upload callbacks away from this activity; the toast
        // dialog is closed after super.onDestroy.
        mImageUpload.unregisterListener(this);
        super.onDestroy();
        dismissToastDialog();
    }

    private String getTextContent(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * Records the tapped entry of the list mType names, highlights it in the adapter and enables
     * Complete; for age and gender mGradeID becomes 1, the ID every such entry carries.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.lv_grade) {
            //选中列表项
            if(mType.equals(GRADE_TYPE))
            {
                mGradeID=mGradeList.get(position).getGradeID();
                mContent=mGradeList.get(position).getGradeName();

            }
            else if(mType.equals(AGE_TYPE)){
                mGradeID=mAgeList.get(position).getGradeID();
                mContent=mAgeList.get(position).getGradeName();
            }else if(mType.equals(GENDER_TYPE)){
                mGradeID=mGenderList.get(position).getGradeID();
                mContent=mGenderList.get(position).getGradeName();
            }
            mGradeAdapter.setContent(mContent);
            mGradeAdapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(mContent)) {
                setTextClickable(true);
            }

        }
    }

    /**
     * Upload callback: on success the key becomes a URL by prefixing AVATAR_IMAGE_URL, which is
     * posted to the server and stored locally so the next initAvatarImage loads it; a failed
     * upload changes nothing and shows no message.
     */
    @Override
    public void complete(String key, boolean success) {
        if (success) {
            updateInfo(MXRConstant.AVATAR_IMAGE_URL + key);
          MXRDBManager.getInstance(this)
                    .updateUserImagePath(MXRConstant.AVATAR_IMAGE_URL + key);

        }
    }

    /**
     * Upload progress is not shown.
     */
    @Override
    public void progress(String identify, double percent) {

    }

}
