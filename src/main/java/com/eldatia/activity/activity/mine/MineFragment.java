package com.eldatia.activity.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.feedback.FeedbackActivity;
import com.eldatia.activity.activity.home.fragment.BaseFragment;
import com.eldatia.activity.activity.login.AboutActivity;
import com.eldatia.activity.activity.mine.help.HelpActivity;
import com.eldatia.activity.activity.sleep.BluetoothConnectActivity;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.MessageActivity;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.AlarmScheduler;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.MessageView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 我
 */

public class MineFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set only to null in onDetach; no code here ever assigns or calls it.
     */
    private FragmentInteractionListener mListener;
    @BindView(R.id.img_avatar)
    public ImageView img_avatar;
    @BindView(R.id.rl_user_info)
    public RelativeLayout rl_user_info;
    @BindView(R.id.tv_nick_name)
    public TextView tv_nick_name;
    @BindView(R.id.rl_mine_equip)
    public RelativeLayout rl_mine_equip;
    @BindView(R.id.rl_mine_favor)
    public RelativeLayout rl_mine_favor;
    @BindView(R.id.rl_mine_help)
    public RelativeLayout rl_mine_help;
    @BindView(R.id.rl_mine_feedback)
    public RelativeLayout rl_mine_feedback;
    @BindView(R.id.rl_mine_setting)
    public RelativeLayout rl_mine_setting ;

    @BindView(R.id.btn_login_out)
    public Button btn_login_out;
    @BindView(R.id.rl_top_nav)
    public RelativeLayout rl_top_nav;
    @BindView(R.id.rl_mine_logout)
    public RelativeLayout rl_mine_logout;

    @BindView(R.id.rl_user_agreement)
    public RelativeLayout rl_user_agreement;//用户协议
    @BindView(R.id.rl_privacy_policy)
    public RelativeLayout rl_privacy_policy;//隐私协议


    @BindView(R.id.msg_count)
    MessageView msg_count;

    private UserBean mUserInfo;

    @Override
    protected int setContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        // btn_login_out and the rl_* rows share this fragment's onClick, which dispatches on the
        // view id.
        rl_user_info.setOnClickListener(this);
        rl_mine_equip.setOnClickListener(this);
        rl_mine_favor.setOnClickListener(this);
        rl_mine_help.setOnClickListener(this);
        rl_mine_feedback.setOnClickListener(this);
        rl_mine_setting.setOnClickListener(this);
        btn_login_out.setOnClickListener(this);
        // Paired with the unregister in onDetach. greenrobot EventBus delivers to
        // onEventMainThread on the UI thread because of the method's name.
        EventBus.getDefault().register(this);

        //消息中心
        msg_count.setShow(false);
        msg_count.setText("--");
        msg_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });

        // Returning true consumes every touch, so taps on the bar do not pass to views behind it.
        rl_top_nav.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Consumes every touch on this row for the same reason as rl_top_nav.
        rl_mine_logout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //用户協議
        rl_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                // AboutActivity reads "type": 1 opens the user agreement, 2 the privacy policy.
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });

        //隐私政策
        rl_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Recounts unread messages each time the fragment shows, for example after returning from
        // MessageActivity.
        setMsgCount();
    }

    public void onButtonPressed(int index) {
    }

    /**
     * mUserInfo must already be set by a user-info event before this runs.
     */
    public void showAvatar(){
        //获取头像
        Glide.with(this).load(mUserInfo.getHeadImg())
                .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_mine_default_avatar))
                .into(img_avatar);
    }

    public void onEventMainThread(EventBean eventBean){
        String tag = eventBean.getTag();
        // Events without a tag are ignored.
        if (tag == null) return;
        Logger2.getInstance().d("MineFragment tag = " + tag);

        // Only the avatar URL in the cached UserBean changes; the nickname is left as it is.
        if (tag.equals("tag_update_avatar_success")){
            //更新头像成功
            //显示头像
            mUserInfo.setHeadImg(eventBean.getMsg());
            showAvatar();

        }else if(tag.equals("tag_get_user_info_success")){
            //获取用户信息成功，显示头像和昵称
            mUserInfo = (UserBean) eventBean.getObj();

            showAvatar();

            tv_nick_name.setText(mUserInfo.getNickName());

        }else if(tag.equals("tag_get_user_info_failure")){
            //获取用户信息失败
            ToastUtil.showToast("获取用户信息失败");

        }else if(tag.equals("tag_reset_user_info")){
            //重新设置了用户信息
            mUserInfo = (UserBean) eventBean.getObj();
            tv_nick_name.setText(mUserInfo.getNickName());

        }else if(tag.equals("SleepRemindIMG")){
            /**
             * 刷新消息
             * */
           setMsgCount();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.rl_user_info://点击用户信息，进入个人资料
                Intent userInfoIntent = new Intent(getActivity(),MineUserInfoActivity.class);
                // The extra is null if no user-info event has arrived yet.
                userInfoIntent.putExtra("userInfo",mUserInfo);
                startActivity(userInfoIntent);
                break;

            case R.id.rl_mine_equip://点击装备
                //到设备蓝牙配对界面
                Intent btConnectIntent = new Intent(getActivity(),BluetoothConnectActivity.class);
                startActivity(btConnectIntent);

                break;
            case R.id.rl_mine_favor://点击收藏
                Intent favorIntent = new Intent(getActivity(),MyFavoriteActivity.class);
                startActivity(favorIntent);
                break;
            case R.id.rl_mine_help://点击帮助
                Intent helpIntent = new Intent(getActivity(),HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.rl_mine_feedback://点击反馈
                Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;

            case R.id.rl_mine_setting://点击设置
                Intent intent = new Intent(getActivity(),SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login_out://点击退出登录

                // Cleanup runs before APP_LOGOUT is posted. cancelAiAwakeUp uses getContext(), so
                // keep it ahead of anything that tears this fragment down.
                postDeleteJpush();
                cancelAiAwakeUp();

                /**
                 * 退出登录
                 * */
                EventBus.getDefault().post(new EventBean("APP_LOGOUT","退出登录"));
                break;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void loadDataStart() {

    }

    public interface FragmentInteractionListener {
        void onFragmentInteraction(int index);
    }

    private void setMsgCount() {
        int count = MessageActivity.countUnread();
        // Counts 1 to 98 are shown as numbers, and 99 or more as "99+". For example, 98 shows "98"
        // and 120 shows "99+".
        if (count == 0){
            msg_count.setShow(false);
            msg_count.setText("--");
        }else if (count > 0 && count < 99){
            msg_count.setShow(true);
            // This calls countUnread a second time instead of reusing count.
            msg_count.setText("" + MessageActivity.countUnread());
        }else {
            msg_count.setShow(true);
            msg_count.setText("99+");
        }
    }

    /**
     * 关闭消息推送
     * */
    private void postDeleteJpush(){
        RequestUtils.getInstance().postJsonUrl(AppConfig.SERVER_URL + "/appMessagePush/deleteJpushMessage", new JsonCallback() {
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                Logger2.getInstance().d(TAG,"推送关闭成功!");
            }

            @Override
            public void onFailure(String message) {
                // Failure and exception callbacks use mActivity to show the message.
                AppUtils.getInstance().showMessageDialog(mActivity,message);
                Logger2.getInstance().e(TAG,"推送关闭失败");
            }

            @Override
            public void onException(String exception) {
                AppUtils.getInstance().showMessageDialog(mActivity,exception);
            }
        });
    }

    /**
     * ai睡眠，退出登录的时候，把闹钟取消掉
     * */
    private void cancelAiAwakeUp() {
        List<AlarmClockBean> alarmClockBeans = DbManager.getInstance().findAll(AlarmClockBean.class);
        // Only the first stored alarm row is checked. An empty table or a row whose wake-up flag
        // is not 1 leaves everything unchanged.
        if (alarmClockBeans.size() > 0 && alarmClockBeans.get(0).getWakeUp() == 1) {
            AlarmScheduler.cancelAlarm(getContext(), alarmClockBeans.get(0).getId());
            Logger2.getInstance().d("activity_splash", alarmClockBeans.get(0).getTime() + "&&&&");

            // Clears the stored awake times together with the scheduled alarm.
            AudioHelper.setAwakeTime("");
            AudioHelper.setAwakeMusicTime("");

            AlarmClockBean alarmClockBean = alarmClockBeans.get(0);
            alarmClockBean.setWakeUp(0);
            // The id is forced to 1 before the row is written back.
            alarmClockBean.setId(1);
            DbManager.getInstance().updateAlarmClock(alarmClockBean);
            Logger2.getInstance().d("activity_splash", "重置图标");
        }
    }


}
