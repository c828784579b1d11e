/*
 * Lazily created singleton that owns one ServerRequestEngine and one HttpWorker shared by all
 * requests. Each JsonAuthRequest is wrapped in a new ServerRequestImpl and submitted to the
 * engine.
 */
package com.fenvanor.redpacket.network.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenvanor.redpacket.network.HttpWorker;
import com.fenvanor.redpacket.network.HttpWorkerFactory;
import com.fenvanor.redpacket.network.image.ImageLoader;

public class ServerRequester {
	
	private static volatile ServerRequester instance;
	
	private static HttpWorker mHttpWorker;
	
	private static ServerRequestEngine mServerRequestEngine;
	
	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to other
	 * threads.
	 */
	public static ServerRequester getInstance(){
		if(instance == null){
			synchronized(ImageLoader.class){
				if(instance == null)
					instance = new ServerRequester();
			}
		}
		
		return instance;
	}
	
	/**
	 * Called before every submit, so no separate setup step is needed. Because it is static
	 * synchronized, concurrent first calls still create only one engine and one worker.
	 */
	public static synchronized void init(){
		
		if(mServerRequestEngine == null)
			mServerRequestEngine = new ServerRequestEngine();
		if(mHttpWorker == null)
			mHttpWorker = HttpWorkerFactory.createHttpWorker();
	}
	
	public void doServerConnect(JsonAuthRequest request){
		init();
		ServerRequestImpl impl = new ServerRequestImpl(mHttpWorker, request);
		mServerRequestEngine.submit(impl);
	}
	
	public void doNewThread(Runnable r){
		init();
		mServerRequestEngine.submit(r);
	}
	
	
	public static interface ServerRequestListener{
		
		public void onError(Error e);
		
		public void onSuccess(String imgUrl, ImageView target, Bitmap bitmap);
		
	}

}
