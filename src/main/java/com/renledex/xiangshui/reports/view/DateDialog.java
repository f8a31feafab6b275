/*
 * Shows a month calendar in a dialog pinned to the top of the window, letting the user pick a day
 * or jump back to today. The previous and next buttons step the displayed month, and setTime
 * redraws the header after each step. Tapping a cell with a nonzero score dismisses the dialog and
 * passes the cell's start time to the DateSelectListener. The constructor only stores the position
 * and the initial time; onCreate looks up the views and then applies the time, so setSelectTime
 * cannot run before onCreate.
 */
package com.renledex.xiangshui.reports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.calendar.Cell;
import com.renledex.xiangshui.common.views.calendar.PopCalendarView;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;

public class DateDialog extends Dialog {

    private ImageButton ibPre, ibNext;
    private TextView tvTime;
    private PopCalendarView calendarview;
    private Context context;
    private View vToday;
    private String TAG = getClass().getSimpleName();
    private int yPos;
    /**
     * Initial time in seconds, applied in onCreate; zero is replaced by the current time minus six
     * hours.
     */
    private int selectTime;
    private DateSelectListener dateSelectListener;

    public DateDialog(Context context, int ypos, int selectTime) {
        super(context, R.style.reportTypeDialog);
        this.context = context;
        this.yPos = ypos;
        this.selectTime = selectTime;
    }

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if (view == ibPre) {
                long lastTime = TimeUtill.MonthAdd(calendarview.getDate().getTimeInMillis(), -1, -100, calendarview.getDate().get(Calendar.DST_OFFSET));
                // earliest time (in seconds) the calendar may go back to
                if (lastTime / 1000 >= 973955349L) {
                    calendarview.setTimeInMillis(lastTime, false);
                    setTime(calendarview.getDate().getTimeInMillis(), -100);
                }
            } else if (view == ibNext) {
                int year = calendarview.getYear();
                int month = calendarview.getMonth();
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                // Advances only while the shown month is strictly before the device's current
                // month, so the calendar never moves past the present month. For example, November
                // of the current year may step forward when the current month is December, but
                // December itself may not.
                if (year < currentYear || ((year == currentYear) && (month < currentMonth))) {
                    long lastTime = TimeUtill.MonthAdd(calendarview.getDate().getTimeInMillis(), 1, -100, calendarview.getDate().get(Calendar.DST_OFFSET));
                    calendarview.setTimeInMillis(lastTime, false);
                    setTime(calendarview.getDate().getTimeInMillis(), -100);
                }
            } else if (view == vToday) {
                int s = (int) (System.currentTimeMillis() / 1000);
                // Applies the same six-hour shift that setSelectTime uses for a zero time, so
                // "today" matches the default selection.
                s -= 6 * 60 * 60;
                calendarview.setActiveC(s * 1000L);
                setTime(TimeUtill.second2Millis(s), -100);
                calendarview.setTimeInMillis(s * 1000L, false);
                // The dialog is dismissed before backToday is called, so the listener runs with
                // the dialog already closed.
                dismiss();
                if (dateSelectListener != null) {
                    dateSelectListener.backToday();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_day);
        ibPre = (ImageButton) findViewById(R.id.ib_forword);
        tvTime = (TextView) findViewById(R.id.tv_showTime);
        ibNext = (ImageButton) findViewById(R.id.ib_next);
        vToday =  findViewById(R.id.tv_goToday);
        calendarview = (PopCalendarView) findViewById(R.id.calendar);

        ibPre.setOnClickListener(clickListener);
        ibNext.setOnClickListener(clickListener);
        vToday.setOnClickListener(clickListener);
        // Must follow the findViewById calls, because setSelectTime and setTime dereference
        // calendarview and tvTime.
        setSelectTime(selectTime);

        calendarview.setOnCellTouchListener(new PopCalendarView.OnCellTouchListener() {

            @Override
            public void onTouch(Cell cell) {
                // A cell with a zero score only shows a toast, and the dialog stays open for
                // another choice.
                if (cell.getScore() == 0) {
                    Toast.makeText(context, R.string.sorry_noDate, Toast.LENGTH_SHORT).show();
                    return;
                }
                int startTime = cell.getOneStart();
                LogUtil.showMsg(TAG + " select time:" + startTime);
                dismiss();
                if (dateSelectListener != null) {
                    dateSelectListener.onDateSelected(startTime);
                }
            }

        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Aligns the window to the top and moves it yPos pixels down from that edge, with its
        // height wrapping the calendar layout.
        Window win = this.getWindow();
        win.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.y = yPos;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    /**
     * Builds the month header from the time plus TimeUtill.getDst(timeZone). For simplified
     * Chinese it writes year, dash and zero-padded month, with 1 added because Calendar.MONTH
     * starts at 0 (March 2015 gives "2015-03"). Otherwise it writes the month name, a space, then
     * the year.
     */
    @SuppressWarnings("deprecation")
    private void setTime(long time, float timeZone) {
        Calendar calendar = TimeUtill.getCalendar((int) timeZone);
        calendar.setTimeInMillis((time + TimeUtill.getDst(timeZone)));
        int year = calendar.get(Calendar.YEAR);
        StringBuffer sb = new StringBuffer();
        if (SleepUtil.isSimpleChinese()) {
            sb.append(year);
            sb.append("-");
            sb.append(String.format("%02d", (calendar.get(Calendar.MONTH) + 1)));
        } else {
            sb.append(TimeUtill.getMonthName(this.context, calendar.get(Calendar.MONTH)));
            sb.append(" ");
            sb.append(year);
        }
        tvTime.setText(sb.toString());
    }

    /**
     * Takes a time in seconds. Zero becomes now minus 21600 seconds. The method then sets the
     * displayed month, the highlighted cell and the header text from that one value.
     */
    public void setSelectTime(int time) {
        if (time == 0) {
            time = (int) (System.currentTimeMillis() / 1000);
            time -= 6 * 60 * 60;
        }
        calendarview.setTimeInMillis(TimeUtill.second2Millis(time), false);
        calendarview.setActiveC(TimeUtill.second2Millis(time));
        setTime(TimeUtill.second2Millis(time), -100);
    }

    /**
     * onDateSelected receives the touched cell's getOneStart value; backToday fires after the
     * today view is tapped.
     */
    public interface DateSelectListener {
        public void onDateSelected(int unixTime);

        public void backToday();
    }

    /**
     * May be left null, in which case selections and the today button only dismiss the dialog.
     */
    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }
}
