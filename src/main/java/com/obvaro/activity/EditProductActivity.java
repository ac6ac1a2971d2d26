/*
 * Android screen that creates a new product or edits or deletes an existing one. The user fills up
 * to five image slots, a name, category and label IDs picked in CategoryActivity, MOQ, price,
 * three dates from a wheel popup, up to five extra prompt lines, a remark and a mall link returned
 * by CaptureActivity. Each image is uploaded as soon as it is picked, and the callback stores the
 * returned URL in that slot. submitProduct then validates the fields, turns the lists into JSON
 * with Jackson, reformats the dates and posts everything. The integer operation type from the
 * launching intent picks create or edit. currentImageIndex and chooseTimeType carry the chosen
 * slot or date field from a click to the later result or confirm.
 */
package com.obvaro.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvaro.R;
import com.obvaro.adapter.DateArrayAdapter;
import com.obvaro.adapter.DateNumericAdapter;
import com.obvaro.log.LogPrint;
import com.obvaro.model.Category;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.ProductDetail;
import com.obvaro.model.UrlVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.uploadmodel.UploadFile;
import com.obvaro.user.UserManager;
import com.obvaro.util.DateRule;
import com.obvaro.util.StringUtil;
import com.obvaro.widget.crop.CropHelper;
import com.obvaro.widget.wheel.OnWheelChangedListener;
import com.obvaro.widget.wheel.WheelView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 商品编辑界面
 */
