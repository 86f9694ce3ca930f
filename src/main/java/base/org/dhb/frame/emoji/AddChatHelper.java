/*
 * Wires the extra-feature panel of a chat screen and the click handling of an emoji grid. The
 * constructor finds the image, camera and task panels inside the given view, hides the task panel
 * and attaches click handlers that launch activities for a result on the host activity. Clicks on
 * emoji items are turned into styled text through EmojiParser and reported through an optional
 * OnFaceOprateListener set after construction.
 */
package base.org.dhb.frame.emoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.jh.dhb.R;
import com.jh.dhb.activity.photo.AlbumActivity;

public class AddChatHelper implements AdapterView.OnItemClickListener{

    //TAG
    private static final String TAG = AddChatHelper.class.getSimpleName();

    /**
     * Host activity; results of the screens launched here come back to its onActivityResult.
     */
    private Activity context;

    /**
     * 附加功能按钮
     */
    private RelativeLayout rlChooseImage; //选择照片
    private RelativeLayout rlCamera;      //照相机
    private RelativeLayout rlTask;        //任务

    /**
     * 表情选中回调
     */
    private OnFaceOprateListener mOnFaceOprateListener;

    /**
     * Must contain views with the ids rl_choose_image, rl_camera and rl_task; a missing one gives
     * null and fails when its visibility or listener is set in the constructor.
     */
    private View addView;

    public AddChatHelper(Activity context, View addView){
        this.context = context;
        this.addView = addView;

        rlChooseImage = (RelativeLayout) addView.findViewById(R.id.rl_choose_image);
        rlCamera = (RelativeLayout) addView.findViewById(R.id.rl_camera);
        rlTask = (RelativeLayout) addView.findViewById(R.id.rl_task);
        rlTask.setVisibility(View.GONE);//隐藏任务功能

        initView();
    }

    private void initView(){
        //选择照片
        rlChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AlbumActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                // Request code 3 marks an album pick in the host's onActivityResult.
                context.startActivityForResult(intent, 3);
                context.overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }
        });

        //照相
        rlCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 2 marks a camera shot; the intent carries no output location.
                context.startActivityForResult(openCameraIntent, 2);
            }
        });

        //添加任务
        rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MsgEmojiModle msgEmoji = (MsgEmojiModle) parent.getItemAtPosition(position);
        // The delete item is recognised by its image resource id rather than by its character.
        if(msgEmoji.getId() == R.drawable.face_delete_selector){
            if(mOnFaceOprateListener != null){
                mOnFaceOprateListener.onFaceDeleted();
            }
        }
        // Items with a character are converted and wrapped as a spannable carrying the item's
        // image, then passed on; the listener may be unset, so each callback is guarded.
        if(msgEmoji.getCharacter() != null){
            String emojiStr = EmojiParser.getInstance(context).convertEmoji(msgEmoji.getCharacter());
            SpannableString spannableString = EmojiParser.getInstance(context).addFace(context, msgEmoji.getId(), emojiStr);

            Log.d(TAG, spannableString.toString());

            if(mOnFaceOprateListener != null){
                mOnFaceOprateListener.onFaceSelected(spannableString);
            }
        }
    }

    /**
     * 设置表情回调
     */
    public void setFaceOpreateListener(OnFaceOprateListener mOnFaceOprateListener){
        this.mOnFaceOprateListener = mOnFaceOprateListener;
    }

    /**
     * 表情回调接口
     */
    public static interface OnFaceOprateListener{
        public void onFaceSelected(SpannableString faceStr);
        public void onFaceDeleted();
    }
}
