/*
 * Shows a menu of case-work calculators and lookups, and each row opens its own screen through one
 * shared Intent. The guarantee lookup row is hidden when no user id is stored. onCreateView also
 * runs Calculate on two fixed calendar days and prints the three parts to standard output; this
 * has no effect on the view it returns.
 */
package com.obvozo.anan.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.RelatedAnAnPage;
import com.obvozo.anan.activity.lvio.InOutActivity;
import com.obvozo.anan.activity.tool.CalculateArbitrationAty;
import com.obvozo.anan.activity.tool.CalculateCaseValueAty;
import com.obvozo.anan.activity.tool.CalculateFosterAty;
import com.obvozo.anan.activity.tool.CalculateLawsuitAty;
import com.obvozo.anan.activity.tool.CalculateLawyerAty;
import com.obvozo.anan.activity.tool.CalculatePersonAty;
import com.obvozo.anan.activity.tool.GuaranteePage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ToolFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvTitle;// 标题
    private LinearLayout layoutLawyer;// 律师费计算
    private LinearLayout layoutLawsuit;// 诉讼费用计算
    private LinearLayout layoutArbitration;// 仲裁费用计算
    private LinearLayout layoutCase;// 1.案件受理费2.执行费
    private LinearLayout layoutFoster;// 扶养费
    private LinearLayout layoutPerson;//人身损害计算
    private LinearLayout layoutGuarantee;// 担保有效性查询
    private LinearLayout layoutLvio;// 利率工具
    private Button about_anan;
    private View view;
    /**
     * Reused for every click; setClass replaces the target each time and no extras are added, so
     * nothing carries over between screens.
     */
    private Intent intent;
    private int userId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_tool, container, false);

        intent = new Intent();
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // 0 means no stored user, and initWidget then hides the guarantee row.
        userId = sp.getInt("userId", 0);
        initWidget();


        // c1 and c2 are the first and last day of one fixed month and keep the current time of
        // day. Calculate moves c2 to the 1st of the next month, so the month difference is 1 and
        // the day difference is 1-1=0, which prints 0, 1, 0.
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.YEAR, 2015);
        c1.set(Calendar.MONTH, Calendar.MAY);
        c1.set(Calendar.DATE, 1);

        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.YEAR, 2015);
        c2.set(Calendar.MONTH, Calendar.MAY);
        c2.set(Calendar.DATE, 31);

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println("yesterday is:" + sf.format(c2.getTime()));

        int[] calc = Calculate(c1, c2);
        System.out.println(calc[0]);
        System.out.println(calc[1]);
        System.out.println(calc[2]);


        return view;
    }

    // 计算两个日期之间相差的年、月、天（含结束日）
    int[] Calculate(Calendar c1, Calendar c2) {
        // Counts the end day by moving c2 forward one day first. This changes the caller's c2, and
        // the day borrow below may move it back a month too, so c2 must not be reused after the
        // call.
        c2.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println("yesterday is:" + sf.format(c2.getTime()));
        int[] gtime = new int[3];
        int year = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        int month = c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
        // Borrows a year when c2's month index is lower. For example, with c1 at month index 10
        // and c2 at index 1 of the next year, the year becomes 1-1=0 and the month becomes
        // 1+12-10=3.
        if (month < 0) {
            year--;
            month = c2.get(Calendar.MONTH) + 12 - c1.get(Calendar.MONTH);
        }
        int day = c2.get(Calendar.DAY_OF_MONTH) - c1.get(Calendar.DAY_OF_MONTH);
        // Borrows a month. With c1 on the 20th of a 30-day month and c2 on the 10th of the next
        // month, c2 becomes the 11th and the month difference is 1. The day is 11-20=-9, so the
        // month drops to 0 and 30 is added, giving 21: that is 11 days from the 20th to the 30th
        // plus 10.
        if (day < 0) {
            month--;
            c2.add(Calendar.MONTH, -1);
            // Uses the length of the month before c2's shifted month, so the borrow follows short
            // months and leap years.
            day += c2.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        gtime[0] = year;
        gtime[1] = month;
        gtime[2] = day;
        return gtime;
    }

    private void initWidget() {
        tvTitle = (TextView) view.findViewById(R.id.title_view_text_center);// 标题
        layoutLawyer = (LinearLayout) view.findViewById(R.id.tool_lawyers_layout);
        layoutLawsuit = (LinearLayout) view.findViewById(R.id.tool_litigation_layout);
        layoutArbitration = (LinearLayout) view.findViewById(R.id.tool_arbitration_layout);
        layoutCase = (LinearLayout) view.findViewById(R.id.tool_case_layout);
        layoutFoster = (LinearLayout) view.findViewById(R.id.tool_alimony_layout);
        layoutPerson = (LinearLayout) view.findViewById(R.id.tool_personal_injury_layout);
        layoutGuarantee = (LinearLayout) view.findViewById(R.id.tool_guarantee_layout);
        layoutLvio = (LinearLayout) view.findViewById(R.id.tool_lvio_layout);
        about_anan = (Button) view.findViewById(R.id.about_anan);

        tvTitle.setText("办案工具");

        layoutLawyer.setOnClickListener(this);
        layoutLawsuit.setOnClickListener(this);
        layoutArbitration.setOnClickListener(this);
        layoutCase.setOnClickListener(this);
        layoutFoster.setOnClickListener(this);
        layoutPerson.setOnClickListener(this);
        layoutGuarantee.setOnClickListener(this);
        layoutLvio.setOnClickListener(this);
        about_anan.setOnClickListener(this);

        // Without a stored user the guarantee lookup is not offered.
        if (userId == 0) {
            layoutGuarantee.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every case sets the target class on the shared intent and starts it without waiting for
        // a result.
        switch (v.getId()) {
            case R.id.tool_lawyers_layout:
                // 跳转到律师费用
                intent.setClass(getActivity(), CalculateLawyerAty.class);
                startActivity(intent);
                break;
            case R.id.tool_litigation_layout:
                // 跳转到诉讼费用
                intent.setClass(getActivity(), CalculateLawsuitAty.class);
                startActivity(intent);
                break;
            case R.id.tool_arbitration_layout:
                // 仲裁费用
                intent.setClass(getActivity(), CalculateArbitrationAty.class);
                startActivity(intent);
                break;
            case R.id.tool_case_layout:
                // 案件受理费
                intent.setClass(getActivity(), CalculateCaseValueAty.class);
                startActivity(intent);
                break;
            case R.id.tool_alimony_layout:
                // 扶养费
                intent.setClass(getActivity(), CalculateFosterAty.class);
                startActivity(intent);
                break;
            case R.id.tool_personal_injury_layout:
                // 人身损害
                intent.setClass(getActivity(), CalculatePersonAty.class);
                startActivity(intent);
                break;
            case R.id.tool_guarantee_layout:
                // 担保查询
                intent.setClass(getActivity(), GuaranteePage.class);
                startActivity(intent);
                break;
            case R.id.tool_lvio_layout:
                // 跳转到利率工具
                intent.setClass(getActivity(), InOutActivity.class);
                startActivity(intent);
                break;
            // This button opens the related-pages screen, not a calculator.
            case R.id.about_anan:
                //跳转到 法律类相关 页面
                intent.setClass(getActivity(), RelatedAnAnPage.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
