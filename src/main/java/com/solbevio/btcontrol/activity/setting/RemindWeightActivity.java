/*
 * Shows three weight-reminder slots for the logged-in account, each read from the local database
 * on every resume, and lets the user change a slot's time and repeat mode in a bottom popup or
 * turn its alarm on and off with a switch. Turning a switch on or off saves that row, sends the
 * account's full row list to the server, and cancels the alarm and, when turning on, schedules it
 * again with AlarmManager, keyed by the row id. When the alarm fires, the nested receiver reloads
 * the row by that id and returns early on weekdays that were not chosen. Otherwise it posts a
 * notification, and below Android 8 it starts a music service. Fields one, two and three hold the
 * current rows of slots 0 to 2, and timeId records which slot the open popup is editing.
 */
package com.solbevio.btcontrol.activity.setting;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.btcontrol.receiver.NotificationBroadcastReceiver;
import com.solbevio.btcontrol.service.MusicService;
import com.solbevio.code.MyAplication;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ActivityUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.dialog.TimeSelectDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 闹钟提醒界面
 */
public class RemindWeightActivity extends CommonWhiteActivity implements SwitchButton.OnChangedListener {
    private RemindWeightDBUtil remindWeightDBUtil;
    private HttpsBusiness mHttpsBusiness;//网络
    private TimeSelectDialog mTimeSelectDialog;
    private PrefsUtil mPrefsUtil;
    private Viewholder mViewholder;
    private ArrayList<RemindeWeightTimeInfo> startTimeInfos;//开始的三个闹钟信息
    private ArrayList<RemindeWeightTimeInfo> endTimeInfos;//完成后的三个闹钟信息
    private RemindeWeightTimeInfo one;//消息通知1
    private RemindeWeightTimeInfo two;//消息通知2
    private RemindeWeightTimeInfo three;//消息通知3
    /**
     * Slot index 0, 1 or 2 that the open popup edits. onOtherClick sets it and onTimeSelect reads
     * it to pick one, two or three.
     */
    private int timeId = 0;
    /**
     * Put as the "type" extra on both the click and the delete intents of the reminder
     * notification.
     */
    private static final int type = 1001;//一个8位数以内的正整数（不推荐太大）
    //定义该app内部广播常量
    public static final String ACTION_ALARM="com.solbevio.btcontrol.alarm";
    /**
     * Repeat interval for repeating alarms: 24*60*60*1000 = 86,400,000 ms, one day. The receiver's
     * for-loop declares its own local named day, which hides this field inside that loop.
     */
    private static int day=24*60*60*1000;
    /**
     * Display name of the notification channel that the receiver creates on Android 8 and later.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with ActivityUtil, whose finishAllActivity is called when
        // SettingActivity logs out.
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.activity_remind_weight, getString(R.string.settingWeightTip));
        initView();
    }

    private void initView() {
        remindWeightDBUtil = RemindWeightDBUtil.getInstance(this);
        mPrefsUtil = PrefsUtil.getInstance(this);
        mViewholder = new Viewholder();
        mViewholder.item1 = (RelativeLayout) findViewById(R.id.remind_weight_item_1);
        mViewholder.item2 = (RelativeLayout) findViewById(R.id.remind_weight_item_2);
        mViewholder.item3 = (RelativeLayout) findViewById(R.id.remind_weight_item_3);
        mViewholder.time1= (TextView) findViewById(R.id.remind_weight_time_1);
        mViewholder.time2= (TextView) findViewById(R.id.remind_weight_time_2);
        mViewholder.time3= (TextView) findViewById(R.id.remind_weight_time_3);
        mViewholder.state1= (TextView) findViewById(R.id.remind_weight_state_1);
        mViewholder.state2= (TextView) findViewById(R.id.remind_weight_state_2);
        mViewholder.state3= (TextView) findViewById(R.id.remind_weight_state_3);
        mViewholder.switch1= (SwitchButton) findViewById(R.id.remind_weight_switch_1);
        mViewholder.switch2= (SwitchButton) findViewById(R.id.remind_weight_switch_2);
        mViewholder.switch3= (SwitchButton) findViewById(R.id.remind_weight_switch_3);

        mViewholder.item1.setOnClickListener(this);
        mViewholder.item2.setOnClickListener(this);
        mViewholder.item3.setOnClickListener(this);
        mViewholder.switch1.setOnChangedListener(this);
        mViewholder.switch2.setOnChangedListener(this);
        mViewholder.switch3.setOnChangedListener(this);

        mHttpsBusiness = new HttpsBusiness(this);
        // The responses of updateRemind are not used: both callbacks are empty.
        mHttpsBusiness.setApiImplListener(new ApiImplListener(){
            @Override
            public void onSuccess(Object data, Type dataType) {

            }

            @Override
            public void onFailure(String msg, int code) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up rows the receiver changed while the screen was away,
        // such as a single alarm that has since been switched off.
        initAlarmState();
    }

    /**
     * An account with no rows yet (a newly registered one, say) first gets the three default rows;
     * then expects at least three, in slot order; get(1) and get(2) throw on one or two rows.
     */
    private void initAlarmState() {
        startTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        if(startTimeInfos.size()==0){
            DataEngine.getInstance(this).storeRemindWeightTime(null, mPrefsUtil.getAccountInfo().getId());
            startTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        }
        if(startTimeInfos.size()!=0){
            one=startTimeInfos.get(0);
            two=startTimeInfos.get(1);
            three=startTimeInfos.get(2);
            initAlarm(one, mViewholder.time1, mViewholder.state1, mViewholder.switch1);
            initAlarm(two, mViewholder.time2, mViewholder.state2, mViewholder.switch2);
            initAlarm(three, mViewholder.time3, mViewholder.state3, mViewholder.switch3);
        }
    }

