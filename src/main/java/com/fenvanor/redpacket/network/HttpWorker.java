package com.fenvanor.redpacket.network;

import com.fenvanor.redpacket.network.request.JsonAuthRequest;

import org.apache.http.HttpResponse;

/**
 * 执行一个请求: GET on the request's url when it has no form map, POST of the map otherwise.
 */
public interface HttpWorker {

	public HttpResponse doHttpRquest(JsonAuthRequest request) throws Exception;
}
