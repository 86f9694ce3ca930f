/*
 * Inflates the task status view and fills it from the host activity's intent, so it relies on that
 * activity having been started with a parcelable "taskEntity"; without one, the layout's own
 * defaults stay. The status text and its colour both come from Utils lookups on the same status
 * code.
 */
package com.jh.dhb.activity.zrb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.utils.Utils;

/**
 * Shows the status of the task its activity was started with (extra "taskEntity", as
 * TaskDetailActBak reads it), and how many have taken it.
 */
public class TaskStatusFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zrb_task_status_fragment, container, false);
		TaskInfoEntity taskEntity = getActivity().getIntent().getParcelableExtra("taskEntity");
		if (taskEntity != null) {
			TextView tvStatus = (TextView) view.findViewById(R.id.zrb_task_status_text);
			int taskStatus = taskEntity.getTaskStatus();
			tvStatus.setText(Utils.getTaskStatusZh(taskStatus));
			// Utils.getTaskStatusColorId gives a colour resource id, which is resolved through the
			// fragment's resources.
			tvStatus.setTextColor(getResources().getColor(Utils.getTaskStatusColorId(taskStatus)));
			// The taken count is the total minus getNumberOfTask, which the code treats as places
			// still open: a total of 5 with 2 open shows 接单人数：3/5人.
			int totalCount = taskEntity.getTotalNumberOfTask();
			((TextView) view.findViewById(R.id.zrb_task_accept_count)).setText("接单人数："
					+ (totalCount - taskEntity.getNumberOfTask()) + "/" + totalCount + "人");
		}
		return view;
	}
}
