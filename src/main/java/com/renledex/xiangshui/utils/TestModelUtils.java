/*
 * Lets the user view and override the server host, socket address, socket port and HTML5 host held
 * in WebUrlConfig static fields, storing them in the private "TestModel" SharedPreferences. The
 * constructor opens the preferences, initIp copies stored non-empty values back into WebUrlConfig,
 * and saveIP writes them; changeURLArgs picks a host set by time zone and saves it. createDialog
 * shows editable fields, and a shared focus listener attaches one UrlAdapter to the list under the
 * focused field, filled by initList with the current value plus presets. Tapping an item copies it
 * into that field, and Save stores the fields and restarts from SplashActivity.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;

public class TestModelUtils {
    private static String TAG = TestModelUtils.class.getSimpleName();

    private final String WebUrl = "WebUrl";
    private final String SocketIP = "SocketIP";
    private final String SocketPoint = "SocketPoint";
    private final String HTML5_WEB = "HTML5_WEB";
    private final String DiscoveryUrl = "DiscoveryUrl";
    private final String LogUrl = "LogUrl";
    /**
     * Opened in the constructor; initIp and saveIP read and write through it, so neither may run
     * before construction.
     */
    private SharedPreferences sp;
    /**
     * May be null; the save handler then skips the restart, but UrlAdapter rows still use it as
     * their Context.
     */
    Activity activity;

    /**
     * A timeZone of exactly 8 (float equality) selects the *_CHINA constants; any other value,
     * such as 5.5 or 8.5, selects the fixed hosts. The port is left unchanged but is still saved,
     * going through String.valueOf here and Integer.parseInt in saveIP.
     */
    public void changeURLArgs(float timeZone){
        if (timeZone == 8){
            WebUrlConfig.SOCKET_ADRESS = WebUrlConfig.SOCKETADDRESS_CHINA;
            WebUrlConfig.SERVER_HOST = WebUrlConfig.SERVER_HOST_CHINA;
            WebUrlConfig.HTML5_WEB = WebUrlConfig.HTML5_WEB_CHINA;
        }else {
            WebUrlConfig.SOCKET_ADRESS = "cce.service.example";
            WebUrlConfig.SERVER_HOST = "https://webapi2.service.example";
            WebUrlConfig.HTML5_WEB = "https://webapi2.service.example";
        }
        saveIP(WebUrlConfig.SERVER_HOST, WebUrlConfig.SOCKET_ADRESS, String.valueOf(WebUrlConfig.SOCKET_PORT),
                WebUrlConfig.HTML5_WEB);
    }

    /**
     * Empty string and -1 mark an absent value, so a stored entry overrides WebUrlConfig only when
     * non-empty (or not -1); otherwise the current static value stays. DiscoveryUrl and LogUrl are
     * read here, but saveIP does not write them.
     */
    public void initIp() {
        String web_url = sp.getString(WebUrl, "");
        if (!TextUtils.isEmpty(web_url)) {
            WebUrlConfig.SERVER_HOST = web_url;
        }
        String socket_ip = sp.getString(SocketIP, "");
        if (!TextUtils.isEmpty(socket_ip))
            WebUrlConfig.SOCKET_ADRESS = socket_ip;
        int socket_point = sp.getInt(SocketPoint, -1);
        if (socket_point != -1){
         WebUrlConfig.SOCKET_PORT = socket_point;
        }
        String html5_web = sp.getString(HTML5_WEB, "");
        if (!TextUtils.isEmpty(html5_web)){
            WebUrlConfig.HTML5_WEB = html5_web;
            // changeURLArgs stores the oversea host under this key too; only another host is the China one
            if (!html5_web.equals(WebUrlConfig.HTML5_WEB_OVERSEA))
                WebUrlConfig.HTML5_WEB_CHINA = html5_web;
        }
        String discovery_url = sp.getString(DiscoveryUrl, "");
        if (!TextUtils.isEmpty(discovery_url)) {
            WebUrlConfig.SERVER_DISCOVERY_HOST = discovery_url;
        }
        String log_url = sp.getString(LogUrl, "");
        if (!TextUtils.isEmpty(log_url)) {
            WebUrlConfig.LOG_HOST = log_url;
        }
        // Runs last so it sees every override applied above.
        WebUrlConfig.resetDiscoveryUrl();
    }

    public TestModelUtils(Activity activity) {
        this.activity = activity;
        sp = SleepaceApplication.getInstance().getSharedPreferences("TestModel", Context.MODE_PRIVATE);
    }

    /**
     * Each empty argument leaves its key untouched rather than clearing it. A non-numeric port
     * makes parseInt throw NumberFormatException before commit, so the puts already queued for
     * webUrl and socketUrl are dropped and nothing is stored; commit writes synchronously.
     */
    public void saveIP(String webUrl, String socketUrl, String port, String html5_web) {
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(webUrl))
            editor.putString(WebUrl, webUrl);
        if (!TextUtils.isEmpty(socketUrl))
            editor.putString(SocketIP, socketUrl);
        if (!TextUtils.isEmpty(port)) {
            int p = Integer.parseInt(port);
            editor.putInt(SocketPoint, p);
        }
        if (!TextUtils.isEmpty(html5_web)){
            editor.putString(HTML5_WEB, html5_web);
        }
        editor.commit();
    }

    /**
     * Rebound on each createDialog call; et_current tracks whichever field last gained focus and
     * is the target of list item clicks.
     */
    EditText webURL, socket_url, socket_port, html5_web;
    EditText et_current;
    //当前的url显示
    ListView lv_url_detail1,lv_url_detail2,lv_url_detail3,lv_url_detail4;
    /**
     * Shares urlAdapter, which is moved to whichever list belongs to the field that gains focus.
     */
    ListView lv_current_url_detail;

    /**
     * Fields start from the live WebUrlConfig values, not from the preferences, so they show
     * whatever initIp or changeURLArgs last applied.
     */
    public void createDialog(Context context) {
        final Dialog buidler = new Dialog(context, R.style.myDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_test_model, null);
        webURL = (EditText) v.findViewById(R.id.et_webUrl);
        webURL.setText(WebUrlConfig.SERVER_HOST);
        socket_url = (EditText) v.findViewById(R.id.et_socket_url);
        socket_url.setText(WebUrlConfig.SOCKET_ADRESS);
        socket_port = (EditText) v.findViewById(R.id.et_socket_port);
        socket_port.setText(String.valueOf(WebUrlConfig.SOCKET_PORT));
        html5_web = (EditText)v.findViewById(R.id.et_html5_web);
        html5_web.setText(String.valueOf(WebUrlConfig.HTML5_WEB));
        webURL.setOnFocusChangeListener(onFocusChangeListenerImpl);
        socket_url.setOnFocusChangeListener(onFocusChangeListenerImpl);
        socket_port.setOnFocusChangeListener(onFocusChangeListenerImpl);
        html5_web.setOnFocusChangeListener(onFocusChangeListenerImpl);
        Button ok = (Button) v.findViewById(R.id.btn_save);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveIP(webURL.getText().toString().trim(),
                            socket_url.getText().toString().trim(),
                            socket_port.getText().toString().trim(),
                            html5_web.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // An invalid port leaves the dialog open with nothing saved, because saveIP
                    // never reached commit.
                    return;
                }
                buidler.cancel();
                // The application re-reads the saved preferences before the restart at
                // SplashActivity.
                SleepaceApplication.getInstance().readSharedPreferences();
                if (activity != null) {
                    SleepaceApplication.getInstance().finishAllExceptOne(null);
                    Intent intent = new Intent(activity, SplashActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
         lv_url_detail1 = (ListView) v.findViewById(R.id.lv_url_detail1);
         lv_url_detail2 = (ListView) v.findViewById(R.id.lv_url_detail2);
         lv_url_detail3 = (ListView) v.findViewById(R.id.lv_url_detail3);
         lv_url_detail4 = (ListView) v.findViewById(R.id.lv_url_detail4);

        // Default target before any field gains focus.
        lv_current_url_detail = lv_url_detail1;
        // Built before the dialog is shown, since the focus listener attaches it to a list.
        urlAdapter = new UrlAdapter();
        buidler.setContentView(v);
        buidler.show();
    }

    UrlAdapter urlAdapter ;
    View.OnFocusChangeListener onFocusChangeListenerImpl = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            LogUtil.log(TAG + " onFocusChange hasFocus:" + hasFocus);
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.et_webUrl:
                        et_current = webURL;
                         lv_current_url_detail = lv_url_detail1;
                        break;
                    case R.id.et_socket_url:
                        et_current = socket_url;
                         lv_current_url_detail = lv_url_detail2;
                        break;
                    case R.id.et_socket_port:
                        et_current = socket_port;
                         lv_current_url_detail = lv_url_detail3;
                        break;
                    case R.id.et_html5_web:
                        et_current = html5_web;
                        lv_current_url_detail = lv_url_detail4;
                        break;
                }

                // One adapter serves all four lists because initList refills the shared
                // urlArrayList for the field that just gained focus; e.g. focusing the port field
                // holding "9010" gives ["9010", "8071", "9010"], and dropping the matching preset
                // leaves ["9010", "8071"].
                lv_current_url_detail.setVisibility(View.VISIBLE);
                lv_current_url_detail.setAdapter(urlAdapter);
                lv_current_url_detail.setOnItemClickListener(onItemClickListenerImpl);
                initList(et_current.getText().toString());
                urlAdapter.notifyDataSetChanged();
            } else {
                // Losing focus hides only that field's list; the adapter stays attached.
                switch (v.getId()) {
                    case R.id.et_webUrl:
                        lv_url_detail1.setVisibility(View.GONE);
                        break;
                    case R.id.et_socket_url:
                        lv_url_detail2.setVisibility(View.GONE);
                        break;
                    case R.id.et_socket_port:
                        lv_url_detail3.setVisibility(View.GONE);
                        break;
                    case R.id.et_html5_web:
                        lv_url_detail4.setVisibility(View.GONE);
                        break;
                }
            }
        }
    };

    /**
     * Backs UrlAdapter; index 0 is the field's text at the moment it gained focus.
     */
    ArrayList<String> urlArrayList = new ArrayList<>();
    AdapterView.OnItemClickListener onItemClickListenerImpl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes urlArrayList directly, matching UrlAdapter.getCount.
            et_current.setText(urlArrayList.get(position));
            lv_current_url_detail.setVisibility(View.GONE);
        }
    };



    /**
     * With et_current null, or a field id that has no presets, only the given url is listed.
     */
    private void initList(String url) {
        urlArrayList.clear();
        urlArrayList.add(url);
        if (et_current != null) {
            switch (et_current.getId()) {
                case R.id.et_webUrl:
                    urlArrayList.add("http://webapi.service.example");
                    urlArrayList.add("http://webapi.test.service.example");
                    urlArrayList.add("http://203.0.113.1:9080");
                    urlArrayList.add("http://127.14.0.74:9080");
                    break;
                case R.id.et_socket_url:
                    urlArrayList.add("203.0.113.3");
                    urlArrayList.add("203.0.113.2");
                    urlArrayList.add("203.0.113.1");
                    urlArrayList.add("ccc.service.example");
                    break;
                case R.id.et_socket_port:
                    urlArrayList.add("8071");
                    urlArrayList.add("9010");
                    break;
                case R.id.et_html5_web:
                    urlArrayList.add("http://apph5.service.example");
                    urlArrayList.add("http://203.0.113.1:89");
                    break;
            }
            // drop presets that equal the current value
            for (int i = 1; i < urlArrayList.size(); i++) {
                if (url.equals(urlArrayList.get(i))) {
                    urlArrayList.remove(i);
                }
            }
        }

    }

    /**
     * getItem returns the position, not the string, so callers read urlArrayList themselves, as
     * the item click handler does.
     */
    class UrlAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return urlArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView for every row without reusing convertView, with the Activity
            // as its Context.
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.BLUE);
            textView.setTextSize(23);
            textView.setText(urlArrayList.get(position));
            return textView;
        }
    }
}
