/*
 * Computes an amount as a sum times a percentage over a period. A spinner picks the period unit
 * and two date pickers set the span. The spinner listener turns its position into time (1 yearly,
 * 2 monthly, 3 daily, 4 one-off). Each accepted date pick stores its date, and once both dates are
 * set it calls ShowDate, which fills total_day, years, months and days through getGapCount and
 * Calculate. Compute reads those shared fields, so it relies on ShowDate having run for the
 * current dates. The button uses choice to alternate between computing and resetting all of this
 * state.
 */
package com.obvozo.anan.activity.tool;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvozo.anan.Data.CalculateCaseData;
import com.obvozo.anan.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalculateCaseActivity extends AppCompatActivity {
    /**
     * Year, month and day that each date dialog opens at. Months are zero-based, as
     * DatePickerDialog expects.
     */
    private int year_s;
    private int month_s;
    private int day_s;
    private int year_e;
    private int month_e;
    private int day_e;

    List<CalculateCaseData> data = new ArrayList<>();
    /**
     * Four spinner entries. Their order must match the position-to-time mapping in the selection
     * listener.
     */
    List<CalculateCaseData> data_p = new ArrayList<>();
    /**
     * Both dates default to the moment the activity was created, until a picked date replaces
     * them.
     */
    Date startDate = new Date();
    Date endDate = new Date();
    TextView tvBack;
    EditText etMoney, etProportion;
    TextView tvStart, tvEnd, tvDate, tvTotal;
    Button computeBtn;
    TextView tvExplanation;
    RelativeLayout rlStart, rlEnd;
    Spinner spProportion;
    Calendar calendar;
    Toast toast;
    /**
     * Output of Calculate as {years, months, days}, copied into the three fields below for
     * ShowDate and Compute.
     */
    int[] date;
    int days, months, years;

    /**
     * choice is 0 while the button computes and 1 while it resets; time is the period mode, 1 to
     * 4.
     */
    int choice = 0, time = 0;
    /**
     * Cached by ShowDate. For example, total_day 400 gives m_year 1 and surplus_day 35.
     */
    long total_day = 0, m_year = 0, surplus_day = 0;
    /**
     * Years of the picked start and end dates; a nonzero value doubles as the flag that this date
     * has been picked.
     */
    int p_year1 = 0, p_year2 = 0;
    /**
     * Counts accepted date picks; a spinner change only recomputes the span display once it passes
     * 1.
     */
    int first = 0;
    MyCaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_amount);
        // Snapshot of the creation time, reused on reset to restore the dialogs' default dates.
        calendar = Calendar.getInstance();
        year_s = calendar.get(Calendar.YEAR);
        month_s = calendar.get(Calendar.MONTH);
        day_s = calendar.get(Calendar.DAY_OF_MONTH);
        year_e = calendar.get(Calendar.YEAR);
        month_e = calendar.get(Calendar.MONTH);
        day_e = calendar.get(Calendar.DAY_OF_MONTH);
        initWidget();
        data_p.add(new CalculateCaseData("每年"));
        data_p.add(new CalculateCaseData("每月"));
        data_p.add(new CalculateCaseData("每日"));
        data_p.add(new CalculateCaseData("一次性"));
        adapter = new MyCaseAdapter(data_p);
        spProportion.setAdapter(adapter);
        spProportion.setVisibility(View.VISIBLE);
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.calculate_case_title_left);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvStart = (TextView) findViewById(R.id.calculate_case_layout4_texts);
        tvEnd = (TextView) findViewById(R.id.calculate_case_layout5_texts);
        tvDate = (TextView) findViewById(R.id.calculate_case_layout6_texts);
        tvTotal = (TextView) findViewById(R.id.calculate_case_layout7_texts);
        tvExplanation = (TextView) findViewById(R.id.calculate_case_explanation);
        tvExplanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CalculateCaseActivity.this, CaseExplanationPage.class);
                startActivity(intent);
            }
        });
        spProportion = (Spinner) findViewById(R.id.calculate_case_layout3_texts);
        spProportion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rlStart.setEnabled(true);
                rlEnd.setEnabled(true);
                // Position n becomes time n + 1, the mode that ShowDate and Compute switch on.
                switch (position) {
                    case 0:
                        time = 1;
                        break;
                    case 1:
                        time = 2;
                        break;
                    case 2:
                        time = 3;
                        break;
                    // The one-off mode needs no dates, so the date rows are cleared and disabled
                    // and the pick counter restarts.
                    case 3:
                        time = 4;
                        tvStart.setText("");
                        tvEnd.setText("");
                        tvDate.setText("");
                        rlStart.setEnabled(false);
                        rlEnd.setEnabled(false);
                        first = 0;
                        break;
                }
                // Redraws the span in the new unit only when both dates are already known.
                if (first > 1 && p_year1 != 0 && p_year2 != 0)
                    ShowDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rlStart = (RelativeLayout) findViewById(R.id.calculate_case_layout4);
        rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog_s = new DatePickerDialog(CalculateCaseActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        try {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            // The picked date is rebuilt at midnight by parsing a formatted
                            // string, so gap arithmetic compares calendar days.
                            Date picked = df.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            // The order is checked against the end date only once an end date has
                            // been picked; until then any start is accepted.
                            if (p_year2 != 0 && getGapCount(picked, endDate) < 0) {
                                toast = Toast.makeText(CalculateCaseActivity.this, "请选择正确日期", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                            // The dialog fields are updated only after the check passes, so a
                            // rejected start leaves the previous default in place.
                            year_s = year;
                            month_s = monthOfYear;
                            day_s = dayOfMonth;
                            p_year1 = year;
                            startDate = picked;
                            tvStart.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                            if (p_year1 != 0 && p_year2 != 0)
                                ShowDate();
                            first += 1;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year_s, month_s, day_s);
                datePickerDialog_s.show();
            }
        });
        rlEnd = (RelativeLayout) findViewById(R.id.calculate_case_layout5);
        rlEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog_e = new DatePickerDialog(CalculateCaseActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Unlike the start picker, these fields are stored before validation, so
                        // the next dialog opens at the last pick even when it was rejected.
                        year_e = year;
                        month_e = monthOfYear;
                        day_e = dayOfMonth;
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date picked = df.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            // Checked against startDate, which is the creation moment until a
                            // start is picked.
                            if (getGapCount(startDate, picked) < 0) {
                                toast = Toast.makeText(CalculateCaseActivity.this, "请选择正确日期", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                p_year2 = year;
                                endDate = picked;
                                tvEnd.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                                if (p_year1 != 0 && p_year2 != 0)
                                    ShowDate();
                                first += 1;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                }, year_e, month_e, day_e);
                datePickerDialog_e.show();
            }
        });
        etMoney = (EditText) findViewById(R.id.calculate_case_layout1_texts);
        etProportion = (EditText) findViewById(R.id.calculate_case_proportion_edt);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean Sign1, Sign2;
                if (etMoney.getText().length() > 0)
                    Sign1 = true;
                else
                    Sign1 = false;
                if (etProportion.getText().length() > 0)
                    Sign2 = true;
                else
                    Sign2 = false;

                if (Sign1 && Sign2) {
                    computeBtn.setEnabled(true);
                } else {
                    computeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etMoney.addTextChangedListener(tw);
        etProportion.addTextChangedListener(tw);

        computeBtn = (Button) findViewById(R.id.calculate_case_btn);
        computeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isNull returns false (a dated mode with a date missing), the press does
                // nothing.
                if (isNull()) {
                    if (choice == 0) {
                        try {
                            // Compute throws NumberFormatException for text that Double.valueOf
                            // cannot parse; choice stays 0 so the user can correct it and press
                            // again.
                            Compute();
                        } catch (NumberFormatException e) {
                            toast = Toast.makeText(CalculateCaseActivity.this, "请输入正确数字", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        computeBtn.setBackgroundResource(R.color.yellow);
                        computeBtn.setText("重置");
                        choice = 1;
                    } else if (choice == 1) {
                        // Reset path: clears inputs, cached span values and pick flags, but leaves
                        // the spinner mode in time unchanged.
                        computeBtn.setBackgroundResource(R.color.colorPrimary);
                        computeBtn.setText("计算");
                        etMoney.setText("");
                        etProportion.setText("");
                        tvStart.setText("");
                        tvEnd.setText("");
                        tvDate.setText("");
                        tvTotal.setText("0元");
                        choice = 0;
                        total_day = 0;
                        m_year = 0;
                        surplus_day = 0;
                        p_year1 = 0;
                        p_year2 = 0;
                        first = 0;
                        // Restores the dialog defaults to the creation-time snapshot held in
                        // calendar, not to the current moment.
                        year_s = calendar.get(Calendar.YEAR);
                        month_s = calendar.get(Calendar.MONTH);
                        day_s = calendar.get(Calendar.DAY_OF_MONTH);
                        year_e = calendar.get(Calendar.YEAR);
                        month_e = calendar.get(Calendar.MONTH);
                        day_e = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the inputs are ready: both date labels are filled, or the mode is one-off
     * (time 4), which needs no dates.
     */
    private boolean isNull() {
        boolean Sign1, Sign2;
        if (time != 4) {
            if (tvStart.getText().toString().equals("") || tvStart.getText() == null)
                Sign1 = false;
            else
                Sign1 = true;
            if (tvEnd.getText().toString().equals("") || tvEnd.getText() == null)
                Sign2 = false;
            else
                Sign2 = true;
            if (Sign1 && Sign2) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void ShowDate() {
        // Converts the inclusive day count into the display for the current mode. Case 4 shows
        // nothing, since that mode cleared tvDate.
        total_day = getGapCount(startDate, endDate);
        // Fixed 365-day years, with no leap-day handling. For example, 730 days shows 2 years 0
        // days.
        m_year = total_day / 365;
        surplus_day = total_day % 365;
        Calendar from_calendar = Calendar.getInstance();
        from_calendar.setTime(startDate);
        Calendar to_calendar = Calendar.getInstance();
        to_calendar.setTime(endDate);
        // Calculate moves to_calendar forward one day, which is harmless because to_calendar is
        // local to this call.
        date = Calculate(from_calendar, to_calendar);
        years = date[0];
        months = date[1];
        days = date[2];
        switch (time) {
            case 1:
                tvDate.setText(m_year + "年" + surplus_day + "天");
                break;
            case 2:
                // Months are shown as years * 12 + months, which still totals correctly when
                // Calculate returns month as -1.
                tvDate.setText(years * 12 + months + "月" + days + "天");
                break;
            case 3:
                tvDate.setText(total_day + "天");
                break;
        }
    }

    private void Compute() {
        // Both fields are parsed as decimals; the percentage is divided by 100, so an entry of 5
        // becomes 0.05.
        Double money = Double.valueOf(etMoney.getText().toString());
        Double proportion = Double.valueOf(etProportion.getText().toString()) / 100;
        long money_y, money_m;
        long money_d;
        long money_0;
        NumberFormat nf = NumberFormat.getInstance();
        // Without grouping, a result of 12345 prints as 12345 rather than with thousands
        // separators.
        nf.setGroupingUsed(false);
        switch (time) {
            case 1:
                // Prorates the yearly rate by days over 365 and rounds. For example, 10000 at 5%
                // over 730 days gives 1000.
                money_y = Math.round(money * proportion * total_day / 365);
                tvTotal.setText(nf.format(money_y) + "元");
                break;
            case 2:
                // Whole months at the full rate plus leftover days at a 30.5-day month, rounded.
                // For example, 10000 at 5% for 14 months and 15 days gives 7000 + 245.9, which
                // rounds to 7246.
                money_m = Math.round(money * proportion * (years * 12 + months) + money * proportion * days / 30.5);
                tvTotal.setText(nf.format(money_m) + "元");
                break;
            case 3:
                // The daily and one-off results are truncated by the long cast, not rounded like
                // the two cases above.
                money_d = (long) (money * proportion * total_day);
                tvTotal.setText(nf.format(money_d) + "元");
                break;
            case 4:
                money_0 = (long) (money * proportion);
                tvTotal.setText(nf.format(money_0) + "元");
        }
    }

    // Number of days between the two dates, counting both the start and the end day
    private long getGapCount(Date startDate, Date endDate) {
        Calendar from_calendar = Calendar.getInstance();
        from_calendar.setTime(startDate);
        Calendar to_calendar = Calendar.getInstance();
        to_calendar.setTime(endDate);
        long to_date = to_calendar.getTimeInMillis();
        long from_date = from_calendar.getTimeInMillis();
        // Rounding the millisecond gap absorbs an hour gained or lost across a daylight-saving
        // change before the +1 makes the count inclusive. Equal dates give 1; for example, January
        // 1 to January 3 gives 3.
        long day = Math.round((to_date - from_date) / (double) (24 * 60 * 60 * 1000)) + 1;
        return day;
    }

    // Splits the inclusive span between start and end into years, months and days
    private int[] Calculate(Calendar start, Calendar end) {
        // Moving end forward one day makes the split inclusive of the end date. This changes the
        // caller's Calendar object.
        end.add(Calendar.DATE, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println("yesterday is:" + format.format(end.getTime()));

        // Subtracts field by field and borrows a year when the month difference is negative.
        int year = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int month = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        if (month < 0) {
            month = (12 + month);
            year--;
        }
        int day = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
        // A negative day difference borrows one month, counting that month as the length of the
        // month before the shifted end. For example, January 15 to March 10 gives end March 11, a
        // day difference of -4, then 28 days of February added, which yields 0 years, 1 month and
        // 24 days. If the month difference was 0, month drops to -1 here.
        if (day < 0) {
            month--;
            end.add(Calendar.MONTH, -1);
            day = day + end.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        int[] ints = {year, month, day};
        return ints;
    }

    /**
     * Spinner adapter that shows each entry's getTypeName text, one row per entry of the list
     * given to it.
     */
    class MyCaseAdapter extends BaseAdapter {
        List<CalculateCaseData> data_s = new ArrayList<>();

        public MyCaseAdapter() {
        }

        public MyCaseAdapter(List<CalculateCaseData> data) {
            // Keeps a reference to the caller's list rather than a copy, so changes to data_p show
            // through this adapter.
            data_s = data;
        }

        @Override
        public int getCount() {
            return data_s.size();
        }

        @Override
        public Object getItem(int position) {
            return data_s.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the selection listener works only from position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered, and stores its TextView in a
            // ViewHolder tag so reused rows skip findViewById. With a null parent, the root's
            // layout params from the XML are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(CalculateCaseActivity.this).inflate(R.layout.note_list, null);
                TextView tv = (TextView) convertView.findViewById(R.id.note_textView);
                convertView.setTag(new ViewHolder(tv));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv.setText(data_s.get(position).getTypeName());

            return convertView;
        }

        class ViewHolder {
            TextView tv;

            public ViewHolder(TextView tv) {
                this.tv = tv;
            }
        }

    }
}
