/*
 * Shows a task the user published, with a status fragment added to the container at start and its
 * tab button marked selected. The task arrives as a Parcelable under the "taskEntity" extra and is
 * kept in a field with a public getter and setter. The back button returns the launch intent with
 * RESULT_OK and closes the screen.
 */
package com.jh.dhb.activity.zrb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseFragmentActivity;
import com.jh.dhb.activity.zrb.fragment.TaskDetailFragment;
import com.jh.dhb.activity.zrb.fragment.TaskStatusFragment;
import com.jh.dhb.entity.TaskInfoEntity;

/**
 * 我发布的任务详情
 *
 */
public class TaskDetailActBak extends BaseFragmentActivity {

    // 跳转Intent
    private Intent intent;
    // Bundle
    private Bundle bundle;
    // fragmentManager
    private FragmentManager fm;
    // 取任务状态
    private Fragment taskStatusfragment;
    // 任务详情
    private Fragment taskDetailfragment;

    // 发布任务状态
    private Button taskStatusBtn;
    // 发布任务详情
    private Button taskDetailBtn;

    // 发布任务实体类
    private TaskInfoEntity taskEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zrb_task_detail_act);
        // 初始化ActionBar
        initActionBar();

        // 初始化Fragment
        fm = getSupportFragmentManager();

        taskDetailfragment = new TaskDetailFragment();
        taskStatusfragment = new TaskStatusFragment();

        FragmentTransaction ft = fm.beginTransaction();
        // The status fragment fills the container at start, which is why the status button is
        // selected below.
        ft.add(R.id.taskdetail_flg_cocontainer, taskStatusfragment).commit();
        //任务实体跳转
        intent = getIntent();
        bundle = intent.getExtras();
        // If the caller passes no "taskEntity" extra, this is null and getTaskEntity returns null.
        TaskInfoEntity taskEntity = getIntent().getParcelableExtra("taskEntity");
        this.taskEntity = taskEntity;
        //选项卡按钮
        taskStatusBtn = (Button) findViewById(R.id.btn_tasktatus_frag);
        taskDetailBtn = (Button) findViewById(R.id.btn_taskdetail_frag);
        taskStatusBtn.setSelected(true);
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // 窗口名
        TextView windowtitle = (TextView) findViewById(R.id.action_bar_title_taskdetail);
        windowtitle.setText("我发布的任务");
        // 返回按钮
        Button backButton = (Button) findViewById(R.id.btn_taskdetail_backtomain);
        backButton.setText("找人帮");
        TextView view = (TextView) findViewById(R.id.save_task);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Returns the launching intent as the result data, so the caller gets its own
                // extras back.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public TaskInfoEntity getTaskEntity() {
        return taskEntity;
    }

    public void setTaskEntity(TaskInfoEntity taskEntity) {
        this.taskEntity = taskEntity;
    }
}