    /**
     * @param remindTime 闹钟相关对象
     * @param time       指定的时间显示
     * @param state      指定的闹钟类型显示
     * @param sb         能指定改变的开关，没有就设置为null
     */
    private void initAlarm(RemindeWeightTimeInfo remindTime, TextView time, TextView state, SwitchButton
            sb) {
        StringBuilder stateBuilder = new StringBuilder();
        // The time must be "HH:mm", because sendAlarmBroadcast splits it on ":" and parses the
        // hour and the minute.
        time.setText(remindTime.getRemind_time());
        // Any value other than 0 counts as on.
        if (remindTime.getIs_open() == 0) {
            if (sb != null) sb.setChecked(false);
        } else {
            if (sb != null) sb.setChecked(true);
        }
        // The once flag is checked first, then Saturday as "every day", then Monday without
        // Saturday as Mon–Fri. A row that matches none of these gets empty text, which
        // onOtherClick later treats as just once. For example, a row saved as every day has
        // sat_open 1 and shows " " plus the every-day text.
        if (remindTime.getOnce_open() == 1) {
            stateBuilder.append(" ");
        } else if (remindTime.getSat_open() == 1) {
            stateBuilder.append(" ");
            stateBuilder.append(getString(R.string.everyDay));
        } else if (remindTime.getMon_open() == 1 && remindTime.getSat_open() == 0) {
            stateBuilder.append(" ");
            stateBuilder.append(getString(R.string.monToFri));
        }
        state.setText(stateBuilder.toString());
    }

