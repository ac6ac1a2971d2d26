/*
 * Lets the user pick a country, then a province within it, then a city within that province, and
 * saves the chosen city to the server. Each level is picked on a list screen launched for a
 * result. The picks are held in the country, province and city fields, and choosing a new higher
 * level clears the levels below it. When a logged-in user already has a stored city, all three
 * fields and labels start from the stored user values. Submitting sends the user's current profile
 * with the new city code; on success it writes all three levels back into the stored user and
 * finishes with RESULT_OK.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.R;
import com.obvaro.log.LogPrint;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.CountryAndCityModel;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;

import java.util.HashMap;

/**
 * 国家与城市
 */
public class CountyCityActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Extra key under which the list screen's chosen CountryAndCityModel is read back in
	 * onActivityResult.
	 */
	public static final String COUNTRY_CITY_RESULT = "country_city_result";
	
	/**
	 * Separate request codes tell onActivityResult which level a returned pick belongs to.
	 */
	private static final int COUNTRY_REQUEST_CODE = 3212;
	private static final int CITY_REQUEST_CODE = 32132;
	private static final int PRO_REQUEST_CODE = 32133;
	private TextView countryValueLabel;
	private TextView cityValueLabel;
	private TextView provinceValueLabel;
	/**
	 * Current pick at each level, where null means not chosen yet. A non-null city implies a
	 * non-null province, because the city list only opens once a province exists and every
	 * province or country change nulls the city.
	 */
	private CountryAndCityModel country;
	private CountryAndCityModel province;
	private CountryAndCityModel city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_county_city);
		((TextView)findViewById(R.id.title_normal_text)).setText(R.string.county_city);
		View submitBtn=findViewById(R.id.title_right_01);
		submitBtn.setBackgroundResource(R.drawable.submit_btn);
		submitBtn.setOnClickListener(this);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		findViewById(R.id.country_layout).setOnClickListener(this);
		findViewById(R.id.province_layout).setOnClickListener(this);
		findViewById(R.id.city_layout).setOnClickListener(this);
		countryValueLabel=(TextView) findViewById(R.id.country_value);
		provinceValueLabel=(TextView) findViewById(R.id.province_value);
		cityValueLabel=(TextView) findViewById(R.id.city_value);
		// Prefill happens only when logged in with a non-empty stored city; otherwise all three
		// levels stay null and the user must pick from the country down.
		if(UserManager.isLogin()&&!TextUtils.isEmpty(UserManager.getUserVO().getCity())){
			UserVO userVO=UserManager.getUserVO();
			countryValueLabel.setText(userVO.getCountryName());
			provinceValueLabel.setText(userVO.getProName());
			cityValueLabel.setText(userVO.getCityName());
			country=new CountryAndCityModel();
			country.setCode(userVO.getCountry());
			country.setName(userVO.getCountryName());
			province=new CountryAndCityModel();
			province.setCode(userVO.getPro());
			province.setName(userVO.getProName());
			city=new CountryAndCityModel();
			city.setCode(userVO.getCity());
			city.setName(userVO.getCityName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_right_01:
			submitModify();
			break;
		case R.id.country_layout:{
			Intent intent=new Intent(this, CountryCityListActivity.class);
			// The "country_city_type" extra selects the level the list screen shows: 0 for
			// countries, 1 for provinces, 2 for cities.
			intent.putExtra("country_city_type", 0);
			startActivityForResult(intent, COUNTRY_REQUEST_CODE);
			break;
		}
		case R.id.province_layout:{
			// The province list is requested by the country's code, so a country must be chosen
			// first.
			if(country==null){
				Toast.makeText(this, getString(R.string.no_choose_country), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent=new Intent(this, CountryCityListActivity.class);
			intent.putExtra("country_city_type", 1);
			intent.putExtra("country_code", country.getCode());
			startActivityForResult(intent, PRO_REQUEST_CODE);
			break;
		}
		case R.id.city_layout:{
			// The city list is requested by the province's code; the toast here reuses the
			// no-country message.
			if(province==null){
				Toast.makeText(this, getString(R.string.no_choose_country), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent=new Intent(this, CountryCityListActivity.class);
			intent.putExtra("country_city_type", 2);
			intent.putExtra("country_code", province.getCode());
			startActivityForResult(intent, CITY_REQUEST_CODE);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==COUNTRY_REQUEST_CODE&&resultCode==RESULT_OK){
			if(data!=null){
				CountryAndCityModel country=(CountryAndCityModel) data.getSerializableExtra(COUNTRY_CITY_RESULT);
				// Picking the same country code again returns early and keeps the province and
				// city. A different code replaces the country and blanks both lower levels.
				if(this.country!=null&&this.country.getCode()!=null&&this.country.getCode().equals(country.getCode()))return;
				this.country=country;
				countryValueLabel.setText(this.country.getName());
				province=null;
				provinceValueLabel.setText("");
				city=null;
				cityValueLabel.setText("");
			}
		}else if(requestCode==PRO_REQUEST_CODE&&resultCode==RESULT_OK){
			if(data!=null){
				// There is no code comparison here, so any province result, even the same one
				// again, clears the city.
				province=(CountryAndCityModel) data.getSerializableExtra(COUNTRY_CITY_RESULT);
				provinceValueLabel.setText(province.getName());
				cityValueLabel.setText("");
				city=null;
			}
		}else if(requestCode==CITY_REQUEST_CODE&&resultCode==RESULT_OK){
			if(data!=null){
				city=(CountryAndCityModel) data.getSerializableExtra(COUNTRY_CITY_RESULT);
				cityValueLabel.setText(city.getName());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void submitModify(){
		// Province is not checked separately, because a non-null city already implies one was
		// picked.
		if(country==null){
			Toast.makeText(this, getString(R.string.no_choose_country), Toast.LENGTH_LONG).show();
			return;
		}
		if(city==null){
			Toast.makeText(this, getString(R.string.no_choose_city), Toast.LENGTH_LONG).show();
			return;
		}
		LogPrint.e("city:"+city.getName()+":  "+city.getCode());
		// The other profile fields are resent as stored. Only the city code is sent; province and
		// country are not.
		HashMap<String, String> params=new HashMap<String, String>();
		UserVO userVO=UserManager.getUserVO();
		params.put("nick", userVO.getNick());
		params.put("mobile", userVO.getMobile());
		params.put("personalDesc", userVO.getPersonalDesc());
		params.put("userId", ""+userVO.getUserId());
		params.put("logo", userVO.getLogo());
		params.put("city", city.getCode());
		params.put("idCard", userVO.getIdCard());
		params.put("idCardPic", userVO.getIdCardPic());
		params.put("kaPic", userVO.getKaPic());
		params.put("yyCardPic", userVO.getYyCardPic());
		netWorkRequest.jacksonMethodRequest(NetWorkHelper.UPDATE_USERINFO,
				params, new TypeReference<CommonReturnTemple>() {},submitCallBack);
	}
	/**
	 * The stored user is updated only after the server reports success. The province is read here,
	 * so it relies on the city-implies-province rule above.
	 */
	private NetWorkCallBack submitCallBack=new NetWorkCallBack() {

		@Override
		public void onSuccess(Object object) {
			dismissProgress();
			CommonReturnTemple templet=(CommonReturnTemple) object;
			if(templet.isSuccess()){
				UserVO userVO=UserManager.getUserVO();
				userVO.setCity(city.getCode());
				userVO.setCityName(city.getName());
				userVO.setPro(province.getCode());
				userVO.setProName(province.getName());
				userVO.setCountry(country.getCode());
				userVO.setCountryName(country.getName());
				UserManager.setUserVO(userVO, false);
				setResult(RESULT_OK);
				Toast.makeText(CountyCityActivity.this, getString(R.string.modify_success), 
						Toast.LENGTH_LONG).show();
				finish();
			}else{
				// On a reported failure the server's description is shown and the screen stays
				// open with the picks intact, so the user can resubmit.
				Toast.makeText(CountyCityActivity.this, templet.getResultDesc(), 
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFaile(VolleyError error) {
			// On a network error the picks are also kept for a retry.
			LogPrint.e(error.toString());
			dismissProgress();
			Toast.makeText(CountyCityActivity.this, getString(R.string.net_error), 
					Toast.LENGTH_LONG).show();
		}
	};
	
}
