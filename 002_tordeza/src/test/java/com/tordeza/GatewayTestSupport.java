package com.tordeza;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

	/** A server on 127.0.0.1:port, started, that answers every request with reply (in a stand-in's place). */
	public static HttpServer answering(int port, String reply) throws IOException {
		HttpServer answer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		answer.createContext("/", ex -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		answer.start();
		return answer;
	}
}
