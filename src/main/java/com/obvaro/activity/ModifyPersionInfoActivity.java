/*
 * Lets the signed-in user edit one profile field, chosen by an Intent extra: 0 nickname, 1 mobile
 * number, 2 personal description. onCreate fills the title and the edit box from the cached UserVO
 * in UserManager. submitModify sends the whole profile to the server with only the chosen field
 * replaced. When the server reports success, submitCallBack writes the same value into the cached
 * UserVO, returns RESULT_OK and closes the screen.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chat.DemoHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.log.LogPrint;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.util.StringUtil;

import java.util.HashMap;

public class ModifyPersionInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the field to edit; a missing extra gives 0, so the nickname is edited
     * by default.
     */
    public static final String MODIFY_TYPE_KEY = "modify_type";
    private EditText contentLabel;
    private int modifyType = 0;
    public static final String MODIFY_VALUE = "modify_value";
    /**
     * Trimmed text from the last submit. The success callback copies this same value into the
     * cached user, so it has to stay as sent until the reply arrives.
     */
    private String content = "";

    /**
     * Handles the update reply. A result whose isSuccess() is false shows the server's resultDesc
     * and keeps the screen open, so the user can edit and retry.
     */
    private NetWorkCallBack submitCallBack = new NetWorkCallBack() {
        @Override
        public void onSuccess(Object response) {
            dismissProgress();
            CommonReturnTemple temple = (CommonReturnTemple) response;
            if (temple.isSuccess()) {
                UserVO userVO = UserManager.getUserVO();
                // modifyType is read again here and must still match what submitModify sent, so
                // the server and the cache change the same field.
                if (modifyType == 0) {
                    userVO.setNick(content);
                    // The nickname is also pushed to the chat helper's profile manager, so chat
                    // shows the new name as well as the app's own cache.
                    DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(content);
                } else if (modifyType == 1) {
                    userVO.setMobile(content);
                }else if(modifyType == 2){
                    userVO.setPersonalDesc(content);
                }
                // Writes the edited object back through UserManager so later readers of
                // getUserVO() see the change.
                UserManager.setUserVO(userVO,false);

                // RESULT_OK tells a caller that started this screen for a result that the profile
                // changed.
                setResult(RESULT_OK);
                Toast.makeText(ModifyPersionInfoActivity.this, getString(R.string.modify_success), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ModifyPersionInfoActivity.this, temple.getResultDesc(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFaile(VolleyError error) {
            LogPrint.e(error.toString());
            dismissProgress();
            Toast.makeText(ModifyPersionInfoActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_persioninfo);
        Intent intent = getIntent();
        // The type is read once here, and every later branch in this class relies on it.
        modifyType = intent.getIntExtra(MODIFY_TYPE_KEY, 0);

        TextView titleLabel = (TextView) findViewById(R.id.title_normal_text);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.submit_modify).setOnClickListener(this);
        contentLabel = (EditText) findViewById(R.id.modify_text_content);

        // Values other than 0–2 match no case, so the title and the edit box keep whatever the
        // layout provides.
        switch (modifyType) {
            case 0:
                titleLabel.setText(getString(R.string.username));
                contentLabel.setText(UserManager.getUserVO().getNick());
                break;
            case 1:
                titleLabel.setText(getString(R.string.mobile));
                contentLabel.setText(UserManager.getUserVO().getMobile());
                break;
            case 2:
                contentLabel.setText(UserManager.getUserVO().getPersonalDesc());
                titleLabel.setText(getString(R.string.myself));
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.submit_modify:
                submitModify();
                break;
        }
    }


    private void submitModify() {
        // If StringUtil judges the field empty, content is not reassigned and keeps its previous
        // value, which is "" on the first submit.
        if (!StringUtil.textViewIsNull(contentLabel)) {
            content = contentLabel.getText().toString().trim();
        }
        // Only the mobile field is checked, and only when it is non-empty: a
        // StringUtil.isMobileOrEmail result other than 0 is rejected with a toast and nothing is
        // sent. An empty mobile passes straight through to the request.
        if (modifyType == 1 && !"".equals(content) && StringUtil.isMobileOrEmail(content) != 0) {
            Toast.makeText(this, getString(R.string.no_mobile), Toast.LENGTH_LONG).show();
        } else {
            // The server takes the full profile, so each field except the edited one is copied
            // from the cached UserVO. For example, a nickname edit sends the new nick together
            // with the cached mobile and personalDesc.
            HashMap<String, String> params = new HashMap<String, String>();
            UserVO userVO = UserManager.getUserVO();
            if (modifyType == 0){
                //修改用户名
                params.put("nick", content);
                params.put("mobile", userVO.getMobile());
                params.put("personalDesc", userVO.getPersonalDesc());
            }
            else if (modifyType == 1) {
                // 修改手机号
                params.put("nick", userVO.getNick());
                params.put("mobile", content);
                params.put("personalDesc", userVO.getPersonalDesc());
            } else if (modifyType == 2) {
                //个性签名
                params.put("nick", userVO.getNick());
                params.put("mobile",userVO.getMobile() );
                params.put("personalDesc", content);
            }
            // These fields are sent unchanged for every type. userId is turned into a string by
            // concatenation, because the request map holds only strings.
            params.put("userId", "" + userVO.getUserId());
            params.put("logo", userVO.getLogo());
            params.put("city", userVO.getCity());
            params.put("idCard", userVO.getIdCard());
            params.put("idCardPic", userVO.getIdCardPic());
            params.put("kaPic", userVO.getKaPic());
            params.put("yyCardPic", userVO.getYyCardPic());
            netWorkRequest.jacksonMethodRequest(NetWorkHelper.UPDATE_USERINFO,
                    params, new TypeReference<CommonReturnTemple>() {
                    }, submitCallBack);
        }
    }

}
