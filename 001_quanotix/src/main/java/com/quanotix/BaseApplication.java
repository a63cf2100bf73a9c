/*
 * Application object holding process-wide state: the signed-in user, the list of open activities
 * and the stored gesture-lock pattern. It also sets up the global image loader at start. onCreate
 * must run before getInstance or the lock helper are used, because both are assigned there.
 */
package com.quanotix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quanotix.entity.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用：当前用户、打开的界面、手势密码，以及图片加载器的初始化
 */
public class BaseApplication extends Application {
	/**
	 * Assigned in onCreate; null until the application object has been created.
	 */
	private static BaseApplication instance;
	/** 打开着的界面 */
	public List<Activity> activitys = new LinkedList<Activity>();
	private User user = new User();
	private LockPatternUtils lockPatternUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		lockPatternUtils = new LockPatternUtils(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/** 当前用户，未登录时是一个 id 为空的用户 */
	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		// A null argument is replaced by an empty User, so getCurrentUser never returns null.
		this.user = user == null ? new User() : user;
	}

	/** 退出登录 */
	public void clearUserInfo() {
		user = new User();
		// Also removes the saved login from the "user_info" preferences; commit writes
		// synchronously before returning.
		getSharedPreferences("user_info", MODE_PRIVATE).edit().remove("user_info").commit();
	}

	/** 退出程序：关闭所有界面 */
	public void exit(int code) {
		// Iterates over a copy, so changes made to activitys while activities finish cannot
		// disturb the loop.
		for (Activity act : new ArrayList<Activity>(activitys)) {
			act.finish();
		}
		activitys.clear();
	}

	public LockPatternUtils getLockPatternUtils() {
		return lockPatternUtils;
	}

	/** 保存的手势密码 */
	public static class LockPatternUtils {
		private final SharedPreferences sp;

		LockPatternUtils(Context context) {
			sp = context.getSharedPreferences("lock_pattern", MODE_PRIVATE);
		}

		public boolean savedPatternExists() {
			// True only when a non-empty string is stored under "pattern".
			return sp.getString("pattern", "").length() > 0;
		}

		public void clearLock() {
			sp.edit().remove("pattern").commit();
		}
	}
}
