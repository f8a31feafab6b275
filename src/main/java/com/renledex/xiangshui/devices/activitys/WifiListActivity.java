/*
 * Lets the user pick a Wi-Fi network and hands it back to the calling screen as an activity
 * result. initUI turns Wi-Fi on if needed, fills WiFiAdapter with the cached scan results
 * (filtered and sorted strongest first), registers wifiReceiver and starts a fresh scan. Each
 * scan-results broadcast filters and sorts again and swaps the adapter's list. Tapping a network
 * returns its SSID and a 0/1 security index; tapping the trailing "other network" row opens
 * AddNetworkActivity, and an OK result from it is passed straight back.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WifiListActivity extends BaseActivity {
    /**
     * Request code for AddNetworkActivity; onActivityResult only forwards results carrying this
     * code.
     */
    private static final int REQCODE_ADD_WIFI=100;

    private ListView listView;
    private LayoutInflater inflater;
    private WiFiAdapter wifiAdapter;
    private WifiManager wifiManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Pairs with the registerReceiver call in initUI, so this relies on initUI having run.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifilist);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        listView = (ListView) findViewById(R.id.list);
    }

    public void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    public void initUI() {
        mHeaderView.setTitle(R.string.title_select_wifi);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        inflater = getLayoutInflater();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // This first list is the last cached scan and may be empty; the scan started below
        // replaces it through wifiReceiver.
        List<ScanResult> list = removeHideWiFiAndSort(wifiManager.getScanResults());
        wifiAdapter = new WiFiAdapter(list);
        listView.setAdapter(wifiAdapter);
        // Registered before startScan so the broadcast for this scan is not missed.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last position is always the menu row, so the type decides whether getItem may be
            // called.
            int itemType = wifiAdapter.getItemViewType(position);
            if (itemType == WiFiAdapter.ITEM_TYPE_SR) {
                ScanResult sr = wifiAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("ssid", sr.SSID);
                data.putExtra("safeWayIdx", getSafeWayIdx(sr));
                setResult(RESULT_OK,data);
                finish();
            } else if (itemType == WiFiAdapter.ITEM_TYPE_MENU) {
                startActivity4Result(AddNetworkActivity.class,REQCODE_ADD_WIFI);
            }
        }
    };

    /**
     * Shows one row per scan result plus one trailing menu row, both inflated from the same
     * layout.
     */
    class WiFiAdapter extends BaseAdapter {
        class ViewHolder {
            TextView tvName;
            ImageView ivIcon;
        }

        static final int ITEM_TYPE_SR = 0;
        static final int ITEM_TYPE_MENU = 1;
        private List<ScanResult> list;
        int itemRightMargin = 0;
        int menuRightMargin = 0;

        WiFiAdapter(List<ScanResult> list) {
            this.list = list;
            itemRightMargin = 0;
            menuRightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dp10);
        }

        public void setData(List<ScanResult> list) {
            this.list = list;
        }

        // scan results plus the trailing "other network" entry
        @Override
        public int getCount() {
            // A null list still shows the menu row. With 3 results the count is 4: positions 0–2
            // are networks and 3 is the menu.
            return list == null ? 1 : list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == getCount() - 1) ? ITEM_TYPE_MENU : ITEM_TYPE_SR;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public ScanResult getItem(int position) {
            // Only valid for positions below list.size(); the menu row's position would be out of
            // range, which is why callers check the view type first.
            return list.get(position);
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep the previous row's text, icon and margin, so each branch below
            // sets all three.
            WiFiAdapter.ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_wifi_item, null);
                holder = new WiFiAdapter.ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (WiFiAdapter.ViewHolder) convertView.getTag();
            }
            int itemType = getItemViewType(position);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivIcon.getLayoutParams();
            switch (itemType) {
                case ITEM_TYPE_SR:
                    ScanResult item = getItem(position);
                    holder.tvName.setText(item.SSID);
                    // level is a signal strength in dBm, which is negative, so abs makes it
                    // positive. For example, -55 becomes 55, which setWifiIcon maps to its third
                    // icon.
                    setWifiIcon(holder.ivIcon, Math.abs(item.level), isEncrypted(item.capabilities));
                    params.rightMargin = itemRightMargin;
                    break;
                case ITEM_TYPE_MENU:
                    holder.tvName.setText(R.string.other_network);
                    holder.ivIcon.setImageResource(R.drawable.scene_icon_more);
                    params.rightMargin = menuRightMargin;
                    break;
            }
            holder.ivIcon.setLayoutParams(params);
            return convertView;
        }

        /**
         * Case-insensitive substring test. "[WPA2-PSK-CCMP][ESS]" gives true, "[ESS]" gives false,
         * and a null or empty string gives false.
         */
        private boolean isEncrypted(String capabilities) {
            if (!TextUtils.isEmpty(capabilities)) {
                capabilities = capabilities.toLowerCase();
                return (capabilities.contains("wpa") || capabilities.contains("wep"));
            }
            return false;
        }

        /**
         * Buckets the positive level: above 80 gives icon 01, 61–80 gives 02, and 80 or below 61
         * falls through to 03. The lock variants are used when isEncrypted is true.
         */
        private void setWifiIcon(ImageView ivIcon, int level, boolean isEncrypted) {
            if (isEncrypted) {
                if (level > 80) {
                    ivIcon.setImageResource(R.drawable.device_icon_wifi_lock_01);
                } else if (level > 60) {
                    ivIcon.setImageResource(R.drawable.device_icon_wifi_lock_02);
                } else {
                    ivIcon.setImageResource(R.drawable.device_icon_wifi_lock_03);
                }
            } else {
                if (level > 80) {
                    ivIcon.setImageResource(R.drawable.device_icon_wifi_01);
                } else if (level > 60) {
                    ivIcon.setImageResource(R.drawable.device_icon_wifi_02);
                } else {
                    ivIcon.setImageResource(R.drawable.device_icon_wifi_03);
                }
            }
        }
    }

    /**
     * Changes the list passed in: entries are removed through the iterator and the list is sorted
     * in place. The same list, or null, is returned.
     */
    private List<ScanResult> removeHideWiFiAndSort(List<ScanResult> list) {
        int size = (list == null) ? 0 : list.size();
        LogUtil.showMsg(TAG + " removeHideWiFiAndSort size:" + size);
        if (size > 0) {
            // drop hidden networks and the device's own hotspots
            for (Iterator<ScanResult> iter = list.iterator(); iter.hasNext(); ) {
                ScanResult sr = iter.next();
                // An empty SSID marks a hidden network. The name test matches the text anywhere in
                // the SSID.
                if (TextUtils.isEmpty(sr.SSID) || sr.SSID.indexOf("Sleepace Nox") != -1) {
                    iter.remove();
                }
            }
            Collections.sort(list, comparator);
        }
        return list;
    }

    private Comparator<ScanResult> comparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult sRes1, ScanResult sRes2) {
            // Sorts in descending order of level, so -40 comes before -70 and the strongest
            // network is listed first. Equal levels keep their relative order because the sort is
            // stable.
            return sRes1.level < sRes2.level ? 1 :
                    (sRes1.level > sRes2.level ? -1 : 0);
        }
    };

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every scan-results broadcast while registered, not only the one started in
            // initUI.
            List<ScanResult> list = removeHideWiFiAndSort(wifiManager.getScanResults());
            wifiAdapter.setData(list);
            // Needed so the ListView rereads getCount and redraws with the new list.
            wifiAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Uses the same wpa/wep test as isEncrypted. It returns 1 for a secured network and 0 for an
     * open one or one with empty capabilities.
     */
    private int getSafeWayIdx(ScanResult sr){
        int idx=1;
        String capabilities = sr.capabilities;
        if (!TextUtils.isEmpty(capabilities)) {
            capabilities = capabilities.toLowerCase();
            if(!capabilities.contains("wpa")&&!capabilities.contains("wep")){
                idx=0;
            }
        }else{
            idx=0;
        }
        return idx;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add keeps this list open so the user can still pick a scanned network.
        if(requestCode==REQCODE_ADD_WIFI&&resultCode==RESULT_OK){
            // Forwards the intent from AddNetworkActivity unchanged as this screen's result.
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
