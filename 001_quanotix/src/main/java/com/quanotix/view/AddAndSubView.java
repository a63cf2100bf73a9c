/*
 * Provides a quantity stepper. It is a LinearLayout that inflates add_sub_layout and wires a "+"
 * view, a "-" view and the EditText between them. The field num mirrors the count. Button clicks
 * and typed edits both pass through checks that keep it at 1 or more and, when maxNum is non-zero,
 * at most maxNum, with a Toast when a limit is hit. Writing corrected text back into the EditText
 * re-enters the text watcher, so both kinds of input meet the same validation path, and accepted
 * changes go to an optional OnNumChangeListener.
 */
package com.quanotix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.yumanjinrong.R;

/**
 * 带加减的自定义view
 * 可以通过setMaxNum()设置最大数量
 * 可以通过setOnNumChangeListener()监听数量改变值
 *
 */
public class AddAndSubView extends LinearLayout{

	Context context;
	long num,maxNum;
	TextView addButton,subButton;
	EditText editText;
	public AddAndSubView(Context context) {
		super(context);
		this.context = context;
		num = 0;
		View.inflate(context, R.layout.add_sub_layout, this);
		control();
	}

	/**
	 * Seeds only num; the EditText keeps the layout's text until setNum is called, so a first
	 * click on an empty field still takes the empty-text branch.
	 */
	public AddAndSubView(Context context,int number_num) {
		super(context);
		this.context = context;
		num = number_num;
		View.inflate(context, R.layout.add_sub_layout, this);
		control();
	}  
	
	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		num = 0;
		View.inflate(context, R.layout.add_sub_layout, this);
		control();
	}  

	/**
	 * 控制类
	 */
	private void control() {

		// initView must run first because setViewListener attaches listeners to the views it looks
		// up.
		initView();  //初始化view
		setViewListener(); //为view设置监听
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		addButton = (TextView) findViewById(R.id.add_tv);
		subButton = (TextView) findViewById(R.id.sub_tv);
		editText = (EditText) findViewById(R.id.edt);
		addButton.setText("+");
		subButton.setText("-");
		// The click handler tells the buttons apart by these tags, not by their visible text, so
		// the background setters below can blank the labels without breaking clicks.
		addButton.setTag("+");
		subButton.setTag("-");

	

	}


	/**
	 * 设置默认值
	 * @param num
	 */
	public void setNum(long num){

		this.num = num;
		editText.setText(String.valueOf(num));

	}

	/**
	 * 设置最大数量
	 */
	public void setMaxNum(long maxNum){
		// Zero, the field's default, means no upper limit in both the click check and the text
		// check.
		this.maxNum = maxNum;
	}

	/**
	 * 获得当前的数量
	 * @return
	 */
	public long getNum(){

		String numText = editText.getText().toString();
		// Reads the EditText rather than num, so an empty field yields 0 here even though the text
		// watcher sets num to 1 in that case.
		return !numText.equals("") ? Long.parseLong(numText) :  0;

	}

	/**
	 *设置数量栏文字大小
	 */
	public void setTextSize(int spValue){
		editText.setTextSize(spValue);
	}
	/**
	 * 设置按钮drawable
	 */
	public void setButtonBgDrawable(Drawable addBtnDrawable,Drawable subBtnDrawable){

		addButton.setBackgroundDrawable(addBtnDrawable);
		subButton.setBackgroundDrawable(subBtnDrawable);
		addButton.setText("");
		subButton.setText("");
	}

	/**
	 * 设置按钮bg
	 */
	public void setButtonBgResource(int addBtnResource,int subBtnResource){

		addButton.setBackgroundResource(addBtnResource);
		subButton.setBackgroundResource(subBtnResource);
		addButton.setText("");
		subButton.setText("");
	}

	/**
	 * 设置按钮的bg背景色
	 */
	public void setButtonBgColor(int addBtnColor,int subBtnColor){

		addButton.setBackgroundColor(addBtnColor);
		subButton.setBackgroundColor(subBtnColor);
	}

	/**
	 * 设置监听
	 */
	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener){
		this.onNumChangeListener = onNumChangeListener;
	}
	
	OnNumChangeListener onNumChangeListener;
	public interface OnNumChangeListener{

		public void onNumChange(View v,long num);
	}

	/**
	 * 为view设置监听
	 */
	private void setViewListener() {
		addButton.setOnClickListener(new OnButtonClickListener());
		subButton.setOnClickListener(new OnButtonClickListener());
		editText.addTextChangedListener(new OnTextChangeListener());
	}

	/**
	 * 对按钮进行监听
	 *
	 */
	class OnButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			String numString = editText.getText().toString();

			// Empty text starts the count at 1; this setText also runs the text watcher, which
			// sets num and notifies the listener.
			if(numString == null || numString.equals("")){ //未设置，初始化
				num = 1 ;
				editText.setText("1");
			}else{

				if(v.getTag().equals("+")){
					//数量加1
					num += 1;
					// Undoes the step when num started below 0, e.g. -1 steps to 0 and is rolled
					// back; the reset text then makes the watcher set num to 1.
					if(num < 1){ //判断下，最小值
						num -= 1;
						Toast.makeText(context, "亲，数量至少为1哦~", Toast.LENGTH_SHORT).show();
						editText.setText("1");
						return;
					}
					// With maxNum 5 and num 5, the step gives 6, which is rolled back to 5, and
					// the field shows 5.
					if(maxNum != 0 && num > maxNum){
						num -= 1;
						Toast.makeText(context, "亲，数量最大不能超过"+maxNum + "哦~", Toast.LENGTH_SHORT).show();
						editText.setText(maxNum + "");
						return;
					}
					// This setText also runs afterTextChanged, which checks the value and notifies
					// the listener before the direct call below.
					editText.setText(String.valueOf(num));

					if(onNumChangeListener != null){
						onNumChangeListener.onNumChange(AddAndSubView.this, num);
					}

				}else if(v.getTag().equals("-")){
					//数量减1
					num -= 1;
					// With num 1 the step gives 0, which is undone, so this button never takes the
					// count below 1.
					if(num < 1){
						num += 1 ;
						Toast.makeText(context, "亲，数量至少为1哦~", Toast.LENGTH_SHORT).show();
						editText.setText("1");
						return;
					}
					editText.setText(String.valueOf(num));

					if(onNumChangeListener != null){
						onNumChangeListener.onNumChange(AddAndSubView.this, num);
					}
				}
			}



		}

	}

	/**
	 * 对数量editText进行监听
	 */
	class OnTextChangeListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {

			String numString = s.toString();
			if(numString == null || numString.equals("")){

				// A cleared field counts as 1 without writing "1" back into it.
				num = 1 ;
				if(onNumChangeListener != null){
					onNumChangeListener.onNumChange(AddAndSubView.this, num);
				}
				return;

			}else{
				// A typed value above maxNum is set back to maxNum, as the + button does. Non-numeric
				// or over-long digit strings make parseLong throw.
				long numInt = Long.parseLong(numString);
				if(numInt < 1){ //判断下，最小值
					Toast.makeText(context, "亲，数量至少为1哦~", Toast.LENGTH_SHORT).show();
					// Rewriting the text calls this method again with "1", which then passes the
					// checks and stores num.
					editText.setText("1");
					return;
				}else if(maxNum != 0 && numInt > maxNum){
					Toast.makeText(context, "亲，数量最大不能超过"+maxNum + "哦~", Toast.LENGTH_SHORT).show();
					editText.setText(maxNum + "");
					return;
				}else{

					// Keeps the cursor at the end of the accepted digits.
					editText.setSelection(editText.getText().toString().length());
					num = numInt;
					if(onNumChangeListener != null){
						onNumChangeListener.onNumChange(AddAndSubView.this, num);
					}

				}


			}
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {


		}




	}


}
