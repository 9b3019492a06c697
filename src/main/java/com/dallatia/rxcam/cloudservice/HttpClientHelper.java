package com.dallatia.rxcam.cloudservice;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * One client for the whole app, so the session cookie set by login goes with the later calls.
 */
public class HttpClientHelper {
	private static final int TIMEOUT_MS = 15000;
	private static HttpClient httpClient;

	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
					.setSocketTimeout(TIMEOUT_MS).build();
			httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config)
					.setDefaultCookieStore(new BasicCookieStore()).build();
		}
		return httpClient;
	}
}
