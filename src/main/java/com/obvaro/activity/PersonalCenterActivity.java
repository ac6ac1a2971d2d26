/*
 * Shows a user's personal space: avatar, nickname, counts of posts, follows and fans, and a
 * pull-to-refresh list of favourite products. The profile to show comes from the USER_ID_KEY
 * extra, or falls back to the signed-in user. onResume and each pull-down call loadUserInfo, and
 * its callback clears the list, refills the header and the list from the returned UserVO and
 * stores that object in the userVO field. The follow icon calls focus, whose callback flips the
 * local follow flag and then reloads the profile. The userVO field stays null until the first
 * successful load, so several click handlers check it first.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.adapter.ProductAdapter;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.ProductDetail;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/*
* 个人空间界面
* */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private ListView favoriteListView;
    private ImageView attentionStatusLabel;
    private SimpleDraweeView userHeadLabel;
    private TextView userNameLabel;
    private ProductAdapter productAdapter;
    private ArrayList<ProductDetail> favorites;
    private TextView publishLabel;
    private TextView attentionLabel;
    private TextView fansLabel;
    private TextView userOfFavoriteLabel;
    private UserVO userVO;
    /**
     * -1 means no profile was chosen. It stays -1 when the extra is absent and nobody is logged
     * in.
     */
    private int userId = -1;
    public static final String USER_ID_KEY = "user_id";
    private LinearLayout rootView;
    public static final String PERSONAL_OPERATION_TYPE = "persional_operation";
    /**
     * Opens the detail screen for the tapped product. getItem is read through the parent's
     * adapter, and a null item is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            ProductDetail temp = (ProductDetail) adapter.getItem(position);
            if (temp != null) {
                Intent intent = new Intent(PersonalCenterActivity.this, ProductDetailActivity.class);
                intent.putExtra("product_id_key", temp.getProductId());
                startActivity(intent);
            }
        }
    };

    /**
     * Handles the profile reply. The refresh spinner is stopped on both success and failure, so
     * the list never stays stuck in the refreshing state.
     */
    private NetWorkCallBack callBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            pullToRefreshListView.onRefreshComplete();
            // The list is emptied before the success check, so a failed reload also clears the
            // favourites shown before.
            favorites.clear();
            productAdapter.notifyDataSetChanged();
            UserVO userVO = (UserVO) response;
            if (userVO.isSuccess()) {
                setUserInfo(userVO);
                // The scroll is posted so it runs after the list and header have been laid out
                // with the new data.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.scrollTo(0, 0);
                    }
                });

            } else {
                Toast.makeText(PersonalCenterActivity.this, userVO.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            pullToRefreshListView.onRefreshComplete();
            Toast.makeText(PersonalCenterActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Handles the follow or unfollow reply. The toast depends on the state after the flip: a
     * now-unfollowed user gets the "cancel" message.
     */
    private NetWorkCallBack focusCallBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            CommonReturnTemple temple = (CommonReturnTemple) response;
            if (temple.isSuccess()) {
                // Flips the local flag without waiting for the reload below, so the icon changes
                // at once.
                userVO.changeFocus();
                setUserFocus(userVO);
                if (!userVO.isFocus()) {
                    Toast.makeText(PersonalCenterActivity.this, getString(R.string.focus_cancel_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PersonalCenterActivity.this, getString(R.string.focus_success), Toast.LENGTH_LONG).show();
                }
                // Reloads the profile so the fan count and other fields match the server.
                loadUserInfo();
            } else {
                Toast.makeText(PersonalCenterActivity.this, temple.getResultDesc(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFaile(VolleyError error) {
            dismissProgress();
            Toast.makeText(PersonalCenterActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        attentionStatusLabel = (ImageView) findViewById(R.id.personal_attention_status);
        userHeadLabel = (SimpleDraweeView) findViewById(R.id.personal_userhead);
        userNameLabel = (TextView) findViewById(R.id.username);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        publishLabel = (TextView) findViewById(R.id.pulish_num);
        attentionLabel = (TextView) findViewById(R.id.attention_num);
        fansLabel = (TextView) findViewById(R.id.fans_num);
        findViewById(R.id.personal_back).setOnClickListener(this);
        attentionStatusLabel.setOnClickListener(this);
        userOfFavoriteLabel = (TextView) findViewById(R.id.user_of_favorite);
        findViewById(R.id.personal_userhead).setOnClickListener(this);
        findViewById(R.id.pushlish).setOnClickListener(this);
        findViewById(R.id.attentionbtn).setOnClickListener(this);
        findViewById(R.id.vermicellibtn).setOnClickListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.persional_favorite_listview);
        // Only pulling from the top is enabled, so onPullUpToRefresh is never called and does
        // nothing.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUserInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        favoriteListView = pullToRefreshListView.getRefreshableView();
        favoriteListView.setOnItemClickListener(itemClickListener);
        favorites = new ArrayList<ProductDetail>();
        productAdapter = new ProductAdapter(this, favorites);
        favoriteListView.setAdapter(productAdapter);
        // Opening without the extra shows the logged-in user's own space.
        userId = getIntent().getIntExtra(USER_ID_KEY, -1);
        if (userId == -1 && UserManager.isLogin()) {
            userId = UserManager.getUserVO().getUserId();
        }
        // The follow icon is hidden for the user's own space. INVISIBLE keeps its layout space.
        if (isMyself()) {
            attentionStatusLabel.setVisibility(View.INVISIBLE);
        } else {
            attentionStatusLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

    /**
     * The check is made on each call rather than stored, because the login state can change while
     * the screen is in the background.
     */
    private boolean isMyself() {
        return UserManager.isLogin() && UserManager.getUserVO().getUserId() == userId;
    }

    //设置用户信息
    private void setUserInfo(UserVO userInfo) {
        // This is the only place the userVO field is set. Later taps on the follow icon, the
        // avatar and posts use this object.
        userVO = userInfo;
        userOfFavoriteLabel.setText(getString(R.string.my_favorite_tab));
        setUserFocus(userInfo);
        if (!TextUtils.isEmpty(userInfo.getLogo())) {
            userHeadLabel.setImageURI(Uri.parse(userInfo.getLogo()));
        }
        userNameLabel.setText(userInfo.getNick());
        publishLabel.setText("" + userInfo.getCountFb());
        attentionLabel.setText("" + userInfo.getCountGz());
        fansLabel.setText("" + userInfo.getCountFs());
        // A null or empty favourites list leaves the list empty, since the callback has already
        // cleared it.
        if (userInfo.getFavorites() != null && userInfo.getFavorites().size() > 0) {
            favorites.addAll(userInfo.getFavorites());
            productAdapter.notifyDataSetChanged();
        }
    }

    //设置用户是否被关注了
    private void setUserFocus(UserVO userInfo) {
        if (userInfo.isFocus()) {
            attentionStatusLabel.setImageResource(R.mipmap.favorite_personal_touched);
        } else {
            attentionStatusLabel.setImageResource(R.mipmap.favorite_personal_normal);
        }
    }

    //View点击事件的处理
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            //关闭
            case R.id.personal_back:
                finish();
                break;
            //关注
            case R.id.personal_attention_status:
                // Following needs a login. It also needs a loaded profile, because focus reads
                // userVO.isFocus() to choose the operation.
                if (!UserManager.isLogin()) {
                    Toast.makeText(PersonalCenterActivity.this, getString(R.string.no_login), Toast.LENGTH_LONG).show();
                } else {
                    // the user info must be loaded before the focus state is known
                    if (!isMyself() && userVO != null) {
                        focus();
                    }
                }
                break;
            //个人信息页面
            case R.id.personal_userhead:
                intent = new Intent(this, PersonalDetailActivity.class);
                // Mode 0 opens the viewer's own details. Mode 1 passes the loaded userVO, which is
                // still null if no load has succeeded yet.
                if (isMyself()) {
                    intent.putExtra("persional_operation_key", 0);
                } else {
                    intent.putExtra("persional_operation_key", 1);
                    intent.putExtra("user_info", userVO);
                }
                startActivity(intent);
                break;
            //发布
            case R.id.pushlish:
                // Posts are looked up by the loaded profile's id, so the tap is ignored until a
                // load has succeeded.
                if (userVO != null) {
                    intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("user_id", userVO.getUserId());
                    startActivity(intent);
                }
                break;
            //关注
            case R.id.attentionbtn:
                intent = new Intent(this, VermicelliActivity.class);
                intent.putExtra("vermicelli_type", 0);
                // Your own space passes -1 instead of your id. Another user's space passes their
                // id.
                intent.putExtra("user_id", isMyself() ? -1 : userId);
                startActivity(intent);
                break;
            //粉丝
            case R.id.vermicellibtn:
                intent = new Intent(this, VermicelliActivity.class);
                intent.putExtra("vermicelli_type", 1);
                intent.putExtra("user_id", isMyself() ? -1 : userId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loadUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // suserId is the viewer, sent as "" when logged out. userId below is the profile being
        // shown.
        if (UserManager.isLogin()) {
            params.put("suserId", "" + UserManager.getUserVO().getUserId());
        } else {
            params.put("suserId", "");
        }
        // For your own space this is the same value as userId, so both branches send the shown
        // profile's id.
        if (isMyself()) {
            params.put("userId", "" + UserManager.getUserVO().getUserId());
        } else {
            params.put("userId", "" + userId);
        }
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.QUERY_USERINFO,
                params, new TypeReference<UserVO>() {
                }, callBack);
        showProgress();
    }

    //关注或取消关注用户
    private void focus() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + UserManager.getUserVO().getUserId());
        params.put("otherUserId", "" + userId);
        // The operation depends on the current state: a followed user gets "0" (unfollow) and any
        // other gets "1" (follow).
        if (userVO.isFocus()) {
            params.put("op", "0");
        } else {
            params.put("op", "1");
        }
        netWorkRequest.jacksonMethodRequest(NetWorkHelper.FOCUS,
                params, new TypeReference<CommonReturnTemple>() {
                }, focusCallBack);
        showProgress();
    }
}
