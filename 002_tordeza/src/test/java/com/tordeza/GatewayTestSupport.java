package com.tordeza;

import standin.GatewayServer;

/**
 * Starts the gateway stand-in once (per class loader) on a free port and points the plug-in at it through the
 * system property {@code tordeza.gateway}: touch this class before com.tordeza.p2p.Constant loads.
 */
public final class GatewayTestSupport {
	private static final GatewayServer SERVER = new GatewayServer();

	static {
		SERVER.start(0);
		System.setProperty("tordeza.gateway", SERVER.baseUrl());
	}

	private GatewayTestSupport() {
	}

	public static GatewayServer server() {
		return SERVER;
	}

	public static String baseUrl() {
		return SERVER.baseUrl();
	}
}
