/*
 * Builds the HttpWorker that requests go through. Each createHttpWorker call creates one pooled
 * Apache HttpClient, which the returned worker captures. The worker turns each JsonAuthRequest
 * into a GET or a form POST and executes it. The caller receives the HttpResponse and must consume
 * or close its entity, or the pooled connection stays leased.
 */
package com.fenvanor.redpacket.network;

import com.fenvanor.redpacket.network.request.JsonAuthRequest;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpWorkerFactory {

	/**
	 * One worker serves every request thread, so it pools its connections. The server is reached
	 * over plain http; the SSL factory is left out since Android's own legacy org.apache.http.conn.ssl
	 * classes would shadow httpclient's.
	 */
	public static HttpWorker createHttpWorker() {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// At most 20 open connections across all hosts and 10 to any one host. A further request
		// waits until a connection is released.
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		final CloseableHttpClient client = HttpClients.custom().setConnectionManager(manager).build();
		return new HttpWorker() {

			@Override
			public HttpResponse doHttpRquest(JsonAuthRequest request) throws Exception {
				HttpUriRequest method;
				Map<String, Object> params = request.getParams();
				// Only a null map means GET. An empty map still sends a POST with an empty form
				// body.
				if (params == null) {
					method = new HttpGet(request.getUrl());
				} else {
					HttpPost post = new HttpPost(request.getUrl());
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, Object> e : params.entrySet()) {
						// Null values are dropped rather than sent as "null". Other values go
						// through String.valueOf, so Integer 5 is sent as "5".
						if (e.getValue() != null)
							pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
					}
					// The form is URL-encoded as UTF-8, so non-ASCII values are percent-encoded as
					// their UTF-8 bytes.
					post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
					method = post;
				}
				return client.execute(method);
			}
		};
	}
}
