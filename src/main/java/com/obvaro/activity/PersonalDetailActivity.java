/*
 * Shows a user's profile (avatar, nickname, mobile, country/province/city, business card and
 * license images, self-introduction) and, in edit mode, lets the logged-in user replace the
 * pictures and open editors for the text fields. Each onResume queries the server and fills the
 * views. Tapping a picture row opens a full-screen preview popup. Tapping the picture itself in
 * edit mode opens a camera/gallery chooser: directly for the avatar, or after a confirmation
 * dialog for the two cards. The picked photo comes back through CropHelper in onActivityResult and
 * is uploaded. The returned URL is stored in the field that matches picType, and the whole profile
 * is then posted back and cached in UserManager.
 */
package com.obvaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chat.DemoHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.log.LogPrint;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.uploadmodel.UploadFile;
import com.obvaro.user.UserManager;
import com.obvaro.util.Configure;
import com.obvaro.util.StringUtil;
import com.obvaro.widget.crop.CropHelper;

import java.io.File;
import java.util.HashMap;

/**
 * Serves as the click listener for every clickable view on the page and in both popups, so onClick
 * dispatches on the view id.
 */
public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding an int. Its value, or 0 when the extra is absent, is copied into
     * operationType; 0 means edit mode and any other value means read-only viewing.
     */
    public static final String PERSONAL_OPERATION_KEY = "persional_operation_key";
    /**
     * Intent extra holding a serialized UserVO. It is read only in read-only mode, and its userId
     * selects whose profile loadUserInfo fetches.
     */
    public static final String PERSONAL_USER_KEY = "user_info";

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_PHOTO = 2;
    private static final int REQUEST_CROP_PHOTO = 4;

    /**
     * Chooser popup with camera, gallery and cancel buttons. It covers the whole window and is
     * shown anchored to the bottom.
     */
    private PopupWindow uploadWindow;

    private TextView userNameLabel;
    private SimpleDraweeView headLabel;
    private TextView mobileLabel;
    private TextView cityLabel;
    private SimpleDraweeView businessCardLabel;
    private SimpleDraweeView licenseLabel;
    private TextView selfIntroductionLabel;
    /**
     * URLs of the three pictures, as last received from the profile query or an upload.
     * updateUserInfo sends all three as they stand, so uploading one picture resends the other two
     * unchanged.
     */
    private String headUrl = "";
    private String licenseUrl = "";
    private String businessUrl = "";
    private TextView license_text;
    private TextView business_text;
    /**
     * Confirmation dialog, created lazily by modifyPic and then reused; its positive button is
     * rebound on every call.
     */
    private AlertDialog dialog;
    private SimpleDraweeView largeImageLabel;
    private PopupWindow largeImageWindow;
    /**
     * Local file of the most recently picked or cropped photo. uploadPic reads it, and for the
     * avatar the chat-avatar thread in setImageToView reads it again.
     */
    private Uri fileUri;
    /**
     * Picture that the next chosen photo replaces: 0 is the avatar, 1 the license and 2 the
     * business card. onClick sets 0 directly and DialogOnclickListener sets the card values;
     * onActivityResult and setImageToView read it.
     */
    private int picType = 0;
    private Bitmap tempBitmap;
    /**
     * Profile being viewed in read-only mode. It stays null in edit mode, which makes loadUserInfo
     * query the logged-in user and setUserInfo cache the result.
     */
    private UserVO userVO;
    private int operationType = 0;

    /**
     * Request codes used when opening ModifyPersionInfoActivity. onActivityResult does not test
     * them; edited values reach the screen through the reload in onResume.
     */
    private final static int REQUEST_CODE_MODIFY_USERNAME = 0x20;
    private final static int REQUEST_CODE_MODIFY_MOBILE = 0x2C;
    private final static int REQUEST_CODE_MODIFY_CITY = 0x2C;
    private final static int REQUEST_CODE_MODIFY_SELFINTRODUCTION = 0x2D;

    /**
     * onCreate overwrites this with a third of Configure.SCREEN_WIDTH using integer division, so a
     * 1080-pixel screen gives 360.
     */
    private static int HEAD_PHOTO_WIDTH = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_detail);

        HEAD_PHOTO_WIDTH = Configure.SCREEN_WIDTH / 3;

        // A missing extra gives 0, i.e. edit mode.
        operationType = getIntent().getIntExtra(PERSONAL_OPERATION_KEY, 0);

        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.user_info_detail_title);
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        userNameLabel = (TextView) findViewById(R.id.username);
        headLabel = (SimpleDraweeView) findViewById(R.id.head_detail);
        mobileLabel = (TextView) findViewById(R.id.mobile);
        cityLabel = (TextView) findViewById(R.id.city);
        license_text = (TextView) findViewById(R.id.license_text);
        business_text = (TextView) findViewById(R.id.business_text);
        businessCardLabel = (SimpleDraweeView) findViewById(R.id.business_card);
        licenseLabel = (SimpleDraweeView) findViewById(R.id.license_card);
        selfIntroductionLabel = (TextView) findViewById(R.id.self_introduction);

        // The image views get listeners separate from their row layouts. A tap on the image is
        // routed to the edit path, while a tap elsewhere in the row only previews.
        headLabel.setOnClickListener(this);
        businessCardLabel.setOnClickListener(this);
        licenseLabel.setOnClickListener(this);

        findViewById(R.id.head_detail_layout).setOnClickListener(this);
        findViewById(R.id.business_card_layout).setOnClickListener(this);
        findViewById(R.id.license_card_layout).setOnClickListener(this);
        findViewById(R.id.username_layout).setOnClickListener(this);
        findViewById(R.id.mobile_layout).setOnClickListener(this);
        findViewById(R.id.county_city_layout).setOnClickListener(this);
        findViewById(R.id.self_introduction_layout).setOnClickListener(this);

        //获取LayoutInflater对象
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the size comes from the PopupWindow constructor below.
        View choosePhotoView = inflater.inflate(R.layout.upload_dialog, null, false);
        choosePhotoView.findViewById(R.id.photograph).setOnClickListener(this);
        choosePhotoView.findViewById(R.id.choose_album).setOnClickListener(this);
        choosePhotoView.findViewById(R.id.photograph_cancel).setOnClickListener(this);
        // Full-window popup; the final false makes it non-focusable.
        uploadWindow = new PopupWindow(choosePhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        View largeImageView = inflater.inflate(R.layout.largeimage_dialog, null, false);
        largeImageLabel = (SimpleDraweeView) largeImageView.findViewById(R.id.large_image);

        // The cast requires large_image's parent to be a RelativeLayout. The preview becomes a
        // square as wide as the screen, for example 1080 by 1080.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) largeImageLabel.getLayoutParams();
        layoutParams.width = Configure.SCREEN_WIDTH;
        layoutParams.height = Configure.SCREEN_WIDTH;
        largeImageLabel.setLayoutParams(layoutParams);
        // Tapping either the image or its surrounding layout closes the preview (see onClick).
        largeImageLabel.setOnClickListener(this);

        largeImageView.findViewById(R.id.largeimage_layout).setOnClickListener(this);

        largeImageWindow = new PopupWindow(largeImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        // Read-only mode loads the viewed user from the intent and hides every edit cue by making
        // the arrows invisible and removing compound drawables from the text rows. Profile data is
        // loaded later, in onResume, for both modes.
        if (!isEdit()) {
            userVO = (UserVO) getIntent().getSerializableExtra(PERSONAL_USER_KEY);
            findViewById(R.id.head_detail_arrow).setVisibility(View.INVISIBLE);
            userNameLabel.setCompoundDrawables(null, null, null, null);
            mobileLabel.setCompoundDrawables(null, null, null, null);
            cityLabel.setCompoundDrawables(null, null, null, null);
            findViewById(R.id.business_card_arrow).setVisibility(View.INVISIBLE);
            findViewById(R.id.license_card_arrow).setVisibility(View.INVISIBLE);
            selfIntroductionLabel.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Edit mode is operationType 0, which is also the default when no extra was passed.
     */
    private boolean isEdit() {
        return operationType == 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tempBitmap = null;
        // Both popups and the dialog are dismissed so no window stays attached to the destroyed
        // activity.
        uploadWindow.dismiss();
        largeImageWindow.dismiss();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * suserId is the viewer and is empty when logged out; userId is the profile owner, either the
     * passed UserVO or the logged-in user. The response is parsed into a UserVO and delivered to
     * callBack, which dismisses the progress shown here.
     */
    private void loadUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (UserManager.isLogin())
            params.put("suserId", "" + UserManager.getUserVO().getUserId());
        else
            params.put("suserId", "");

        if (userVO != null)
            params.put("userId", "" + userVO.getUserId());
        else
            params.put("userId", "" + UserManager.getUserVO().getUserId());
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_USERINFO, params, new TypeReference<UserVO>() {
        }, callBack);
        showProgress();
    }

    /**
     * Receives the profile query. On success it fills the views; otherwise it shows the server's
     * description.
     */
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            UserVO userVO = (UserVO) response;
            if (userVO.isSuccess()) {
                setUserInfo(userVO);
            } else {
                Toast.makeText(PersonalDetailActivity.this, userVO.getResultDesc(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(PersonalDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Only in edit mode (userVO field null) does the fresh server copy replace the cached
     * logged-in user. The URL fields are always overwritten, but an empty or null URL leaves the
     * previously shown image in place.
     */
    private void setUserInfo(UserVO userInfo) {
        if (userVO == null)
            UserManager.setUserVO(userInfo, false);
        headUrl = userInfo.getLogo();
        licenseUrl = userInfo.getYyCardPic();
        businessUrl = userInfo.getKaPic();

        setStatus(userInfo);

        if (!StringUtil.isNull(headUrl))
            headLabel.setImageURI(Uri.parse(headUrl));
        userNameLabel.setText(userInfo.getNick());
        mobileLabel.setText(userInfo.getMobile());

        // Joins the three names with slashes, for example A/B/C; string concatenation prints a
        // null part as the text null.
        cityLabel.setText(userInfo.getCountryName() + "/" + userInfo.getProName() + "/" + userInfo.getCityName());

        if (!StringUtil.isNull(businessUrl))
            businessCardLabel.setImageURI(Uri.parse(businessUrl));
        if (!StringUtil.isNull(licenseUrl))
            licenseLabel.setImageURI(Uri.parse(licenseUrl));
        selfIntroductionLabel.setText(userInfo.getPersonalDesc());
    }

    /**
     * One flag drives both review labels: isRz equal to 1 shows yishenhai, and any other value
     * shows daishenhai.
     */
    private void setStatus(UserVO userInfo) {
        if (userInfo.getIsRz() == 1) {
            business_text.setText(getString(R.string.yishenhai));
            license_text.setText(getString(R.string.yishenhai));
        } else {
            business_text.setText(getString(R.string.daishenhai));
            license_text.setText(getString(R.string.daishenhai));
        }
    }

    /**
     * Posts the full profile. Text fields come from the cached UserManager copy and picture URLs
     * come from this activity's fields. It is called only from UploadCallBack after a successful
     * upload, and it shows no progress of its own.
     */
    private void updateUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        UserVO userVO = UserManager.getUserVO();
        params.put("userId", "" + userVO.getUserId());
        params.put("logo", headUrl);
        params.put("nick", userVO.getNick());
        params.put("mobile", userVO.getMobile());
        params.put("city", userVO.getCity());
        params.put("idCard", userVO.getIdCard());
        params.put("idCardPic", userVO.getIdCardPic());
        params.put("kaPic", businessUrl);
        params.put("yyCardPic", licenseUrl);
        params.put("personalDesc", userVO.getPersonalDesc());

        netWorkRequest.jacksonMethodRequest(NetWorkHelper.UPDATE_USERINFO, params, new TypeReference<CommonReturnTemple>() {
        }, submitCallBack);
    }

    /**
     * On success, writes the three URLs into the cached user so later screens see the new
     * pictures. On failure only a toast appears, while the view already shows the uploaded
     * picture.
     */
    private NetWorkCallBack submitCallBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            CommonReturnTemple temple = (CommonReturnTemple) response;
            if (temple.isSuccess()) {
                UserVO userVO = UserManager.getUserVO();
                userVO.setLogo(headUrl);
                userVO.setKaPic(businessUrl);
                userVO.setYyCardPic(licenseUrl);
                UserManager.setUserVO(userVO, false);
            } else {
                Toast.makeText(PersonalDetailActivity.this, temple.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            LogPrint.e(error.toString());
            dismissProgress();
            Toast.makeText(PersonalDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A row tap always previews, falling back to the default head image when no avatar URL
            // is set.
            case R.id.head_detail_layout:
                if (TextUtils.isEmpty(headUrl))
                    largeImageLabel.setImageResource(R.mipmap.default_head);
                else
                    largeImageLabel.setImageURI(Uri.parse(headUrl));
                largeImageWindow.showAtLocation((View) findViewById(R.id.bottomwindow_layout),
                        Gravity.BOTTOM, 0, uploadWindow.getHeight());
                break;
            // In edit mode the avatar skips the confirmation dialog: picType is set to 0 here and
            // the chooser opens at once. Read-only mode previews exactly like the row tap.
            case R.id.head_detail:
                if (isEdit()) {
                    picType = 0;
                    uploadWindow.showAtLocation((View) findViewById(R.id.bottomwindow_layout),
                            Gravity.BOTTOM, 0, uploadWindow.getHeight());
                } else {
                    if (TextUtils.isEmpty(headUrl))
                        largeImageLabel.setImageResource(R.mipmap.default_head);
                    else
                        largeImageLabel.setImageURI(Uri.parse(headUrl));
                    largeImageWindow.showAtLocation((View) findViewById(R.id.bottomwindow_layout),
                            Gravity.BOTTOM, 0, uploadWindow.getHeight());
                }
                break;
            case R.id.username_layout:
                // modify_type 0, 1 or 2 tells ModifyPersionInfoActivity which field to edit; only
                // edit mode opens it.
                if (isEdit()) {
                    Intent intent = new Intent(this, ModifyPersionInfoActivity.class);
                    intent.putExtra("modify_type", 0);
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_USERNAME);
                }
                break;
            case R.id.mobile_layout:
                if (isEdit()) {
                    Intent intent = new Intent(this, ModifyPersionInfoActivity.class);
                    intent.putExtra("modify_type", 1);
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_MOBILE);
                }
                break;
            case R.id.county_city_layout:
                // Started without a result; when the user returns, onResume reloads the profile
                // from the server.
                if (isEdit())
                    startActivity(new Intent(this, CountyCityActivity.class));
                break;
            case R.id.business_card_layout:
                if (TextUtils.isEmpty(businessUrl))
                    largeImageLabel.setImageResource(R.mipmap.default_image);
                else
                    largeImageLabel.setImageURI(Uri.parse(businessUrl));
                largeImageWindow.showAtLocation((View) findViewById(R.id.bottomwindow_layout),
                        Gravity.BOTTOM, 0, uploadWindow.getHeight());
                break;
            // Cards go through modifyPic, which changes picType only when the user confirms (2 for
            // the business card, 1 for the license).
            case R.id.business_card:
                if (isEdit())
                    modifyPic(2);
                break;
            case R.id.license_card_layout:
                if (TextUtils.isEmpty(licenseUrl))
                    largeImageLabel.setImageResource(R.mipmap.default_image);
                else
                    largeImageLabel.setImageURI(Uri.parse(licenseUrl));
                largeImageWindow.showAtLocation((View) findViewById(R.id.bottomwindow_layout),
                        Gravity.BOTTOM, 0, uploadWindow.getHeight());
                break;
            case R.id.license_card:
                if (isEdit())
                    modifyPic(1);
                break;
            case R.id.self_introduction_layout:
                if (isEdit()) {
                    Intent intent = new Intent(this, ModifyPersionInfoActivity.class);
                    intent.putExtra("modify_type", 2);
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_SELFINTRODUCTION);
                }
                break;
            case R.id.largeimage_layout:
            case R.id.large_image:
                largeImageWindow.dismiss();
                break;
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.photograph:
                // The chooser closes before launching. CropHelper's camera and gallery return
                // through onActivityResult with its own request codes.
                uploadWindow.dismiss();
                CropHelper.openCamera(this);
                break;
            case R.id.choose_album:
                uploadWindow.dismiss();
                CropHelper.openGallery(this);
                break;
            case R.id.photograph_cancel:
                uploadWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

    /**
     * For the avatar (picType 0), the camera or gallery result call is made with true and its
     * return value is ignored. The upload then waits for CROP_PHOTO_CODE. For cards, the call with
     * false returns a file that is uploaded at once. Results other than RESULT_OK do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropHelper.OPEN_CAMERA_CODE && resultCode == RESULT_OK) {
            if (picType == 0) {
                CropHelper.openCameraResult(this, true, 1, 1);
            } else {
                fileUri = CropHelper.openCameraResult(this, false, 1, 1);
                uploadPic();
            }
        } else if (requestCode == CropHelper.OPEN_GALLERY_CODE && resultCode == RESULT_OK) {
            if (picType == 0) {
                CropHelper.openGalleryResult(this, data, true, 1, 1);
            } else {
                fileUri = CropHelper.openGalleryResult(this, data, false, 1, 1);
                uploadPic();
            }
        } else if (requestCode == CropHelper.CROP_PHOTO_CODE && resultCode == RESULT_OK) {
            fileUri = CropHelper.cropPhotoResult(this);
            uploadPic();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null fileUri skips the upload silently, with no progress shown. Otherwise the file is sent
     * as the multipart field userPhoto, and the reply is parsed into UploadFile for
     * UploadCallBack.
     */
    private void uploadPic() {
        if (null != fileUri) {
            showProgress();
            File file = new File(fileUri.getPath());
            LogPrint.e("file size:" + file.length());
            HashMap<String, File> files = new HashMap<String, File>();
            files.put("userPhoto", file);
            netWorkRequest.uploadFile(NetWorkHelper.UPLOAD_FILE, files, new TypeReference<UploadFile>() {
            }, new UploadCallBack());
        }
    }

    /**
     * A successful upload shows the new picture and resets the cached isRz to 0, so both labels
     * show daishenhai. It then posts the whole profile, and this happens for the avatar as well as
     * for the cards.
     */
    class UploadCallBack implements NetWorkCallBack {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            UploadFile uploadFile = (UploadFile) response;
            if (uploadFile.isSuccess()) {
                Toast.makeText(PersonalDetailActivity.this,
                        getString(R.string.upload_success), Toast.LENGTH_LONG).show();
                setImageToView(uploadFile.getUrl());
                LogPrint.e("UploadCallBack type:" + picType);
                UserVO userVO = UserManager.getUserVO();
                // The change is made on the cached object itself, so updateUserInfo and later
                // reads see it.
                userVO.setIsRz(0);
                setStatus(userVO);
                updateUserInfo();
            } else {
                Toast.makeText(PersonalDetailActivity.this, uploadFile.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            LogPrint.e(error.toString());
            dismissProgress();
            Toast.makeText(PersonalDetailActivity.this,
                    getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes the uploaded URL by picType; a value other than 0, 1 or 2 stores nothing.
     */
    private void setImageToView(String picUrl) {
        if (picType == 0) {
            headUrl = picUrl;
            // The avatar is also pushed to the chat profile: the URL is set directly, and the raw
            // file bytes are uploaded on a separate thread so the network call stays off the UI
            // thread.
            DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(picUrl);
            new Thread(new Runnable(){
                @Override
                public void run() {
                    DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(
                            CropHelper.Bitmap2Bytes(fileUri.getPath()));
                }
            }).start();
            headLabel.setImageURI(Uri.parse(picUrl));
        } else if (picType == 1) {
            licenseUrl = picUrl;
            licenseLabel.setImageURI(Uri.parse(picUrl));
        } else if (picType == 2) {
            businessUrl = picUrl;
            businessCardLabel.setImageURI(Uri.parse(picUrl));
        }
    }

    /**
     * The dialog is built once with a message and a cancel button that only closes it. Each call
     * dismisses it if it is showing, binds OK to a listener that carries this type, and shows it.
     */
    private void modifyPic(int type) {
        DialogInterface.OnClickListener onClickListener = new DialogOnclickListener(type);
        if (dialog == null) {
            Resources resources = getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(resources.getString(R.string.modify_pic_prompt));
            builder.setNegativeButton(resources.getString(R.string.cancel), null);
            dialog = builder.create();
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
                .getString(R.string.ok), onClickListener);
        dialog.show();
    }

    /**
     * Holds the requested picture type, so picType changes only when OK is pressed; cancelling
     * keeps the previous value.
     */
    private final class DialogOnclickListener implements
            DialogInterface.OnClickListener {
        private int type = 0;

        public DialogOnclickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            picType = type;
            LogPrint.e("modifyPic picType:" + picType);
            // Opens the same chooser as the avatar path, now with picType set for the card.
            uploadWindow.showAtLocation((View) findViewById(R.id.bottomwindow_layout),
                    Gravity.BOTTOM, 0, uploadWindow.getHeight());
        }
    }
}
