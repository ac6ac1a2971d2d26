/*
 * Shows three currencies, USD, EUR and CNY, as radio buttons where only the checked one is
 * visible, and sends a newly picked currency symbol to the server for the logged-in user. The
 * saved choice is kept in a private SharedPreferences file as display text, not as the symbol, and
 * onResume selects the button from the first character of that text. Tapping an unselected option
 * updates the buttons at once, then loadData sends the request. Only a successful reply writes the
 * new text to preferences. A failure, or not being logged in, calls recreate so onResume restores
 * the saved choice.
 */
package com.obvaro.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.R;
import com.obvaro.model.ProductDetail;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;
import com.obvaro.widget.crop.ToasManager;

import java.util.HashMap;

/**
 * 货币设置
 *
 */
public class CurrencyActivity extends BaseActivity implements OnClickListener {

	/**
	 * Preference file name and key that hold the display string of the chosen currency.
	 */
	public static final String CURRENCY_FILENAME="currency_filename";
	public static final String CURRENCY_KEY="currency_key";
	private RadioButton usdCheckBox;
	private RadioButton cnyCheckBox;
	private RadioButton eurCheckbox;
	/**
	 * currency is the symbol sent to the server, and currencyText is the matching display string
	 * that gets persisted. onClick sets both together.
	 */
	private String currency;
	private String currencyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currency);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_normal_text)).setText(R.string.currency);
		findViewById(R.id.currency_usd_layout).setOnClickListener(this);
		findViewById(R.id.currency_eur_layout).setOnClickListener(this);
		findViewById(R.id.currency_cny_layout).setOnClickListener(this);
		usdCheckBox=(RadioButton) findViewById(R.id.currency_usd_checkbox);
		eurCheckbox=(RadioButton) findViewById(R.id.currency_eur_checkbox);
		cnyCheckBox=(RadioButton) findViewById(R.id.currency_cny_checkbox);
		
		usdCheckBox.setOnClickListener(this);
		eurCheckbox.setOnClickListener(this);
		cnyCheckBox.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences=getSharedPreferences(CURRENCY_FILENAME,MODE_PRIVATE);
		// With nothing saved, the default is the CNY text. Text starting with "$" selects USD and
		// "€" selects EUR; any other text selects CNY. So this check relies on the USD and EUR
		// strings beginning with those symbols.
		currencyText=sharedPreferences.getString(CURRENCY_KEY, getString(R.string.currency_cny));
		if(currencyText.startsWith("$")){
			usdCheckBox.setChecked(true);
			// Unselected buttons become INVISIBLE rather than GONE, so every row keeps its space
			// and only the chosen one shows a mark.
			usdCheckBox.setVisibility(View.VISIBLE);
			eurCheckbox.setChecked(false);
			eurCheckbox.setVisibility(View.INVISIBLE);
			cnyCheckBox.setChecked(false);
			cnyCheckBox.setVisibility(View.INVISIBLE);
		}else if(currencyText.startsWith("€")){
			eurCheckbox.setChecked(true);
			eurCheckbox.setVisibility(View.VISIBLE);
			usdCheckBox.setChecked(false);
			usdCheckBox.setVisibility(View.INVISIBLE);
			cnyCheckBox.setChecked(false);
			cnyCheckBox.setVisibility(View.INVISIBLE);
		}else{
			cnyCheckBox.setChecked(true);
			cnyCheckBox.setVisibility(View.VISIBLE);
			eurCheckbox.setChecked(false);
			eurCheckbox.setVisibility(View.INVISIBLE);
			usdCheckBox.setChecked(false);
			usdCheckBox.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.currency_usd_layout:
		case R.id.currency_usd_checkbox:
		{
			// This guard sends no request when the currency is already checked.
			if(!usdCheckBox.isChecked()){
				currency="$";
				currencyText=getString(R.string.currency_usd);
				usdCheckBox.setChecked(true);
				usdCheckBox.setVisibility(View.VISIBLE);
				eurCheckbox.setChecked(false);
				eurCheckbox.setVisibility(View.INVISIBLE);
				cnyCheckBox.setChecked(false);
				cnyCheckBox.setVisibility(View.INVISIBLE);
				loadData();
			}
			break;
		}
		case R.id.currency_eur_layout:
		case R.id.currency_eur_checkbox:{
			if(!eurCheckbox.isChecked()){
				currency="€";
				currencyText=getString(R.string.currency_eur);
				eurCheckbox.setChecked(true);
				eurCheckbox.setVisibility(View.VISIBLE);
				usdCheckBox.setChecked(false);
				usdCheckBox.setVisibility(View.INVISIBLE);
				cnyCheckBox.setChecked(false);
				cnyCheckBox.setVisibility(View.INVISIBLE);
				loadData();
			}
			break;
		}
		case R.id.currency_cny_layout:
		case R.id.currency_cny_checkbox:
		{
			if(!cnyCheckBox.isChecked()){
				// The CNY symbol is written as a Unicode escape. That character is what the server
				// receives, while currencyText is what is saved locally.
				currency="\uffe5";
				currencyText=getString(R.string.currency_cny);
				cnyCheckBox.setChecked(true);
				cnyCheckBox.setVisibility(View.VISIBLE);
				eurCheckbox.setChecked(false);
				eurCheckbox.setVisibility(View.INVISIBLE);
				usdCheckBox.setChecked(false);
				usdCheckBox.setVisibility(View.INVISIBLE);
				loadData();
			}
			break;
		}
		case R.id.title_back_btn:{
			finish();
			break;
		}
		default:
			break;
		}
	}
	
	private void loadData(){
		if(!UserManager.isLogin()){
			ToasManager.showToast(getString(R.string.no_login));
			recreate(); // shows the saved currency again
			return;
		}
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("currency", currency);
		params.put("userId", String.valueOf(UserManager.getUserVO().getUserId()));
		// The progress shown here is dismissed in both callbacks before anything else runs.
		showProgress();
		netWorkRequest.jacksonMethodRequest(NetWorkHelper.SET_USER_CURRENCY,
				params, new TypeReference<ProductDetail>() {},new NetWorkCallBack() {

					@Override
					public void onSuccess(Object object) {
						dismissProgress();
						ProductDetail result=(ProductDetail) object;
						// If the server reports failure, recreate rebuilds the activity, so
						// onResume re-reads the unchanged preference and the buttons return to the
						// saved currency.
						if(!result.isSuccess()){
							ToasManager.showToast(result.getResultDesc());
							recreate();
							return;
						}
						SharedPreferences sharedPreferences=getSharedPreferences(CURRENCY_FILENAME,MODE_PRIVATE);
						// Preferences change only here, after the server has accepted the
						// currency. commit writes synchronously, so a later onResume sees the new
						// value.
						sharedPreferences.edit().putString(CURRENCY_KEY, currencyText).commit();
						ToasManager.showToast(getString(R.string.setting_success));
					}

					@Override
					public void onFaile(VolleyError error) {
						dismissProgress();
						// A network failure rolls the buttons back the same way as a reported
						// failure.
						ToasManager.showToast(getString(R.string.setting_fail));
						recreate();
					}
				});
	}

}
