/*
 * Feeds an expandable list in which each group is a RelatedData with a title and each child is a
 * RelatedCaseData read from that group's item list. Group and child rows are inflated once and
 * then recycled through a GroupHolder or ChildHolder kept in the view tag. A child row shows a
 * 1-based number, litigant, status, amount, contractor and lawyer, with all but the litigant first
 * passed through CheckUtils.changeStr. noteType decides whether the amount block appears.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.RelatedCaseData;
import com.obvozo.anan.data.RelatedData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

public class RelatedCaseAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<RelatedData> groupData;
    /**
     * Given at construction; a value of 2 hides the amount layout in child rows.
     */
    private int noteType;

    public RelatedCaseAdapter(Context mcontext, List<RelatedData> mlist, int noteType) {
        context = mcontext;
        groupData = mlist;
        this.noteType = noteType;
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts come from the group's own getChildSize, so it has to agree with the size of
        // its getItem list or getChildView will index past the end.
        return groupData.get(groupPosition).getChildSize();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null rather than the child object; child rows read their data straight from
        // groupData in getChildView.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and shift when the list changes, matching hasStableIds returning
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder gholder = null;
        // A recycled view already carries its GroupHolder in the tag; only a new view is inflated
        // and has its title TextView looked up.
        if (convertView != null) {
            gholder = (GroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.list_related_case_title, null);
            gholder = new GroupHolder();
            gholder.mSpaceText = (TextView) convertView.findViewById(R.id.relate_case_title);
            convertView.setTag(gholder);
        }
        gholder.mSpaceText.setText(groupData.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder cholder = null;
        if (convertView != null) {
            cholder = (ChildHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.list_related_case_item, null);
            cholder = new ChildHolder();
            cholder.tvNumber = (TextView) convertView.findViewById(R.id.related_case_number);
            cholder.tvLitigant = (TextView) convertView.findViewById(R.id.related_case_litigant);
            cholder.tvStatus = (TextView) convertView.findViewById(R.id.related_case_status_text);
            cholder.tvAmount = (TextView) convertView.findViewById(R.id.related_case_amount_number);
            cholder.tvContractor = (TextView) convertView.findViewById(R.id.related_case_contractor_name);
            cholder.tvLawyer = (TextView) convertView.findViewById(R.id.related_case_lawyer);
            cholder.llAmount = (LinearLayout) convertView.findViewById(R.id.related_case_amount_layout);
            convertView.setTag(cholder);
        }

        // Each field is fetched by indexing the group's item list and casting to RelatedCaseData,
        // so that list must hold only RelatedCaseData objects. The litigant is the one field used
        // without CheckUtils.changeStr.
        String litigant = ((RelatedCaseData) groupData.get(groupPosition).getItem().get(childPosition)).getLitigant();
        String status = ((RelatedCaseData) groupData.get(groupPosition).getItem().get(childPosition)).getStatus();
        status = CheckUtils.changeStr(status);
        String amount = ((RelatedCaseData) groupData.get(groupPosition).getItem().get(childPosition)).getAmount();
        amount = CheckUtils.changeStr(amount);
        String contractor = ((RelatedCaseData) groupData.get(groupPosition).getItem().get(childPosition)).getContractor();
        contractor = CheckUtils.changeStr(contractor);
        String lawyer = ((RelatedCaseData) groupData.get(groupPosition).getItem().get(childPosition)).getLawyer();
        lawyer = CheckUtils.changeStr(lawyer);

        // The int addition runs before the string concatenation, so child 4 shows "5", not "41";
        // numbering starts at 1 within each group.
        cholder.tvNumber.setText(childPosition + 1 + "");
        cholder.tvLitigant.setText(litigant);
        cholder.tvStatus.setText(status);
        // Note type 2 shows no amount
        if(noteType == 2) {
            cholder.llAmount.setVisibility(View.GONE);
        }else {
            // The amount gets a "元" suffix, so an amount of "300" after changeStr shows as "300元".
            cholder.tvAmount.setText(amount + "元");
        }
        cholder.tvContractor.setText(contractor);
        cholder.tvLawyer.setText(lawyer);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the child row's views so a recycled row is refilled without further findViewById
     * calls.
     */
    static class ChildHolder {
        TextView tvNumber,tvLitigant, tvStatus, tvAmount, tvContractor, tvLawyer;
        LinearLayout llAmount;
    }

    static class GroupHolder {
        TextView mSpaceText;
    }
}
