/*
 * Inflates the task-detail layout and shows the task entity's detail text in its title view.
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

public class TaskDetailFragment extends Fragment
{
	private View taskDetailView;
	/**
	 * setupViews dereferences this during onCreateView, so it must hold a task before the view is
	 * created.
	 */
	private TaskInfoEntity taskEntity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		taskDetailView = inflater.inflate(R.layout.zrb_task_detail_fragment, container, false);
		setupViews();
		return taskDetailView;
	}

	private void setupViews()
	{
		TextView taskDetail=(TextView) taskDetailView.findViewById(R.id.zrb_task_detail_title_e);
		taskDetail.setText(taskEntity.getTaskdetail());
	}
}
