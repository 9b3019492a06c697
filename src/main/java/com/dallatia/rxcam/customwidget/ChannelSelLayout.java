/*
 * Channel picker view. It shows each device as an expandable group with one row per channel, and
 * each row can have a check box. initView wires the head buttons and either rebuilds the caller's
 * GroupInfo list from DevicesManager or keeps it as it is. Every user action leaves through send()
 * as a message to the caller's handler, and none arrive once onDestroy has cleared that handler.
 * The check boxes write straight into each group's checked array, so the caller's list always
 * holds the current selection.
 */
package com.dallatia.rxcam.customwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel picker: the devices and their channels. It reports to its handler: 156 a channel click,
 * 154 the checked channels (head's right button), 155 the head's left button, 200 a channel of a
 * device that is not logged in, 300 "add device" on an empty list.
 */
public class ChannelSelLayout extends LinearLayout {
	private static final String TAG = "ChannelSelLayout";
	public ChannelExAdapter exAdapter;
	private HeadLayout mHead;
	private ExpandableListView mListView;
	private Button mAddDeviceBtn;
	private boolean isFavorite;
	private boolean showCheck;
	/**
	 * Kept so onActivityResult can rebuild the checks from the same play list.
	 */
	private List<PlayVideoData> mPlayList;
	/**
	 * After initView this is the caller's own list object, not a copy, so check states the caller
	 * keeps outlive this view.
	 */
	private List<GroupInfo> mGroupList = new ArrayList<GroupInfo>();
	private Handler mHandler;

	/**
	 * Head bar, add-device button, then the list fill the vertical layout in that order; the list
	 * takes the remaining space.
	 */
	public ChannelSelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHead = new HeadLayout(context, null);
		mHead.setTitle(R.string.undo, R.string.channel_sel_title, R.string.bt_ok, 0);
		addView(mHead);
		mAddDeviceBtn = new Button(context);
		mAddDeviceBtn.setText(R.string.add_device);
		addView(mAddDeviceBtn);
		mListView = new ExpandableListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		exAdapter = new ChannelExAdapter();
		mListView.setAdapter(exAdapter);
	}

	/**
	 * isDefault rebuilds groupList from DevicesManager with playList's channels checked; false
	 * keeps groupList as it is, e.g. after a rotation.
	 */
	public void initView(int requestCode, boolean isFavorite, List<PlayVideoData> playList, List<GroupInfo> groupList,
			Handler handler, boolean showCheck, boolean isDefault) {
		this.isFavorite = isFavorite;
		this.showCheck = showCheck;
		mPlayList = playList;
		// The list is used and cleared in place, so the caller's reference sees every change.
		mGroupList = groupList;
		mHandler = handler;
		if (isDefault) {
			// Rebuilt in DevicesManager order.
			groupList.clear();
			for (EyeHomeDevice device : DevicesManager.getInstance(getContext()).getAllDevices()) {
				GroupInfo group = new GroupInfo(device);
				for (PlayVideoData data : playList) {
					// Play entries for channels past the end of the device's checked array are
					// skipped; for example, channel 8 on a device with 4 entries marks nothing.
					if (data.getDeviceName().equals(device.getDeviceName()) && data.getChannel() < group.getChecked().length) {
						group.getChecked()[data.getChannel()] = true;
					}
				}
				groupList.add(group);
			}
		}
		// Listeners are set again on every initView, replacing the earlier ones so they use the
		// latest state.
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(155, 0, null);
			}
		});
		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked channels are gathered group by group and then by channel index, each as
				// a device name and channel pair.
				ArrayList<PlayVideoData> selList = new ArrayList<PlayVideoData>();
				for (GroupInfo group : mGroupList) {
					for (int i = 0; i < group.getChecked().length; i++) {
						if (group.getChecked()[i]) {
							PlayVideoData data = new PlayVideoData();
							data.setDeviceName(group.getDevice().getDeviceName());
							data.setChannel(i);
							selList.add(data);
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("sel_list", selList);
				// arg1 carries RESULT_OK, and the pairs travel under sel_list.
				send(154, Activity.RESULT_OK, bundle);
			}
		});
		mAddDeviceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(300, 0, new Bundle());
			}
		});
		onReInit();
	}

	/**
	 * When the handler is null, for example after onDestroy, the message is dropped without
	 * notice.
	 */
	private void send(int what, int arg1, Bundle data) {
		if (mHandler != null) {
			// obtainMessage puts what and arg1 in the message; arg2 is always 0.
			Message msg = mHandler.obtainMessage(what, arg1, 0);
			if (data != null) {
				msg.setData(data);
			}
			mHandler.sendMessage(msg);
		}
	}

	public HeadLayout getmHead() {
		return mHead;
	}

	public void onResume() {
		// Every group is expanded, so all channels are visible on resume.
		for (int i = 0; i < mGroupList.size(); i++) {
			mListView.expandGroup(i);
		}
	}

	public void onReInit() {
		// The add-device button appears only when there are no devices.
		mAddDeviceBtn.setVisibility(mGroupList.isEmpty() ? VISIBLE : GONE);
		exAdapter.notifyDataSetChanged();
	}

	public void onPause() {
	}

	public void onDestroy() {
		// Clearing the handler makes later clicks post nothing to the screen that is going away.
		mHandler = null;
	}

	/** A saved password or a new device changes the list: build it again. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is rebuilt with isDefault true and request code 0, so checks made since the
		// last initView are replaced by those from mPlayList.
		if (resultCode == Activity.RESULT_OK) {
			initView(0, isFavorite, mPlayList, mGroupList, mHandler, showCheck, true);
		}
	}

	/** The device of dvrId logged in: its channel count may have changed. */
	public void refreshDevicesData(int dvrId) {
		// Every group whose device has this dvrId is refreshed, not just the first one found.
		for (GroupInfo group : mGroupList) {
			if (group.getDevice().getDvrId() == dvrId) {
				group.refreshChannels();
			}
		}
	}

	public class ChannelExAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per entry of the checked array, one for each channel.
			return mGroupList.get(groupPosition).getChecked().length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A child is identified only by its channel index.
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A TextView handed back for reuse is reused and only its text changes.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
			view.setPadding(60, 20, 20, 20);
			view.setTextSize(18);
			view.setText(mGroupList.get(groupPosition).getDevice().getDeviceName());
			return view;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final GroupInfo group = mGroupList.get(groupPosition);
			final EyeHomeDevice device = group.getDevice();
			// convertView is ignored and a new row is built each time; the new CheckBox has no
			// listener yet, so the setChecked call below cannot write stale state back.
			LinearLayout row = new LinearLayout(getContext());
			TextView name = new TextView(getContext());
			name.setPadding(40, 30, 20, 30);
			name.setTextSize(16);
			// The name comes from the channel index and the device's channel count.
			name.setText(AppUtil.getChannelName(getContext(), childPosition, device.getChannelNum()));
			name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("devicename", device.getDeviceName());
					// For a device that is not logged in, only the device name is sent, with code
					// 200 and no channel, so the caller can deal with the login first.
					if (!device.isLogined()) {
						send(200, 0, bundle);
					} else {
						bundle.putInt("channel", childPosition);
						bundle.putBoolean("isFavorite", isFavorite);
						// Code 156 sends the device name, the channel and the favorite flag, with
						// arg1 RESULT_OK.
						send(156, Activity.RESULT_OK, bundle);
					}
				}
			});
			row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			CheckBox check = new CheckBox(getContext());
			check.setVisibility(showCheck ? VISIBLE : GONE);
			check.setChecked(group.getChecked()[childPosition]);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The flag is written into the group's array, which is the state the OK button
					// reads and the caller's list holds.
					group.getChecked()[childPosition] = isChecked;
				}
			});
			row.addView(check);
			return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