public class EditProductActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding an int; 1 selects edit mode (see isEdit), any other value or a missing
     * extra means create.
     */
    public static final String OPERATION_TYPE_KEY = "operation_type"; // 操作类型
    /**
     * Intent extra holding a serializable ProductDetail; it is read only in edit mode and supplies
     * the productId sent on edit or delete.
     */
    public static final String PRODUCT_KEY = "product_key"; // 商品key

    /**
     * Both this code and CHOOSED_LABEL_REQUEST_CODE open CategoryActivity; the request code alone
     * tells onActivityResult which list the returned IDs replace.
     */
    private static final int CHOOSED_CATEGORY_REQUEST_CODE = 3212; // 选择产品类型
    private static final int CHOOSED_LABEL_REQUEST_CODE = 3215; // 选择产品标签

    /**
     * Request code for CaptureActivity, whose result extra "netAddress" fills the mall link label.
     */
    private static final int TMALL_LINK = 3216; // 获取天猫商品链接

    /**
     * Upper bound on extra prompt rows enforced by addAffiliated; also formatted into the
     * max-prompt toast text.
     */
    private static final int AFFILIATED_MAX_SIZE = 5; // 最大其他提示数量

    private ObjectMapper mapper = new ObjectMapper();

    final int REQUEST_IMAGE_CAPTURE = 1; // 拍照
    final int REQUEST_IMAGE_PHOTO = 2; // 从相册选取

    private Uri fileUri;

    /**
     * imageLabels and imgUrls are parallel arrays indexed by slot 0..4; slot 0 goes through a crop
     * step before upload, and the others are uploaded directly.
     */
    private SimpleDraweeView[] imageLabels = new SimpleDraweeView[5]; // 图片显示
    /**
     * Set by the image clicks before the picker popup opens, then read in onActivityResult and
     * uploadPic to know which slot the result belongs to.
     */
    private int currentImageIndex = 0;// 当前图片的位置
    /**
     * A slot stays null until a server URL exists for it, either loaded from the edited product or
     * set by UploadCallBack; submitProduct sends only non-null slots.
     */
    private String[] imgUrls = new String[5]; // 图片地址显示

    private TextView mallLinkLabel; // 天猫商品连接

    private EditText productNameLabel; // 商品名称
    private TextView categoryNameLabel; // 商品种类
    private TextView productLabelLabel; // 商品标签
    private EditText moqNumEditView; // MOQ
    private EditText priceNumEditView; // 价格

    private TextView startTimeLabel; // 开始时间
    private TextView endTimeLabel; // 结束时间
    private TextView estimateTimeLabel; // 预计时间

    private EditText remarkLabel; // 存储商品备注

    private LinearLayout affiliatedPromptsLayout;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dateWheel;

    private DateNumericAdapter yearAdapter;
    private DateArrayAdapter monthAdapter;
    private DateNumericAdapter dateAdapter;

    /**
     * 0 = start, 1 = end, 2 = estimate; set by the date label clicks and read by setTimeToLabel to
     * pick the label and index array to update.
     */
    private int chooseTimeType = 0; // 设置的是那个time开始，结束，预计
    /**
     * Copied from the OPERATION_TYPE_KEY extra in onCreate; isEdit compares it with 1.
     */
    private int operationType = 0; // 操作类型;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each array is {year wheel index, month index 0-11, day index = day of month - 1}. Year index
     * 0 is the current year, because the year adapter starts at this year. showDateWheel reads
     * these arrays to reopen the wheels at the last choice.
     */
    private int[] startTimeCurrentIndex = new int[] { 0, 0, 0 };
    private int[] endTimeCurrentIndex = new int[] { 0, 0, 0 };
    private int[] estimateTimeCurrentIndex = new int[] { 0, 0, 0 }; // 默认时间选择位置

    /**
     * One EditText per extra prompt row, in display order; submitProduct joins their non-empty
     * texts with ";".
     */
    private ArrayList<EditText> promptLabels = new ArrayList<EditText>();
    /**
     * Category IDs only; the screen shows just the first category's name, but every ID is sent as
     * a JSON array in styleId.
     */
    private ArrayList<Integer> categoryVOs = new ArrayList<Integer>(); // 存商品类型
    /**
     * Label IDs, sent as a JSON array in bqId; both lists must be non-empty before submit
     * proceeds.
     */
    private ArrayList<Integer> productLabelVOs = new ArrayList<Integer>(); // 存商品标签

    private PopupWindow uploadWindow; // 上传文件对话框
    private PopupWindow chooseDateWindow; // 选择日期对话框

    private DatePickerDialog datePickerDialog;

    private ProductDetail productDetail;

    /**
     * Attached only to the year and month wheels, so the day list is rebuilt whenever they move
     * and always matches the days in that month.
     */
    OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDays(yearWheel, monthWheel, dateWheel);
        }
    };

    private View submitLabel;
    private View deleteLabel;

    public EditProductActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);

        // NON_NULL affects bean properties, so null fields of the UrlVO objects in productPic are
        // omitted; the Integer lists serialize as plain arrays.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); // 为空时不进行json化

        /**
         * 是否是新建或更新，并且获取得到更新的数据
         */
        operationType = getIntent().getIntExtra(OPERATION_TYPE_KEY, 0);

        // The product must be read before initLabelListener, because setProductInfoToView fills
        // the views from it.
        if (isEdit()) {
            productDetail = (ProductDetail) getIntent().getSerializableExtra(PRODUCT_KEY);
        }

        initLabelListener();
    }

    private void initLabelListener() {

        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_normal_text)).setText(R.string.product_edit_title);

        imageLabels[0] = (SimpleDraweeView) findViewById(R.id.addproductimage_1);
        imageLabels[0].setOnClickListener(this);
        imageLabels[1] = (SimpleDraweeView) findViewById(R.id.addproductimage_2);
        imageLabels[1].setOnClickListener(this);
        imageLabels[2] = (SimpleDraweeView) findViewById(R.id.addproductimage_3);
        imageLabels[2].setOnClickListener(this);
        imageLabels[3] = (SimpleDraweeView) findViewById(R.id.addproductimage_4);
        imageLabels[3].setOnClickListener(this);
        imageLabels[4] = (SimpleDraweeView) findViewById(R.id.addproductimage_5);
        imageLabels[4].setOnClickListener(this);

        productNameLabel = (EditText) findViewById(R.id.product_name);
        categoryNameLabel = (TextView) findViewById(R.id.product_category);
        productLabelLabel = (TextView) findViewById(R.id.product_label);
        moqNumEditView = (EditText) findViewById(R.id.moq_numeditview);
        priceNumEditView = (EditText) findViewById(R.id.price_numeditview);

        startTimeLabel = (TextView) findViewById(R.id.start_effective);
        endTimeLabel = (TextView) findViewById(R.id.end_effective_time);
        estimateTimeLabel = (TextView) findViewById(R.id.estimate_effective_time);

        mallLinkLabel = (TextView) findViewById(R.id.mall_link);
        findViewById(R.id.tmall_icon).setOnClickListener(this);

        findViewById(R.id.affiliated).setOnClickListener(this);
        affiliatedPromptsLayout = (LinearLayout) findViewById(R.id.affiliated_prompts_layout);

        remarkLabel = (EditText) findViewById(R.id.product_remark);
        submitLabel = findViewById(R.id.subimt_product);
        submitLabel.setOnClickListener(this);
        deleteLabel = findViewById(R.id.delete_product);

        startTimeLabel.setOnClickListener(this);
        endTimeLabel.setOnClickListener(this);
        estimateTimeLabel.setOnClickListener(this);

        deleteLabel.setOnClickListener(this);

        findViewById(R.id.edit_category_layout).setOnClickListener(this);
        findViewById(R.id.edit_label_layout).setOnClickListener(this);

        // Both popups are inflated once here and reused; their click handlers go to the same
        // onClick switch as the main views.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View choosePhotoView = inflater.inflate(R.layout.upload_dialog, null, false);
        choosePhotoView.findViewById(R.id.photograph).setOnClickListener(this);
        choosePhotoView.findViewById(R.id.choose_album).setOnClickListener(this);
        choosePhotoView.findViewById(R.id.photograph_cancel).setOnClickListener(this);

        // Full-screen and not focusable; the button handlers in onClick dismiss it.
        uploadWindow = new PopupWindow(choosePhotoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);

        // 日期的滚轮
        View chooseDateView = inflater.inflate(R.layout.datechoose_dialog, null, false);
        yearWheel = (WheelView) chooseDateView.findViewById(R.id.year);
        monthWheel = (WheelView) chooseDateView.findViewById(R.id.month);
        dateWheel = (WheelView) chooseDateView.findViewById(R.id.date);

        chooseDateView.findViewById(R.id.datechoose_cancel).setOnClickListener(this);// 取消选择时间
        chooseDateView.findViewById(R.id.datechoose_confirm).setOnClickListener(this); // 确认选择时间

        // The day wheel gets no listener; its index is read directly when the date is confirmed.
        yearWheel.addChangingListener(changedListener);
        monthWheel.addChangingListener(changedListener);

        // Must run before setProductInfoToView: it seeds the three index arrays with today's month
        // and day, and in edit mode timeToIndex then overwrites them with the product's dates.
        initYearData();

        chooseDateWindow = new PopupWindow(chooseDateView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);

        // 如果是编辑则需要初始化数据
        if (isEdit()) {
            // Fills every field from productDetail and preloads imgUrls, so existing images are
            // resent without uploading again.
            setProductInfoToView();
        } else {
            // Delete only applies to an existing product, so the button is hidden when creating.
            deleteLabel.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the year and month adapters and selects the current month and day; the day wheel
     * itself comes from updateDays.
     */
    private void initYearData() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Covers the current year through ten years ahead, so index 0 is this year; updateDays and
        // timeToIndex both treat the year index as an offset from the current year.
        yearAdapter = new DateNumericAdapter(this, curYear, curYear + 10, 0);
        yearAdapter.setEmptyItemResource(R.layout.date_item);
        yearAdapter.setItemTextResource(R.id.datetext);
        yearAdapter.setItemResource(R.layout.date_item);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(curYear);

        // Calendar.MONTH is 0-based, so it lines up with the twelve labels below: index 0 is the
        // first month's label.
        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月",
                "10月", "11月", "12月" };
        monthAdapter = new DateArrayAdapter(this, months, curMonth);
        monthAdapter.setEmptyItemResource(R.layout.date_item);
        monthAdapter.setItemTextResource(R.id.datetext);
        monthAdapter.setItemResource(R.layout.date_item);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(curMonth);
        // Only the month slot is seeded here; the day slots are set by the updateDays call that
        // follows.
        startTimeCurrentIndex[1] = curMonth;
        endTimeCurrentIndex[1] = curMonth;
        estimateTimeCurrentIndex[1] = curMonth;

        updateDays(yearWheel, monthWheel, dateWheel);
        // Selects today's day on first show; DAY_OF_MONTH is 1-based and wheel indexes are
        // 0-based.
        dateWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView yearWheel, WheelView monthWheel, WheelView dateWheel) {
        // Rebuilds the day wheel for the chosen year and month, keeping today's day number when
        // the month has it and otherwise using the month's last day. It also writes the new day
        // index into all three index arrays.
        Calendar calendar = Calendar.getInstance();
        // today's day, kept within the chosen month: a 31st must not roll into the next month
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // With a lenient Calendar on the 31st, setting MONTH to February would normalize into
        // March, and getActualMaximum would report March's 31; pinning day 1 first prevents that.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // The year wheel index is an offset from the current year (index 2 is two years ahead),
        // matching the adapter built in initYearData.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());

        // Example: today is the 31st and the wheels show February of a non-leap year: maxDays is
        // 28, the day is clamped to 28, and the wheel index becomes 27.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(today, maxDays));
        // The last argument is the 0-based index of the day to select, the same value later passed
        // to setCurrentItem.
        dateAdapter = new DateNumericAdapter(this, 1, maxDays,
                calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dateAdapter.setEmptyItemResource(R.layout.date_item);
        dateAdapter.setItemTextResource(R.id.datetext);
        dateAdapter.setItemResource(R.layout.date_item);
        dateWheel.setViewAdapter(dateAdapter);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        dateWheel.setCurrentItem(curDay, true);

        // Every index array gets this day, so a date dialog opened next starts from the day shown
        // here.
        startTimeCurrentIndex[2] = curDay;
        endTimeCurrentIndex[2] = curDay;
        estimateTimeCurrentIndex[2] = curDay;
    }

    /**
     * 将商品的相关值设置到文本框
     */
    private void setProductInfoToView() {
        // Does nothing when no product came with the intent, leaving the create-mode defaults in
        // place.
        if (productDetail != null) {

            // 设置图片相关
            if (!StringUtil.isNull(productDetail.getLogo())) {
                // The logo always fills slot 0, the slot that is cropped before upload.
                imageLabels[0].setImageURI(Uri.parse(productDetail.getLogo()));
                imgUrls[0] = productDetail.getLogo();
            }

            ArrayList<ProductDetail.ProductPci> pcis = productDetail.getProductPcis();
            if (pcis != null && pcis.size() > 0) {

                // Starts at 1 and maps picture i to slot i, so the list's element 0 is never shown
                // and no more than slots 1-4 are filled. Entries with a null URL leave their slot
                // empty.
                for (int i = 1; i < 5 && pcis.size() > i; i++) {
                    if (pcis.get(i) != null && pcis.get(i).getProUrl() != null) {
                        String url = pcis.get(i).getProUrl();
                        imageLabels[i].setImageURI(Uri.parse(url));
                        imgUrls[i] = url;
                    }
                }
            }

            productNameLabel.setText(productDetail.getProductName());

            ArrayList<Category> tempCategoryVOs = productDetail.getCategories();
            if (tempCategoryVOs != null && tempCategoryVOs.size() > 0) {
                // Every returned category ID is kept for resubmission, but only the first name is
                // displayed.
                for (Category category : tempCategoryVOs) {
                    categoryVOs.add(category.getId());
                }

                categoryNameLabel.setText(tempCategoryVOs.get(0).getName());
            }
            ArrayList<Category> tempTags = productDetail.getTags();
            if (tempTags != null && tempTags.size() > 0) {
                for (Category tag : tempTags) {
                    productLabelVOs.add(tag.getId());
                }

                productLabelLabel.setText(tempTags.get(0).getName());
            }

            moqNumEditView.setText(String.valueOf(productDetail.getQdCount()));
            priceNumEditView.setText(String.valueOf(productDetail.getPrice()));

            startTimeLabel.setText(dateFormat.format(productDetail.getStartTime()));
            endTimeLabel.setText(dateFormat.format(productDetail.getStopTime()));
            estimateTimeLabel.setText(dateFormat.format(productDetail.getYjTime()));

            // Puts the wheel positions in step with the loaded dates, so opening a date popup
            // starts at the product's value.
            timeToIndex(productDetail.getStartTime(), startTimeCurrentIndex);
            timeToIndex(productDetail.getStopTime(), endTimeCurrentIndex);
            timeToIndex(productDetail.getYjTime(), estimateTimeCurrentIndex);

            String affiliatedString = productDetail.getUseTsMsg();
            if (!StringUtil.isNull(affiliatedString)) {
                // The stored prompts are one ";"-joined string, the same form submitProduct
                // builds. Every part gets a row with no cap here, but addAffiliated refuses new
                // rows once five or more exist.
                String[] affiliates = affiliatedString.split(";");

                for (int i = 0; i < affiliates.length; i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.affiliate_item, null, false);
                    TextView promptLabel = (TextView) view.findViewById(R.id.affiliated_prompt);
                    EditText promptValue = (EditText) view.findViewById(R.id.affiliated_value);
                    promptValue.setText(affiliates[i]);
                    promptLabels.add(promptValue);

                    // The row's title number is the list size after adding, so rows are numbered
                    // 1, 2, 3... in order.
                    promptLabel.setText(getString(R.string.product_edit_product_prompt) + promptLabels.size());
                    affiliatedPromptsLayout.addView(view);
                }
            }

            remarkLabel.setText(productDetail.getRmark());
            mallLinkLabel.setText(productDetail.getTmallLink());
        }
    }

    /**
     * Converts a date into the wheel indexes. A date two years after the current year gives year
     * index 2, and any earlier year is clamped to 0. The month stays 0-based and the day becomes
     * day - 1.
     */
    private void timeToIndex(Date date, int[] currentIndex) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        currentIndex[0] = Math.max(0, calendar.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        currentIndex[1] = calendar.get(Calendar.MONTH);
        // 日期滚轮的位置从0开始
        currentIndex[2] = calendar.get(Calendar.DATE) - 1;
    }

    @Override
    public void onClick(View v) {
        // Single handler for the main views and both popups, told apart by view ID.
        switch (v.getId()) {
        case R.id.addproductimage_1: {
            // The slot index must be stored before the picker opens; the camera or gallery result
            // arrives later in onActivityResult and uses it.
            currentImageIndex = 0;
            uploadWindow.showAtLocation(
                    (View) findViewById(R.id.popwindow_position), Gravity.BOTTOM, 0,
                    uploadWindow.getHeight());
        }
            break;
        case R.id.addproductimage_2: {
            currentImageIndex = 1;
            uploadWindow.showAtLocation(
                    (View) findViewById(R.id.popwindow_position), Gravity.BOTTOM, 0,
                    uploadWindow.getHeight());
        }
            break;
        case R.id.addproductimage_3: {
            currentImageIndex = 2;
            uploadWindow.showAtLocation(
                    (View) findViewById(R.id.popwindow_position), Gravity.BOTTOM, 0,
                    uploadWindow.getHeight());
        }
            break;
        case R.id.addproductimage_4: {
            currentImageIndex = 3;
            uploadWindow.showAtLocation(
                    (View) findViewById(R.id.popwindow_position), Gravity.BOTTOM, 0,
                    uploadWindow.getHeight());
        }
            break;
        case R.id.addproductimage_5: {
            currentImageIndex = 4;
            uploadWindow.showAtLocation(
                    (View) findViewById(R.id.popwindow_position), Gravity.BOTTOM, 0,
                    uploadWindow.getHeight());
        }
            break;
        // category_type 1 and 2 open the same CategoryActivity for categories or labels; the
        // request code keeps the two results apart.
        case R.id.edit_category_layout: {
            Intent intent = new Intent(EditProductActivity.this, CategoryActivity.class);
            intent.putExtra("category_type", 1);
            startActivityForResult(intent, CHOOSED_CATEGORY_REQUEST_CODE);
        }
            break;
        case R.id.edit_label_layout: {
            Intent intent = new Intent(EditProductActivity.this, CategoryActivity.class);
            intent.putExtra("category_type", 2);
            startActivityForResult(intent, CHOOSED_LABEL_REQUEST_CODE);
        }
            break;

        // chooseTimeType records which of the three dates the shared popup is editing, and the
        // matching index array restores that date's last wheel position.
        case R.id.start_effective: {
            chooseTimeType = 0;
            showDateWheel(startTimeCurrentIndex);
        }
            break;
        case R.id.end_effective_time: {
            chooseTimeType = 1;
            showDateWheel(endTimeCurrentIndex);
        }
            break;
        case R.id.estimate_effective_time: {
            chooseTimeType = 2;
            showDateWheel(estimateTimeCurrentIndex);
        }
            break;
        case R.id.tmall_icon: {
            Intent intent = new Intent(EditProductActivity.this, CaptureActivity.class);
            startActivityForResult(intent, TMALL_LINK);
        }
            break;
        case R.id.affiliated:
            addAffiliated();
            break;
        case R.id.subimt_product:
            submitProduct(false);
            break;
        // Delete reuses the submit path: submitProduct(true) sends the edit request with status
        // "0". The button is hidden outside edit mode.
        case R.id.delete_product:
            submitProduct(true);
            break;

        case R.id.datechoose_cancel: {
            chooseDateWindow.dismiss();
        }
            break;
        // The popup closes only when the chosen day is not in the past; otherwise it stays open
        // after the warning toast.
        case R.id.datechoose_confirm:
            if (setTimeToLabel()) {
                chooseDateWindow.dismiss();
            }
            break;

        case R.id.title_back_btn:
            finish();
            break;
        case R.id.photograph:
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

    /**
     * 为商品添加其他提示文字
     */
    private void addAffiliated() {
        // Once AFFILIATED_MAX_SIZE rows exist, a toast with the limit is shown instead of a new
        // row.
        if (promptLabels.size() >= AFFILIATED_MAX_SIZE) {
            String promptToast = getString(R.string.max_prompt);
            Toast.makeText(this, String.format(promptToast, AFFILIATED_MAX_SIZE),
                    Toast.LENGTH_LONG).show();
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.affiliate_item, null, false);
            TextView promptLabel = (TextView) view.findViewById(R.id.affiliated_prompt);
            promptLabels.add((EditText) view.findViewById(R.id.affiliated_value));

            // Example: with two rows already present, the new row is titled with the prompt text
            // followed by 3.
            promptLabel.setText(getString(R.string.product_edit_product_prompt)
                    + promptLabels.size());
            affiliatedPromptsLayout.addView(view);
        }
    }

    /**
     * 将时间设置到dateWheel
     * 
     * @param currentIndex
     */
    private void showDateWheel(int[] currentIndex) {
        // Year and month are set before the day; the year and month wheels' changing listener
        // rebuilds the day adapter through updateDays.
        yearWheel.setCurrentItem(currentIndex[0]);
        monthWheel.setCurrentItem(currentIndex[1]);
        // Applied last, after any day rebuild from the year and month changes.
        dateWheel.setCurrentItem(currentIndex[2]);

        chooseDateWindow.showAtLocation((View) findViewById(R.id.editproductlayout), Gravity.CENTER, 0,
                chooseDateWindow.getHeight());
    }

    /**
     * 将其存入文本框
     */
    private boolean setTimeToLabel() {
        // Returns true only when the chosen date was stored into its label and index array;
        // onClick closes the popup only then.
        boolean success = false;

        int yearCurrentIndex = yearWheel.getCurrentItem();
        int monthCurrentIndex = monthWheel.getCurrentItem();
        int dateCurrentIndex = dateWheel.getCurrentItem();
        // The year comes from the adapter's item text rather than the index, because the index is
        // only an offset from the current year.
        String selectedYear = yearAdapter.getItemText(yearCurrentIndex).toString();

        Calendar calendar = Calendar.getInstance();
        // The time is set to 23:59:59 so that today passes the check below; only days strictly
        // before today are rejected.
        calendar.set(Integer.parseInt(selectedYear), monthWheel.getCurrentItem(),
                dateWheel.getCurrentItem() + 1, 23, 59, 59);

        Calendar curDate = Calendar.getInstance();
        // Example: picking yesterday gives 23:59:59 yesterday, which is earlier than now, so the
        // toast for the edited field is shown and false is returned.
        if (curDate.getTimeInMillis() > calendar.getTimeInMillis()) {

            if (chooseTimeType == 0) {
                Toast.makeText(this, getString(R.string.startMoreThenCur), Toast.LENGTH_SHORT)
                        .show();
            } else if (1 == chooseTimeType) {
                Toast.makeText(this, getString(R.string.endMoreThenCur), Toast.LENGTH_SHORT).show();
            } else if (2 == chooseTimeType) {
                Toast.makeText(this, getString(R.string.estimateThenCur), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            success = true;
            // The wheel indexes go into the array for the edited field so the next popup for it
            // reopens here, and the label gets yyyy-MM-dd text that submitProduct parses later.
            switch (chooseTimeType) {
            case 0:
                startTimeCurrentIndex[0] = yearCurrentIndex;
                startTimeCurrentIndex[1] = monthCurrentIndex;
                startTimeCurrentIndex[2] = dateCurrentIndex;
                startTimeLabel.setText(dateFormat.format(calendar.getTime()));
                break;
            case 1:
                endTimeCurrentIndex[0] = yearCurrentIndex;
                endTimeCurrentIndex[1] = monthCurrentIndex;
                endTimeCurrentIndex[2] = dateCurrentIndex;
                endTimeLabel.setText(dateFormat.format(calendar.getTime()));
                break;
            case 2:
                estimateTimeCurrentIndex[0] = yearCurrentIndex;
                estimateTimeCurrentIndex[1] = monthCurrentIndex;
                estimateTimeCurrentIndex[2] = dateCurrentIndex;
                estimateTimeLabel.setText(dateFormat.format(calendar.getTime()));
                break;
            default:
                break;
            }

        }

        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For slot 0 the camera result call's return value is ignored; its image is shown and
        // uploaded only when the CROP_PHOTO_CODE result arrives. Slots 1-4 are shown and uploaded
        // right away.
        if (resultCode == RESULT_OK && requestCode == CropHelper.OPEN_CAMERA_CODE) {
            // 拍照后的操作
            if (currentImageIndex == 0) {
                // 截取相关信息
                CropHelper.openCameraResult(this, true, 3, 2);
            } else {
                // fileUri must be assigned before uploadPic, which reads the field rather than
                // taking a parameter.
                fileUri = CropHelper.openCameraResult(this, false, 3, 2);
                imageLabels[currentImageIndex].setImageURI(fileUri);
                uploadPic();
            }

        } else if (resultCode == RESULT_OK && requestCode == CropHelper.OPEN_GALLERY_CODE) {
            // 从相册选择后的操作
            if (currentImageIndex == 0) {
                // Same split as the camera branch: slot 0 waits for the crop result, and other
                // slots upload now.
                CropHelper.openGalleryResult(this, data, true, 3, 2);
            } else {
                fileUri = CropHelper.openGalleryResult(this, data, false, 3, 2);
                imageLabels[currentImageIndex].setImageURI(fileUri);
                uploadPic();
            }

        } else if (resultCode == RESULT_OK && requestCode == CropHelper.CROP_PHOTO_CODE) {
            // 截取图片后续处理
            fileUri = CropHelper.cropPhotoResult(this);
            // currentImageIndex still holds the slot chosen before the picker opened.
            imageLabels[currentImageIndex].setImageURI(fileUri);
            // 上传图片到服务器
            uploadPic();

        } else if (requestCode == CHOOSED_CATEGORY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The selection replaces the old one only when at least one category is returned; a
            // null or empty list keeps the earlier selection and text.
            ArrayList<Category> tempCategoryVOs = (ArrayList<Category>) data
                    .getSerializableExtra("category");
            if (tempCategoryVOs != null && tempCategoryVOs.size() > 0) {
                // Cleared first so that a new selection replaces the old IDs rather than adding
                // duplicates.
                categoryVOs.clear();
                for (Category category : tempCategoryVOs) {
                    categoryVOs.add(category.getId());
                }

                categoryNameLabel.setText(tempCategoryVOs.get(0).getName());
            }

        } else if (requestCode == CHOOSED_LABEL_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<Category> tempProductLabelVOs = (ArrayList<Category>) data
                    .getSerializableExtra("category");
            if (tempProductLabelVOs != null && tempProductLabelVOs.size() > 0) {
                productLabelVOs.clear();
                for (Category category : tempProductLabelVOs) {
                    productLabelVOs.add(category.getId());
                }

                productLabelLabel.setText(tempProductLabelVOs.get(0).getName());
            }
        } else if (requestCode == TMALL_LINK && resultCode == RESULT_OK) {
            // An empty or missing "netAddress" keeps the current link text.
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("netAddress")) {
                String content = bundle.getString("netAddress");
                if (!TextUtils.isEmpty(content)) {
                    mallLinkLabel.setText(content);
                }

            }
        }

        // Called after the local handling for every request code, including codes this method does
        // not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将产品上传的后台
     * 
     * @param isDelete
     *            是否是删除
     */
    private void submitProduct(boolean isDelete) {

        // Validates in this order: at least one image URL, a name, at least one label, at least
        // one category; the first failure shows its toast and nothing is sent.
        ArrayList<UrlVO> urlVOs = new ArrayList<UrlVO>();

        // Slots without an uploaded URL are skipped, so gaps collapse. Example: URLs only in slots
        // 0 and 3 give a two-element list.
        for (String url : imgUrls) {
            if (url != null) {
                urlVOs.add(new UrlVO(url));
            }
        }

        // 判断各个选项是否为空
        if (urlVOs.size() <= 0) {
            Toast.makeText(this, getString(R.string.product_no_image), Toast.LENGTH_LONG).show();
        } else if (StringUtil.textViewIsNull(productNameLabel)) {
            Toast.makeText(this, getString(R.string.product_no_name), Toast.LENGTH_LONG).show();
        } else {

            String productName = productNameLabel.getText().toString().trim();

            if (productLabelVOs.size() <= 0) {
                Toast.makeText(this, getString(R.string.product_no_label), Toast.LENGTH_LONG).show();
            } else if (categoryVOs.size() <= 0) {
                Toast.makeText(this, getString(R.string.product_no_category), Toast.LENGTH_LONG).show();
            } else {
                // Stay "" if Jackson throws, and the request is still built with those empty
                // strings.
                String productPic = "";
                String styleId = "";
                String bqId = "";

                try {
                    productPic = mapper.writeValueAsString(urlVOs);
                    styleId = mapper.writeValueAsString(categoryVOs);
                    bqId = mapper.writeValueAsString(productLabelVOs);

                    LogPrint.e(productPic);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

                // Each non-empty prompt is appended with a leading ";", and the first character is
                // then dropped. Example: prompts "a", empty and "b" give ";a;b" and then "a;b".
                // The empty prompt is skipped.
                StringBuilder useTsMsg = new StringBuilder("");
                String rmark = "";
                String tmallLink = "";

                if (promptLabels.size() > 0) {

                    for (EditText editText : promptLabels) {
                        if (!StringUtil.textViewIsNull(editText)) {
                            useTsMsg.append(";" + editText.getText().toString());
                        }
                    }
                }

                if (useTsMsg.toString().startsWith(";")) {
                    useTsMsg.deleteCharAt(0);
                }

                if (!StringUtil.textViewIsNull(remarkLabel)) {
                    rmark = remarkLabel.getText().toString();
                }

                if (!StringUtil.textViewIsNull(mallLinkLabel)) {
                    tmallLink = mallLinkLabel.getText().toString();
                }

                String startTime = startTimeLabel.getText().toString().trim();
                String endTime = endTimeLabel.getText().toString().trim();
                String estimateTime = estimateTimeLabel.getText().toString().trim();

                // The labels hold yyyy-MM-dd (from dateFormat), and the request wants yyyyMMdd, so
                // each date is parsed and then formatted again.
                SimpleDateFormat labelDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式

                SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyyMMdd"); // 设置日期格式

                try {
                    startTime = requestDateFormat.format(labelDateFormat.parse(startTime));
                    endTime = requestDateFormat.format(labelDateFormat.parse(endTime));
                    estimateTime = requestDateFormat.format(labelDateFormat.parse(estimateTime));
                } catch (Exception e) {
                    // If any label fails to parse, for example when it is empty, all three dates
                    // fall back to today, not only the one that failed.
                    startTime = requestDateFormat.format(new Date());
                    endTime = requestDateFormat.format(new Date());
                    estimateTime = requestDateFormat.format(new Date());
                }

                // 检查日期
                if (DateRule.checkDate(this, new String[] { startTime, endTime, estimateTime })) {

                    // The request is built only when DateRule.checkDate accepts the three yyyyMMdd
                    // dates.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userId", UserManager.getUserVO().getUserId() + "");
                    params.put("productPic", productPic);
                    params.put("productName", productName);
                    // productDesc and totalCount are always sent as empty strings; price and
                    // qdCount are the raw field text.
                    params.put("productDesc", "");
                    params.put("useTsMsg", useTsMsg.toString());
                    params.put("tmallLink", tmallLink);
                    params.put("price", priceNumEditView.getText().toString());

                    params.put("totalCount", "");
                    params.put("qdCount", moqNumEditView.getText().toString());
                    params.put("startTime", startTime);
                    params.put("stopTime", endTime);
                    params.put("yjTime", estimateTime);
                    params.put("rmark", rmark);

                    params.put("styleId", styleId);
                    params.put("bqId", bqId);

                    // 如果此时是新建的商品
                    String productURL = NetWorkHelper.PUBLISH_PRODUCT;

                    if (isEdit()) {
                        // Kept in a field because submitCallBack runs later and must choose the
                        // delete or edit toast.
                        this.isDelete = isDelete;
                        params.put("productId", productDetail.getProductId() + "");
                        if (isDelete) {
                            // Status "0" marks a delete and "1" a normal update; both go to
                            // EDIT_PRODUCT with the same full field set.
                            params.put("status", "0");
                        } else {
                            params.put("status", "1");
                        }

                        // New products keep PUBLISH_PRODUCT and send no productId or status.
                        productURL = NetWorkHelper.EDIT_PRODUCT;
                    }

                    netWorkRequest.jacksonMethodRequest(productURL, params,
                            new TypeReference<CommonReturnTemple>() {
                            }, submitCallBack);

                    // The progress indicator is dismissed in either branch of submitCallBack.
                    showProgress();
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic() {

        // Does nothing when no URI came back from the picker or crop step. Each call uploads one
        // file for the current slot, under the form key "userPhoto".
        if (fileUri != null) {
            showProgress();
            File file = new File(fileUri.getPath());
            if (null == file) {
                file = new File(file.toString());
            }

            LogPrint.e("file size:" + file.length());

            HashMap<String, File> files = new HashMap<String, File>();
            files.put("userPhoto", file);

            // The slot index is captured now, so a later tap on another slot cannot send this
            // upload's URL to the wrong slot.
            netWorkRequest.uploadFile(NetWorkHelper.UPLOAD_FILE, files,
                    new TypeReference<UploadFile>() {
                    }, new UploadCallBack(currentImageIndex));
        }
    }

    /**
     * On success it shows a toast for create, edit or delete and closes the screen. When the
     * server rejects the request, its resultDesc is shown and the screen stays open so the user
     * can retry.
     */
    private NetWorkCallBack submitCallBack = new NetWorkCallBack() {

        @Override
        public void onSuccess(Object t) {
            dismissProgress();
            CommonReturnTemple commonReturnTemple = (CommonReturnTemple) t;
            if (commonReturnTemple.isSuccess()) {

                if (isEdit()) {

                    if (isDelete) {
                        Toast.makeText(EditProductActivity.this,
                                getString(R.string.delete_product_success), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(EditProductActivity.this,
                                getString(R.string.edit_product_success), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(EditProductActivity.this,
                            getString(R.string.upload_product_success), Toast.LENGTH_LONG).show();
                }

                finish();

            } else {
                Toast.makeText(EditProductActivity.this, commonReturnTemple.getResultDesc(),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError volleyError) {
            LogPrint.e(volleyError.toString());
            dismissProgress();
            Toast.makeText(EditProductActivity.this, getString(R.string.net_error),
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handles one image upload's response for the slot fixed at construction.
     */
    class UploadCallBack implements NetWorkCallBack {

        /**
         * Slot index 0..4 into imgUrls and imageLabels.
         */
        int index;

        public UploadCallBack(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(Object t) {
            dismissProgress();
            UploadFile uploadFile = (UploadFile) t;
            if (uploadFile.isSuccess()) {
                Toast.makeText(EditProductActivity.this,
                        getString(R.string.upload_success), Toast.LENGTH_LONG).show();
                // Only a successful upload gives the slot a URL; after a failure the preview stays
                // visible, but submitProduct skips the slot.
                EditProductActivity.this.imgUrls[index] = uploadFile.getUrl();
            } else {
                Toast.makeText(EditProductActivity.this, uploadFile.getResultDesc(),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError volleyError) {
            LogPrint.e(volleyError.toString());
            imageLabels[index].setTag(null);
            dismissProgress();
            Toast.makeText(EditProductActivity.this, getString(R.string.net_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        // fileUri is kept across activity recreation, which can happen while the camera or gallery
        // app is in front.
        saveInstanceState.putParcelable("file_uri", fileUri);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        fileUri = savedInstanceState.getParcelable("file_uri");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the value 1 means edit; the default 0 and every other value mean create.
     */
    private boolean isEdit() {
        return operationType == 1;
    }

    /**
     * Written only in edit mode by submitProduct, and read by submitCallBack when the request
     * succeeds.
     */
    private boolean isDelete = false;

}
