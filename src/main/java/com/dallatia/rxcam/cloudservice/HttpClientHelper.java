package com.dallatia.rxcam.cloudservice;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One client for the whole app, so the session cookie set by login goes with the later calls.
 * The cloud is plain http; the own connection manager keeps the builder off its TLS factory, which
 * clashes with the org.apache.http.conn.ssl classes the Android framework still carries.
 */
public class HttpClientHelper {
	private static final int TIMEOUT_MS = 15000;
	private static HttpClient httpClient;

	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
					.setSocketTimeout(TIMEOUT_MS).build();
			httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config)
					.setDefaultCookieStore(new BasicCookieStore())
					.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		}
		return httpClient;
	}
}
