/*
 * Shows a user's reminders as a month calendar with marked days, plus a list of reminders under
 * it, and keeps both in step with a remote reminder service. onCreateView reads the stored user
 * id, builds one shared Volley queue and wires the widgets. For a user id above zero it then loads
 * the current month's list through getData and the marked days through getSelectMonth; the seal-up
 * count in the title is requested in every case. Calendar taps and scrolls, the month header, the
 * today button and results from the add, detail and seal-up screens all lead into getData,
 * getSelectMonth or getSealupRemindList. These overwrite the shared data and list fields and
 * redraw. The year and month fields hold the month currently shown and are reused when a child
 * screen reports a change.
 */
package com.obvozo.anan.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.remind.RemindAddPage;
import com.obvozo.anan.activity.remind.RemindDetailPage;
import com.obvozo.anan.activity.remind.SealupRemindActivity;
import com.obvozo.anan.adapter.RemindAdapter;
import com.obvozo.anan.data.RemindData;
import com.obvozo.anan.utils.ListViewUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.necer.ncalendar.calendar.MonthCalendar;
import com.necer.ncalendar.listener.OnMonthCalendarChangedListener;
import com.necer.ncalendar.listener.OnMonthCalendarScrolledListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvAdd;// 添加记录按钮
    private TextView tvTitle;// 标题居中
    private TextView tvRigth; // 查封
    private ScrollView scrollView;// 记录滚动可见范围
    private ListView listView;// 显示最近提醒listview
    private RelativeLayout rlRemind;// 显示日历的父布局
    private TextView tv_date;// 显示年月
    private TextView tv_today;// 回到今天
    MonthCalendar calendar;// 月历
    private View view; //本地view
    /**
     * Read from the userInfo preferences; 0 means no stored user, and then onCreateView skips the
     * reminder list and calendar-point requests.
     */
    private int userId;
    /**
     * Reminders currently listed, in the same order as the adapter rows; getData replaces it on
     * each successful load and onActivityResult removes by row position, so row position and list
     * index must stay equal.
     */
    private List<RemindData> data = new ArrayList<RemindData>();
    /**
     * Date strings to mark on the calendar, each the part before the first T of a server
     * timestamp; getSelectMonth refills it.
     */
    private List<String> list = new ArrayList<String>();
    private int year;
    /**
     * 1-based month, taken from Calendar.MONTH + 1 or from a LocalDate, matching what the server
     * queries send.
     */
    private int month;
    /**
     * 0 is the whole-month value understood by getData; any other value asks for a single day.
     */
    private int day = 0;
    int count = 0;
    RemindAdapter remindAdapter;
    /**
     * Created once per fragment instance in onCreateView, stopped and cleared in onDestroy; every
     * request in this class goes through it.
     */
    RequestQueue requestQueue;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_remind, container, false);

        // 得到userid
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getInt("userId", 0);

        // Keeps an existing queue when the view is recreated while the fragment instance survives.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        initWidget();

        // 初始化日历
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the 1-based month used everywhere
        // else here.
        month = c.get(Calendar.MONTH) + 1;
        calendar.toToday();

        // With no stored user only the seal-up request below is sent.
        if (userId > 0) {
            tv_date.setText(year + "年" + month + "月");
            getData(year, month, 0);
            getSelectMonth(year, month);
        }
        getSealupRemindList();

        // 月历异步加载，不会显示红点,需要异步加载
        calendar.post(new Runnable() {
            @Override
            public void run() {
                calendar.setPointList(list);
            }
        });

        return view;
    }

    private void initWidget() {
        tvAdd = (TextView) view.findViewById(R.id.title_view_left);// +号
        tvTitle = (TextView) view.findViewById(R.id.title_view_text_center);// 标题
        tvRigth = (TextView) view.findViewById(R.id.title_view_right);// (0)查封

        scrollView = (ScrollView) view.findViewById(R.id.remind_scrollView);
        listView = (ListView) view.findViewById(R.id.remind_listView);// 显示listview的布局
        rlRemind = (RelativeLayout) view.findViewById(R.id.remind_month_layout);// 点击查看本月
        calendar = (MonthCalendar) view.findViewById(R.id.remind_calendarView);// 日历

        tv_date = (TextView) view.findViewById(R.id.tv_date);// 年月
        tv_today = (TextView) view.findViewById(R.id.tv_today);

        tvTitle.setText(R.string.remind);// 标题
        tvAdd.setText("＋");// 添加按钮
        tvRigth.setText("(0)查封");// 查封
        tvRigth.setTextSize(14);

        // 设置点击子控件的时候 父控件不触发点击事件
        scrollView.requestDisallowInterceptTouchEvent(true);

        // 加号
        tvAdd.setOnClickListener(this);
        // 查封记录
        tvRigth.setOnClickListener(this);

        // 点击年月查看本月
        rlRemind.setOnClickListener(this);

        // 今天在哪
        tv_today.setOnClickListener(this);

        // ListView跳转详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // position indexes data directly, which holds because the adapter was built from
                // this same list. onActivityResult reads a position extra back on result 101 to
                // drop that row.
                bundle.putInt("id", data.get(position).getRemindId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), RemindDetailPage.class);
                // onActivityResult switches on the result code only, so this request code 100 is
                // not checked there.
                startActivityForResult(intent, 100);
            }
        });

        // 进入日历逻辑
        calendar.setOnMonthCalendarChangedListener(new OnMonthCalendarChangedListener() {

            @Override
            public void onMonthCalendarChanged(LocalDate dateTime) {
                // A tapped day narrows the list to that day, while the scroll listener below
                // reloads the whole month.
                year = dateTime.getYear();
                month = dateTime.getMonthOfYear();
                day = dateTime.getDayOfMonth();
                tv_date.setText(year + "年" + month + "月");// 日历上面的时间
                getData(year, month, day);// 点击拿到年 月 天
            }
        });

        // 滚动日历时按月刷新
        calendar.setOnMonthCalendarScrolledListener(new OnMonthCalendarScrolledListener() {
            @Override
            public void OnMonthCalendarScrolled(LocalDate dateTime) {
                year = dateTime.getYear();
                month = dateTime.getMonthOfYear();
                day = dateTime.getDayOfMonth();
                tv_date.setText(year + "年" + month + "月");
                // Passes 0 so the whole month is loaded, even though the day field keeps the
                // scrolled-to day.
                getData(year, month, 0);
            }
        });
    }

    // 按钮 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_view_left: // 添加提醒 + 号
                // 跳转到添加提醒
                Intent intent = new Intent();
                intent.putExtra("page", 0);
                intent.setClass(getActivity(), RemindAddPage.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.remind_month_layout:
                // Reloads the whole month currently shown, which drops any single-day filter left
                // by a calendar tap.
                getData(year, month, 0);
                break;
            case R.id.title_view_right:// 查封
                Intent intent1 = new Intent();
                intent1.putExtra("page", 0);
                intent1.setClass(getActivity(), SealupRemindActivity.class);
                startActivityForResult(intent1, 200);
                break;
            case R.id.tv_today:// 今天

                calendar.toToday();// 定位到今天

                // Re-reads the clock so the year, month and day fields match today before the
                // single-day query.
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
                getData(year, month, day);
                break;
            default:
                break;
        }

    }

    // 异步获取所有月份
    public void getSelectMonth(int year, int month) {
        // Only this query sends type=0, and its result array is read as plain strings rather than
        // reminder objects.
        int type = 0;

        String url = "http://api.remind.example:88/api/Remind?userId=" + userId
                + "&year=" + year + "&month=" + month + "&type=" + type;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is parsed again for each key. error_code arrives as a
                            // string and only "200" counts as success; any other value shows the
                            // server's reason as a toast.
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            // 获取服务器提醒状态
                            if (error_code.equals("200")) {
                                list.clear();
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String string = jsonArray.getString(i);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // A timestamp with a T separator keeps only its date part; a
                                    // string without T is kept whole.
                                    string = string.split("T")[0];
                                    list.add(string);
                                }
                                // Replaces whatever points the calendar showed before, posted in
                                // the same way as the first call in onCreateView.
                                calendar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        calendar.setPointList(list);
                                    }
                                });
                            } else {
                                ToastUtils.showCenter(getActivity(), reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only printed, so the calendar keeps its previous points.
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(request);
    }


    // 异步获取数据按照 年月天 按照 年月 ，按照 天都可查询
    public void getData(int year, int month, int day) {
        String url;
        // A day of 0 builds a year-and-month query. Any other day builds RemindTime as
        // year-month-day without zero padding; for example month 3 and day 5 give ...-3-5.
        if (day == 0) {
            // 按照年月
            url = "http://api.remind.example:88/api/Remind?userId=" + userId
                    + "&year=" + year + "&month=" + month;

        } else {
            // 按照年月天
            url = "http://api.remind.example:88/api/Remind?userId=" + userId
                    + "&RemindTime=" + year + "-" + month + "-" + day;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            // 获取服务器提醒状态
                            if (error_code.equals("200")) {
                                // Cleared only on success, so a failed or rejected load leaves the
                                // previous rows on screen.
                                data.clear();
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = (JSONObject) jsonArray.get(i);
                                    RemindData remindData = new RemindData();
                                    String TempTime = item.getString("RemindTime");
                                    // Turns the T into a space and cuts the last three characters,
                                    // so a value ending in HH:mm:ss becomes HH:mm. That is the
                                    // pattern DateUtil.stringToDate parses for the sort below. The
                                    // cut length is taken before the replace, which is the same
                                    // length because one character is swapped for one.
                                    TempTime = TempTime.replace('T', ' ')
                                            .substring(0, TempTime.length() - 3);
                                    remindData.setRemindTime(TempTime);
                                    remindData.setReason(item.getString("Reason"));
                                    remindData.setOurSide(item.getString("OurSide"));
                                    remindData.setOtherSide(item.getString("OtherSide"));
                                    remindData.setMemo(item.getString("Memo"));
                                    remindData.setRemindId(item.getInt("RemindId"));
                                    remindData.setNoteId(item.getInt("NoteId"));
                                    remindData.setIsShared(item.getInt("IsShared"));
                                    data.add(remindData);
                                }
                                // Sorts ascending by remind time, earliest first.
                                Collections.sort(data, new Comparator<RemindData>() {
                                    @Override
                                    public int compare(RemindData o1,
                                                       RemindData o2) {
                                        Date dt1 = DateUtil.stringToDate(o1.getRemindTime());
                                        Date dt2 = DateUtil.stringToDate(o2.getRemindTime());
                                        return dt1.compareTo(dt2);
                                    }
                                });
                                // A fresh adapter wraps data on each load, so the
                                // notifyDataSetChanged in onActivityResult acts on the latest one.
                                remindAdapter = new RemindAdapter(getActivity(), data);
                                listView.setAdapter(remindAdapter);
                                // Needed after every change to the rows because the list sits
                                // inside the ScrollView; case 101 repeats it after removing a row.
                                new ListViewUtils().setListViewHeightBasedOnChildren(listView);// 计算listview的高度

                            } else {
                                ToastUtils.showCenter(getActivity(), reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(request);
    }

    /*
     * 异步获取查封信息
     */
    private void getSealupRemindList() {
        // Only the length of the result array is used, as the count shown in the title button.
        String url = "http://api.remind.example:88/api/SealupRemind?expire=0&userid="
                + userId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            String error_code = jsonObject1
                                    .getString("error_code");
                            // 获取服务器提醒状态
                            if (error_code.equals("200")) {
                                JSONObject jsonObject2 = new JSONObject(
                                        response);
                                JSONArray jsonArray = jsonObject2
                                        .getJSONArray("result");
                                // Set only on a 200 response; otherwise the title keeps its
                                // previous count, starting from the (0) set in initWidget.
                                count = jsonArray.length();
                                tvRigth.setText("(" + count + ")查封");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        System.out.print(arg0.toString());
                    }
                });
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopped and set to null, so a later onCreateView on the same instance builds a new
            // queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    // 接收新增返回,当更新的时候，获取列表更新，获取tv_rigth【获取查封】
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Intent parameter hides the data field, so the reminder list is reached as this.data
        // in this method.
        switch (resultCode) {
            case 101:
                //月历刷新
                getSelectMonth(year, month);
                // Removes the row the detail screen reported, using 0 when the extra is missing,
                // and redraws through the existing adapter. This needs remindAdapter, which is set
                // by the first successful getData.
                int position = data.getIntExtra("position", 0);
                this.data.remove(position);
                remindAdapter.notifyDataSetChanged();
                ListViewUtils listViewUtils = new ListViewUtils();
                listViewUtils.setListViewHeightBasedOnChildren(listView);// 计算listview的高度
                break;
            case 102:// 获取修改提醒的年月，刷新当月提醒数据
                // Both default to 0 when the child screen leaves them out.
                int TempYear = data.getIntExtra("year", 0);
                int TempMonth = data.getIntExtra("month", 0);
                // 让月历转到相应月份
                String dateString = TempYear + "-" + TempMonth + "-1";
                calendar.setDate(dateString);
                // 刷新当月数据
                getData(TempYear, TempMonth, 0);
                // 月历刷新
                getSelectMonth(TempYear, TempMonth);
                break;
            case 103:// 更新删除提醒后刷新日历
                // Reloads the month currently shown and its calendar points after a change
                // reported by a child screen.
                getData(year, month, 0);
                getSelectMonth(year, month);
                break;
            case 104:// 重新刷新查封
                // Only the seal-up count in the title is requested again.
                getSealupRemindList();
                break;
        }

    }

    // 日期处理的类
    public static class DateUtil {
        /**
         * Parses yyyy-MM-dd HH:mm from the start of the string. The ParsePosition form of
         * SimpleDateFormat.parse returns null instead of throwing when the text does not match,
         * and it ignores any trailing text.
         */
        public static Date stringToDate(String dateString) {
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            return formatter.parse(dateString, pos);
        }
    }
}
