/*
 * Computes a case amount from an entered amount, a percentage and, in three of the four spinner
 * modes, a date range. The spinner sets the mode in time. The two date pickers store startDate and
 * endDate and reject an end before the start; once both dates are set they call ShowDate, which
 * fills total_day and the years/months/days split and shows the span in the mode's unit. The
 * compute button then calls Compute, which reads those shared fields, so ShowDate must already
 * have run in a date mode. A second press of the button resets the inputs, labels and counters.
 */
package com.obvozo.anan.activity.tool;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CommonStringAdapter;
import com.obvozo.anan.utils.ToastUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 案件金额计算
 *
 */
public class CalculateCaseValueAty extends AppCompatActivity implements View.OnClickListener{

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvDate;
    private TextView tvTotal;
    private TextView tvExplanation;
    private EditText etAmount;
    private EditText etProportion;
    private Spinner spProportion;
    private RelativeLayout rlStart;
    private RelativeLayout rlEnd;
    private Button computeBtn;

    private CommonStringAdapter adapter;
    private List<String> data = new ArrayList<String>();

    /**
     * Captured once in onCreate and reused by the reset branch, so after a reset the pickers
     * reopen on the day the activity was created, not the current day.
     */
    Calendar calendar;
    int[] date;
    /**
     * Both start as the current moment, time of day included. Before a start is picked, an end
     * date earlier than today is therefore rejected, while today itself passes.
     */
    Date startDate = new Date();
    Date endDate = new Date();
    /**
     * True while the button is in compute state. It becomes false after a successful compute, and
     * the next press then resets.
     */
    private boolean choice = true;

