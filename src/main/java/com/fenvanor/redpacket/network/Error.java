package com.fenvanor.redpacket.network;

/**
 * 请求失败的原因. errorCode 1 is a transport, HTTP or parse failure; any other code is the
 * server's api_status, with its msg as errorDescription.
 */
public class Error {

	public int errorCode;

	public String errorDescription = "";

	public Error(int errorCode) {
		this.errorCode = errorCode;
	}

	public Error(int errorCode, String errorDescription) {
		this.errorCode = errorCode;
		if (errorDescription != null)
			this.errorDescription = errorDescription;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
