/*
 * Draws a horizontal row of toggle buttons with thin dividers and, when one is tapped, shows that
 * index's content view in a single PopupWindow dropped below the row. Buttons and content are
 * matched by index: button i carries tag i, which selects tabViewList entry i. inflate or
 * inflateButtons must run before any tap, and showTab creates the popup on first use, then only
 * its content is swapped. An optional dim view is shown while the popup is open and faded out by
 * hideTab, which the popup's dismiss listener runs to reset the selected button and arrow.
 */
package com.obvaro.widget.expand;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvaro.activity.R;
import com.obvaro.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

    private Context context;
    /**
     * Arrow image and button of the tab last tapped; a tap on a different tab resets them before
     * highlighting its own.
     */
    private ImageView selectedImageView;

    private ToggleButton selectedButton;
    private List<String> btnTextList = new ArrayList<>();
    private List<RelativeLayout> tabViewList = new ArrayList<>();
    private List<ToggleButton> btnList = new ArrayList<>();

    private PopupWindow popupWindow;
    /**
     * Popup size: width is the screen width from init; height starts as the screen height and is
     * replaced by tabHeight in createTabs. Both are read only when the popup is first created.
     */
    private int displayWidth;
    private int displayHeight;

    private LayoutInflater inflater;
    private View dimView;
    /**
     * Index of the tab last tapped, read from the button's tag; showTab and hideTab use it to find
     * the content.
     */
    private int selectPosition;

    /**
     * 设置按钮名字
     */
    public void setTitle(String valueText, int position) {
        // Positions at or beyond the button count are ignored.
        if (position < btnList.size()) {
            btnList.get(position).setText(valueText);
        }
    }

    /**
     * 设置按钮名字
     */
    public void setTitles(List<String> titles) {
        // Titles beyond the button count are ignored; a null list changes nothing.
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                if (i < btnList.size()) {
                    btnList.get(i).setText(titles.get(i));
                }
            }
        }
    }

    public String getTitle(int position) {
        // Out-of-range positions and buttons without text give an empty string.
        if (position < btnList.size() && btnList.get(position).getText() != null) {
            return btnList.get(position).getText().toString();
        }
        return "";
    }

    /**
     * 设置标题栏按钮
     *
     * @param btnTextList
     */
    public void inflateButtons(List<String> btnTextList) {
        // Does nothing until init has set the context. The list is kept by reference and its
        // buttons are added after any already present; an empty list adds none.
        if (context != null) {
            this.btnTextList = btnTextList;
            if (btnTextList.size() != 0) {
                createToggleButton(btnTextList.size());
            }
        }
    }

    public void inflate(List<String> btnTextValues, List<View> tabValues, int tabHeight) {
        if (context != null) {
            // Tab content is replaced on every call, while buttons are created only the first
            // time, so later title lists do not relabel existing buttons.
            tabViewList.clear();
            btnTextList = btnTextValues;
            if (btnList.size() == 0) {
                createToggleButton(btnTextValues.size());
            }
            createTabs(tabValues, tabHeight);
        }
    }

    private void createTabs(List<View> tabValues, int tabHeight) {

        // Each view gets a new RelativeLayout parent of the given height, so no view in tabValues
        // may already have a parent.
        for (int i = 0; i < tabValues.size(); i++) {
            RelativeLayout tabViewContainer = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tabHeight);
            tabViewContainer.addView(tabValues.get(i), lp);
            tabViewList.add(tabViewContainer);
        }
        displayHeight = tabHeight;
    }

    private void createToggleButton(int buttonSize) {
        for (int i = 0; i < buttonSize; i++) {
            // Inflating with attachToRoot false keeps the layout params from the XML, and addView
            // then places the container in this row.
            View tabBtnContainer = inflater.inflate(R.layout.toggle_button, this, false);
            final ToggleButton toggleButton = (ToggleButton) tabBtnContainer.findViewById(R.id.toggle_btn);
            addView(tabBtnContainer);
            TextView line = new TextView(context);
            line.setBackgroundColor(getResources().getColor(R.color.product_list_filter_bar_divider));
            // A 0.5dp divider follows every button but the last, so three buttons get two
            // dividers.
            if (i < buttonSize - 1) {
                LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 0.5f), LayoutParams.MATCH_PARENT);
                addView(line, lp);
            }
            btnList.add(toggleButton);
            // The tag holds the button's index, which the click handler reads back as
            // selectPosition.
            toggleButton.setTag(i);
            toggleButton.setText(btnTextList.get(i));
            // Clicks go to the whole container; the handler finds the button and arrow inside the
            // clicked view.
            tabBtnContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToggleButton tButton = (ToggleButton) v.findViewById(R.id.toggle_btn);
                    ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
                    if (selectedButton != null && selectedButton != tButton) {
                        selectedButton.setChecked(false);
                    }
                    if (selectedImageView != null && selectedImageView != imageView) {
                        selectedImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_gray_triangle));
                    }
                    selectedButton = tButton;
                    selectedButton.setChecked(true);
                    selectedImageView = imageView;
                    selectedImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_blue_triangle));
                    selectPosition = (Integer) selectedButton.getTag();
                    showTab();
                }
            });
        }

    }

    private void showTab() {
        // Taps on buttons without matching content do nothing.
        if (selectPosition <= tabViewList.size() - 1) {
            RelativeLayout content = tabViewList.get(selectPosition);
            if (content == null) {
                return;
            }

            // Built once, with the first tapped tab's content and the size fields as they are
            // then; later taps only swap content in showPopup.
            if (popupWindow == null) {
                popupWindow = new PopupWindow(content, displayWidth, displayHeight);
                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                // Focus and outside-touchable let the back key and touches outside close the
                // popup; the empty ColorDrawable background lets outside touches reach the dismiss
                // handling.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        hideTab();
                    }
                });
                content.setFocusable(true);
                content.setFocusableInTouchMode(true);
                // Back dismisses the popup; returning false lets the key event keep propagating.
                content.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                        return false;
                    }
                });

            }
            // The click handler has just checked the button, so a tap while the popup is showing
            // closes it instead of reopening it.
            if (selectedButton.isChecked()) {
                if (!popupWindow.isShowing()) {
                    showPopup(selectPosition);
                } else {
                    popupWindow.dismiss();
                }
            } else {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Requires popupWindow to exist, which showTab ensures. Shows the dim view, switches the
     * content to position's container if needed, and anchors the popup directly below this row.
     */
    public void showPopup(int position) {

        if (dimView != null) {
            dimView.setVisibility(View.VISIBLE);
        }
        tabViewList.get(selectPosition).getChildAt(0);
        if (popupWindow.getContentView() != tabViewList.get(position)) {
            popupWindow.setContentView(tabViewList.get(position));
        }
        popupWindow.showAsDropDown(this, 0, 0);
    }

    /**
     * The dim view fades over 100 ms and is set to GONE only when the animation ends; the selected
     * button is then unchecked and its arrow turned grey, while the selection references are kept.
     */
    public void hideTab() {
        if (dimView != null) {

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(100);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dimView.setVisibility(View.GONE);
                }
            });
            dimView.startAnimation(alphaAnimation);
        }

        View curTabView = tabViewList.get(selectPosition).getChildAt(0);
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }

        if (selectedImageView != null) {
            selectedImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_gray_triangle));
        }
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The context must be an Activity, since the cast is needed to read the display size.
        displayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public ExpandTabView(Context context) {
        super(context);
        init(context);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Closes the shared popup if one was created; the dismissal runs hideTab through the popup's
     * own listener.
     */
    @Override
    public void onDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Optional overlay, made visible when a popup opens and faded to GONE when it closes.
     */
    public void setDimView(View dimView) {
        this.dimView = dimView;
    }
}
