/*
 * Shows a splash layout that fades in over three seconds. It then loads a key from the inherited
 * service on a background task and routes the launching intent to a plugin screen chosen by its
 * business code. When the animation ends, the network check decides whether GetSecretKeyTask runs
 * or a retry dialog appears. The task's result either resets Global.cookieFlag and calls
 * doBusiness, or reopens the retry dialog. The retry button starts a fresh task. The progress
 * dialog field is shared between the task's callbacks.
 */
package com.tordeza.p2p.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordeza.p2p.R;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.utils.Utils;

import java.util.Map;

/**
 * Description: 应用初始Activity
 * 
 */
public class StartInitActivity extends BaseActivity {
	// P2P占位布局
	private RelativeLayout relativeLayout_loading;
	// 界面版本名称
	private TextView tv_version_name;

	/**
	 * Alpha fade on the loading layout. Its end callback, not onCreate, starts the key loading, so
	 * the splash stays at least the animation's length.
	 */
	private Animation animation;

	// 加载密钥AsyncTask
	private GetSecretKeyTask getSecretKeyTask;
	/**
	 * Launching intent, kept so doBusiness can retarget this same object and the caller's extras
	 * reach the plugin screen.
	 */
	private Intent intent;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onCancelled, so it is non-null
	 * whenever those two run.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.hideTitle(this);// 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_init_logo);

