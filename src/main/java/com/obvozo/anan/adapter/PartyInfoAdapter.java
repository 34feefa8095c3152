/*
 * Binds the parties of a case to editable cards and switches each card by party type. A natural
 * person gets sex, nation and ID number, while an organisation gets short name, legal
 * representative, organisation code and contact. The status row is shown and filled only for the
 * three case types matched against the caseType string given at construction. The modify and
 * delete buttons carry the row position in their tag and share one ModifyClickListener, which
 * reads that tag back and calls modifyOnClick; delete is disabled while fewer than two parties are
 * listed.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.LitigantData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

public class PartyInfoAdapter extends BaseAdapter {
    private Context context;
    private List<LitigantData> data;
    private ModifyClickListener mListener;
    /**
     * Matched by exact string in getView's switch; it must not be null, since switching on a null
     * String throws.
     */
    private String caseType;

    public PartyInfoAdapter(Context context, List<LitigantData> data, ModifyClickListener mListener, String caseType) {
        this.context = context;
        this.data = data;
        this.mListener = mListener;
        this.caseType = caseType;
    }

    /**
     * The constructor takes the views in a different order from the field declarations, so the
     * call site must follow the constructor's parameter order or views land in the wrong fields.
     */
    class ViewHolder {
        TextView tvNumber;
        TextView tvName;
        TextView tvAddress;
        TextView tvIDCard;
        TextView tvPhone;
        TextView tvStatus;
        TextView tvStatus1;
        TextView tvSex;
        TextView tvNation;
        Button btnModify;
        Button btnDeleted;
        TextView tvLegal;
        TextView tvCode;
        TextView tvID;
        RelativeLayout rlStatus;
        RelativeLayout rlStatus1;
        LinearLayout rlSex;
        RelativeLayout rlLegal;
        RelativeLayout rlCode;

        public ViewHolder(TextView tvNumber, TextView tvName, TextView tvStatus,TextView tvStatus1, TextView tvSex,TextView tvNation,  TextView tvLegal, TextView tvCode, TextView tvAddress,TextView tvID, TextView tvIDCard, TextView tvPhone, Button btnModify, Button btnDeleted, RelativeLayout rlStatus,RelativeLayout rlStatus1,LinearLayout rlSex,  RelativeLayout rlLegal, RelativeLayout rlCode) {
            this.tvNumber = tvNumber;
            this.tvName = tvName;
            this.tvAddress = tvAddress;
            this.tvIDCard = tvIDCard;
            this.tvPhone = tvPhone;
            this.tvStatus = tvStatus;  //状态
            this.tvStatus1 = tvStatus1;
            this.tvSex = tvSex;
            this.tvNation = tvNation;
            this.btnModify = btnModify;
            this.btnDeleted = btnDeleted;

            this.tvLegal = tvLegal;
            this.tvCode = tvCode;
            this.tvID = tvID;

            this.rlStatus = rlStatus;
            this.rlStatus1 = rlStatus1;
            this.rlSex = rlSex;
            this.rlLegal = rlLegal;
            this.rlCode = rlCode;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int index) {
        return data.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = null;
        // A recycled view already holds its ViewHolder tag, so lookups happen only for newly
        // inflated cards.
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_party_info, null);
            TextView tvNumber = (TextView) view.findViewById(R.id.list_party_info_number);   //序号
            TextView tvName = (TextView) view.findViewById(R.id.list_party_name);     //名字
            TextView tvStatus = (TextView) view.findViewById(R.id.list_party_info_status_text);   //状态
            TextView tvStatus1 = (TextView) view.findViewById(R.id.list_party_info_status_text1);  //简称
            TextView tvSex = (TextView) view.findViewById(R.id.list_party_info_sex_text);   //性别
            TextView tvNation = (TextView) view.findViewById(R.id.list_party_info_nation_text); //民族
            TextView tvLegal = (TextView) view.findViewById(R.id.list_party_info_legal_name);  //法定代表人
            TextView tvCode = (TextView) view.findViewById(R.id.list_party_info_code_number); //机构代码
            TextView tvAddress = (TextView) view.findViewById(R.id.list_party_info_address_text); //住所地址
            TextView tvID = (TextView) view.findViewById(R.id.list_party_info_ID);  //身份证件号，联系人
            TextView tvIDCard = (TextView) view.findViewById(R.id.list_party_info_ID_number); //号码
            TextView tvPhone = (TextView) view.findViewById(R.id.list_party_info_phone_number); //电话

            Button btnModify = (Button) view.findViewById(R.id.list_party_info_modify_btn);   //修改
            Button btnDeleted = (Button) view.findViewById(R.id.list_party_info_deleted_btn); //删除

            RelativeLayout rlStatus = (RelativeLayout) view.findViewById(R.id.party_info_status_layout); //状态
            RelativeLayout rlStatus1 = (RelativeLayout) view.findViewById(R.id.party_info_status_layout1); //简称
            LinearLayout rlSex = (LinearLayout) view.findViewById(R.id.list_party_info_sex_layout);  //自然人

            RelativeLayout rlLegal = (RelativeLayout) view.findViewById(R.id.list_party_info_legal_layout); //法定代表人
            RelativeLayout rlCode = (RelativeLayout) view.findViewById(R.id.list_party_info_code_layout); //机构代码
            ViewHolder holder = new ViewHolder(tvNumber, tvName, tvStatus,tvStatus1,tvSex,tvNation, tvLegal, tvCode, tvAddress, tvID, tvIDCard, tvPhone, btnModify, btnDeleted, rlStatus, rlStatus1, rlSex, rlLegal, rlCode);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        //赋值
        String pType = data.get(position).getPType();
        // getPType must not return null, since equals is called on it; the literal text "null" is
        // treated like a natural person, so such records still get the personal layout.
        if(pType.equals("null") || pType.equals("自然人")){
            // Both branches set the visibility of the same four containers, so a recycled card
            // that switches party type shows only its own fields.
            holder.rlSex.setVisibility(View.VISIBLE);
            holder.rlLegal.setVisibility(View.GONE);
            holder.rlCode.setVisibility(View.GONE);
            holder.rlStatus1.setVisibility(View.GONE);
            // The shared label is relabelled per type, as ID number for persons and contact for
            // organisations, and tvIDCard holds the matching value.
            holder.tvID.setText("身份证号：");
            String sex = CheckUtils.changeStr(data.get(position).getSex());
            String nation = CheckUtils.changeStr(data.get(position).getNation());
            String IDCard = CheckUtils.changeStr(data.get(position).getIDCard());

            // The number is position plus one, followed by the label of the card's first field:
            // name for a person, short name for an organisation.
            holder.tvNumber.setText((position + 1) + "、姓名：");

            holder.tvSex.setText(sex);
            holder.tvNation.setText(nation);
            holder.tvIDCard.setText(IDCard);
        }else {
            holder.rlSex.setVisibility(View.GONE);
            holder.rlLegal.setVisibility(View.VISIBLE);
            holder.rlCode.setVisibility(View.VISIBLE);
            holder.rlStatus1.setVisibility(View.VISIBLE);
            String legal = CheckUtils.changeStr(data.get(position).getLegal());
            String orgCode = CheckUtils.changeStr(data.get(position).getOrgCode());
            String contactStr = CheckUtils.changeStr(data.get(position).getContacts());

            holder.tvNumber.setText((position + 1) + "、简称：");
            holder.tvLegal.setText(legal);
            holder.tvStatus1.setText(data.get(position).getShort());
            holder.tvCode.setText(orgCode);
            holder.tvID.setText("联系人：");
            holder.tvIDCard.setText(contactStr);
        }

        // The status is read for every party but shown only by the switch below.
        String name = data.get(position).getPName();
        String status = CheckUtils.changeStr(data.get(position).getLitigationStatus());
        String address = CheckUtils.changeStr(data.get(position).getAddress());
        String phone = CheckUtils.changeStr(data.get(position).getPhone());

        holder.tvName.setText(name);
        holder.tvAddress.setText(address);
        holder.tvPhone.setText(phone);

        // All three listed case types show the status row with the same text; for any other value
        // this method leaves the row's visibility and text as the layout or a recycled card had
        // them.
        switch (caseType) {
            case "民事案件":
                holder.rlStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(status);
                break;
            case "刑事案件":
                holder.rlStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(status);
                break;
            case "行政案件":
                holder.rlStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(status);
                break;
            default:
                break;
        }

        //按钮点击事件
        holder.btnModify.setOnClickListener(mListener);
        // The listener and the position tag are set on every bind, because a recycled card's
        // button still carries the position of the row it showed before.
        holder.btnModify.setTag(position);

        // With fewer than two parties the delete button is disabled, so the last party cannot be
        // removed: a list of 1 disables it, while a list of 2 enables it on both cards and tags
        // each with its own position. When it is disabled, any earlier listener and tag stay in
        // place, but a disabled button does not deliver clicks.
        if(data.size() < 2){
            holder.btnDeleted.setEnabled(false);
        }else{
            holder.btnDeleted.setEnabled(true);
            holder.btnDeleted.setOnClickListener(mListener);
            holder.btnDeleted.setTag(position);
        }

        return view;
    }

    /**
     * Handles both buttons: the clicked view's tag must be an Integer position, and modifyOnClick
     * also receives the view, so an implementation can tell modify from delete, for example by the
     * view's id.
     */
    static public abstract class ModifyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            modifyOnClick(position, v);
        }

        public abstract void modifyOnClick(int position, View v);
    }
}
