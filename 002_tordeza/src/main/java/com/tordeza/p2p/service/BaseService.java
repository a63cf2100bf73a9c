/*
 * Gives subclasses the calling activtiy or service, both unset here, and a logger fetched from
 * IpsLogger.ipsLog() when each instance is created.
 */
package com.tordeza.p2p.service;

import android.app.Activity;
import android.app.Service;

import com.tordeza.p2p.logger.IpsLogger;

/**
 * 接口服务基类：调用者（Activity或Service）与日志
 */
public class BaseService {
	protected Activity activtiy;
	protected Service service;
	protected IpsLogger logger = IpsLogger.ipsLog();
}
