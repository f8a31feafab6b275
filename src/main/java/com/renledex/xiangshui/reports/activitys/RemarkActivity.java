/*
 * Lets the user annotate one sleep record, chosen by the StartTime intent extra, with a 0–100
 * feeling level, free text and a set of toggleable cause buttons. init builds the cause list,
 * packs the causes into rows of up to three for a ListView, and starts DBThread to load the stored
 * record. DBThread posts UPDATEREMARK to the main-thread handler, which marks the stored causes
 * and fills the text and slider. The header's right button saves locally and uploads through
 * RemarkUtil, whose result comes back as SAVERESULT on the same handler and, on success, leads to
 * BACK and finish.
 */
package com.renledex.xiangshui.reports.activitys;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.RemarkBean;
import com.renledex.xiangshui.common.db.RemarkBeanDao;
import com.renledex.xiangshui.common.db.RemarkTimePreference;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.RemarkUtil;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkActivity extends BaseActivity {
    /**
     * Message code for "stored record loaded", kept apart from SAVERESULT (0) and BACK (3) in the
     * same handler switch.
     */
    private final int UPDATEREMARK = 3001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                String reason = feelings.getText().toString().trim();
                // Saving happens only if something would be stored: non-empty text, a slider moved
                // away from the level last loaded (70 if nothing was loaded yet), or at least one
                // marked cause.
                if (!TextUtils.isEmpty(reason) || level != sb_feels.getProgress()
                            || getSysRemark().size() > 0) {
                    saveRemark(SleepaceApplication.getInstance().getCurrentUserMemberID());
                }
            }
        });
    }

    public static final String StartTime = "StartTime";
    /**
     * 保存状态。
     */
    public static final byte SAVERESULT = 0;

    public static final byte BACK = 3;

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeLis = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setTvFeels(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private TextView tv_feels;
    /**
     * Level last applied from the database (70 until then); the right-button check compares the
     * slider against it to detect a change.
     */
    private int level = 70;
    /**
     * Created on the main thread during activity construction, so its messages, including the ones
     * DBThread sends, are handled on the UI thread where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVERESULT:
                    // msg.obj is expected to be a Boolean upload result; the cast fails on
                    // anything else.
                    boolean result = (Boolean) msg.obj;
                    if (result) {
                        // 备注保存成功才保存时间偏移量
                        RemarkTimePreference my = new RemarkTimePreference(SleepaceApplication.getInstance());
                        my.setInt(my.RemarkTime, lastBean.getStartTime(),
                                SleepaceApplication.getInstance().getCurrentUserMemberID());
                        // Waits 500 ms before the BACK message finishes the activity.
                        sendEmptyMessageDelayed(BACK, 500);
                    } else {
                        // 保存失败
                        DialogUtil.showTips(RemarkActivity.this, R.string.save_data_fail);
                    }
                    break;
                case BACK:
                    finish();
                    break;
                case UPDATEREMARK:
                    // Refills the cause marks, the list and the text and slider from the record
                    // DBThread loaded; it then falls into default, which only breaks.
                    if (lastBean != null) {
                        analyRemarks(lastBean.getSysRemarks());
                        remarkAdapter.notifyDataSetChanged();
                        showDataView(lastBean);
                    }
                default:
                    break;
            }
        }
    };

    private void setTvFeels(int feels) {
        // Maps slider progress to one of four labels with strict bounds, e.g. 76 gives SUPERB, 75
        // gives GOOD, 50 gives GENERAL and 25 gives BAD.
        if (feels > 75) {
            tv_feels.setText(getResources().getString(R.string.SUPERB));
        } else if (feels > 50) {
            tv_feels.setText(getResources().getString(R.string.GOOD));
        } else if (feels > 25) {
            tv_feels.setText(getResources().getString(R.string.GENERAL));
        } else {
            tv_feels.setText(getResources().getString(R.string.BAD));
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {

        setContentView(R.layout.fragment_remark);
        ButterKnife.inject(this);
        lastBean = new RemarkBean();
        // A missing StartTime extra gives start time 0, and that value is also the key DBThread
        // queries with.
        lastBean.setStartTime(getIntent().getIntExtra(StartTime, 0));
        // Builds a JSON object mapping each cause key to its localized label; the keys are what
        // get stored and uploaded, while the labels are only shown.
        String json = "{\"tooMuchExericise\":\"" + getString(R.string.cause_much_exericise) +
                "\",\"coffeeDrinking\":\"" + getString(R.string.cause_coffee) +
                "\",\"tiredAllDay\":\"" + getString(R.string.cause_tired) +
                "\",\"drinking\":\"" + getString(R.string.cause_drinking) +
                "\",\"sleepTooLate\":\"" + getString(R.string.cause_sleep_late) +
                "\",\"tooNoise\":\"" + getString(R.string.cause_noise) +
                "\",\"tooHot\":\"" + getString(R.string.cause_hot) +
                "\",\"tooCool\":\"" + getString(R.string.cause_cool) +
                "\",\"somethingInMinds\":\"" + getString(R.string.cause_restless) +
                "\",\"eatTooMuch\":\"" + getString(R.string.cause_eat_much) +
                "\",\"drinkTea\":\"" + getString(R.string.cause_tea) +
                "\",\"sick\":\"" + getString(R.string.cause_sick) +
                "\",\"AuntCame\":\"" + getString(R.string.cause_mm) + "\"}";
        // A JSONException here, for example from a label containing a quote, is only printed, so
        // the list is left empty.
        remarks = getList(json);
        remarkAdapter = new RemakAdapter(remarks);
        listview = (ListView) findViewById(R.id.lv_remark);
        listview.setAdapter(remarkAdapter);
        //计算listview高度
        int listHeight = ActivityUtil.getListViewHeightBasedOnChildren(listview);
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // Sets the list to the summed height of its rows plus 30dp, so it is sized to its content.
        params.height = listHeight + DensityUtil.dip2px(this, 30);
        listview.setLayoutParams(params);
        feelings = (EditText) findViewById(R.id.et_remark_feel);
        tv_feels = (TextView) findViewById(R.id.tv_selectFeels);
        sb_feels = (SeekBar) findViewById(R.id.sb_feel);
        sb_feels.setOnSeekBarChangeListener(onSeekBarChangeLis);
        // Tag false means the stored level has not been applied to the slider yet; showDataView
        // checks it and sets it once.
        sb_feels.setTag(false);
        // The record is read off the UI thread, and the views are only filled when the
        // UPDATEREMARK message arrives.
        DBThread dbThread = new DBThread(lastBean.getStartTime());
        dbThread.start();
    }

    private EditText feelings;

    private SeekBar sb_feels;

    private ListView listview;

    private RemakAdapter remarkAdapter;

    private RemarkBean lastBean;

    private List<RemarkRes> remarks = null;

    private RemarkUtil util;

    /**
     * Turns the cause JSON into name/label pairs in the order the key iterator gives them, then
     * groups them greedily into rows by measured text width.
     */
    private List<RemarkRes> getList(String jsonStr) {
        List<RemarkResBean> resBeans = new ArrayList<RemarkResBean>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            Iterator<String> it = jsonObj.keys();
            while (it.hasNext()) {
                RemarkResBean resBean = new RemarkResBean();
                resBean.name = it.next();
                resBean.res = jsonObj.getString(resBean.name);
                // The AuntCame cause is left out whenever getCurrentUserSex returns 1.
                if(resBean.name.equals("AuntCame") && SleepaceApplication.getInstance().getCurrentUserSex() == 1){
                    continue;
                }
                resBeans.add(resBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<RemarkRes> list = new ArrayList<RemarkRes>();
        RemarkRes bean;
        float len;
        Paint paint = new Paint();
        int textSize = DensityUtil.sp2px(this, 18);
        paint.setTextSize(textSize);
        // Usable row width is the screen width minus 90dp, measured with 18sp text.
        int width = ActivityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 90);
        // 每行最多放三个原因，只要文字总宽度不超过可用宽度
        for (int i = 0; i <= resBeans.size() - 1; i++) {
            RemarkResBean first = resBeans.get(i);
            len = paint.measureText(first.res);
            bean = new RemarkRes();
            bean.str1 = first;
            // A last, unpaired item becomes a row of its own.
            if (i + 1 > resBeans.size() - 1) {
                list.add(bean);
                break;
            }
            float len2 = paint.measureText(resBeans.get(i + 1).res);
            if (len + len2 < width) {
                bean.str2 = resBeans.get(++i);
            }
            // If the second label did not fit, i was not advanced, so this measures the same label
            // again; len + 2·len2 then cannot be below width and no third label is added.
            if (i < resBeans.size() - 1) {
                float len3 = paint.measureText(resBeans.get(i + 1).res);
                if (len + len2 + len3 < width) {
                    bean.str3 = resBeans.get(++i);
                }
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Shows one RemarkRes per row as up to three text buttons; cells whose label is null are
     * hidden.
     */
    class RemakAdapter extends BaseAdapter {
        List<RemarkRes> beans;
        LayoutInflater inflater;

        RemakAdapter(List<RemarkRes> beans) {
            this.beans = beans;
            inflater = LayoutInflater.from(RemarkActivity.this);
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row object; the activity reads rows straight
            // from remarks instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                // Holder lookups are cached in the view tag so recycled rows skip findViewById.
                view = inflater.inflate(R.layout.item_remark_btn, null);
                holder = new ViewHolder();
                holder.b1 = (TextView) view.findViewById(R.id.tv_item_remark_txt1);
                holder.b2 = (TextView) view.findViewById(R.id.tv_item_remark_txt2);
                holder.b3 = (TextView) view.findViewById(R.id.tv_item_remark_txt3);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final RemarkRes bean = beans.get(position);
            holder.b1.setText(bean.str1.res);
            // Marked causes use the RealTime_Warn colour and unmarked ones white_30.
            if (bean.isWrited1) {
                holder.b1.setTextColor(getResources().getColor(R.color.RealTime_Warn));
            } else {
                holder.b1.setTextColor(getResources().getColor(R.color.white_30));
            }
            if (bean.str2 == null) {
                holder.b2.setVisibility(View.GONE);
            } else {
                holder.b2.setVisibility(View.VISIBLE);
                holder.b2.setText(bean.str2.res);
                if (bean.isWrited2) {
                    holder.b2.setTextColor(getResources().getColor(R.color.RealTime_Warn));
                } else {
                    holder.b2.setTextColor(getResources().getColor(R.color.white_30));
                }
            }
            if (bean.str3 == null) {
                holder.b3.setVisibility(View.GONE);
            } else {
                holder.b3.setVisibility(View.VISIBLE);
                holder.b3.setText(bean.str3.res);
                if (bean.isWrited3) {
                    holder.b3.setTextColor(getResources().getColor(R.color.RealTime_Warn));
                } else {
                    holder.b3.setTextColor(getResources().getColor(R.color.white_30));
                }
            }
            // Each cell carries its row index so onClick can find the RemarkRes behind it; the
            // view id tells which of the three cells was tapped.
            holder.b1.setTag(position);
            holder.b2.setTag(position);
            holder.b3.setTag(position);
            holder.b1.setOnClickListener(RemarkActivity.this);
            holder.b2.setOnClickListener(RemarkActivity.this);
            holder.b3.setOnClickListener(RemarkActivity.this);
            return view;
        }
    }

    /**
     * One display row: str1 is always set by getList, str2 and str3 may be null, and isWritedN is
     * the selection flag of cell N.
     */
    class RemarkRes {
        @Override
        public String toString() {
            return "RemarkRes{" +
                    "str1=" + str1 +
                    ", isWrited1=" + isWrited1 +
                    ", str2=" + str2 +
                    ", isWrited2=" + isWrited2 +
                    ", str3=" + str3 +
                    ", isWrited3=" + isWrited3 +
                    '}';
        }

        public RemarkResBean str1;
        public RemarkResBean str2;
        public RemarkResBean str3;
        public boolean isWrited1;
        public boolean isWrited2;
        public boolean isWrited3;
    }

    /**
     * Name is the cause key that gets stored; res is the label shown and measured.
     */
    public class RemarkResBean {
        @Override
        public String toString() {
            return "RemarkResBean{" +
                    "name='" + name + '\'' +
                    ", res='" + res + '\'' +
                    '}';
        }

        String name;
        String res;
    }

    class ViewHolder {
        TextView b1, b2, b3;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row index set in getView, and the view id picks which flag of that row to
        // toggle.
        int v_tag = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.tv_item_remark_txt1:
                remarks.get(v_tag).isWrited1 = !remarks.get(v_tag).isWrited1;
                break;
            case R.id.tv_item_remark_txt2:
                remarks.get(v_tag).isWrited2 = !remarks.get(v_tag).isWrited2;
                break;
            case R.id.tv_item_remark_txt3:
                remarks.get(v_tag).isWrited3 = !remarks.get(v_tag).isWrited3;
                break;
        }
        remarkAdapter.notifyDataSetChanged();

    }

    /**
     * Loads the record for one start time on a background thread and hands it to the handler.
     */
    private class DBThread extends Thread {
        private int beginTime;
        public DBThread(int begin){
            beginTime = begin;
        }
        @Override
        public void run() {
            RemarkBeanDao dao = new RemarkBeanDao();
            // Replaces the placeholder made in init, and the handler reads this new object once
            // UPDATEREMARK arrives.
            lastBean = dao.queryByStartTime(beginTime);
            Gson gson = new Gson();
            Type type  = new TypeToken<List<String>>(){}.getType();
            // systemRemark holds a JSON array of cause keys, the format saveRemark writes with
            // Gson; a null result becomes an empty array.
            List<String> list = gson.fromJson(lastBean.getSystemRemark(), type);
            String[] sysRemarks;
            if(list == null)sysRemarks = new String[0];
            else {
                sysRemarks = new String[list.size()];
                sysRemarks = list.toArray(sysRemarks);
            }
            lastBean.setSysRemarks(sysRemarks);
            LogUtil.log(TAG + " DBThread lastBean:" + String.valueOf(lastBean));
            handler.sendEmptyMessage(UPDATEREMARK);
        }
    }

    private void showDataView(RemarkBean bean) {
        // With no stored text, the text box and every cause mark are cleared and the list redrawn.
        if (bean == null || bean.getRemark() == null) {
            feelings.setText("");
            clearRemarks(true);
        } else {
            String show_infos;
            show_infos = bean.getRemark();
            feelings.setText(show_infos);
            // The level is applied only the first time; after that, later loads leave the slider
            // where it is.
            boolean initFeels = Boolean.valueOf(sb_feels.getTag().toString());
            LogUtil.log(TAG + " showDataView initFeels:" + initFeels + ",level:" + bean.getLevel());
            if(!initFeels){
                sb_feels.setTag(true);
                level = bean.getLevel();
                sb_feels.setProgress(level);
            }
        }
    }

    /**
     * Unmarks every cell; isFresh chooses whether the list is redrawn at once, so callers that
     * mark again first can redraw only once.
     */
    private void clearRemarks(boolean isFresh) {
        RemarkRes re;
        for (int i = 0; i < remarks.size(); i++) {
            re = remarks.get(i);
            re.isWrited1 = false;
            re.isWrited2 = false;
            re.isWrited3 = false;
        }
        if (isFresh) {
            remarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears all marks, then sets the flag of every cell whose key matches a stored key, e.g.
     * ["coffeeDrinking","sick"] marks those two cells. Keys that match no cell are ignored, and a
     * null array just clears and redraws.
     */
    private void analyRemarks(String[] sysRemarks) {
        RemarkRes re;
        String remark;
        if (sysRemarks != null) {
            clearRemarks(false);
            for (int i = 0, length = sysRemarks.length; i < length; i++) {
                remark = sysRemarks[i];
                for (int j = 0; j < remarks.size(); j++) {
                    re = remarks.get(j);
                    if (remark.equals(re.str1.name)) {
                        re.isWrited1 = true;
                    }
                    if (re.str2 != null && remark.equals(re.str2.name)) {
                        re.isWrited2 = true;
                    }
                    if (re.str3 != null && remark.equals(re.str3.name)) {
                        re.isWrited3 = true;
                    }
                }
            }
        } else {
            clearRemarks(true);
        }
    }

    /**
     * Returns "" for null, empty text or any exception; otherwise the text goes through getBytes
     * in the platform default charset and is read back as UTF-8, with no percent-encoding applied.
     */
    public static String toURLEncoded(String text) {
        if (text == null || text.equals("")) {
            return "";
        }
        try {
            text = new String(text.getBytes(), "UTF-8");
            return text;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Makes the same byte round trip as toURLEncoded, then URL-decodes, turning %XX escapes and
     * '+' into characters; a malformed escape throws and gives "".
     */
    public static String toURLDecoded(String text) {
        if (text == null || text.equals("")) {
            return "";
        }
        try {
            text = new String(text.getBytes(), "UTF-8");
            text = URLDecoder.decode(text, "UTF-8");
            return text;
        } catch (Exception ex) {
            return "";
        }
    }

    private void saveRemark(int memberId){
        // With no network the user gets a tip and nothing is stored locally or uploaded.
        if (!NetUtils.isNetworkConnected(this)) {
            DialogUtil.showTips(RemarkActivity.this, R.string.net_failed_try_layter);
        } else {
            RemarkBean bean = new RemarkBean();
            bean.setStartTime(lastBean.getStartTime());
            bean.setLevel(sb_feels.getProgress());
            String re = feelings.getText().toString().trim();
            LogUtil.e(TAG, "------saveRemark------re: " + re);
            String result = toURLEncoded(re);
            LogUtil.e(TAG, "------saveRemark------result: " + result);
            bean.setRemark(result);
            List<String> selects = getSysRemark();
            String[] sysTemRemarks = new String[selects.size()];
            StringBuffer sb = new StringBuffer("[");
            for (int i = 0; i < sysTemRemarks.length; i++) {
                sysTemRemarks[i] = selects.get(i);
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(sysTemRemarks[i]);
            }
            sb.append("]");
            bean.setSysRemarks(sysTemRemarks);
            Gson gson = new Gson();
            // Stored as a JSON array of cause keys, e.g. ["tooHot","sick"], the form DBThread
            // parses back.
            String sysRemarksJson = gson.toJson(sysTemRemarks);
            bean.setSystemRemark(sysRemarksJson);
            // The record is written locally with state 1 before the upload starts.
            bean.setState(1);
            RemarkBeanDao dao = new RemarkBeanDao();
            dao.insert(bean, memberId);
            util = new RemarkUtil();
            List<RemarkBean> list = new ArrayList<RemarkBean>();
            list.add(bean);
            // Uploads this single record; the handler is passed so the result can come back as a
            // message.
            util.up(list, memberId, handler);
        }
    }

    /**
     * Collects the keys of all marked cells in row order, then cell order; the list is empty when
     * nothing is marked.
     */
    private ArrayList<String> getSysRemark() {
        ArrayList<String> selects = new ArrayList<String>();
        RemarkRes res;
        for (int i = 0; i < remarks.size(); i++) {
            res = remarks.get(i);
            if (res.isWrited1) {
                selects.add(res.str1.name);
            }
            if (res.isWrited2) {
                selects.add(res.str2.name);
            }
            if (res.isWrited3) {
                selects.add(res.str3.name);
            }
        }
        return selects;
    }
}
