/*
 * A five-star rating row: it inflates star_layout, keeps its five ImageViews, and paints the first
 * N stars lit and the rest grey. setStars shows a fixed value. After enableClick the stars work as
 * an input, and the last tap is read back through getStars. Both drawables should be set before
 * setStars is called or a star is tapped.
 */
package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvanor.redpacket.R;

public class BoyaaStarLayout extends LinearLayout implements View.OnClickListener{
	ImageView[] mIVs;
	int lightRes;
	int greyRes;
	/**
	 * Set only by a tap in onClick; setStars leaves it alone, so getStars returns 0 until the user
	 * taps a star.
	 */
	int currentLevel;
	Context mContext;

	public BoyaaStarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}
	
	public BoyaaStarLayout(Context context) {
		super(context);
		mContext=context;
		init();
	}

	private void init() {
		// Inflated without a parent and then added as this layout's only child.
		View view=LayoutInflater.from(mContext).inflate(R.layout.star_layout, null);
		mIVs=new ImageView[5];
		mIVs[0]=(ImageView)view.findViewById(R.id.star1);
		mIVs[1]=(ImageView)view.findViewById(R.id.star2);
		mIVs[2]=(ImageView)view.findViewById(R.id.star3);
		mIVs[3]=(ImageView)view.findViewById(R.id.star4);
		mIVs[4]=(ImageView)view.findViewById(R.id.star5);
		addView(view);
		
	}
	
	public void enableClick(){
		for(int i=0;i<5;i++){
			mIVs[i].setOnClickListener(this);
		}
	}
	
	public void setLightRes(int lightRes) {
		this.lightRes = lightRes;
	}
	
	public void setGreyRes(int greyRes) {
		this.greyRes = greyRes;
		for(int i=0;i<5;i++){
			mIVs[i].setImageResource(greyRes);
		}
	}
	
	/**
	 * With num=3, indices 0 to 2 are lit and 3 to 4 are grey; num of 0 or less greys all five, and
	 * num of 5 or more lights all five.
	 */
	public void setStars(int num){
		for(int i=0;i<5;i++){
			if(i<num){
				mIVs[i].setImageResource(lightRes);
			}else{
				mIVs[i].setImageResource(greyRes);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		for(int i=0;i<5;i++){
			if(v==mIVs[i]){
				for (int j = 0; j < 5; j++) {
					// Tapping the third star (i=2) lights indices 0 to 2, greys 3 to 4 and sets
					// currentLevel to 3.
					if (j <= i) {
						mIVs[j].setImageResource(lightRes);
					} else {
						mIVs[j].setImageResource(greyRes);
					}
				}
				currentLevel=i+1;
				return;
			}
		}
	}
	
	public int getStars(){
		return currentLevel;
	}
	
}
