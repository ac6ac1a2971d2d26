/*
 * Hosts the home screen: a pager of four tabs, each with a text label and an underline image, plus
 * a title bar with a read-only search box and a camera button. Tapping a label and swiping the
 * pager both go through changeTag, which moves the underline and the page together. The camera
 * button fetches the logged-in user's record from the server and opens product editing only when
 * the returned profile's getIsRz() equals 1. A logged-out user is sent to login instead.
 * onCreateView supplies the root, initViews binds the children through it, and initData then
 * builds the pager adapter.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.adapter.HomePagerViewAdapter;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;

import java.util.HashMap;

public class HomeFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shared instance returned by newInstance and replaced by createNewInstance.
     */
    private static HomeFragment instance;

    private View view;
    private HomePagerViewAdapter pagerViewAdapter;
    private EditText editText;
    private ImageView[] tagLines = new ImageView[4];
    private TextView[] titleNameLabel = new TextView[4];
    private ViewPager viewPager;

    /**
     * Static flag that LanguageActivity sets to true whenever the user switches language.
     */
    public static boolean changeLanguage = false;

    /**
     * One listener serves every clickable view here; the four tab labels map to pager indexes 0 to
     * 3.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_tag_0:
                    changeTag(0);
                    break;
                case R.id.home_tag_1:
                    changeTag(1);
                    break;
                case R.id.home_tag_2:
                    changeTag(2);
                    break;
                case R.id.home_tag_3:
                    changeTag(3);
                    break;
                case R.id.home_title_text:
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    break;
                // With a user logged in, fresh user data is fetched first, so the check in
                // setUserInfo runs on the server's values rather than on the cached profile.
                case R.id.title_right_btn:
                    if (UserManager.isLogin()) {
                        loadData();
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Creates the shared fragment on the first call and returns that same object on every later
     * call.
     */
    public static HomeFragment newInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    /**
     * Always builds a fresh fragment and makes it the shared one, so later newInstance calls
     * return this new object.
     */
    public static HomeFragment createNewInstance() {
        instance = new HomeFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The root is kept in a field because initViews looks up every child view through it.
        view = inflater.inflate(R.layout.fragment_home, null);
        return view;
    }

    /**
     * Needs viewPager, which initViews assigns, so it runs from initData after the views are
     * bound.
     */
    private void initViewPager() {
        pagerViewAdapter = new HomePagerViewAdapter(getFragmentManager());
        viewPager.setAdapter(pagerViewAdapter);
    }

    @Override
    protected void initViews() {
        ((ImageView) view.findViewById(R.id.title_right_btn)).setImageResource(R.mipmap.title_camera);
        viewPager = (ViewPager) view.findViewById(R.id.home_viewpager);
        // Swipes reach changeTag through pageChangeListener, which keeps the underline on the
        // visible page.
        viewPager.addOnPageChangeListener(pageChangeListener);
        editText = (EditText) view.findViewById(R.id.home_title_text);
        // With no key listener the search box cannot be typed in, so a tap only opens
        // SearchActivity.
        editText.setKeyListener(null);
        editText.setOnClickListener(clickListener);
        view.findViewById(R.id.title_right_btn).setOnClickListener(clickListener);
        titleNameLabel[0] = (TextView) view.findViewById(R.id.home_tag_0);
        titleNameLabel[0].setOnClickListener(clickListener);
        titleNameLabel[1] = (TextView) view.findViewById(R.id.home_tag_1);
        titleNameLabel[1].setOnClickListener(clickListener);
        titleNameLabel[2] = (TextView) view.findViewById(R.id.home_tag_2);
        titleNameLabel[2].setOnClickListener(clickListener);
        titleNameLabel[3] = (TextView) view.findViewById(R.id.home_tag_3);
        titleNameLabel[3].setOnClickListener(clickListener);

        tagLines[0] = (ImageView) view.findViewById(R.id.home_tag_line_0);
        tagLines[1] = (ImageView) view.findViewById(R.id.home_tag_line_1);
        tagLines[2] = (ImageView) view.findViewById(R.id.home_tag_line_2);
        tagLines[3] = (ImageView) view.findViewById(R.id.home_tag_line_3);

        // The left title button is wired only when the base class has supplied a listener.
        if (onClickListener != null) {
            view.findViewById(R.id.title_left_btn).setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels and hint are reloaded from string resources on every resume, so they show the
        // text for the locale in effect at that moment, including after a language switch.
        titleNameLabel[0].setText(R.string.home_tag_0);
        titleNameLabel[1].setText(R.string.home_tag_1);
        titleNameLabel[2].setText(R.string.home_tag_2);
        titleNameLabel[3].setText(R.string.home_tag_3);
        editText.setHint(R.string.input_keyword_hint);
        // The key listener is cleared again so the box stays read-only.
        editText.setKeyListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changeTag(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Asks the server for the current user's record, using the id from the cached profile, and
     * parses the reply as a UserVO.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "" + UserManager.getUserVO().getUserId());
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_USERINFO, params, new TypeReference<UserVO>() {
        }, new NetWorkCallBack() {
            @Override
            public void onSuccess(Object response) {
                UserVO userVO = (UserVO) response;
                // A reply that parses but reports failure shows its own description; transport
                // errors go to onFaile and show a generic network message.
                if (userVO.isSuccess()) {
                    setUserInfo(userVO);
                } else {
                    Toast.makeText(getActivity(), userVO.getResultDesc(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFaile(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Stores the fresh profile in UserManager and then reads it back for the check.
     */
    private void setUserInfo(UserVO userVO) {
        UserManager.setUserVO(userVO, false);
        // Only a value of exactly 1 opens EditProductActivity with operation_type 0; any other
        // value shows the rz_error message.
        if (UserManager.getUserVO().getIsRz() == 1) {
            Intent intent = new Intent(getActivity(), EditProductActivity.class);
            intent.putExtra("operation_type", 0);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.rz_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides all four underlines and then shows the one at index, which must be 0 to 3 to fit
     * tagLines.
     */
    private void changeTag(int index) {
        for (ImageView tagLine : tagLines) {
            tagLine.setVisibility(View.INVISIBLE);
        }
        tagLines[index].setVisibility(View.VISIBLE);
        // Animated page change; when the page actually changes, onPageSelected calls changeTag
        // again with the same index, which only repeats the same visibility settings.
        viewPager.setCurrentItem(index, true);
    }
}
