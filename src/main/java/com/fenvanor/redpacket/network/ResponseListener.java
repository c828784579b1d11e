package com.fenvanor.redpacket.network;

/**
 * 服务器请求的回调. Both methods are called on a worker thread of the request engine.
 */
public interface ResponseListener<T> {

	public void onSuccess(T response);

	public void onError(Error error);
}
