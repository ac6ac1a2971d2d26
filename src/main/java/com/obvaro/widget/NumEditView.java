/*
 * A plus/minus quantity picker inflated from editnum_layout. Each button click moves value by one,
 * updates the label and calls checkCanClick, which disables and greys a button once value reaches
 * minNum or maxNum. onClick checks no limits itself, so that disabling is what keeps clicks inside
 * the range.
 */
package com.obvaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaro.activity.R;

/**
 * 
 * @Description 商品详情界面自定义数量编辑框
 */
public class NumEditView extends LinearLayout implements View.OnClickListener{


	private ImageView addBtn;
	private ImageView subBtn;
	private TextView valueLabel;
	
	/**
	 * Starts at 0, below the default minimum of 1. The buttons are set from it at start, so
	 * subtract starts disabled.
	 */
	private int value = 0;
	private int maxNum = 6;
	private int minNum = 1;
	public NumEditView(Context context) {
		this(context, null);
	}
	
	public NumEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.editnum_layout, this);
		initView();
	}

	/**
	 * Limit changes here and in setMinNum reach the buttons only at the next click or setValue,
	 * because checkCanClick is not called.
	 */
	public void setMaxNum(int maxNum){
		this.maxNum = maxNum;
	}
	
	public void setMinNum(int minNum){
		this.minNum = minNum;
	}
	
	public int getValue(){
		return value;
	}
	
	private void initView() {
		addBtn = (ImageView) findViewById(R.id.editnum_add);
		valueLabel = (TextView) findViewById(R.id.editnum_value);
		subBtn = (ImageView) findViewById(R.id.editnum_subtraction);
		
		// Listeners go on before checkCanClick because setOnClickListener makes a view clickable
		// again; the later check then disables any button already at a limit.
		addBtn.setOnClickListener(this);
		subBtn.setOnClickListener(this);
		valueLabel.setText(String.valueOf(value));
		checkCanClick();
	}
	
	/**
	 * Does not clamp to the limits, so the value can be set outside the minimum and maximum. The
	 * buttons follow the new value.
	 */
	public void setValue(int value){
		this.value = value;
		valueLabel.setText(String.valueOf(value));
		checkCanClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editnum_add:
			// No bound check here; add can be clicked only while value is below maxNum.
			value ++;
			valueLabel.setText(String.valueOf(value));
			checkCanClick();
			break;
        case R.id.editnum_subtraction:
        	value --;
        	valueLabel.setText(String.valueOf(value));
        	checkCanClick();
			break;	
		default:
			break;
		}
	}

	private void checkCanClick(){
		// Bounds are inclusive. With the default min 1 and max 6, value 1 disables subtract and
		// value 6 disables add, so clicks keep a value from 1 to 6 inside that range.
		if(value <= minNum){
			subBtn.setClickable(false);
			subBtn.setImageResource(R.mipmap.subtraction_touched);
		}else{
			subBtn.setClickable(true);
			subBtn.setImageResource(R.drawable.subtraction_btn);
		}
		
		if(value >= maxNum){
			addBtn.setClickable(false);
			addBtn.setImageResource(R.mipmap.add_touched);
		}else{
			addBtn.setClickable(true);
			addBtn.setImageResource(R.drawable.add_btn);
		}
	}


}
