/*
 * Static shortcut to the current user held by the application.
 */
package com.quanotix.engine;

import android.content.Context;

import com.quanotix.BaseApplication;
import com.quanotix.entity.User;

public class ComAsk {

	/** 当前用户（未登录时 id 为空） */
	public static User getUser(Context context) {
		// Requires the application object to be a BaseApplication, or the cast fails.
		return ((BaseApplication) context.getApplicationContext()).getCurrentUser();
	}
}
