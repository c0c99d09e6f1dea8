/*
 * Shows album art for a track list as a five-slot carousel: a large center image, two smaller
 * images on each side, and a back image that is only filled when there are exactly two tracks, for
 * flipping. Swipes on the root layout and the next/previous calls become LEFT_SWIPE, RIGHT_SWIPE
 * and FINISH_SWIPE messages on carosoulhandler, which processes them in the order they were sent.
 * Each step shifts the slot indices, passes four bitmaps along and decodes one new one from the
 * track's embedded picture, then animates the views in from their old slots. Indices must be set
 * by initializePos or changePos before initializeCarousalView, or the first load finds every index
 * at -1 and loads no art. After each move the hosting Activity receives the new center index
 * through SwipeDetect.
 */
package com.ralbeza.amxaudioplayer.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbeza.amxaudioplayer.R;
import com.ralbeza.amxaudioplayer.objects.TrackListData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CarousalView {

	Activity context;
	ArrayList<TrackListData> track_list_data;

	/**
	 * Resource ids of the views, resolved in initializeCarousalView; view_Root is looked up there
	 * once for the flip animation and once more for swipe detection.
	 */
	int view_left, view_right, view_center, view_center_back,view_Root,view_secondRight,view_secondLeft;
	ImageView ivLeft, ivRight, ivCenter,ivSecondLeft,ivSecondRight, ivCenterBack;
	/**
	 * Bitmaps currently shown in each slot; a swipe passes them one slot along so only the
	 * incoming outer slot is decoded. icon replaces any track whose art is missing or can't be
	 * decoded.
	 */
	Bitmap bmLeft, bmRight, bmSecondLeft,bmSecondRight,bmCenter,bmCenterBack, icon;
	RelativeLayout viewRoot;
	FlipAnimation flipAnimation;
	
	/**
	 * Rebuilt on every multi-track swipe so each one uses the current duration and the views'
	 * laid-out positions.
	 */
	AnimationSet right_centerSet,right_rightSet,right_leftSet,right_secondrightSet,left_centerSet,left_leftSet,left_rightSet,left_secondleftSet;
	ScaleAnimation left_secondrightAnim,right_secondleftAnim;

	final int animationDuration = 250;
	/**
	 * Per-step slide time; each new swipe resets it to animationDuration, and fast swipes divide
	 * it by the step count.
	 */
	int currentAnimationDuration = 250;

	public interface SwipeDetect{
		public void detectSwipe(int position);
	}
	/**
	 * Track index shown in each slot, -1 meaning none; n is the track count and stays -1 while the
	 * list is null.
	 */
	int center = -1,left = -1,right = -1,secondRight = -1,secondLeft = -1, n = -1;

	
	final int NO_SWIPE = 0;
	final int LEFT_SWIPE = 1;
	final int RIGHT_SWIPE = 2;
	final int FINISH_SWIPE = 3;
	
	/**
	 * Pixel edges of the center, inner and outer images, set to 4K, 3K and 2K in
	 * initializeCarousalView.
	 */
	int BIG_IMAGE_EDGE = 	0, 
		SMALL_IMAGE_EDGE = 	0,
		SMALLEST_IMAGE_EDGE = 0;
	/**
	 * Lets the first two-track flip start without calling switchViews; every later flip calls it
	 * first.
	 */
	boolean isFlipFirst = true;

	/**
	 * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * builds this object; the swipe worker threads only post to it and never touch views.
	 */
	Handler carosoulhandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LEFT_SWIPE:
				leftSwipe();
				// Indices must move before the bitmaps are shifted, because the one new decode
				// reads the updated outer index, and the new bitmaps must be in the views before
				// the animation starts.
				initializeViews(LEFT_SWIPE);
				leftSwipeAnimation();
				break;

			case RIGHT_SWIPE:
				rightSwipe();
				initializeViews(RIGHT_SWIPE);
				rightSwipeAnimation();
				break;
				
			case FINISH_SWIPE:
				((SwipeDetect)context).detectSwipe(center);
				break;
			}
		}
	};


	/**
	 * Only stores ids and the list; with a null list n stays -1, which makes every index shift and
	 * animation skip.
	 */
	public CarousalView(Activity context,ArrayList<TrackListData> track_list_data,int view_Root,int view_left, int view_secondLeft, int view_center,
			int view_right,int view_secondRight, int view_center_back) {
		this.context = context;
		this.track_list_data = track_list_data;
		this.view_left = view_left;
		this.view_secondLeft = view_secondLeft;
		this.view_center = view_center;
		this.view_right = view_right;
		this.view_secondRight = view_secondRight;
		this.view_center_back = view_center_back;
		this.view_Root = view_Root;
		if(track_list_data != null)
		{
			n = track_list_data.size();
		}
	}

	/**
	 * Finds the views, sizes and overlaps them from the screen width, loads the art for the
	 * current indices and attaches the swipe listener to the root layout.
	 */
	public void initializeCarousalView(){
		
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_new);
		ivCenter = ((ImageView) context.findViewById(view_center));
		ivLeft = ((ImageView) context.findViewById(view_left));
		ivRight = ((ImageView) context.findViewById(view_right));
		ivSecondLeft = ((ImageView) context.findViewById(view_secondLeft));
		ivSecondRight = ((ImageView) context.findViewById(view_secondRight));
		ivCenterBack = ((ImageView) context.findViewById(view_center_back));
		viewRoot = (RelativeLayout) context.findViewById(view_Root);
		
		flipAnimation = new FlipAnimation(ivCenter,ivCenterBack);
		
		// 15dp converted to pixels, used as the top margin of the four side images.
		int margintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				context.getResources().getDisplayMetrics());
		
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		
		int seekbarMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
				context.getResources().getDisplayMetrics());
		int trackInfoMargin = 20;
		
		// Splits the usable width into units so the images fit side by side. Example: 1080 px
		// gives K = 2*1060/13 = 163, so the edges are 652, 489 and 326.
		int K = 2*(screenWidth - trackInfoMargin)/13;
		BIG_IMAGE_EDGE = K*4;
		SMALL_IMAGE_EDGE = K*3;
		SMALLEST_IMAGE_EDGE = K*2;
				
		RelativeLayout.LayoutParams rightparams = (RelativeLayout.LayoutParams) ivRight.getLayoutParams();
		// The negative margins pull the side images in so they overlap their neighbour; with K =
		// 163 the inner ones overlap by 366 px and the outer ones by 244 px.
		rightparams.setMargins(-(K*9)/4, margintop, 0, 0);
		ivRight.setLayoutParams(rightparams);
		
		RelativeLayout.LayoutParams secondrightparams = (RelativeLayout.LayoutParams) ivSecondRight.getLayoutParams();
		secondrightparams.setMargins(-(K*6)/4, margintop, 0, 0);
		ivSecondRight.setLayoutParams(secondrightparams);
		
		RelativeLayout.LayoutParams leftparams = (RelativeLayout.LayoutParams) ivLeft.getLayoutParams();
		leftparams.setMargins(0, margintop, -(K*9)/4, 0);
		ivLeft.setLayoutParams(leftparams);
		
		RelativeLayout.LayoutParams secondleftparams = (RelativeLayout.LayoutParams) ivSecondLeft.getLayoutParams();
		secondleftparams.setMargins(0, margintop, -(K*6)/4, 0);
		ivSecondLeft.setLayoutParams(secondleftparams);
		
		ivCenter.getLayoutParams().height = BIG_IMAGE_EDGE;
		ivCenter.getLayoutParams().width = BIG_IMAGE_EDGE;
		ivCenterBack.getLayoutParams().height = BIG_IMAGE_EDGE;
		ivCenterBack.getLayoutParams().width = BIG_IMAGE_EDGE;
		
		ivLeft.getLayoutParams().height = SMALL_IMAGE_EDGE;
		ivLeft.getLayoutParams().width = SMALL_IMAGE_EDGE;
		ivRight.getLayoutParams().height = SMALL_IMAGE_EDGE;
		ivRight.getLayoutParams().width = SMALL_IMAGE_EDGE;
		
		ivSecondRight.getLayoutParams().height = SMALLEST_IMAGE_EDGE;
		ivSecondRight.getLayoutParams().width = SMALLEST_IMAGE_EDGE;
		ivSecondLeft.getLayoutParams().height = SMALLEST_IMAGE_EDGE;
		ivSecondLeft.getLayoutParams().width = SMALLEST_IMAGE_EDGE;
		
		


		// First load of all slots, including the back image when there are two tracks.
		initializeViews(NO_SWIPE);

		RelativeLayout rlRoot = (RelativeLayout) context.findViewById(view_Root);
		SwipeDetector swipeDetector = new SwipeDetector(rlRoot);
		swipeDetector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
			@Override
			public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum swipeType, final int velocity) {
				// A left-to-right finger move shows the previous track, so it sends RIGHT_SWIPE.
				if (swipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
					
					currentAnimationDuration = animationDuration;
					flipAnimation.setAnimationDuration(2*animationDuration);
					// Velocity above 2 moves velocity-1 tracks. Example: velocity 5 gives 4 steps
					// of 250/4 = 62 ms each; with two tracks the flip lasts 2*250/4 = 125 ms and
					// the thread sleeps that long between steps instead.
					if(velocity > 2)
					{
						final int currentFlipAnimation;
						currentAnimationDuration = animationDuration/(velocity-1);
						if(n == 2)
						{
							currentFlipAnimation = 2*animationDuration/(velocity-1);
							flipAnimation.setAnimationDuration(currentFlipAnimation);
						}
						else
						{
							currentFlipAnimation = 0;
						}
						// Spaces the steps on a worker thread so each animation plays before the
						// next message arrives; FINISH_SWIPE is sent only after the last step, so
						// the Activity is told once.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<velocity-1;i++)
								{
									carosoulhandler.sendEmptyMessage(RIGHT_SWIPE);
									try {
										if(n != 2)
										{
											Thread.sleep(currentAnimationDuration);
										}
										else
										{
											Thread.sleep(currentFlipAnimation);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								carosoulhandler.sendEmptyMessage(FINISH_SWIPE);
							}
						});
						t.start();
					}
					else
					{
						// Both messages go to the same handler, so detectSwipe sees the center
						// after the shift.
						carosoulhandler.sendEmptyMessage(RIGHT_SWIPE);
						carosoulhandler.sendEmptyMessage(FINISH_SWIPE);	
					}

				} else if (swipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
					
					// Mirrors the branch above for a right-to-left move, which shows the next
					// track through LEFT_SWIPE.
					currentAnimationDuration = animationDuration;
					flipAnimation.setAnimationDuration(2*animationDuration);
					if(velocity > 2)
					{
						final int currentFlipAnimation;
						currentAnimationDuration = animationDuration/(velocity-1);
						if(n == 2)
						{
							currentFlipAnimation = 2*animationDuration/(velocity-1);
							flipAnimation.setAnimationDuration(currentFlipAnimation);
						}
						else
						{
							currentFlipAnimation = 0;
						}
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<velocity-1;i++)
								{
									carosoulhandler.sendEmptyMessage(LEFT_SWIPE);
									try {
										if(n != 2)
										{
											Thread.sleep(currentAnimationDuration);
										}
										else
										{
											Thread.sleep(currentFlipAnimation);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								carosoulhandler.sendEmptyMessage(FINISH_SWIPE);
							}
						});
						t.start();
					}
					else
					{
						carosoulhandler.sendEmptyMessage(LEFT_SWIPE);		
						carosoulhandler.sendEmptyMessage(FINISH_SWIPE);	
					}
				}
			}
		});
	}


	/**
	 * Same message path as a single right-to-left swipe, animations included.
	 */
	public void nextElement() {
		carosoulhandler.sendEmptyMessage(LEFT_SWIPE);		
		carosoulhandler.sendEmptyMessage(FINISH_SWIPE);
	}

	public void previousElement() {
		carosoulhandler.sendEmptyMessage(RIGHT_SWIPE);		
		carosoulhandler.sendEmptyMessage(FINISH_SWIPE);
	}

	/**
	 * Jumps without animation; pos must be a valid index, since getBitmap reads the list at it.
	 * Unlike the swipes, this touches the views directly rather than through the handler, so it
	 * has to be called on the thread that owns them.
	 */
	public void changeElement(int pos) {
		changePos(pos);
		initializeViews(NO_SWIPE);	
		carosoulhandler.sendEmptyMessage(FINISH_SWIPE);
	}



	/**
	 * Points the carousel at the first track, re-reading n from the list first.
	 */
	public void initializePos()
	{
		if(track_list_data != null)
		{
			n = track_list_data.size();
		}
		if(n>0)
		{
			center = 0;
			// Indices fall back to the previous slot when the list is short. With one track every
			// slot is 0. With two, right and left are 1 and secondLeft is 0. From three tracks on,
			// left and secondLeft wrap to n-1 and n-2. An empty or null list leaves every index
			// unchanged.
			if(center+1 < n)
				right = center+1;
			else
				right = center;

			if(right+1 < n)
				secondRight = right+1;
			else
				secondRight = right;

			if(right+1 < n)
				left = n-1;
			else
				left = right;

			if(left-1 >= 0)
				secondLeft = left-1;
			else
				secondLeft = left;

		}
	}


	/**
	 * Centers on pos and recomputes the neighbours with wrap-around for three or more tracks.
	 * Example with n = 5 and pos = 4: right 0, secondRight 1, left 3, secondLeft 2.
	 */
	public void changePos(int pos) {
		if(n > 1)
		{
			if(n > 2)
			{
				center = pos;
				
				if(center+1 < n)
					right = center+1;
				else
					right = 0;

				if(right+1 < n)
					secondRight = right+1;
				else
					secondRight = 0;

				if(center-1 > -1)
					left = center-1;
				else
					left = n-1;

				if(left-1 > -1)
					secondLeft = left-1;
				else
					secondLeft = n-1;
			}
			else
			{
				// With two tracks only the center moves; the neighbour indices keep the values set
				// by initializePos.
				center = pos;
			}
		}
		else
		{
			// With one track or none the neighbours become -1, so the first-time load skips them.
			center = pos;
			left = -1;
			right = -1;
			secondLeft = -1;
			secondRight = -1;
		}
	}
	
	/**
	 * Chooses how the bitmap fields change for the move, then pushes all six into the views,
	 * unchanged ones included.
	 */
	private void initializeViews(int swipe) {

		if(swipe == NO_SWIPE)
		{
			initializeBitmapFirstTime();
		}
		else if(swipe == LEFT_SWIPE)
		{
			initializeBitmapsLeftSwipe();
		}
		else if(swipe == RIGHT_SWIPE)
		{
			initializeBitmapsRightSwipe();
		}
		
		
		ivRight.setImageBitmap(bmRight);	
		ivLeft.setImageBitmap(bmLeft);
		ivCenter.setImageBitmap(bmCenter);	
		ivSecondLeft.setImageBitmap(bmSecondLeft);
		ivSecondRight.setImageBitmap(bmSecondRight);
		ivCenterBack.setImageBitmap(bmCenterBack);
		
	}
		
	/**
	 * Runs after leftSwipe, so secondRight already holds the new outer index; the shifts must come
	 * before the decode or a live bitmap would be overwritten. With two tracks nothing shifts, and
	 * the flip animation shows the change instead.
	 */
	private void initializeBitmapsLeftSwipe()
	{
		if(n > 2)
		{
			bmSecondLeft = bmLeft;
			bmLeft = bmCenter;
			bmCenter = bmRight;
			bmRight = bmSecondRight;
			bmSecondRight = getBitmap(secondRight);
			bmSecondRight = (bmSecondRight == null)?icon:bmSecondRight;
		}
	}
	
	/**
	 * Mirror of initializeBitmapsLeftSwipe: runs after rightSwipe, and only the new secondLeft art
	 * is decoded.
	 */
	private void initializeBitmapsRightSwipe()
	{
		if(n > 2)
		{
			bmSecondRight = bmRight;
			bmRight = bmCenter;
			bmCenter = bmLeft;
			bmLeft = bmSecondLeft;
			bmSecondLeft = getBitmap(secondLeft);
			bmSecondLeft = (bmSecondLeft == null)?icon:bmSecondLeft;
		}
	}
	
	/**
	 * Decodes every slot whose index is set. The back image is only loaded for two tracks and
	 * holds the other track: center 0 gives back 1, center 1 gives back 0.
	 */
	private void initializeBitmapFirstTime(){

		int centerback = -1;
		if(n == 2)
		{
			if(center == 0)
			{
				centerback = 1;
			}
			else
			{
				centerback = 0;
			}
		}

		if (center > -1) {
			bmCenter = getBitmap(center);
			bmCenter = (bmCenter == null)?icon:bmCenter;
		}
		
		if (left > -1) {
			bmLeft = getBitmap(left);
			bmLeft = (bmLeft == null)?icon:bmLeft;
		} 
		
		if (right > -1) {
			bmRight = getBitmap(right);
			bmRight = (bmRight == null)?icon:bmRight;
		}
		
		if (secondRight > -1) {
			bmSecondRight = getBitmap(secondRight);
			bmSecondRight = (bmSecondRight == null)?icon:bmSecondRight;
		}
		
		if (secondLeft > -1) {
			bmSecondLeft = getBitmap(secondLeft);
			bmSecondLeft = (bmSecondLeft == null)?icon:bmSecondLeft;
		}
		
		if (centerback > -1) {
			bmCenterBack = getBitmap(centerback);
			bmCenterBack = (bmCenterBack == null)?icon:bmCenterBack;
		}

	}


	/**
	 * Builds a Uri from the track path, reading it as a URI string when it contains "file:/" and
	 * as a plain file path otherwise, then decodes the embedded picture. Returns null when there
	 * is no picture or decoding fails; callers put icon in its place.
	 */
	private Bitmap getBitmap(int pos) {

		Uri uri;
		if(track_list_data.get(pos).getPath().contains("file:/"))
		{
			uri = Uri.parse(track_list_data.get(pos).getPath());
		}
		else
		{
			uri = Uri.fromFile(new File(track_list_data.get(pos).getPath()));
		}

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		byte[] rawArt = null;

		Bitmap art = null;
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// An IllegalArgumentException from setDataSource is only logged and leaves rawArt null, so
		// a bad path yields null rather than an exception.
		try {
			mmr.setDataSource(context.getApplicationContext(), uri);
			rawArt = mmr.getEmbeddedPicture();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The retriever is released whether or not setDataSource succeeded.
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// if rawArt is null then no cover art is embedded in the file or is
		// not recognized as such.
		if (rawArt != null) {
			art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
		}

		return art;
	}

	/**
	 * Moves every slot one step toward the right, shifting in the previous track on the left.
	 * Example with n = 5 and center 0 (left 4, secondLeft 3): afterwards center 4, left 3,
	 * secondLeft 2, right 0, secondRight 1.
	 */
	private void rightSwipe() {



		if(n > 1)
		{
			if(n > 2)
			{
				secondRight = right;
				
				right = center;
				center = left;
				left = secondLeft;

				// secondLeft wraps from 0 to n-1; otherwise it becomes the new left minus one,
				// which is the old secondLeft minus one.
				if(secondLeft == 0)
				{
					secondLeft = n-1;
				}
				else
				{
					secondLeft = left-1;
				}
			}
			else
			{
				// Two tracks just swap between index 0 and 1.
				center = (center!=0)?0:1;
			}
		}
	}
	


	/**
	 * Moves every slot one step toward the left, shifting in the next track on the right. Example
	 * with n = 5 and center 0: afterwards secondLeft 4, left 0, center 1, right 2, secondRight 3.
	 */
	private void leftSwipe() {

		
		if(n > 1)
		{
			if(n > 2)
			{
				secondLeft = left;
				
				left = center;
				center = right;
				right = secondRight;
				
				// Checks the old secondRight, still unchanged here, and wraps n-1 back to 0.
				if(secondRight == n-1)
				{
					secondRight = 0;
				}
				else
				{
					secondRight = secondRight+1;
				}
				
			}
			else
			{
				center = (center!=0)?0:1;
			}
		}
	}

	/**
	 * Each view now holds the bitmap of the slot to its left, so it starts at that slot's x offset
	 * and scale and slides to its own. Example: the center starts at the left image's position at
	 * 489/652 = 0.75 size. Scales pivot on the top-left corner.
	 */
	private void initializeRightSwipeAnimation()
	{
		right_centerSet = new AnimationSet(true);
		TranslateAnimation right_centerAnim = new TranslateAnimation( Animation.ABSOLUTE,-(ivCenter.getLeft()-ivLeft.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		right_centerAnim.setDuration(currentAnimationDuration);
		ScaleAnimation right_centerScaleAnim = new ScaleAnimation((float)SMALL_IMAGE_EDGE/BIG_IMAGE_EDGE, (float)1.0,
				(float)SMALL_IMAGE_EDGE/BIG_IMAGE_EDGE, (float)1.0);
		right_centerScaleAnim.setDuration(currentAnimationDuration);	
		right_centerSet.addAnimation(right_centerAnim);
		right_centerSet.addAnimation(right_centerScaleAnim);		
		
		right_rightSet = new AnimationSet(true);
		TranslateAnimation rightAnim = new TranslateAnimation(Animation.ABSOLUTE,-(ivRight.getLeft()-ivCenter.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		rightAnim.setDuration(currentAnimationDuration);
		ScaleAnimation rightScaleAnim = new ScaleAnimation((float)BIG_IMAGE_EDGE/SMALL_IMAGE_EDGE, (float)1.0,
				(float)BIG_IMAGE_EDGE/SMALL_IMAGE_EDGE, (float)1.0);
		rightScaleAnim.setDuration(currentAnimationDuration);
		right_rightSet.addAnimation(rightAnim);
		right_rightSet.addAnimation(rightScaleAnim);
		
		
		right_secondrightSet = new AnimationSet(true);
		TranslateAnimation secondrightAnim = new TranslateAnimation(Animation.ABSOLUTE,-(ivSecondRight.getLeft()-ivRight.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		secondrightAnim.setDuration(currentAnimationDuration);
		ScaleAnimation secondrightScaleAnim = new ScaleAnimation((float)SMALL_IMAGE_EDGE/SMALLEST_IMAGE_EDGE, (float)1.0,
				(float)SMALL_IMAGE_EDGE/SMALLEST_IMAGE_EDGE, (float)1.0);
		secondrightScaleAnim.setDuration(currentAnimationDuration);
		right_secondrightSet.addAnimation(secondrightAnim);
		right_secondrightSet.addAnimation(secondrightScaleAnim);
		
		right_leftSet = new AnimationSet(true);
		TranslateAnimation leftAnim = new TranslateAnimation( Animation.ABSOLUTE, -(ivLeft.getLeft()-ivSecondLeft.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		leftAnim.setDuration(currentAnimationDuration);
		ScaleAnimation leftScaleAnim = new ScaleAnimation((float)SMALLEST_IMAGE_EDGE/SMALL_IMAGE_EDGE, (float)1.0,
				(float)SMALLEST_IMAGE_EDGE/SMALL_IMAGE_EDGE, (float)1.0);
		leftScaleAnim.setDuration(currentAnimationDuration);
		right_leftSet.addAnimation(leftAnim);
		right_leftSet.addAnimation(leftScaleAnim);
	
		// The incoming outer image has no slot beyond it to slide from, so it grows from nothing
		// around its middle in half the step time.
		right_secondleftAnim = new ScaleAnimation((float)0.0,(float)1.0,(float)0.0,(float)1.0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		right_secondleftAnim.setDuration(currentAnimationDuration/2);
		
	}
	
	/**
	 * Three or more tracks slide the five images; two tracks flip the root layout instead, and one
	 * track or none skips the animation.
	 */
	private void rightSwipeAnimation() {
		if(n > 1)
		{
			if(n > 2)
			{
				initializeRightSwipeAnimation();		
				ivCenter.startAnimation(right_centerSet);	
				ivRight.startAnimation(right_rightSet);
				ivSecondRight.startAnimation(right_secondrightSet);
				ivLeft.startAnimation(right_leftSet);
				ivSecondLeft.startAnimation(right_secondleftAnim);
			}
			else
			{
				if (isFlipFirst) {
					isFlipFirst = false;
	
				} else {
					flipAnimation.switchViews();
				}
				flipAnimation.setDirection(false);
				viewRoot.startAnimation(flipAnimation);
			}
		}
	}

	
	/**
	 * Mirror of initializeRightSwipeAnimation: each view starts at the x offset of the slot to its
	 * right, using fixed scale factors for the center and the left image.
	 */
	private void initializeLeftSwipeAnimation()
	{		
		left_centerSet = new AnimationSet(true);
		TranslateAnimation centerAnim = new TranslateAnimation(Animation.ABSOLUTE, (ivRight.getLeft()-ivCenter.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		centerAnim.setDuration(currentAnimationDuration);
		ScaleAnimation centerScaleAnim = new ScaleAnimation((float)0.71,(float)1.0,
				(float)0.71, (float)1.0);
		centerScaleAnim.setDuration(currentAnimationDuration);
		left_centerSet.addAnimation(centerAnim);
		left_centerSet.addAnimation(centerScaleAnim);		
		
		left_leftSet = new AnimationSet(true);
		TranslateAnimation left_leftAnim = new TranslateAnimation(Animation.ABSOLUTE, (ivCenter.getLeft()-ivLeft.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		left_leftAnim.setDuration(currentAnimationDuration);
		ScaleAnimation left_leftScaleAnim = new ScaleAnimation((float)1.4,(float)1.0,
				(float)1.4, (float)1.0);
		left_leftScaleAnim.setDuration(currentAnimationDuration);
		left_leftSet.addAnimation(left_leftAnim);
		left_leftSet.addAnimation(left_leftScaleAnim);
		
		left_secondleftSet = new AnimationSet(true);
		TranslateAnimation secondleftAnim = new TranslateAnimation(Animation.ABSOLUTE,(ivLeft.getLeft()-ivSecondLeft.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		secondleftAnim.setDuration(currentAnimationDuration);
		ScaleAnimation secondleftScaleAnim = new ScaleAnimation((float)SMALL_IMAGE_EDGE/SMALLEST_IMAGE_EDGE, (float)1.0,
				(float)SMALL_IMAGE_EDGE/SMALLEST_IMAGE_EDGE, (float)1.0);
		secondleftScaleAnim.setDuration(currentAnimationDuration);
		left_secondleftSet.addAnimation(secondleftAnim);
		left_secondleftSet.addAnimation(secondleftScaleAnim);
		
		
		left_rightSet = new AnimationSet(true);
		TranslateAnimation left_rightAnim = new TranslateAnimation(Animation.ABSOLUTE,(ivSecondRight.getLeft()-ivRight.getLeft()), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
		left_rightAnim.setDuration(currentAnimationDuration);
		ScaleAnimation left_rightScaleAnim = new ScaleAnimation((float)SMALLEST_IMAGE_EDGE/SMALL_IMAGE_EDGE, (float)1.0,
				(float)SMALLEST_IMAGE_EDGE/SMALL_IMAGE_EDGE, (float)1.0);
		left_rightScaleAnim.setDuration(currentAnimationDuration);
		left_rightSet.addAnimation(left_rightAnim);
		left_rightSet.addAnimation(left_rightScaleAnim);
		
		// The incoming right outer image grows from nothing around its middle in half the step
		// time.
		left_secondrightAnim = new ScaleAnimation((float)0.0,(float)1.0,(float)0.0,(float)1.0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		left_secondrightAnim.setDuration(currentAnimationDuration/2);
		
	}
	
	/**
	 * Same choice as rightSwipeAnimation, with the flip direction set to true instead of false.
	 */
	private void leftSwipeAnimation() {
		if(n > 1)
		{
			if(n > 2)
			{
				initializeLeftSwipeAnimation();		
				ivCenter.startAnimation(left_centerSet);			
				ivLeft.startAnimation(left_leftSet);		
				ivRight.startAnimation(left_rightSet);
				ivSecondLeft.startAnimation(left_secondleftSet);
				ivSecondRight.startAnimation(left_secondrightAnim);
			}
			else
			{
				if (isFlipFirst) {
					isFlipFirst = false;
	
				} else {
					flipAnimation.switchViews();
				}
				flipAnimation.setDirection(true);
				viewRoot.startAnimation(flipAnimation);
			}
		}
	}

}