    /**
     * Span from Calculate, set by ShowDate and read by Compute in mode 2.
     */
    private int days;
    private int months;
    private int years;
    /**
     * Mode 1 to 4, the spinner position plus one. It is 0 until the spinner reports a selection,
     * and in that case neither ShowDate nor Compute writes anything.
     */
    int time = 0;
    /**
     * Inclusive day count and its split into 365-day years and leftover days. ShowDate fills
     * these.
     */
    long total_day = 0;
    long m_year = 0;
    long surplus_day = 0;
    /**
     * Year of the accepted start pick and end pick. A nonzero value means that date is set, and
     * reset clears both to 0.
     */
    int p_year1 = 0;
    int p_year2 = 0;
    private int year_s, month_s, day_s, year_e, month_e, day_e;
    /**
     * Counts accepted date picks; the spinner refreshes the span only once this exceeds 1. Mode 4
     * and reset set it back to 0.
     */
    int first = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_amount);

        // The calculate_date array needs at least four entries; their positions map to modes 1 to
        // 4 in the spinner listener.
        String[] mCalculate = getResources().getStringArray(R.array.calculate_date);
        data.add(mCalculate[0]);
        data.add(mCalculate[1]);
        data.add(mCalculate[2]);
        data.add(mCalculate[3]);

        // Both picker defaults start at today.
        calendar = Calendar.getInstance();
        year_s = calendar.get(Calendar.YEAR);
        month_s = calendar.get(Calendar.MONTH);
        day_s = calendar.get(Calendar.DAY_OF_MONTH);
        year_e = calendar.get(Calendar.YEAR);
        month_e = calendar.get(Calendar.MONTH);
        day_e = calendar.get(Calendar.DAY_OF_MONTH);

        initWidget();
    }

    /**
     * Binds the views, routes clicks to onClick, and installs the spinner and text listeners that
     * keep time and the button state in step.
     */
    private void initWidget(){

        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvStartDate = (TextView) findViewById(R.id.calculate_case_start_date);
        tvEndDate = (TextView) findViewById(R.id.calculate_case_end_date);
        tvDate = (TextView) findViewById(R.id.calculate_case_date);
        tvTotal = (TextView) findViewById(R.id.calculate_case_result);
        tvExplanation = (TextView) findViewById(R.id.calculate_case_explanation);
        etAmount = (EditText) findViewById(R.id.calculate_case_input);
        etProportion = (EditText) findViewById(R.id.calculate_case_proportion_et);
        spProportion = (Spinner) findViewById(R.id.calculate_case_proportion);
        rlStart = (RelativeLayout) findViewById(R.id.calculate_case_start_date_layout);
        rlEnd = (RelativeLayout) findViewById(R.id.calculate_case_end_date_layout);
        computeBtn = (Button) findViewById(R.id.calculate_case_btn);

        tvTitle.setText(R.string.case_calculate);
        tvBack.setOnClickListener(this);
        tvExplanation.setOnClickListener(this);
        rlStart.setOnClickListener(this);
        rlEnd.setOnClickListener(this);
        computeBtn.setOnClickListener(this);

        adapter = new CommonStringAdapter(this, data);
        spProportion.setAdapter(adapter);
        spProportion.setVisibility(View.VISIBLE);
        spProportion.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                // Re-enables the date rows on each selection, because mode 4 disables them.
                rlStart.setEnabled(true);
                rlEnd.setEnabled(true);
                switch (position){
                    case 0:
                        time = 1;
                        break;
                    case 1:
                        time = 2;
                        break;
                    case 2:
                        time = 3;
                        break;
                    case 3:
                        // Mode 4 uses no dates. The labels are cleared, the rows are disabled, and
                        // first is zeroed so the refresh below is skipped.
                        time = 4;
                        tvStartDate.setText("");
                        tvEndDate.setText("");
                        tvDate.setText("");
                        rlStart.setEnabled(false);
                        rlEnd.setEnabled(false);
                        first = 0;
                        break;
                }
                // Redraws the span label in the new unit when the mode changes among 1 to 3 after
                // both dates were picked.
                if(first > 1 && p_year1 != 0 && p_year2 != 0){
                    ShowDate();
                }
            }

            public void onNothingSelected (AdapterView<?> arg0) {

            }
        });

        // Shared by both inputs. The button is enabled only while amount and percentage are both
        // non-empty; the watcher does not check that they parse as numbers.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean Ya = etAmount.getText().length() > 0;
                boolean Yd = etProportion.getText().length() > 0;
                if (Ya && Yd) {
                    computeBtn.setEnabled(true);
                } else {
                    computeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        etAmount.addTextChangedListener(watcher);
        etProportion.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()){
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.calculate_case_explanation:
                i = new Intent();
                // calculateType 4 makes the explanation page request the config description, with
                // id 3.
                i.putExtra("typeId", "3");
                i.putExtra("calculateType", 4);
                i.setClass(this, CalculateExplanationPage.class);
                startActivity(i);
                break;
            case R.id.calculate_case_start_date_layout:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        try {
                            // The dialog defaults are updated before validation, so even a
                            // rejected pick becomes the next default.
                            year_s = year;
                            month_s = month;
                            day_s = day;
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // DatePicker months are zero-based, hence month+1. The parsed Date is
                            // local midnight of the picked day.
                            Date picked = simpleDateFormat.parse(year + "-" + (month+1) + "-" + day);
                            // A start after the picked end date is rejected like a wrong end date.
                            if(p_year2 != 0 && getGapCount(picked, endDate) < 1){
                                ToastUtils.showCenter(CalculateCaseValueAty.this, "请选择正确日期");
                                return;
                            }
                            p_year1 = year;
                            startDate = picked;
                            tvStartDate.setText(year + "年" + (month+1) + "月" + day + "日");
                            // Runs only once both dates have been picked.
                            if(p_year1 != 0 && p_year2 != 0){
                                ShowDate();
                            }
                            // Counts only accepted picks, since a rejected one returns above.
                            first ++;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year_s, month_s, day_s).show();
                break;
            case R.id.calculate_case_end_date_layout:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // As with the start picker, a rejected date still becomes this dialog's
                        // next default.
                        year_e = year;
                        month_e = month;
                        day_e = day;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date picked = simpleDateFormat.parse(year + "-" + (month+1) + "-" + day);
                            // A gap below 1 means the end is before the start. A rejected pick
                            // leaves the end date, its label and first unchanged.
                            if(getGapCount(startDate, picked) < 1){
                                ToastUtils.showCenter(CalculateCaseValueAty.this, "请选择正确日期");
                            }else {
                                endDate = picked;
                                p_year2 = year;
                                tvEndDate.setText(year + "年" + (month+1) + "月" + day + "日");
                                if(p_year1 != 0 && p_year2 != 0){
                                    ShowDate();
                                }
                                first ++;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year_e, month_e, day_e).show();
                break;
            // Toggles between two actions: the first press computes and the second press resets.
            case R.id.calculate_case_btn:
                // Despite its name, isNull returns true when the inputs are ready, that is, in
                // mode 4 or when both date labels are filled.
                if(isNull()){
                    if(choice){
                        try {
                            // Relies on ShowDate having already filled total_day and the span.
                            // Double.valueOf throws NumberFormatException on text such as a lone
                            // ".", and that leaves the button in compute state.
                            Compute();
                        } catch (NumberFormatException e) {
                            ToastUtils.showCenter(CalculateCaseValueAty.this, "请输入正确数值");
                            break;
                        }
                        computeBtn.setBackgroundResource(R.color.yellow);
                        computeBtn.setText("重置");
                        choice = false;
                    }else {
                        // Clears inputs, labels, counters and pick flags, but leaves startDate,
                        // endDate and time as they were.
                        computeBtn.setBackgroundResource(R.color.colorPrimary);
                        computeBtn.setText("计算");
                        etAmount.setText("");
                        etProportion.setText("");
                        tvStartDate.setText("");
                        tvEndDate.setText("");
                        tvDate.setText("");
                        tvTotal.setText("0" + "元");
                        choice = true;
                        total_day = 0;
                        m_year = 0;
                        surplus_day = 0;
                        p_year1 = 0;
                        p_year2 = 0;
                        first = 0;
                        year_s = calendar.get(Calendar.YEAR);
                        month_s = calendar.get(Calendar.MONTH);
                        day_s = calendar.get(Calendar.DAY_OF_MONTH);
                        year_e = calendar.get(Calendar.YEAR);
                        month_e = calendar.get(Calendar.MONTH);
                        day_e = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                }
                break;
        }
    }

    /**
     * 判断起始日期和终止日期是否为空
     * @return  boolean
     */
    private boolean isNull(){
        // Mode 4 needs no dates, so it counts as ready.
        if(time == 4){
            return true;
        }else {
            boolean start = true;
            boolean end = true;
            if(tvStartDate.getText().toString().equals("") || tvStartDate.getText() == null){
                start = false;
            }
            if(tvEndDate.getText().toString().equals("") || tvEndDate.getText() == null){
                end = false;
            }
            if(start && end){
                return true;
            }else {
                return false;
            }
        }
    }
    /**
     * 计算相差的天数时间对应的日期年月日
     */
    public void ShowDate(){
        // Example: 400 inclusive days give m_year 1 and surplus_day 35 for mode 1.
        total_day = getGapCount(startDate, endDate);
        m_year = total_day / 365;
        surplus_day = total_day % 365;
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        // Calculate moves the end Calendar forward a day. Because start and end are local copies,
        // endDate itself is unchanged.
        date = Calculate(start, end);
        years = date[0];
        months = date[1];
        days = date[2];
        // Mode 4, or mode 0, leaves tvDate as it is.
        switch (time){
            case 1:
                tvDate.setText(m_year + "年" + surplus_day + "天");
                break;
            case 2:
                tvDate.setText((years * 12+ months) + "月" + days + "天");
                break;
            case 3:
                tvDate.setText(total_day + "天");
                break;
        }
    }

    /**
     *
     * 计算金额
     */
    private void Compute() {
        long m_total;
        // The percentage is typed as a whole number, so 5 becomes 0.05.
        Double amount = Double.valueOf(etAmount.getText().toString());
        Double proportion = Double.valueOf(etProportion.getText().toString()) / 100.0;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        switch (time) {
            case 1:
                // Pro rata by days over a 365-day year, rounded. Example: 10000 at 5 over 73 days
                // gives 10000*0.05*73/365 = 100.
                m_total = Math.round(amount * proportion * total_day / 365.0);
                tvTotal.setText(nf.format(m_total)  + "元");
                break;
            case 2:
                // Whole months are charged at the full rate and leftover days at a 30.5-day month,
                // then rounded. Example: 10000 at 5 over 1 month and 0 days gives 500.
                m_total = Math.round(amount * proportion * (years * 12 + months) + amount * proportion * days / 30.5);
                tvTotal.setText(nf.format(m_total) + "元");
                break;
            case 3:
                // Charged per day. The cast truncates instead of rounding, so 12.9 shows as 12.
                m_total = (long)(amount * proportion * total_day);
                tvTotal.setText(nf.format(m_total) + "元");
                break;
            case 4:
                // No date factor; the result is also truncated.
                m_total = (long)(amount * proportion);
                tvTotal.setText(nf.format(m_total) + "元");
                break;
        }
    }
    /***
     * 过两个时间相差几天
     */
    private long getGapCount(Date startDate, Date endDate) {
        // Adds each side's zone and daylight offsets before subtracting, so the difference is in
        // local wall-clock time and a DST change cannot shorten a day. The division truncates
        // toward zero, and +1 makes the count inclusive: the same day gives 1, the next day 2, and
        // the day before 0.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);

        return (toCalendar.getTimeInMillis() + toCalendar.get(Calendar.ZONE_OFFSET) + toCalendar.get(Calendar.DST_OFFSET)
                - fromCalendar.getTimeInMillis() - fromCalendar.get(Calendar.ZONE_OFFSET) - fromCalendar.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60 * 24) + 1;
    }

    /**
     * 计算两个时候相差的天数时间对应的日期年月日
     * @param startDay
     * @param endDay
     * @return
     */
    private int[] Calculate(Calendar startDay, Calendar endDay){
        // Moves the end one day later so the end day counts, as in getGapCount; this changes the
        // Calendar passed in. Example: Jan 15 to Mar 14 becomes Mar 15, giving 0 years, 2 months
        // and 0 days.
        endDay.add(Calendar.DATE, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String yesterday = sdf.format(endDay.getTime());
        System.out.println("yesterday is:"+yesterday);
        int y = endDay.get(Calendar.YEAR) - startDay.get(Calendar.YEAR);
        int m = endDay.get(Calendar.MONTH) - startDay.get(Calendar.MONTH);
        // Borrows a year when the end month falls earlier in the year than the start month.
        if (m < 0) {
            y--;
            m += 12;
        }
        int d = endDay.get(Calendar.DAY_OF_MONTH) - startDay.get(Calendar.DAY_OF_MONTH);
        // Borrows a month and adds the length of the month before the end's month. Example: Jan 20
        // to Mar 9 becomes Mar 10, d is -10, and the result is 1 month and 18 days when February
        // has 28 days.
        if (d < 0) {
            m--;
            endDay.add(Calendar.MONTH, -1);
            d += endDay.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        int times[] = new int[3];
        times[0] = y;
        times[1] = m;
        times[2] = d;
        return times;
    }
}
