package com.fenvanor.redpacket.network.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 请求线程池. Several threads, so a long download on the engine does not hold back the API calls.
 */
public class ServerRequestEngine {

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

	public Future<?> submit(Runnable r) {
		return mExecutor.submit(r);
	}
}
