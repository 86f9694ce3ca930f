/*
 * Gives the user feedback by vibration or by a short sound, each only while the matching switch
 * stored in the login preferences file is on; both switches default to on.
 */
package com.jh.dhb.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.jh.dhb.R;

public class MediaUtil {
    public static void Vibrate(Context mContext, long milliseconds) {
    	SharePreferenceUtil sUtil = new SharePreferenceUtil(mContext, "login");
  	  	Boolean isVibrateOn=sUtil.getIsVibratorOn();
  	  	if(isVibrateOn)
  	  	{
  	  		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
  	  		vib.vibrate(milliseconds);
  	  	}
    }

    public static void Vibrate(Context mContext, long[] pattern,boolean isRepeat) {
      	SharePreferenceUtil sUtil = new SharePreferenceUtil(mContext, "login");
    	  Boolean isVibrateOn=sUtil.getIsVibratorOn();
    	  if(isVibrateOn)
    	  {
    		  Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    		  // Repeat index 1 loops the pattern from its second entry until cancelled, skipping
    		  // the leading delay at index 0; -1 plays it once.
    		  vib.vibrate(pattern, isRepeat ? 1 : -1);
    	  }
    }
    
    public static void makeVoice(Context mContext)
    {
    	SharePreferenceUtil sUtil = new SharePreferenceUtil(mContext, "login");
    	Boolean isVoiceOn=sUtil.getIsVoiceOn();
    	if(isVoiceOn)
    	{
    		 MediaPlayer mp = MediaPlayer.create(mContext, R.raw.bang);
    		 mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			 @Override
    			 public void onCompletion(MediaPlayer player) {
    				 // Each call creates its own player, so releasing it on completion frees it
    				 // after the single play.
    				 player.release();
    			 }
    		 });
    		 mp.start();
    	}
    }
}
