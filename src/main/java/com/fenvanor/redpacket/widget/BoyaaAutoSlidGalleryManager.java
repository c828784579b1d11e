/*
 * Advances a BoyaaAutoSlidGallery by one item every four seconds and wraps around to the first
 * item after the last. start builds a fresh single-thread scheduler that runs ScrollTask at a
 * fixed rate. ScrollTask posts the selection change to the gallery's own thread. stop shuts down
 * that scheduler, so start must have run first.
 */
package com.fenvanor.redpacket.widget;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BoyaaAutoSlidGalleryManager {
    private static final long interval=4000;
    private final int  direction=1;
    private BoyaaAutoSlidGallery mGallery;
    ScheduledExecutorService mScheduledExecutorService;
    ScrollTask mScrollTask;
    long currentTime=-1,lastTime=0;
    
    public void setGallery(BoyaaAutoSlidGallery mGallery) {
		this.mGallery = mGallery;
	}

    
    public BoyaaAutoSlidGalleryManager(BoyaaAutoSlidGallery gallery) {
    	this.mGallery=gallery;
    	init();
	}
    
	public void init(){
		mScrollTask=new ScrollTask();
	}
	
	public void start(){
		mScheduledExecutorService =
                Executors.newSingleThreadScheduledExecutor();
		mScheduledExecutorService.scheduleAtFixedRate(mScrollTask, interval, interval, TimeUnit.MILLISECONDS);
	}
	
	
	public void stop(){
		mScheduledExecutorService.shutdown();
	}
	
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			System.currentTimeMillis();
			if(mGallery!=null)
			mGallery.post(new Runnable() {
				@Override     
				public void run() {
					// With 5 items and item 4 selected, 4+1=5 reaches getCount(), so the selection
					// wraps to 0.
					int selected=(mGallery.getSelectedItemPosition()+direction);
					if(selected>=mGallery.getCount()){
						selected=0;
					}
					mGallery.setSelection(selected, false);
					currentTime=System.currentTimeMillis();
					lastTime=currentTime;
					
				}
			});
		}
	}
}
