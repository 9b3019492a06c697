/*
 * Shows an About screen as a fragment: the installed app's version name above a list holding one
 * privacy-policy row, which opens PrivacyPolicyDescActivity when tapped. onCreateView inflates the
 * layout, onActivityCreated fills the version text and wires the header, and onResume attaches the
 * list adapter. The header's undo button opens the side menu taken from the hosting MainActivity.
 * Row clicks are told apart by view id, which the adapter sets to the row's drawable resource id.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;

import java.util.ArrayList;
import java.util.List;

public class AppInfoAboutActivity extends AppBaseFragment {

    public static String TAG = "AppInfoAboutActivity";
    private View parentView;
    private ResideMenu resideMenu;
    private HeadLayout appinfoabout_head;
    private ListView appinfoabout_listview;
    private AppInfoAboutAdapter mAppinfoaboutAdapter;
    private TextView appinfoabout_version;

    public AppInfoAboutActivity() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.activity_appinfoabout, container, false);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initHeadListener();
    }

    private void initHeadListener() {
        appinfoabout_head = (HeadLayout) parentView.findViewById(R.id.appinfoabout_head);
        appinfoabout_head.setTitle(R.string.home, R.string.title_about, 0, 0);
        appinfoabout_head.mUndoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is looked up on the first click and cached; the cast requires the host
                // activity to be a MainActivity.
                if (resideMenu == null) {
                    resideMenu = ((MainActivity) getActivity()).getResideMenu();
                }
                resideMenu.openMenu(R.drawable.menu_remote_settting);
            }
        });
    }

    private void initView() {
        appinfoabout_listview = (ListView) parentView.findViewById(R.id.appinfoabout_listview);
        // The empty ViewStub is a header row that draws nothing, so it adds an entry above the
        // adapter's items without visible content.
        appinfoabout_listview.addHeaderView(new ViewStub(getActivity()));
        appinfoabout_version = (TextView) parentView.findViewById(R.id.appinfoabout_version);
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            appinfoabout_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be found, the version text is hidden rather than left blank.
            appinfoabout_version.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter constructor appends to itemText and itemImage, so it is built only once; a
        // second construction would add a duplicate row.
        if (mAppinfoaboutAdapter == null) {
            mAppinfoaboutAdapter = new AppInfoAboutAdapter(getActivity());
            appinfoabout_listview.setAdapter(mAppinfoaboutAdapter);
        }
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            // Matches because getView sets each row's id to its drawable resource id.
            case R.drawable.appinfoaboutmenu_privacypolicy:
                Intent privacypolicyDescActivity = new Intent(getActivity(), PrivacyPolicyDescActivity.class);
                startActivity(privacypolicyDescActivity);
                break;
            }
        }
    };

    /**
     * Parallel lists: index i of both describes row i. They are filled by the adapter constructor.
     */
    private List<String> itemText = new ArrayList<String>();
    private List<Integer> itemImage = new ArrayList<Integer>();

    class AppInfoAboutAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AppInfoAboutAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            itemText.add(context.getString(R.string.appinfoaboutmenu_privacypolicy_title));
            itemImage.add(R.drawable.appinfoaboutmenu_privacypolicy);
        }

        @Override
        public int getCount() {
            // The row count comes from itemImage alone, so itemText must hold at least as many
            // entries.
            return itemImage != null ? itemImage.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The position itself stands in for the item; nothing reads a data object back.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = convertView;
            if (rowView == null) {
                holder = new ViewHolder();
                // The id and click listener are set only when a row is first inflated, so a
                // recycled row keeps the id from its first position.
                rowView = mInflater.inflate(R.layout.help_menu_item, null);
                holder.itemIcon = (ImageView) rowView.findViewById(R.id.icon);
                holder.itemText = (TextView) rowView.findViewById(R.id.text);
                holder.itemNextImage = (ImageView) rowView.findViewById(R.id.next_img);
                rowView.setTag(holder);
                rowView.setOnClickListener(mItemClickListener);
                rowView.setId(itemImage.get(position));
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // The icon is drawn as the view's background, not through setImageResource.
            holder.itemIcon.setBackgroundResource(itemImage.get(position));
            holder.itemText.setText(itemText.get(position));
            return rowView;
        }

        class ViewHolder {
            ImageView itemIcon;
            TextView itemText;
            ImageView itemNextImage;
        }
    }

    @Override
    public String getLogTAG() {
        return TAG;
    }
}
