/*
 * Edits one channel's recording schedule for the spinner entry chosen from the schedule_week
 * array, as 48 half-hour cells, each carrying three flags: normal, motion and alarm recording.
 * onCreate resolves the device from the "devicename" and "channel" extras. A worker thread then
 * loads the schedule through SCDevice and posts message 1107 to ProcessHandler, which draws the
 * HalfHourLayout on the UI thread. Changing the spinner redraws the grid from mConfScheduleDatas.
 * Saving packs the grid back into the selected entry's bytes and sends the whole list on a worker
 * thread, with the outcome reported by message 1111. Scrolling the grid to its right edge hides
 * the swipe arrow.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cellview.HalfHourLayout;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfScheduleData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChannelScheduleHalfHourActivity extends AppBaseActivity {

    private static final String TAG = "ChannelScheduleHalfHourActivity";
    private HeadLayout schedulehalfhour_head;// 头部标题栏
    private HorizontalScrollView schedulehalfhour_horScrollView;
    private HalfHourLayout schedulehalfhour_halfHourlayout;
    private Spinner schedulehalfhour_spinner;
    private LinearLayout recordingschedule_swip_ll; // 滑动箭头
    private ProcessHandler mLocalHandler;
    private ArrayList<ConfScheduleData> mConfScheduleDatas;
    private SCDevice mScDevice;
    private DevicesManager mDevManager;
    /**
     * Stays -1 until read from the extras, and is used as the index into mConfScheduleDatas.
     */
    private int mCurrChannel = -1;
    private EyeHomeDevice mHomeDevice;
    private String devicename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedulehalfhour);

        // Order matters: initData needs mDevManager, the title in initHeadListener needs
        // mHomeDevice, and the handler's redraw after refreshView needs the spinner and grid from
        // initView.
        initManager();
        initData();
        initHeadListener();
        initView();
        refreshView();

    }

    private void initView() {
        schedulehalfhour_horScrollView = (HorizontalScrollView) findViewById(R.id.schedulehalfhour_horScrollView);
        schedulehalfhour_horScrollView.setOnTouchListener(mOnhorScrollViewTouchListener);
        schedulehalfhour_halfHourlayout = (HalfHourLayout) findViewById(R.id.schedulehalfhour_halfHourlayout);
        schedulehalfhour_halfHourlayout.setWeekViewType(24, 3);
        schedulehalfhour_spinner = (Spinner) findViewById(R.id.schedulehalfhour_spinner);
        String[] weeks = getResources().getStringArray(R.array.schedule_week);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.custom_spinner_scheduleitem, weeks);
        adapter.setDropDownViewResource(R.layout.custom_spinner_scheduleitem);
        schedulehalfhour_spinner.setAdapter(adapter);
        schedulehalfhour_spinner.setOnItemSelectedListener(mOnSpannerSelectedListener);
        recordingschedule_swip_ll = (LinearLayout) findViewById(R.id.recordingschedule_swip_ll);
    }

    private void initManager() {
        if (mLocalHandler == null) {
            mLocalHandler = new ProcessHandler(this);
        }
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(getApplicationContext());

        }
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            devicename = extras.getString("devicename");
            // Bundle.getInt returns 0 when the key is absent, so a missing extra selects channel
            // 0.
            mCurrChannel = extras.getInt("channel");
            if (!TextUtils.isEmpty(devicename)) {
                if (mDevManager != null) {
                    mHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devicename);
                }
            }
        }
    }

    private void initHeadListener() {
        schedulehalfhour_head = (HeadLayout) findViewById(R.id.schedulehalfhour_head);
        String channelName = "";
        if (mHomeDevice != null) {
            channelName = AppUtil.getChannelName(getApplicationContext(), mCurrChannel,
                    mHomeDevice.getChannelNum());
        }

        schedulehalfhour_head.setTitle(R.string.undo, 0, R.string.bt_save, 0);
        schedulehalfhour_head.setTitle(channelName);
        schedulehalfhour_head.mUndoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        schedulehalfhour_head.mNextTextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs on the worker thread. It returns 0 if initialisation reports a negative code or no data
     * comes back, and 1 otherwise, including when mScDevice is null. Callers invoke it only when
     * mHomeDevice is non-null.
     */
    private int initConfScheduleData() {

        if (mScDevice != null) {
            int result = mScDevice.initScheduleParameter(mHomeDevice.getDvrId());

            if (result < 0) {
                return 0;
            }
            mConfScheduleDatas = mScDevice.getScheduleParameter(mHomeDevice.getDvrId());
            if (mConfScheduleDatas == null) {
                return 0;
            }

        }
        return 1;
    }

    private void refreshView() {
        // Loading happens only for a logged-in device. Otherwise a toast is shown and
        // mConfScheduleDatas stays null, so later redraws and saves do nothing.
        if (mHomeDevice != null && mHomeDevice.isLogined()) {
            waitDialog.show();
            new Thread() {
                @Override
                public void run() {
                    int result = initConfScheduleData();
                    // The 0/1 result travels in arg1, and the handler dismisses waitDialog.
                    mLocalHandler.sendMessage(mLocalHandler.obtainMessage(1107, result, 0));
                }
            }.start();
        } else {
            showToast(R.string.connect_fail);

        }
    }

    private void resetConfScheduleInfo(int channel, int selectedItem) {
        // The spinner can report a selection before the worker thread has loaded data; the call
        // does nothing then, and message 1107 redraws once loading finishes.
        if (mConfScheduleDatas == null || mConfScheduleDatas.size() <= channel) {
            return;
        }

        ConfScheduleData conf = mConfScheduleDatas.get(channel);
        if (conf != null) {
            byte[] normalHourBytes = new byte[48];
            byte[] motionHourBytes = new byte[48];
            byte[] alarmHourBytes = new byte[48];

            byte[] curIntArray = conf.getHalfHour()[selectedItem];
            byte[] cell3bits = new byte[3];
            // Each cell byte holds alarm in bit 2, motion in bit 1 and normal in bit 0. Value 5
            // gives "101", so normal '1', motion '0', alarm '1'.
            for (int i = 0; i < 48; i++) {
                // A negative byte widens to a 32-digit binary string, so the else branch keeps
                // only the last three digits: -3 gives "...11111101", which keeps "101".
                byte[] byteArray = Integer.toBinaryString(curIntArray[i]).getBytes();
                int length = byteArray.length;
                // Short strings are left-padded with '0': value 2 gives "10", k=1, so cell3bits
                // becomes '0','1','0'.
                if (length <= 3) {
                    int k = 3 - length;
                    for (int j = 0; j < k; j++) {
                        cell3bits[j] = '0';
                    }
                    for (int j = 0; j < length; j++) {
                        cell3bits[k] = byteArray[j];
                        k++;
                    }
                } else {
                    int k = 0;
                    for (int j = length - 3; j < length; j++) {
                        cell3bits[k] = byteArray[j];
                        k++;
                    }
                }

                // 正常0录像、移动动1报警、报警2,（0000构造为0x30）
                normalHourBytes[i] = cell3bits[2];
                motionHourBytes[i] = cell3bits[1];
                alarmHourBytes[i] = cell3bits[0];
            }
            // The grid receives ASCII '0'/'1' characters, not 0/1 values.
            schedulehalfhour_halfHourlayout.getMainView().setHourCellDataAndRefreshUI(normalHourBytes, motionHourBytes,
                    alarmHourBytes);
        }
    }

    private void doSave() {
        // Saving needs loaded data and a logged-in device. Otherwise nothing is written.
        if (mHomeDevice == null || !mHomeDevice.isLogined() || mConfScheduleDatas == null) {
            // 提示
            showToast(R.string.connect_fail);
            return;
        }
        final byte[] normalHourBytes = schedulehalfhour_halfHourlayout.getMainView().getNormalHourBytes();
        final byte[] motionHourBytes = schedulehalfhour_halfHourlayout.getMainView().getMotionHourBytes();
        final byte[] alarmHourBytes = schedulehalfhour_halfHourlayout.getMainView().getAlarmHourBytes();
        // mCurrChannel must be a valid index into the loaded list.
        ConfScheduleData conf = mConfScheduleDatas.get(mCurrChannel);
        int selItem = schedulehalfhour_spinner.getSelectedItemPosition();
        byte[][] halfHour = conf.getHalfHour();
        int result;
        for (int i = 0; i < 48; i++) {
            byte[] cellbits = {0, 0, 0};
            // 正常0录像、移动动1报警、报警2,（0000构造为0x30）
            cellbits[2] = normalHourBytes[i];
            cellbits[1] = motionHourBytes[i];
            cellbits[0] = alarmHourBytes[i];
            String strcell = new String(cellbits);
            // Packs the three characters into one cell value: alarm '1', motion '0', normal '1'
            // gives "101", which is 5. Each grid byte must be '0' or '1', or valueOf throws
            // NumberFormatException.
            result = Integer.valueOf(strcell, 2);
            // Only the row for the selected spinner entry is rewritten; other rows keep the values
            // they were loaded with.
            halfHour[selItem][i] = (byte) result;
        }

        waitDialog.show();
        new Thread() {

            @Override
            public void run() {
                // The full list for every channel is sent, not only the edited one; the return
                // code goes in arg1, where a value above 0 means success.
                int result = mScDevice.setScheduleParameter(mHomeDevice.getDvrId(), mConfScheduleDatas);
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(1111, result, 0));

            }
        }.start();
    }

    private AdapterView.OnItemSelectedListener mOnSpannerSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            resetConfScheduleInfo(mCurrChannel, position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    private View.OnTouchListener mOnhorScrollViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            HorizontalScrollView horScrollView = (HorizontalScrollView) v;
            View childAt = horScrollView.getChildAt(0);
            if (childAt != null) {
                // The right edge is reached when the content width is no more than scrollX plus
                // the viewport width: content 1200, viewport 400 and scrollX 800 gives 1200 <=
                // 1200, so the arrow is hidden.
                if (childAt.getMeasuredWidth() <= (horScrollView.getScrollX() + horScrollView.getMeasuredWidth())) {
                    recordingschedule_swip_ll.setVisibility(View.GONE);
                } else {
                    recordingschedule_swip_ll.setVisibility(View.VISIBLE);
                }
            }
            // Returning false leaves the touch to the scroll view, so scrolling still works.
            return false;
        }

    };

    class ProcessHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected while worker-thread messages are
         * still queued; such messages are then dropped.
         */
        WeakReference<ChannelScheduleHalfHourActivity> mWeakReference;

        public ProcessHandler(ChannelScheduleHalfHourActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {

            ChannelScheduleHalfHourActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
            case 1107: {
                activity.waitDialog.dismiss();
                // The grid is redrawn even after a failed load, using whatever data is held.
                activity.resetConfScheduleInfo(
						activity.mCurrChannel, activity.schedulehalfhour_spinner.getSelectedItemPosition());
                if (msg.arg1 == 0) {
                    activity.showToast(R.string.msg_refresh_failed);
                }
            }
                break;

            case 1111:
                activity.waitDialog.dismiss();
                if (msg.arg1 > 0) {
                    activity.showToast(R.string.msg_save_success);
                } else {
                    activity.showToast(R.string.msg_save_failed);
                }
                break;

            default:
                break;
            }
        }
    }
}