		intent = getIntent();
		if (intent != null) {
			relativeLayout_loading = (RelativeLayout) findViewById(R.id.relativeLayout_startInitActivity_loading);
			tv_version_name = (TextView) findViewById(R.id.tv_start_init_version_name);
			String mVersionNameFormat = getResources().getString(
					R.string.ips_start_init_version);
			String mVersionName = String.format(mVersionNameFormat,
					Utils.getAppVersion(StartInitActivity.this));
			tv_version_name.setText(mVersionName);

			// 动画效果
			animation = new AlphaAnimation(0.1f, 1.0f);
			// Opacity goes from 0.1 to 1.0 over 3000 ms; the network check happens only after
			// that.
			animation.setDuration(3000); // 动画时间
			relativeLayout_loading.startAnimation(animation); // 启动动画
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Without a network the retry dialog appears; its button calls getSecretKey
					// directly, without checking the network again.
					if (Utils.isNetworkAvailable(StartInitActivity.this)) {// 如果当前网络可用，加载p2p接口
						getSecretKey();
					} else {
						reTryGetSecretKey(StartInitActivity.this,
								"网络连接失败,是否重试", "网络错误");
					}
				}
			});
		} else {
			Utils.showToast(StartInitActivity.this, "环迅P2P插件初始化失败");
		}
	}

	/**
	 * A new task is built on every call because an AsyncTask instance can execute only once, and
	 * the retry button reaches here repeatedly.
	 */
	private void getSecretKey() {
		getSecretKeyTask = new GetSecretKeyTask();
		getSecretKeyTask.execute();
	}

	/**
	 * 
	 * Description: 加载密钥AsyncTask
	 * 
	 * 
	 */
	private class GetSecretKeyTask extends AsyncTask<String, Integer, Map<String, String>> {
		/**
		 * Thread that constructed the task, read only by onCancelled.
		 */
		private Thread thread;

		public GetSecretKeyTask() {
			super();
			thread = Thread.currentThread();
		}

		/**
		 * 在doInBackground方法被调用之前，在UI线程中执行
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Back cancels the dialog but outside touches do not; the cancel listener is empty, so
			// cancelling the dialog does not cancel the task.
			dialog = new ProgressDialog(StartInitActivity.this, R.style.CustomProgressDialog);
			dialog.setTitle(getResources().getString(R.string.please_wait));
			dialog.setMessage(getResources().getString(
					R.string.connect_server));
			dialog.setIndeterminate(true);// 不显示确定进度
			dialog.setCancelable(true);// 可以取消
			dialog.setCanceledOnTouchOutside(false);// 点击屏幕不会取消对话框
			// 添加对话框的取消事件监听
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.show();
		}

		/**
		 * 用于异步的任务，在onPreExecute方法执行完毕后立刻执行，且是在一个后台线程中执行。到了该步骤，isCancelled()方法会检测任务有没有被取消，如果取消了，就不会执行doInBackground方法里的代码了。
		 * 在doInBackground方法中，可以调用publishProgress()，该方法可以把我们正在执行的任务的进度传递给onProgressUpdate方法。
		 * 执行该方法后，`onPostExecute()`会被调用
		 */
		@Override
		protected Map<String, String> doInBackground(String... params) {
			try {
				// Exceptions are only logged, and the method returns outputParams as it then
				// stands.
				outputParams = service.getSecretKey();
			} catch (Exception e) {
				Log.e(e.getMessage(), e.toString());
			}
			return outputParams;
		}

		/**
		 * 在doInBackground方法执行结束后，在运行在UI线程当中。即在后台线程执行完毕后，onPostExecute()才会被执行。需要注意的是，如果任务在执行过程中被取消了，onPostExecute()也不会执行了。
		 */
		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			// Dismissed before either branch, so neither the next screen nor the retry dialog sits
			// under the progress dialog.
			dialog.dismiss();
			// Only a non-empty success pErrCode resets cookieFlag and starts the business screen.
			// Any other code shows the server's message with the retry dialog.
			if (result != null) {
				if (!Utils.checkNullOrEmpty(result
						.get("pErrCode"))
						&& Global.OPERATE_SUCCESS.equals(result
								.get("pErrCode"))) {
					 Global.cookieFlag = 0;
					 doBusiness(intent);
				} else {
					reTryGetSecretKey(StartInitActivity.this, result.get("pErrMsg"), "环迅P2P插件初始化失败");
				}
			} else {
				// A null map, such as after a failed call that left outputParams null, is reported
				// as a timeout.
				reTryGetSecretKey(StartInitActivity.this,
						"网络连接超时,是否重试", "网络超时");
			}
		}

		/**
		 * 当调用了cancel()方法后，后台线程停止执行，同时isCancelled()方法的返回值为true。
		 * 与此同时，onCancelled()方法将会被调用，onPostExecute()则不会调用了。也就表示着后台线程停止执行了
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			if (!thread.isInterrupted()) {
				thread.interrupt();
			}
		}
	}

	/**
	 * 获取密钥失败时,弹出重试对话框.
	 * 
	 * @param context
	 *            当前界面
	 * @param content
	 *            内容
	 * @param title
	 *            标题
	 */
	private void reTryGetSecretKey(Context context, String content,
			String title) {
		// The dialog has only a retry button, so each retry shows a new progress dialog and task.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		// 重试
		builder.setPositiveButton("重试",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						getSecretKey();
					}
				});
		builder.show();
	}

	/**
	 * Description: 获取上级页面传来的业务信息，并选择要启动的Activity,启动后StartInitActivity即可关闭
	 * @param intent
	 * 
	 */
	protected void doBusiness(Intent intent) {
		// A missing extra yields 0, which matches no case and reaches the default branch.
		int busiCode = intent.getIntExtra("busiCode", 0);
		switch (busiCode) {
		case 100: // 100.环迅开户
			// The component is set on the caller's intent itself, so every extra it carried is
			// delivered to the plugin activity.
			intent.setComponent(new ComponentName(Global.IPS_P2P_PLUGIN_PACKAGE,
					Global.IPS_P2P_PLUGIN_CREATE_ACCT));

			break;
		case 101: // 101.环迅充值
			intent.setComponent(new ComponentName(Global.IPS_P2P_PLUGIN_PACKAGE,
					Global.IPS_P2P_PLUGIN_RECHARGE));
			break;
		case 102: // 102.环迅提现
			intent.setComponent(new ComponentName(
					Global.IPS_P2P_PLUGIN_PACKAGE,
					Global.IPS_P2P_PLUGIN_WITHDRAWAL));
			break;
		case 103: // 103.环迅自动债权转让接口
			intent.setComponent(new ComponentName(
					Global.IPS_P2P_PLUGIN_PACKAGE,
					Global.IPS_P2P_PLUGIN_CREDIT_ASSIGNMENT));
			break;
		case 104: // 104.环迅商户转账接口
			intent.setComponent(new ComponentName(Global.IPS_P2P_PLUGIN_PACKAGE,
					Global.IPS_P2P_PLUGIN_BIDDING));
			break;
		case 105: // 105.环迅人人贷还款接口
			intent.setComponent(new ComponentName(
					Global.IPS_P2P_PLUGIN_PACKAGE,
					Global.IPS_P2P_PLUGIN_PEPAYMENT));
			break;
		default:
			Toast.makeText(StartInitActivity.this, "无效业务编号", Toast.LENGTH_LONG).show();
			// Finishing here closes the splash without starting anything; the return skips
			// startActivity below.
			finish();
			// 无效业务编号时不再启动任何界面
			return;
		}
		// Starting before finish replaces the splash, so Back does not return to it.
		startActivity(intent);
		finish();
	}
}
