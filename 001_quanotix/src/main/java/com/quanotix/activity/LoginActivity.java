/*
 * Runs the login screen, then routes the signed-in user to gesture setup or the main screen.
 * onCreate reads the push channel and user ids, then findViews wires every widget and calls init,
 * which loads the recent-account list and prefills the newest name. loginRequest validates the
 * input and queues a Volley request. On success, succeedRespon calls setUserInfo, which saves the
 * account list, the user and the raw response, then picks the next screen. Failed logins raise the
 * shared DataHandler.errorNum counter, which decides whether the image-code row is shown, and
 * finish resets it when the screen came from splash or gesture.
 */
package com.quanotix.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.view.ValidateCode;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面和下边gesture页面相连
 * @className LoginActivity
 *
 */
public class LoginActivity extends BaseActivity2 implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,View.OnFocusChangeListener {
	/**
	 * Created in init and used by loginRequest for each login call.
	 */
	private RequestQueue requen;
	/**
	 * Holds the recent-account dropdown while it is open; it is reset to null whenever the code
	 * dismisses it through the toggle or a focus loss.
	 */
	private PopupWindow popWin;
	/**
	 * Set in loginRequest just before the request is queued, so both response listeners can
	 * dismiss it.
	 */
	private Dialog dg;
	private String TAG = "LoginActivity";//TAG
	private LinearLayout imgCodelly;
	private ImageView img_textCode;

	EditText login_username_et;//用户名
	EditText login_pwd_et;//密码
	private TextView register;//注册
	private Button login_login_bt;// login button
	CheckBox login_lock_ck;//密码可见不可见
	private TextView find_password_tv;//忘记密码
	private ImageView mOpenImage;//下拉列表图标
	EditText img_code_edt;	   //验证码
	/**
	 * Recent accounts as read from preferences at startup; index 0 is the most recently logged-in
	 * name, because setUserInfo always writes the current name first.
	 */
	private List<User> userList;
	/**
	 * True when the launching intent sets the extra; finish uses it to decide whether the failure
	 * counter is cleared.
	 */
	boolean isFromSplashOrGestrue;
	private final static int Map = 0;

	private String channelId = "";
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        //获取推送ChannelId和UserId
		SharedPreferences pre_tuisong = getSharedPreferences("pre_tuisong",MODE_PRIVATE);
		// Read once here and sent unchanged with every login request.
		channelId = pre_tuisong.getString("channelId","");
		userId = pre_tuisong.getString("userId","");
		ActionBar ab = this.getActionBar();
		ab.setIcon(R.drawable.action_bar_empty);
		ab.setHomeButtonEnabled(false);

		findViews();//初始化页面控件

