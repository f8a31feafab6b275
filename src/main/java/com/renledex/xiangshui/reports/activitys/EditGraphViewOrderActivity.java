/*
 * Lets the user choose which report charts appear, and in what order, for a week or month report
 * chosen by an intent extra. init picks the matching GraphOrderServer and captures the saved
 * order. setListData then splits the server's default chart ids into a shown list, in saved order,
 * and a hidden list, which the two adapters render. Dragging reorders the shown list, removing
 * moves an item to the hidden list, and a row's add button moves it back; each change refreshes
 * the adapters and resizes the lists. On back, from either the key or the header button, the shown
 * ids are saved, reread and compared with the starting order, and RESULT_OK is set only when they
 * differ.
 */
package com.renledex.xiangshui.reports.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.server.GraphOrderServer;
import com.renledex.xiangshui.common.server.impl.MonthGraphOrderServerImpi;
import com.renledex.xiangshui.common.server.impl.WeekGraphOrderServerImpi;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.reports.view.draglist.DragSortListView;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditGraphViewOrderActivity extends BaseActivity {

    /**
     * Baseline for the change check in goBack, taken before any edit; it stays empty when no order
     * is saved, so any non-null reread then counts as a change.
     */
    private String oldOrder = "";

    /**
     * Holds either the week or the month implementation, which supplies the default ids and the
     * saved order and also persists the new order.
     */
    private GraphOrderServer orderServer;

    private DragSortListView dragListView;

    /**
     * Drives showedAdapter and the drag list; its order is exactly the order saveShowedGraph
     * writes.
     */
    private List<ShowBean> showedBeans;
    private List<ShowBean> noShowBeans;

    private ScrollView scrollView;
    private ListView noListView;

    /**
     * Moves the item by removing it and then inserting it at the target, which lands it in its
     * final slot: for [A,B,C] and drop(0,2), removing A gives [B,C] and adding at 2 gives [B,C,A];
     * the item count is unchanged, so no height is recomputed.
     */
    private DragSortListView.DropListener onDropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to
                ) {
                    ShowBean from_item = showedBeans.get(from);
                    // ShowBean does not override equals, so this removes this exact instance.
                    showedBeans.remove(from_item);
                    showedBeans.add(to, from_item);
                    showedAdapter.notifyDataSetChanged();
                }
            };

    /**
     * Appends the removed chart to the end of the hidden list; both counts change, so both
     * adapters are notified and both heights are recomputed after the notify.
     */
    private DragSortListView.RemoveListener onRemoveListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    ShowBean from_item = showedBeans.get(which);
                    showedBeans.remove(which);
                    noShowBeans.add(from_item);
                    showedAdapter.notifyDataSetChanged();
                    setListViewHeight(dragListView);

                    noShowedAdapter.notifyDataSetChanged();
                    setListViewHeight(noListView);
                }
            };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editor_graphview);
        ButterKnife.inject(this);

        // A missing extra defaults to false, which selects the month server.
        boolean isWeek = getIntent().getBooleanExtra("isWeek", false);//是周视图还是月视图
        if (isWeek) {
            orderServer = new WeekGraphOrderServerImpi(this);
        } else {
            orderServer = new MonthGraphOrderServerImpi(this);
        }

        // Read before any edit so that goBack can tell whether the saved order changed.
        byte[] oldo = orderServer.getOrderData();
        if (oldo != null) {
            oldOrder = Arrays.toString(oldo);
        }

        LogUtil.showMsg(TAG + " onCreate isWeek:" + isWeek + ",server:" + orderServer + ",oldOrder:" + oldOrder);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        dragListView = (DragSortListView) findViewById(R.id.dragSortListview);

        showedBeans = new ArrayList<>();
        noShowBeans = new ArrayList<>();
        // Needs both lists allocated above and must run before the adapters are attached, since
        // the adapters read the lists directly.
        setListData();

        dragListView.setAdapter(showedAdapter);
        dragListView.setDropListener(onDropListener);
        dragListView.setRemoveListener(onRemoveListener);
        dragListView.setDragEnabled(true);
        setListViewHeight(dragListView);

        noListView = (ListView) findViewById(R.id.noshowList);
        noListView.setAdapter(noShowedAdapter);
        setListViewHeight(noListView);


        // Resets the ScrollView to its top 100 ms after init returns.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);

        //是否显示新手引导
        getSharedPreferences("app", MODE_PRIVATE).getBoolean("editorGuide", true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header's left button takes the same path as the back key, so leaving either way
        // saves the order.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Rows for hidden charts show an add button and hide the drag handle, and a second name is
     * joined with a half-width comma.
     */
    private BaseAdapter noShowedAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return noShowBeans.size();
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

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so the click listener below
            // always matches the current bean at this position.
            View view = LayoutInflater.from(EditGraphViewOrderActivity.this).inflate(R.layout.item_show_graph, null);
            ImageView iconImg = (ImageView) view.findViewById(R.id.icon_item);
            TextView labelName = (TextView) view.findViewById(R.id.tv_label);
            ShowBean bean = noShowBeans.get(position);
            ImageView imgs = (ImageView) view.findViewById(R.id.iv_left);
            imgs.setImageResource(R.drawable.btn_add);
            iconImg.setImageResource(bean.ImgRes);
            StringBuffer sb = new StringBuffer(getString(bean.nameRes));
            if (bean.nameRes2 != 0) {
                sb.append(",");//半角逗号
                sb.append(getString(bean.nameRes2));
            }
            labelName.setText(sb.toString());
            ImageView iconhandle = (ImageView) view.findViewById(R.id.drag_handle);
            iconhandle.setVisibility(View.GONE);
            imgs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was built; the notify below rebuilds
                    // every row, so positions are current for the next click. The chart goes to
                    // the end of the shown list.
                    ShowBean from_item = noShowBeans.get(position);
                    noShowBeans.remove(position);
                    showedBeans.add(from_item);
                    showedAdapter.notifyDataSetChanged();
                    setListViewHeight(dragListView);

                    noShowedAdapter.notifyDataSetChanged();
                    setListViewHeight(noListView);
                }
            });
            return view;
        }
    };

    /**
     * Rows for shown charts hide the add button, and a second name is joined with a Chinese
     * enumeration comma.
     */
    private BaseAdapter showedAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return showedBeans.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(EditGraphViewOrderActivity.this).inflate(R.layout.item_show_graph, null);
            ImageView iconImg = (ImageView) view.findViewById(R.id.icon_item);
            ImageView imgs = (ImageView) view.findViewById(R.id.iv_left);
            imgs.setVisibility(View.GONE);
            TextView labelName = (TextView) view.findViewById(R.id.tv_label);
            ShowBean bean = showedBeans.get(position);

            iconImg.setImageResource(bean.ImgRes);
            StringBuffer sb = new StringBuffer(getString(bean.nameRes));
            if (bean.nameRes2 != 0) {
                sb.append("、");// 中文顿号
                sb.append(getString(bean.nameRes2));
            }
            labelName.setText(sb.toString());
            return view;
        }
    };

    /**
     * Sets the height to the helper's measured value plus 20 dp: if the helper returns 180 px and
     * dip2px gives 40 px, the list becomes 220 px tall.
     */
    private void setListViewHeight(ListView v) {
        int height = ActivityUtil.getListViewHeightBasedOnChildren(v);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        height += DensityUtil.dip2px(this, 20.0F);
        layoutParams.height = height;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Writes ids in display order, comma-separated with no trailing comma: ids 16, 1, 3 give
     * "16,1,3", and an empty list gives "".
     */
    private void saveShowedGraph() {
        StringBuilder sb = new StringBuilder();
        int size = showedBeans == null ? 0 : showedBeans.size();
        for (int i = 0; i < size; i++) {
            sb.append(showedBeans.get(i).id);
            if (i != size - 1) sb.append(",");
        }
        orderServer.saveOrder(sb.toString());
    }

    /**
     * Defaults [16,1,2,3] with saved [3,16] yield shown [3,16] and hidden [1,2]: saved ids are
     * shown in saved order, and the defaults left over are hidden in default order.
     */
    private void setListData() {
        noShowBeans.clear();
        // 获取所有的图表
        byte[] nums = orderServer.getDefaultGraph();
        List<Byte> lis = new ArrayList<>();
        for (int i = 0; i < nums.length; i++) {
            lis.add(nums[i]);
        }

        showedBeans.clear();
        byte[] orders = orderServer.getOrderData();

        if (orders != null) {
            for (int i = 0; i < orders.length; i++) {
                // The Byte cast selects List.remove(Object), so this removes the value rather than
                // the element at that index; a saved id missing from the defaults removes nothing
                // but is still shown.
                lis.remove((Byte) orders[i]);
                showedBeans.add(createShowBean(orders[i]));
            }
        }
        for (int i = 0; i < lis.size(); i++) {
            noShowBeans.add(createShowBean(lis.get(i)));
        }


    }

    /**
     * Maps a chart id to its icon and label; for an id outside these cases, ImgRes and nameRes
     * stay 0.
     */
    private ShowBean createShowBean(byte id) {
        ShowBean bean = new ShowBean();
        bean.id = id;
        switch (id) {
            case 16:
                bean.ImgRes = R.drawable.report_icon_chart_score;
                bean.nameRes = R.string.sleep_score;
                break;
            // Only this chart has a second label, so only its row joins two names.
            case 1://悬浮布局以平均睡眠进行显示
                bean.ImgRes = R.drawable.icon_chart_sleeptime;
                bean.nameRes = R.string.Label_Avg_SleepTime;
                bean.nameRes2 = R.string.AvgDeepSleepTime;
                break;
            case 2:
                bean.ImgRes = R.drawable.icon_chart_bedtime;
                bean.nameRes = R.string.GoBedTime;
                break;
            case 3:
                bean.ImgRes = R.drawable.icon_chart_fallsleep;
                bean.nameRes = R.string.AvgASleepTime;
                break;
            case 4:
                bean.ImgRes = R.drawable.icon_chart_getup;
                bean.nameRes = R.string.label_wakeUpTime;
                break;
            case 5:
                bean.ImgRes = R.drawable.heart_w2x;
                bean.nameRes = R.string.avg_heart;
                break;
            case 6:
                bean.ImgRes = R.drawable.huxi_whitebg;
                bean.nameRes = R.string.avg_breath;
                break;
            case 7:
                bean.ImgRes = R.drawable.icon_chart_wake;
                bean.nameRes = R.string.AvgWakeUpTimes;
                break;
            case 8:
                bean.ImgRes = R.drawable.icon_chart_leave;
                // The label resource comes from SleepUtil rather than a fixed string.
                bean.nameRes = SleepUtil.getLeaveDeviceCountLabelRes();
                break;

        }
        return bean;
    }

    /**
     * Maps ids 1 to 7 to day-level charts; the same numbers stand for different charts than in
     * createShowBean.
     */
    private ShowBean createDayShowBean(byte id) {
        ShowBean bean = new ShowBean();
        bean.id = id;
        switch (id) {
            case 1://心跳
                bean.ImgRes = R.drawable.heart_w2x;
                bean.nameRes = R.string.label_heart_rate;
                break;
            case 2://呼吸
                bean.ImgRes = R.drawable.huxi_whitebg;
                bean.nameRes = R.string.label_breath_rate;
                break;
            case 3:// 体动
                bean.ImgRes = R.drawable.icon_chart_turnover;
                bean.nameRes = R.string.label_turnOver;
                break;
            case 4://环境温度
                bean.ImgRes = R.drawable.icon_chart_temperature;
                bean.nameRes = R.string.roomTemp;
                break;
            case 5:// 环境湿度
                bean.ImgRes = R.drawable.icon_chart_humidity;
                bean.nameRes = R.string.humidity_label;
                break;
            case 6://噪音
                bean.ImgRes = R.drawable.icon_chart_noise;
                bean.nameRes = R.string.noise_label;
                break;
            case 7://亮度
                bean.ImgRes = R.drawable.icon_chart_brightness;
                bean.nameRes = R.string.roomLight;
                break;
        }
        return bean;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Back is consumed after goBack saves and finishes, returning true; every other key gets the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isVisived = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {//先返回
            goBack();
            isVisived = true;
        } else {
            isVisived = super.onKeyDown(keyCode, event);
        }
        return isVisived;
    }

    /**
     * Saves first and then rereads from the server, so the comparison reflects what was persisted;
     * both sides use Arrays.toString form, like oldOrder, and finish runs whether or not the order
     * changed.
     */
    private void goBack() {
        saveShowedGraph();
        String newOrder = "";
        byte[] newo = orderServer.getOrderData();
        if (newo != null) {
            newOrder = Arrays.toString(newo);
        }
        LogUtil.showMsg(TAG + " goBack oldOrder:" + oldOrder + ",newOrder:" + newOrder);
        if (!newOrder.equals(oldOrder)) setResult(RESULT_OK);
        finish();
    }

    /**
     * An inner, non-static class holding one chart's id and the resource ids that its row
     * displays.
     */
    public class ShowBean {
        public byte id;
        public int ImgRes;
        public int nameRes;
        public int nameRes2;// 为0时不显示第二个名称
    }
}