    @Override
    public void OnChanged(SwitchButton v, boolean checkState) {
        // Only one of the three branches runs. Each branch sets is_open on the slot's row and
        // reschedules or cancels the alarm by that row's id.
        RemindeWeightTimeInfo timeInfo = null;
        if (v == mViewholder.switch1) {
            timeInfo = one;
            if (checkState) {//打开按钮开启
                timeInfo.setIs_open(1);
                // Clearing any earlier alarm for this row first means the new one is timed from
                // now and uses the row's current once/repeat mode.
                cancleAlarmBroadcast(one.getId());
                sendAlarmBroadcast(one.getId(),timeInfo.getOnce_open(),timeInfo.getRemind_time());//设置闹钟提醒
            } else {
                timeInfo.setIs_open(0);
                cancleAlarmBroadcast(one.getId());//取消闹钟提醒
            }
            // No switch is passed here, so the switch is not set again from inside its own change
            // callback; only the time and mode text are refreshed.
            initAlarm(timeInfo, mViewholder.time1, mViewholder.state1,null);
        } else if (v == mViewholder.switch2) {
            timeInfo = two;
            if (checkState) {
                timeInfo.setIs_open(1);
                cancleAlarmBroadcast(two.getId());
                sendAlarmBroadcast(two.getId(),timeInfo.getOnce_open(),timeInfo.getRemind_time());
            } else {
                timeInfo.setIs_open(0);
                cancleAlarmBroadcast(two.getId());
            }
            initAlarm(timeInfo, mViewholder.time2, mViewholder.state2,null);
        } else if (v == mViewholder.switch3) {
            timeInfo = three;
            if (checkState) {
                timeInfo.setIs_open(1);
                cancleAlarmBroadcast(three.getId());
                sendAlarmBroadcast(three.getId(),timeInfo.getOnce_open(),timeInfo.getRemind_time());
            } else {
                timeInfo.setIs_open(0);
                cancleAlarmBroadcast(three.getId());
            }
            initAlarm(timeInfo, mViewholder.time3, mViewholder.state3,null);
        }
        //更新数据库
        remindWeightDBUtil.modifyWeightRemind(timeInfo);
        //通知后台修改服务
        endTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        mHttpsBusiness.updateRemind(endTimeInfos);
    }