		if (getIntent() != null) {
			isFromSplashOrGestrue = getIntent().getBooleanExtra("isFromSplashOrGestrue", false);
		}
	}

	/**
	 * 初始化所有页面控件 
	 */
	private void findViews(){
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);

		find_password_tv = (TextView) findViewById(R.id.find_password_tv);
		find_password_tv.setOnClickListener(this);

		login_login_bt = (Button) findViewById(R.id.login_login_bt);
		login_login_bt.setOnClickListener(this);

		mOpenImage = (ImageView) findViewById(R.id.img_more_user);
		mOpenImage.setOnClickListener(this);

		login_lock_ck = (CheckBox) findViewById(R.id.login_lock_ck);
		login_lock_ck.setOnCheckedChangeListener(this);

		login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
		login_pwd_et.setOnFocusChangeListener(this);

		login_username_et = (EditText) findViewById(R.id.login_username_et);
		login_username_et.setOnFocusChangeListener(this);

		img_textCode = (ImageView) findViewById(R.id.img_textCode);
		img_textCode.setOnClickListener(this);

		img_code_edt = (EditText) findViewById(R.id.img_code_edt);
		imgCodelly = (LinearLayout) findViewById(R.id.imgCodelly);
		// errorNum is a static counter shared with the response handler; after three failed -7
		// responses (value 3) the code row is shown with a freshly drawn image.
		if (DataHandler.errorNum > 2) {
			imgCodelly.setVisibility(View.VISIBLE);
			img_textCode.setImageBitmap(ValidateCode.getInstance().createBitmap());
		} else {
			imgCodelly.setVisibility(View.GONE);
		}
		// Called last so login_username_et is already bound when init prefills it.
		init();
	}

	/**
	 * 动态显示最近登录帐号
	 */
	public void init() {
		requen = Volley.newRequestQueue(this);
		userList = new LinkedList<User>();
		SharedPreferences perList = getSharedPreferences("user_list",MODE_PRIVATE); // 获取首选项中的“user_list”文件,如果没有则创建
		String user_list = perList.getString("user_list", null);// 获取“user_list”中的值
		if (user_list != null) {
			try {
				// Each array element is parsed into a User; a JSONException stops the loop,
				// keeping only the entries parsed before it.
				JSONArray jArr = new JSONArray("" + user_list);
				for (int i = 0; i < jArr.length(); i++) {
					User user = JSON.parseObject(jArr.getString(i), User.class);
					userList.add(user);
				}
				if (jArr.length() > 0) {
					// Prefills the newest account and puts the cursor after it.
					login_username_et.setText(userList.get(0).getUsername());
					login_username_et.setSelection(login_username_et.length());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// 171 matches the request code used to start RegisterActivity, so a finished
			// registration fills in the new user name.
			if(requestCode == 171){
				login_username_et.setText(data.getCharSequenceExtra("userName"));
			}
		}
	}


	/**
	 * 用户登陆
	 */
	private void loginRequest() {
		String name = login_username_et.getText().toString();
		String pwd = login_pwd_et.getText().toString();

		// Checks run in order: empty name, empty password, then the image code only while its row
		// is visible; a wrong code draws a new image, so the user must read it again.
		if (name.length() == 0) {
			ToastManager.showShort(this, getString(R.string.error_empty_username));
		} else if (pwd.length() == 0) {
			ToastManager.showShort(this, getString(R.string.error_empty_login_pw));
		} else if (imgCodelly.getVisibility() == View.VISIBLE && !checkImgCode()) {
			Toast.makeText(this, "图文验证码错误,请重新输入", Toast.LENGTH_SHORT).show();
			img_textCode.setImageBitmap(ValidateCode.getInstance().createBitmap());
		}
		else {
			// The password goes out 3DES-encrypted; the other fields are sent as read.
			Map<String, String> parameters = DataHandler.getParameters("1");
			parameters.put("name", name);
			parameters.put("pwd", DataHandler.encrypt3DES(pwd));
			parameters.put("deviceType", "1");
			parameters.put("channelId", channelId);
			parameters.put("userId", userId);
			dg = UIManager.getLoadingDialog(this, "登录中...");
			// Back can cancel the dialog, but a touch outside it cannot.
			dg.setCancelable(true);
			dg.setCanceledOnTouchOutside(false);
			dg.show();
			// All parameters are packed into the URL and the body is null; the result goes to
			// succeedRespon or error.
			JsonObjectRequest request = new JsonObjectRequest(DataHandler.getBuildUrl(parameters), null, succeedRespon, error);
			requen.add(request);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_login_bt:
			//登陆操作
			loginRequest();
			break;
		case R.id.img_more_user:

			// 如果已经打开了下拉列表,就关闭下拉列表
			if (popWin != null && popWin.isShowing()) {
				popWin.dismiss();
				popWin = null;
				break;
			}
			if (userList.size() == 0) {
				break;
			}

			final ViewGroup popView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_linearlayout, null);
			// 动态加载item布局
			for (int i = 0; i < userList.size(); i++) {
				// Copied into a final local so each row's listener keeps its own position.
				final int index = i;
				//item布局
				View item = LayoutInflater.from(this).inflate(R.layout.item_login_textview, null);
				// 填充内容
				TextView tv = (TextView)item.findViewById(R.id.login_item_username);
				tv.setText(userList.get(index).getUsername());
				popView.addView(item);
				//点击下拉item的监听事件
				item.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						login_username_et.setText(userList.get(index).getUsername());
						popWin.dismiss();
					}

				});
			}

			View anchor = findViewById(R.id.username_rl);
			// The popup takes the username row's width; passing false makes it non-focusable, so
			// the text field keeps input focus.
			popWin = new PopupWindow(popView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popWin.showAsDropDown(anchor);

			break;
		case R.id.img_textCode:
			img_textCode.setImageBitmap(ValidateCode.getInstance().createBitmap());
			break;
		case R.id.find_password_tv:
			/** 忘记密码（找回密码）*/
			UIManager.switcher(this, FindPwdActivity.class);
			break;
		case R.id.register:
			// 注册处理
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 171);
			break;
		default:
			break;
		}
	}

	/**
	 * 成功返回信息保存user_list
	 * @param jobj
	 */
	private void setUserInfo(JSONObject jobj) {
		// Rebuilds the recent-account list with the current name first, skips stored entries with
		// the same name, and stops at five. For example, stored a,b,c,d,e,f with login c gives
		// c,a,b,d,e.
		ArrayList<String> pArr = new ArrayList<String>();// 用来记录前5个用户
		Map<String, Object> userMap = new HashMap<String, Object>();
		String username = login_username_et.getText().toString();
		String pwd = login_pwd_et.getText().toString();
		userMap.put("username", username);
		SharedPreferences perList = getSharedPreferences("user_list",MODE_PRIVATE); // 获取首选项中的“user_list”文件,如果没有则创建
		String user_list = perList.getString("user_list", null);// 获取“user_list”中的值
		// The new entry is the map's toString form rather than JSON built by a library.
		pArr.add(userMap.toString());// 存入首选项中
		Log.i(TAG + "user_list:>>>", "" + user_list);
		if (user_list != null) {// 判断文件注册用户列表是否为空
			try {
				JSONArray jArr = new JSONArray(user_list);
				for (int j = 0; j < jArr.length(); j++) {
					// A bad element is skipped on its own without discarding the rest of the list.
					try {
						User user = JSON.parseObject(jArr.getString(j), User.class);
						if (!user.getUsername().equals(username))
							pArr.add(jArr.getString(j));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (pArr.size() == 5)// 如果到达5个就不需要在循环下去了
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences.Editor editorList = perList.edit();
		editorList.putString("user_list", pArr.toString());
		editorList.commit();// 提交
		Log.i(TAG, pArr.toString());

		 //将用户的个人信息保存在Application中
		 BaseApplication app = (BaseApplication) this.getApplication();
		 // The application-wide user is built from the response body and given the encrypted
		 // password.
		 User user = JSON.parseObject(jobj.toString(), User.class);
		 user.setPwd(DataHandler.encrypt3DES(pwd));
		 app.setUser(user);

		SharedPreferences preferences = getSharedPreferences("user_info",MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The whole response is also kept under "user_info".
		editor.putString("user_info", jobj.toString());
		editor.commit();// 提交
		// With no saved gesture the user goes to gesture setup. If the same account as the
		// previous newest entry logs in (case-insensitive), all other tracked activities are
		// finished and the main screen opens. Otherwise the old gesture is cleared and setup opens
		// again.
		boolean isSaved = app.getLockPatternUtils().savedPatternExists();// 是否已经保存过手势
		if (!isSaved) {// 没有保存手势
			UIManager.switcher(LoginActivity.this, UnlockGesturePasswordActivity.class);
		} else {
			// userList still holds the list loaded in init, before this login, so index 0 is the
			// previous account.
			if (!userList.isEmpty()) {
				String lastName = userList.get(0).getUsername();
				boolean isCompare = lastName.equalsIgnoreCase(username);// 判断是否是最近登录的帐号
				if (isCompare) {// 如果登陆用户名是最近登陆过的
					Iterator<Activity> iter = app.activitys.iterator();
					while (iter.hasNext()) {
						Activity activity = iter.next();
						if (activity != this) {
							activity.finish();
						}
					}
					UIManager.switcher(LoginActivity.this, MainActivity2.class);
					LoginActivity.this.finish();
					return;
				}
			}
			// 手势与帐号不匹配
			app.getLockPatternUtils().clearLock();
			UIManager.switcher(LoginActivity.this, UnlockGesturePasswordActivity.class);
		}
		// Reached on both gesture-setup paths; the main-screen path finishes and returns earlier.
		finish();
	}

	// 选择密码是否显示
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A checked box means the password is masked.
		if (isChecked) {
			login_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
		} else {
			login_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
		}
		Editable etable = login_pwd_et.getText();// 选中文本
		// Changing the transformation can move the cursor, so it is put back at the end.
		Selection.setSelection(etable, etable.length());// 光标移到末尾
	}


	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.login_username_et:
			// Leaving the username field closes the dropdown so it does not stay over other
			// fields.
			if (!hasFocus) {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin =null;
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPreActionBar() {
		setActivityTitle("登录");
		setRightMenuMode(CustomeMode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Relies on the base class having already added the right-hand item at index 0.
		MenuItem mi = menu.getItem(0);
		mi.setIcon(R.drawable.menu_close);
		mi.setTitle("进入首页");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Clears the current user's id, then opens the main screen without logging in.
		if (item.getItemId() == R.id.rightMenu) {
			BaseApplication.getInstance().getCurrentUser().setId("");
			startActivity(new Intent(this, MainActivity2.class));
			finish();
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(login_pwd_et.getApplicationWindowToken(),0);
		}
		login_pwd_et.clearFocus();
		login_username_et.clearFocus();
		return true;
	}

	/**
	 * activity调用此方法，跳转到登录界面
	 * @param context
	 */
	public static void jumpByLoginExpired(Context context) {
		jumpByLoginExpired(context, false);
	}

	/**
	 * 当登录过期或者未登录时，跳转登录界面
	 * @param context
	 * @param isfinish : 表示当activity跳转时，是否finish本页面
	 */
	public static void jumpByLoginExpired(Context context, boolean isfinish) {
		ToastManager.showShort(context, "未登录或者登录过期，请重新登录");
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		// The caller is finished only when it is an Activity and isfinish is true.
		if(context instanceof Activity && isfinish) {
			((Activity) context).finish();
		}
	}

	/**
	 * 验证码校验
	 * @return
	 */
	public boolean checkImgCode() {
		// Both sides are lowercased, so the code match ignores case.
		String imgCode = img_code_edt.getText().toString().toLowerCase();
		String textCodes = ValidateCode.getInstance().getCode().toLowerCase();
		return imgCode.equals(textCodes);
	}

	@Override
	public void finish() {
		// The failure count is cleared only for screens opened from splash or gesture.
		if (isFromSplashOrGestrue) {
			DataHandler.errorNum = 0;
		}
		super.finish();
	}

	private Response.Listener<JSONObject> succeedRespon = new Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject jobj) {
            Log.i(TAG, jobj.toString());
            dg.dismiss();
            // -1 means success. Only -7 raises the failure counter, and its third occurrence
            // reveals the code row. Every non-success response shows the server message.
            if(JSONManager.getError(jobj) == -1){
            	setUserInfo(jobj);
				DataHandler.errorNum = 0;
			}else{
				if (JSONManager.getError(jobj) == -7) {
					DataHandler.errorNum ++;
					if (DataHandler.errorNum > 2) {
						LoginActivity.this.imgCodelly.setVisibility(View.VISIBLE);
						img_textCode.setImageBitmap(ValidateCode.getInstance().createBitmap());
					}
				}
            	Toast.makeText(LoginActivity.this, JSONManager.getMsg(jobj), Toast.LENGTH_SHORT).show();
            }
        }
    };
	private Response.ErrorListener error = new Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport failures don't change errorNum; DataHandler handles the error display.
			dg.dismiss();
			DataHandler.errorHandler(LoginActivity.this, error);
		};
	};
}
