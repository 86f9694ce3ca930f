/*
 * Opens an order's detail by starting a new instance of the caller's own activity class. The
 * detail layout id and the order are passed as extras, and no transition animation is played.
 */
package com.jh.dhb.activity.bbx.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jh.dhb.R;
import com.jh.dhb.entity.nearby.SkillOrderDescEntity;

/**
 * 订单列表到订单详情的跳转
 */
public class Navigator {

	public static final int ANIM_DURATION = 350;

	/**
	 * 在同一个订单界面中打开订单详情
	 */
	public static void launchDetail(Activity activity, View fromView, SkillOrderDescEntity item,
			RecyclerView recyclerView) {
		// The same activity class is reused, and the fragment_resource_id extra tells it to show
		// the detail layout.
		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtra("fragment_resource_id", R.layout.bbx_sold_skill_detail);
		intent.putExtra("skillOrderDescEntity", item);
		activity.startActivity(intent);
		// Passing 0 for both animations suppresses the window transition.
		activity.overridePendingTransition(0, 0);
	}
}