    //重写布局中的点击事件方法
    @Override
    public void onOtherClick(View v) {
        // These defaults apply only when v is none of the three items.
        String time="00:00";
        String state=getString(R.string.justOne);
        if (v == mViewholder.item1) {
            timeId = 0;
            time=mViewholder.time1.getText().toString();
            state=mViewholder.state1.getText().toString();
        } else if (v == mViewholder.item2) {
            timeId = 1;
            time=mViewholder.time2.getText().toString();
            state=mViewholder.state2.getText().toString();
        } else if (v == mViewholder.item3) {
            timeId = 2;
            time=mViewholder.time3.getText().toString();
            state=mViewholder.state3.getText().toString();
        }
        // An empty mode text, from a row with no once, Saturday or Monday flag, is opened in the
        // popup as just once.
        if(state.length()==0){
            state=getString(R.string.justOne);
        }
        showTimeSelectDialog(time,state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is closed when the screen pauses, so it never outlives the screen.
        // showTimeSelectDialog also closes any popup already open before it creates a new one.
        closeTimeSelectDialog();
    }

    private void closeTimeSelectDialog() {
        if (mTimeSelectDialog != null) {
            mTimeSelectDialog.dismiss();
            mTimeSelectDialog = null;
        }
    }

    private void showTimeSelectDialog(String time,String state) {
        closeTimeSelectDialog();
        mTimeSelectDialog = new TimeSelectDialog(this,mViewholder.item1,time,state);
        mTimeSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's value is read when it is clicked and parsed by onTimeSelect as
                // "time-mode", for example "07:30-" followed by the every-day text.
                onTimeSelect(mTimeSelectDialog.getValue());
            }
        });
        mTimeSelectDialog.showAtLocation(mViewholder.item1, Gravity.BOTTOM,
                0, 0);
    }

    public void onTimeSelect(Object object) {
        if (object != null) {
            // data[0] is the time and data[1] is the mode label. A value without "-" makes data[1]
            // throw ArrayIndexOutOfBoundsException.
            String[] data = object.toString().split("-");
            // The row is built fresh, so only the fields set here and the id copied below are
            // carried over from the popup. Nothing else from the slot's previous row is kept.
            RemindeWeightTimeInfo timeInfo = new RemindeWeightTimeInfo();
            timeInfo.setAccount_id(mPrefsUtil.getAccountInfo().getId());
            timeInfo.setRemind_time(data[0]);
            timeInfo.setIs_open(1);
            // The label is compared with the same string resources that initAlarm shows. Just once
            // sets once_open, every day sets all seven day flags, and Mon–Fri sets Monday to
            // Friday. An unmatched label leaves every repeat flag unset.
            if (data[1].equals(getString(R.string.justOne))) {
                timeInfo.setOnce_open(1);
            } else if (data[1].equals(getString(R.string.everyDay))) {
                timeInfo.setMon_open(1);
                timeInfo.setTue_open(1);
                timeInfo.setWed_open(1);
                timeInfo.setThu_open(1);
                timeInfo.setFri_open(1);
                timeInfo.setSat_open(1);
                timeInfo.setSun_open(1);
            } else if (data[1].equals(getString(R.string.monToFri))) {
                timeInfo.setMon_open(1);
                timeInfo.setTue_open(1);
                timeInfo.setWed_open(1);
                timeInfo.setThu_open(1);
                timeInfo.setFri_open(1);
            }
            // The slot's existing id is reused so that modifyWeightRemind overwrites that row
            // instead of describing a new one.
            switch (timeId) {
                case 0:
                    timeInfo.setId(one.getId());
                    one = timeInfo;
                    initAlarm(timeInfo, mViewholder.time1, mViewholder.state1, mViewholder.switch1);
                    break;
                case 1:
                    timeInfo.setId(two.getId());
                    two = timeInfo;
                    initAlarm(timeInfo, mViewholder.time2, mViewholder.state2, mViewholder.switch2);
                    break;
                case 2:
                    timeInfo.setId(three.getId());
                    three = timeInfo;
                    initAlarm(timeInfo, mViewholder.time3, mViewholder.state3, mViewholder.switch3);
                    break;
            }
            //更新数据库
            remindWeightDBUtil.modifyWeightRemind(timeInfo);
        }
    }

    /**
     * 设置闹钟提醒
     * @param alarmId 定义闹钟服务标志
     */
    public void sendAlarmBroadcast(int alarmId,int once, String time) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        // The row id is used as the MIME type, so the intents of different rows are not equal
        // under Intent.filterEquals. The receiver parses it back to look the row up.
        intent.setType(""+alarmId);
        //每个闹钟使用各自的请求码，避免相互覆盖
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, 0);
        long systemTime = System.currentTimeMillis();
        // For example, "07:30" splits into ["07", "30"], giving hour 7 and minute 30.
        String[] times=time.split(":");
        //获取当前系统时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Hours and minutes are read in the device's zone, so the alarm fires at the chosen local
        // time.
        calendar.setTimeZone(TimeZone.getDefault());
        // Seconds and milliseconds are zeroed so the alarm falls on the exact minute. For example,
        // at 09:00 a choice of 07:30 is already past today and moves to 07:30 tomorrow, while
        // 21:00 stays today.
        calendar.set(Calendar.MINUTE, Integer.parseInt(times[1]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar.getTimeInMillis();
        //设定时间已过则推迟到明天
        if(systemTime > selectTime) {
            calendar.add(Calendar.DATE, 1);
            selectTime = calendar.getTimeInMillis();
        }
        AlarmManager am = (AlarmManager) getSystemService(this.ALARM_SERVICE);
        //单次执行与多次执行
        if(once==1){
            am.set(AlarmManager.RTC_WAKEUP, selectTime, pendingIntent);
        }else{
            am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, day, pendingIntent);
        }
    }

    /**
     * 取消闹钟提醒
     * @param alarmId 定义闹钟服务标志
     */
    public void cancleAlarmBroadcast(int alarmId) {
        // Builds the same class, action, type and request code as sendAlarmBroadcast, so the
        // PendingIntent matches the scheduled one and AlarmManager.cancel removes it.
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        intent.setType(""+alarmId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(this.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * 接收闹钟提醒的广播
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        @TargetApi(16)
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            //获取数据库中的时间对象
            RemindeWeightTimeInfo timeInfo=RemindWeightDBUtil.getInstance(context).findWeightRemindById(Integer.parseInt(intent.getType()));
            // A repeating alarm fires every day: a row with weekdays chosen reminds only on those
            // days; a row with none, or a single alarm, reminds at each firing.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Sunday comes first because Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY =
            // 7, so index DAY_OF_WEEK - 1 selects the day. For example, Wednesday is 4, so days[3]
            // is Wednesday's flag.
            int[] days={timeInfo.getSun_open(),timeInfo.getMon_open(),timeInfo.getTue_open(),timeInfo.getWed_open(),
                    timeInfo.getThu_open(),timeInfo.getFri_open(),timeInfo.getSat_open()};
            int daysSet=0;
            for(int day:days){
                daysSet+=day;
            }
            if(timeInfo.getOnce_open()==0 && daysSet>0 && days[calendar.get(Calendar.DAY_OF_WEEK)-1]==0){
                return;
            }
            Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);
            intentClick.setAction("notification_clicked");
            intentClick.putExtra("type",RemindWeightActivity.type);
            // Both PendingIntents use request code 0, but their actions differ, so they do not
            // replace each other. FLAG_ONE_SHOT lets each one be sent only once.
            PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_ONE_SHOT);
            Intent intentCancel = new Intent(context, NotificationBroadcastReceiver.class);
            intentCancel.setAction("notification_cancelled");
            intentCancel.putExtra("type",RemindWeightActivity.type);
            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 0, intentCancel, PendingIntent.FLAG_ONE_SHOT);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second channel, so
                // running this on every alarm is harmless.
                String CHANNEL_ID = context.getPackageName();
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                nm.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(context.getApplicationContext(), CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setContentTitle(context.getString(R.string.settingWeightTip));
            builder.setSmallIcon(R.mipmap.icon);
            builder.setContentText(context.getString(R.string.alarmTip1));
            builder.setContentIntent(pendingIntentClick);
            builder.setDeleteIntent(pendingIntentCancel);
            Notification notification = builder.build();
            // After the OR the flags are AUTO_CANCEL and NO_CLEAR together: a tap removes the
            // notification, but clear-all does not.
            notification.flags= Notification.FLAG_AUTO_CANCEL;
            notification.flags |=Notification.FLAG_NO_CLEAR;
            // The notification id is fixed, so each firing replaces the previous reminder instead
            // of adding another.
            nm.notify(R.string.appName, notification);
            nm.cancel(0);
            //启动音乐服务，并提醒
            Intent in=new Intent();
            in.setClassName(MyAplication.context.getPackageName(),
                    MusicService.class.getName());
            // Every branch calls startAlarm; they differ only in what is saved afterwards. Because
            // Monday is tested first, the Friday branch runs only when Monday to Thursday are off.
            // In that branch, and in the single-alarm branch, is_open is then set to 0 in the
            // database.
            if(timeInfo.getMon_open()==1){
                startAlarm(context,in);
            }else if(timeInfo.getTue_open()==1){
                startAlarm(context,in);
            }else if(timeInfo.getWed_open()==1){
                startAlarm(context,in);
            }else if(timeInfo.getThu_open()==1){
                startAlarm(context,in);
            }else if(timeInfo.getFri_open()==1){
                startAlarm(context,in);
                if(timeInfo.getSat_open()==0){//说明该日为最后一天
                    timeInfo.setIs_open(0);
                    RemindWeightDBUtil.getInstance(context).modifyWeightRemind(timeInfo);
                }
            }else if(timeInfo.getSat_open()==1){
                startAlarm(context,in);
            }else if(timeInfo.getSun_open()==1){
                startAlarm(context,in);
            }else if(timeInfo.getOnce_open()==1){//如果是单次闹钟，就启动后关闭该闹钟，更新数据库
                startAlarm(context,in);
                timeInfo.setIs_open(0);
                RemindWeightDBUtil.getInstance(context).modifyWeightRemind(timeInfo);
            }else{
                startAlarm(context,in);
            }
        }

        //启动服务方法
        // From Android 8 a background start is refused; there the channel above plays the same
        // default notification sound with the notification.
        private void startAlarm(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(intent);
            }
        }
    }

    /************************ 控件绑定类 *************************/
    private class Viewholder{
        RelativeLayout item1,item2,item3;
        TextView time1,time2,time3;
        TextView state1,state2,state3;
        SwitchButton switch1,switch2,switch3;
    }

}
