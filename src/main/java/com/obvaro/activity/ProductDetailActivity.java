/*
 * Shows one product's details and lets the viewer act on it. On every resume it reads the product
 * id from the launching intent and requests the product. It then fills the views and requests the
 * seller's profile, so data runs loadData, callBack, setDataToView, loadUserInfo, userCallBack,
 * setUserInfo. The productDetail and userVO fields hold the latest responses and gate most click
 * actions, which do nothing or show a message until they are set. One onClick switch routes clicks
 * to other screens, two popups (contact phone and report), sharing, the purchase link and a like
 * toggle whose callback updates the counts locally.
 */
package com.obvaro.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chat.ui.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.ProductDetail;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.Configure;
import com.obvaro.util.SettingUtil;
import com.obvaro.util.Share;
import com.obvaro.widget.TimerTextView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 产品详情
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 产品ID KEY
     */
    public static final String PRODUCT_ID_KEY = "product_id_key";

    /**
     * 选填符
     */
    public static final String AFFILIATED_SYMBOL = ";";

    /**
     * 最大选填字段显示
     */
    public static final int MAX_AFFILIATED_SIZE = 5;

    //对应的产品ID (intent)
    private int productId;

    //产品详情
    private ProductDetail productDetail;

    //用户信息
    private UserVO userVO;

    //分享
    private PopupWindow shareWindow;

    //联系方式
    private PopupWindow contactWindow;

    //举报
    private PopupWindow reportWindow;

    //title 编辑
    private TextView editLabel;

    //title 搜索
    private ImageView searchLabel;

    //title 分享
    private ImageView shareLabel;

    //选填提示
    private TextView affiliatedPromptLabel;

    //选填提示内容
    private LinearLayout affiliatedPromptContentLayout;

    //备注提示
    private TextView remarkPromptLabel;

    //备注提示内容
    private TextView remarkPromptContentLabel;

    //产品图标
    private SimpleDraweeView productImageLabel;

    //产品名称
    private TextView nameLabel;

    //喜爱图标
    private ImageView favoriteIconLabel;

    //喜爱数量
    private TextView favoriteNumLabel;

    //进度
    private ProgressBar timeProgress;

    //交付时间
    private TextView deliveryTimeLabel;

    //剩余时间
    private TimerTextView surplusTimeLabel;

    //价格货币类型
    private TextView priceCurrencyLabel;

    //价格
    private TextView priceLabel;

    //数量
    private TextView numLabel;

    //语言
    private ImageView flag;

    //用户头像
    private SimpleDraweeView userHeadLabel;

    //用户昵称
    private TextView userNameLabel;

    //用户电话
    private TextView mobileLabel;

    //聊天图标
    private ImageView chatIcon;

    //推荐产品图标
    private SimpleDraweeView[] productImages = new SimpleDraweeView[4];

    //推荐产品名称
    private TextView[] productNames = new TextView[4];

    //购买
    private Button buy;

    //喜爱
    private TextView like;

    /**
     * onCreate only builds the views and listeners. The product request is made in onResume, so it
     * runs on first show and again each time the screen returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Views must be bound before onResume calls loadData, because every network callback
        // writes into these fields.
        initLabel();
    }

    /**
     * 初始化控件
     */
    private void initLabel() {
        // title
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.gifted);
        // The first right title slot serves two purposes: setDataToView gives the owner an edit
        // icon and everyone else the report text, and onClick on title_right_01 picks the matching
        // action.
        editLabel = (TextView) findViewById(R.id.title_right_01);
        searchLabel = (ImageView) findViewById(R.id.title_right_02);
        editLabel.setOnClickListener(this);
        searchLabel.setImageResource(R.mipmap.title_search);
        searchLabel.setOnClickListener(this);
        //分享
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.product_edit_title);
        findViewById(R.id.product_share).setOnClickListener(this);
        //选填提示
        affiliatedPromptLabel = (TextView) findViewById(R.id.affiliated_prompt);
        affiliatedPromptContentLayout = (LinearLayout) findViewById(R.id.affiliated_prompt_content);
        //备注提示
        remarkPromptLabel = (TextView) findViewById(R.id.remark_prompt);
        remarkPromptContentLabel = (TextView) findViewById(R.id.remark_prompt_content);
        //产品
        productImageLabel = (SimpleDraweeView) findViewById(R.id.home_product_image);
        productImageLabel.setOnClickListener(this);

        // This is the same product_share view that received the click listener above;
        // setDataToView gives it its image and makes it visible once a product has loaded.
        shareLabel = (ImageView) findViewById(R.id.product_share);
        nameLabel = (TextView) findViewById(R.id.home_product_name);
        favoriteIconLabel = (ImageView) findViewById(R.id.home_product_favoriteicon);
        favoriteNumLabel = (TextView) findViewById(R.id.home_product_favoritenum);

        timeProgress = (ProgressBar) findViewById(R.id.product_progress);
        deliveryTimeLabel = (TextView) findViewById(R.id.deliverytime_value);
        surplusTimeLabel = (TimerTextView) findViewById(R.id.surplustime);
        priceCurrencyLabel = (TextView) findViewById(R.id.price_currency);
        priceLabel = (TextView) findViewById(R.id.price_value);
        numLabel = (TextView) findViewById(R.id.product_unit_value);
        flag = (ImageView) findViewById(R.id.flag);

        favoriteNumLabel.setOnClickListener(this);

        userHeadLabel = (SimpleDraweeView) findViewById(R.id.product_userhead);
        userHeadLabel.setOnClickListener(this);
        userNameLabel = (TextView) findViewById(R.id.product_username);
        userNameLabel.setOnClickListener(this);
        findViewById(R.id.phone_product).setOnClickListener(this);
        chatIcon = (ImageView) findViewById(R.id.message_product);
        chatIcon.setOnClickListener(this);

        productImages[0] = (SimpleDraweeView) findViewById(R.id.product1_image);
        productImages[1] = (SimpleDraweeView) findViewById(R.id.product2_image);
        productImages[2] = (SimpleDraweeView) findViewById(R.id.product3_image);
        productImages[3] = (SimpleDraweeView) findViewById(R.id.product4_image);

        productNames[0] = (TextView) findViewById(R.id.product1_image_name);
        productNames[1] = (TextView) findViewById(R.id.product2_image_name);
        productNames[2] = (TextView) findViewById(R.id.product3_image_name);
        productNames[3] = (TextView) findViewById(R.id.product4_image_name);

        // Related product images are one third of the screen width tall; for example, a width of
        // 1080 gives 360. The height is written into the layout params before the first layout
        // pass.
        int imageHeight = Configure.SCREEN_WIDTH / 3;
        for (int i = 0; i < productImages.length; i++) {
            productImages[i].getLayoutParams().height = imageHeight;
            productImages[i].setOnClickListener(this);
        }

        //联系方式
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The contact popup is built once and reused. Each phone click fills mobileLabel before
        // the popup is shown, and the contactphone and contact_cancel clicks inside it are handled
        // by this activity's onClick.
        View contactView = inflater.inflate(R.layout.businessphone_layout, null, false);
        mobileLabel = (TextView) contactView.findViewById(R.id.contactphone);
        mobileLabel.setOnClickListener(this);
        contactView.findViewById(R.id.contact_cancel).setOnClickListener(this);
        // The popup covers the whole window (MATCH_PARENT both ways) and is created with focusable
        // set to false.
        contactWindow = new PopupWindow(contactView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        //举报
        View reportView = inflater.inflate(R.layout.report_layout, null, false);
        reportView.findViewById(R.id.report_cancel).setOnClickListener(this);
        reportView.findViewById(R.id.report_ad_cheat).setOnClickListener(this);
        reportView.findViewById(R.id.report_pornography).setOnClickListener(this);
        reportView.findViewById(R.id.report_abuses).setOnClickListener(this);
        reportView.findViewById(R.id.report_reactionism).setOnClickListener(this);
        reportView.findViewById(R.id.report_other).setOnClickListener(this);
        // The report popup's five reason buttons map to report(0) through report(4) in onClick;
        // report_cancel only dismisses it.
        reportWindow = new PopupWindow(reportView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        //购买
        buy = (Button) findViewById(R.id.buy);
        like = (TextView) findViewById(R.id.like);
        buy.setOnClickListener(this);
        like.setOnClickListener(this);
        // The flag image is replaced only when the language setting is not Chinese; otherwise the
        // layout's own image stays.
        if (!SettingUtil.isChinese()) {
            flag.setImageResource(R.mipmap.china_flag);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // All parameters are sent as strings. userId is added only for a logged-in viewer, so
        // anonymous requests carry just productId.
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", "" + productId);
        if (UserManager.isLogin()) {
            params.put("userId", "" + UserManager.getUserVO().getUserId());
        }
        // The progress indicator shown here is dismissed in both the success and the failure
        // branch of callBack.
        showProgress();
        // The anonymous TypeReference subclass keeps the generic type so Jackson decodes the body
        // as ProductDetail; callBack then casts the response to that type.
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_PRODUCT_DETAIL, params, new TypeReference<ProductDetail>() {
        }, callBack);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id is saved under the same key that is used for the intent extra.
        outState.putInt(PRODUCT_ID_KEY, productId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onResume reads the intent again after this, so the intent extra still decides which
        // product is loaded.
        productId = savedInstanceState.getInt(PRODUCT_ID_KEY);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //进来存入产品id
        productId = getIntent().getIntExtra(PRODUCT_ID_KEY, 25);
        // Reloading on every resume refreshes the screen after returning from screens opened here,
        // such as the editor or the login screen.
        loadData();
    }

    /**
     * 为界面控件显示数据
     */
    private void setDataToView() {
        // This guard lets the method be called safely before any product has arrived.
        if (productDetail == null) {
            return;
        }
        // Only a logged-in viewer whose id equals the product's owner id counts as the owner.
        if (UserManager.isLogin() && productDetail.getUserId() == UserManager.getUserVO().getUserId()) {
            editLabel.setBackgroundResource(R.mipmap.edit_icon_normal);
        } else {
            editLabel.setText(getString(R.string.report));
        }

        //备注提示
        if (!TextUtils.isEmpty(productDetail.getRmark())) {
            remarkPromptLabel.setVisibility(View.VISIBLE);
            remarkPromptContentLabel.setVisibility(View.VISIBLE);
            remarkPromptContentLabel.setText(productDetail.getRmark());
        }

        //选填信息提示
        if (!TextUtils.isEmpty(productDetail.getUseTsMsg())) {
            // The lines are cleared before new ones are added because this method runs after every
            // reload, and each run would otherwise append a second copy.
            if (affiliatedPromptContentLayout.getChildCount() > 0) {
                affiliatedPromptContentLayout.removeAllViews();
            }
            affiliatedPromptContentLayout.setVisibility(View.VISIBLE);
            affiliatedPromptLabel.setVisibility(View.VISIBLE);
            // Example: "red;large;gift" becomes "1.red", "2.large" and "3.gift". String.split
            // drops trailing empty parts, but an empty middle part still gets a numbered line such
            // as "2.".
            String contents[] = productDetail.getUseTsMsg().split(AFFILIATED_SYMBOL);
            if (contents.length > 0) {
                // At most MAX_AFFILIATED_SIZE (5) entries are shown; a sixth or later entry is
                // ignored.
                int len = Math.min(MAX_AFFILIATED_SIZE, contents.length);
                for (int i = 0; i < len; i++) {
                    TextView tv = new TextView(this);
                    tv.setTextColor(Color.parseColor("#8E8E8E"));
                    tv.setText(i + 1 + "." + contents[i]);
                    affiliatedPromptContentLayout.addView(tv);
                }
            }
        }

        Uri uri = Uri.parse(productDetail.getLogo());
        productImageLabel.setImageURI(uri);

        shareLabel.setImageResource(R.drawable.share_btn);
        shareLabel.setVisibility(View.VISIBLE);

        nameLabel.setText(productDetail.getProductName());
        favoriteNumLabel.setText("" + productDetail.getFxCount());

        // The percentage also encodes the state: 100 means time out, -1 means delay, and anything
        // else shows a countdown. The progress bar is clamped at 0, so -1 shows an empty bar.
        int result = productDetail.getPercentageTime();
        timeProgress.setProgress(Math.max(0, result));

        // The expected delivery time is formatted with the static dateFormat that ProductDetail
        // shares.
        deliveryTimeLabel.setText(ProductDetail.dateFormat.format(productDetail.getYjTime()));

        if(result == 100){
            // A countdown still running from an earlier load is stopped before the time-out text
            // is written.
            if(surplusTimeLabel.isRun()){
                surplusTimeLabel.stopRun();
            }
            surplusTimeLabel.setText(getString(R.string.time_out));
        }else if(result == -1){
            surplusTimeLabel.setText(getString(R.string.delay));
        }else{
            String str = productDetail.getRemainingTime();

            long [] timer = null;

            // The string must have exactly four colon-separated parts; for example, "1:02:30:15"
            // becomes {1, 2, 30, 15}.
            if(!TextUtils.isEmpty(str) && str.contains(":")){
                String [] data = str.split(":");
                if(data != null && data.length == 4){
                    timer = new long[data.length];
                    for (int j = 0; j < data.length; j++) {
                        try{
                        timer[j] = Long.parseLong(data[j]);
                        }catch (NumberFormatException e){
                        // A part that is not a number becomes 0, so "1:x:3:4" gives {1, 0, 3, 4}.
                        timer[j] = 0;
                    }
                    }
                }
            }
            // On a reload the new times replace the old ones, and beginRun is called only if the
            // timer is not already running, so a second start is avoided.
            if(timer != null){
                surplusTimeLabel.setTimes(timer);
                if(!surplusTimeLabel.isRun()){
                    surplusTimeLabel.beginRun();
                }
            }else{
                // An empty string, or one with a part count other than four, falls back to the
                // time-out text.
                surplusTimeLabel.setText(getString(R.string.time_out));
            }
        }

        priceCurrencyLabel.setText(productDetail.getCurrency());
        priceLabel.setText("" + productDetail.getPrice());
        numLabel.setText("" + productDetail.getQdCount());
        // This overwrites the getFxCount value set earlier, so the attention count is what stays
        // visible; it is also the number that attentionCallBack adjusts.
        favoriteNumLabel.setText("" + productDetail.getGzCount());

        // setCompoundDrawables draws using each drawable's own bounds, so the bounds are set to
        // the drawable's minimum size first.
        if (productDetail.getIsGz()) {
            Drawable likeDrawable = getResources().getDrawable(R.mipmap.like_icon);
            likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
            favoriteIconLabel.setImageResource(R.mipmap.favorite_choosed);
            like.setCompoundDrawables(likeDrawable, null, null, null);
        } else {
            favoriteIconLabel.setImageResource(R.mipmap.favorite_normal);

            Drawable unLikeDrawable = getResources().getDrawable(R.mipmap.unlike_icon);
            unLikeDrawable.setBounds(0, 0, unLikeDrawable.getMinimumWidth(), unLikeDrawable.getMinimumHeight());
            like.setCompoundDrawables(unLikeDrawable, null, null, null);
        }

        // Up to four related products fill the slots in order. Slots beyond the list size keep
        // their layout visibility and a null tag.
        if (productDetail.getRelatedProducts() != null) {
            ArrayList<ProductDetail> products = productDetail.getRelatedProducts();
            int length = Math.min(productImages.length, products.size());
            for (int i = 0; i < length; i++) {
                ProductDetail product = products.get(i);
                productImages[i].setVisibility(View.VISIBLE);
                productImages[i].setImageURI(Uri.parse(product.getLogo()));
                // The product id stored as the view's tag is read back and cast to Integer in
                // onClick to open that product.
                productImages[i].setTag(product.getProductId());
                productNames[i].setText(product.getProductName());
                productNames[i].setVisibility(View.VISIBLE);
            }
        }

        // The seller profile is requested only after the product arrives, because it needs the
        // product's owner id.
        loadUserInfo(productDetail.getUserId());
    }

    /**
     * checkSelfPermission, used in the contactphone branch, is an Activity method from API 23,
     * hence the API level annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_userhead:
            case R.id.product_username:
                // The profile can only be opened after the product has loaded, because the owner
                // id comes from it.
                if (productDetail == null) {
                    break;
                }
                Intent intent = new Intent(this, PersonalCenterActivity.class);
                // The personal center screen receives operation 1 and the owner's id as "user_id".
                intent.putExtra("persional_operation", 1);
                intent.putExtra("user_id", productDetail.getUserId());
                startActivity(intent);
                break;
            case R.id.message_product:
                // userVO is set only by setUserInfo, so the chat icon does nothing until the
                // seller's profile has arrived.
                if (userVO != null) {
                    if (UserManager.isLogin()) {
                        intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("userId", UserManager.getChatUserName(userVO.getEmail()));
                    } else {
                        // A viewer who is not logged in is sent to the login screen. It receives
                        // the chat activity's class name as "action" and the same chat user id.
                        intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("action", ChatActivity.class.getName());
                        intent.putExtra("userId", UserManager.getChatUserName(userVO.getEmail()));
                    }
                    startActivity(intent);
                }
                break;
            case R.id.phone_product: //联系人电话
                // The phone popup opens only when the seller's profile holds a mobile number;
                // otherwise a message is shown.
                if (userVO == null || TextUtils.isEmpty(userVO.getMobile())) {
                    Toast.makeText(this, getString(R.string.no_mobile), Toast.LENGTH_LONG).show();
                } else {
                    mobileLabel.setText(userVO.getMobile());
                    // The popup is anchored to the share_position view with bottom gravity, and
                    // its height is used as the y offset.
                    contactWindow.showAtLocation((View) findViewById(R.id.share_position), Gravity.BOTTOM, 0, contactWindow.getHeight());
                }
                break;
            case R.id.product1_image:
                // A non-null tag means setDataToView filled this slot. The click opens another
                // instance of this activity for that product.
                if (productImages[0].getTag() != null) {
                    intent = new Intent(this, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.PRODUCT_ID_KEY, (Integer) productImages[0].getTag());
                    startActivity(intent);
                }
                break;
            case R.id.product2_image:
                if (productImages[1].getTag() != null) {
                    intent = new Intent(this, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.PRODUCT_ID_KEY, (Integer) productImages[1].getTag());
                    startActivity(intent);
                }
                break;

            case R.id.product3_image:
                if (productImages[2].getTag() != null) {
                    intent = new Intent(this, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.PRODUCT_ID_KEY, (Integer) productImages[2].getTag());
                    startActivity(intent);
                }
                break;

            case R.id.product4_image:
                if (productImages[3].getTag() != null) {
                    intent = new Intent(this, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.PRODUCT_ID_KEY, (Integer) productImages[3].getTag());
                    startActivity(intent);
                }
                break;
            case R.id.like:
                // A like needs a loaded product, because attention() reads its owner id and
                // current like state.
                if (productDetail == null) {
                    break;
                }
                attention();
                break;
            case R.id.buy:
                if (productDetail == null) {
                    break;
                }
                // An implicit view intent opens the purchase link; callBack hides this button when
                // the link is empty.
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(productDetail.getTmallLink());
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.contactphone: //联系电话
                contactWindow.dismiss();
                // This click only comes from the contact popup, which is shown only when userVO
                // has a mobile number. The call starts only if CALL_PHONE is granted; otherwise
                // the popup simply closes.
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userVO.getMobile()));
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
                break;
            case R.id.contact_cancel: //取消联系
                contactWindow.dismiss();
                break;
            case R.id.home_product_image:
                // The browser receives every product picture URL and starts at index 0. The list
                // is empty if nothing has loaded or the product has no pictures.
                ArrayList<String> imageUrls = new ArrayList<>();
                if (productDetail != null && productDetail.getProductPcis() != null) {
                    for (ProductDetail.ProductPci pci : productDetail.getProductPcis()) {
                        imageUrls.add(pci.getProUrl());
                    }
                }
                intent = new Intent(this, ImageBrowserActivity.class);
                intent.putExtra("image_list_key", imageUrls);
                intent.putExtra("index_key", 0);
                startActivity(intent);
                break;
            case R.id.product_share:
                // Sharing uses the parameters built from the currently loaded product.
                new Share(this).show(obtainShareParam());
                break;
            case R.id.report_ad_cheat:
                // Each reason first closes the popup and then sends its code; report() maps the
                // code to the text that is sent.
                reportWindow.dismiss();
                report(0);
                break;
            case R.id.report_pornography:
                reportWindow.dismiss();
                report(1);
                break;
            case R.id.report_abuses:
                reportWindow.dismiss();
                report(2);
                break;
            case R.id.report_reactionism:
                reportWindow.dismiss();
                report(3);
                break;
            case R.id.report_other:
                reportWindow.dismiss();
                report(4);
                break;
            case R.id.report_cancel:
                reportWindow.dismiss();
                break;
            case R.id.title_back_btn:
                // Back simply finishes this screen.
                finish();
                break;
            case R.id.title_right_01:
                // Nothing happens before the product has loaded. Anyone who is not logged in, or
                // who is not the owner, gets the report popup. Only the owner opens the editor, with
                // operation_type 1 and the loaded product.
                if (productDetail == null) {
                    break;
                }
                if (!UserManager.isLogin() || UserManager.getUserVO().getUserId() != productDetail.getUserId()) {
                    reportWindow.showAtLocation((View) findViewById(R.id.share_position), Gravity.BOTTOM, 0, reportWindow.getHeight());
                } else {
                    intent = new Intent(this, EditProductActivity.class);
                    intent.putExtra("operation_type", 1);
                    intent.putExtra("product_key", productDetail);
                    startActivity(intent);
                }
                break;
            case R.id.title_right_02:
                // The search icon opens the search screen without passing any extras.
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    /**
     * 获取分享参数
     *
     * @return ShareParam
     */
    private Share.ShareParam obtainShareParam() {
        // The link is the share site base, then a Chinese or English product path, then the id;
        // for product 42 with a non-Chinese setting it ends in productEn/42.
        String netAddress = "http://www.share-site.example/";
        if (SettingUtil.isChinese()) {
            netAddress += "productCn/";
        } else {
            netAddress += "productEn/";
        }

        Share.ShareParam param = new Share.ShareParam();
        // The title is a fixed string whatever the language setting; the icon is the product logo
        // URL and the content is the product name.
        param.title = "你拼么分享";
        param.link = netAddress + productDetail.getProductId();

        String content = productDetail.getProductName();
        param.iconPath = productDetail.getLogo();
        param.content = content;
        return param;
    }

    /**
     * 加载用户信息
     *
     * @param userId 发送者ID
     */
    private void loadUserInfo(int userId) {
        // The profile requested is the product owner's, not the viewer's.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "" + userId);
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_USERINFO, params, new TypeReference<UserVO>() {
        }, userCallBack);
    }

    /**
     * 设置用户信息
     *
     * @param userInfo 用户信息
     */
    private void setUserInfo(UserVO userInfo) {
        // Keeping the profile here enables the chat, phone and contact actions in onClick.
        userVO = userInfo;
        userHeadLabel.setImageURI(Uri.parse(userInfo.getLogo()));
        userNameLabel.setText(userInfo.getNick());
    }

    //几个网络回调
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            // The progress indicator is dismissed before the response is examined, so it closes
            // whatever the result.
            dismissProgress();
            productDetail = (ProductDetail) response;
            // The buy button is hidden before the success check, so a failed response with no link
            // also hides it.
            if (TextUtils.isEmpty(productDetail.getTmallLink())) {
                buy.setVisibility(View.INVISIBLE);
            }
            // On failure only the server's description is shown, and the views keep whatever they
            // showed before.
            if (productDetail.isSuccess()) {
                setDataToView();
            } else {
                Toast.makeText(ProductDetailActivity.this, productDetail.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            // A network failure leaves productDetail unchanged, so it stays null on a first load
            // and the click guards stay in effect.
            dismissProgress();
            Toast.makeText(ProductDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * This handles the seller profile request that loadUserInfo makes.
     */
    private NetWorkCallBack userCallBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            // This local variable shadows the field; the field is set only through setUserInfo,
            // and only on success.
            UserVO userVO = (UserVO) response;
            if (userVO.isSuccess()) {
                setUserInfo(userVO);
            } else {
                Toast.makeText(ProductDetailActivity.this, userVO.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            Toast.makeText(ProductDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    //分享
    protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    //举报结果
    private NetWorkCallBack reportCallBack = new NetWorkCallBack() {
        // The report result only produces a message; no view or field changes.
        @Override
        public void onSuccess(Object response) {
            CommonReturnTemple commonReturnTemple = (CommonReturnTemple) response;
            if (commonReturnTemple.isSuccess()) {
                Toast.makeText(ProductDetailActivity.this, getString(R.string.report_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ProductDetailActivity.this, commonReturnTemple.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            Toast.makeText(ProductDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 举报
     */
    private void report(int type) {
        // Without a login the viewer gets a message only, unlike attention(), which also opens the
        // login screen.
        if (!UserManager.isLogin()) {
            Toast.makeText(this, getString(R.string.no_login), Toast.LENGTH_LONG).show();
        } else {
            String content = "";
            // Codes 0 to 4 match the five popup reasons; any other code sends empty content.
            switch (type) {
                case 0:
                    content = getString(R.string.ad_cheat);
                    break;
                case 1:
                    content = getString(R.string.pornography);
                    break;
                case 2:
                    content = getString(R.string.abuses);
                    break;
                case 3:
                    content = getString(R.string.reactionism);
                    break;
                case 4:
                    content = getString(R.string.other);
                    break;
            }

            // otherId is the product owner's id and userId is the reporting viewer's id.
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", "" + UserManager.getUserVO().getUserId());
            params.put("otherId", "" + productDetail.getUserId());
            params.put("productId", "" + productDetail.getProductId());
            params.put("content", content);

            netWorkRequest.jacksonMethodRequest(NetWorkHelper.REPORT, params, new TypeReference<CommonReturnTemple>() {
            }, reportCallBack);
        }
    }

    /**
     * On success the like state and count are flipped locally instead of reloading the product.
     */
    private NetWorkCallBack attentionCallBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            CommonReturnTemple commonReturnTemple = (CommonReturnTemple) response;
            if (commonReturnTemple.isSuccess()) {
                // Unliking lowers the count; for example, 5 becomes 4 and the icons switch to
                // their unliked versions.
                if (productDetail.getIsGz()) {
                    productDetail.setIsGz(0);
                    productDetail.setGzCount(productDetail.getGzCount() - 1);
                    Drawable unLikeDrawable = getResources().getDrawable(R.mipmap.unlike_icon);
                    unLikeDrawable.setBounds(0, 0, unLikeDrawable.getMinimumWidth(), unLikeDrawable.getMinimumHeight());
                    like.setCompoundDrawables(unLikeDrawable, null, null, null);
                    favoriteIconLabel.setImageResource(R.mipmap.favorite_normal);
                    favoriteNumLabel.setText("" + productDetail.getGzCount());
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.attention_cancel), Toast.LENGTH_LONG).show();
                } else {
                    Drawable likeDrawable = getResources().getDrawable(R.mipmap.like_icon);
                    likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
                    like.setCompoundDrawables(likeDrawable, null, null, null);
                    favoriteIconLabel.setImageResource(R.mipmap.favorite_choosed);
                    // Liking raises the count; for example, 4 becomes 5, and isGz is set to 1 so
                    // the next click sends op 0.
                    productDetail.setGzCount(productDetail.getGzCount() + 1);
                    favoriteNumLabel.setText("" + productDetail.getGzCount());
                    productDetail.setIsGz(1);
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.attention_success), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ProductDetailActivity.this, commonReturnTemple.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            Toast.makeText(ProductDetailActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 喜爱
     */
    private void attention() {
        // A viewer who is not logged in is sent to the login screen, and onResume reloads the
        // product on return.
        if (!UserManager.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, getString(R.string.no_login), Toast.LENGTH_LONG).show();
        } else if (UserManager.getUserVO().getUserId() == productDetail.getUserId()) {
            Toast.makeText(this, getString(R.string.can_not_fav_oneself_product), Toast.LENGTH_LONG).show();
        } else {
            String op = "1"; //传1为喜爱 传0为取消喜爱
            if (productDetail.getIsGz()) {
                op = "0";
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", "" + UserManager.getUserVO().getUserId());
            params.put("op", op);
            params.put("productId", "" + productDetail.getProductId());
            netWorkRequest.jacksonMethodRequest(NetWorkHelper.ATTENTION, params, new TypeReference<CommonReturnTemple>() {
            }, attentionCallBack);
        }
    }

    /**
     * Share SSO login returns its result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO授权回调
        // 重要：发起SSO登陆的Activity必须重写onActivityResults
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        super.onActivityResult(requestCode, resultCode, data);
        /*使用SSO授权须添加*/
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
