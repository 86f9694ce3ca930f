/*
 * Drives an auto-advancing ViewPager carousel in DhbFragment by re-sending MSG_UPDATE_IMAGE every
 * MSG_DELAY ms, and pauses it, resumes it or resyncs its page number on the other codes. It holds
 * the fragment only weakly and ignores messages once the fragment is gone, which ends the loop.
 */
package com.jh.dhb.utils.handler;

import android.os.Handler;
import android.os.Message;

import com.jh.dhb.fragment.DhbFragment;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler{
	
	/**请求更新显示的View**/
	public static final int MSG_UPDATE_IMAGE  = 1;
	/**请求暂停轮播**/
	public static final int MSG_KEEP_SILENT   = 2;
	/**请求恢复轮播**/
	public static final int MSG_BREAK_SILENT  = 3;
	/**记录最新的页号，当用户手动滑动时需要记录新页号，否则会使下一个视图偏离**/
	public static final int MSG_PAGE_CHANGED  = 4;
	
	//轮播间隔时间
	public static final long MSG_DELAY = 3000;
	//使用弱引用 防止内存泄漏 
	private WeakReference<DhbFragment> weakReference;
	/**
	 * The page index the next update advances from.
	 */
	private int currentItem = 0;
	
	public ImageHandler(WeakReference<DhbFragment> fragmentRef) {
	weakReference = fragmentRef;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		DhbFragment fragment = weakReference.get();
		if (fragment ==null){
			//Activity已经回收，无需再处理UI了
			return ;
		}
		//检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。 
		if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)){ 
			fragment.handler.removeMessages(MSG_UPDATE_IMAGE); 
		} 
		// Pending updates were cancelled above for every code, so MSG_KEEP_SILENT pauses just by
		// not rescheduling. MSG_PAGE_CHANGED also halts playback until a later MSG_BREAK_SILENT or
		// MSG_UPDATE_IMAGE arrives.
		switch (msg.what) {
		case MSG_UPDATE_IMAGE:
			currentItem++; 
			fragment.mViewPager.setCurrentItem(currentItem); 
	        //准备下次播放 
			fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY); 
			break;
		case MSG_KEEP_SILENT: 
			//只要不发送消息就暂停了
			break; 
		case MSG_BREAK_SILENT: 
			fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY); 
			break; 
		// After a manual swipe to page 5, arg1 is 5 and the next update shows page 6.
		case MSG_PAGE_CHANGED: 
			//记录当前的页号
			currentItem = msg.arg1; 
		break;
		default:
			break;
		}
	}

}
