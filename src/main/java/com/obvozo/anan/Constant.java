/*
 * Shared app constants layered on the chat UI library's EaseConstant, so one class exposes both
 * sets. It holds the local broadcast action names, photo-related settings and the case-type
 * labels.
 */
package com.obvozo.anan;

import android.os.Environment;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {
    /**
     * MainActivity's local receiver listens for these two actions, and either one triggers a chat
     * list refresh when the IM tab is showing.
     */
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed"; // contact_changed
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed"; // group_changed
    public static final int PHOTO_NUMBER=9;
    //存放从相册中选取的图片路径
    public final static String DEFAULT_PHOTO_PATH="default_photo_path";
    /**
     * Resolved once at class load to the external storage root plus an Anan folder. The trailing
     * slash lets file names be appended directly.
     */
    public static final String SAVE_PHOTO = Environment.getExternalStorageDirectory().getPath()+"/Anan/";
    //案件类型常量
    public static final String NOTE_TYPE_LAWYER_LETTER = "律师函";            //律师函
    public static final String NOTE_TYPE_CIVIL = "民事案件";                  //民事案件
    public static final String NOTE_TYPE_CRIMINAL = "刑事案件";               //刑事案件
    public static final String NOTE_TYPE_ADMINISTRATIVE = "行政案件";         //行政案件
    public static final String NOTE_TYPE_CONTRACT_SERVICE = "合同服务";           //合同服务
    public static final String NOTE_TYPE_LEGAL_ADVICE = "法律咨询";           //法律咨询
    public static final String NOTE_TYPE_POTENTIAL_CUSTOMERS = "潜在客户";    //潜在客户
    public static final String NOTE_TYPE_LEGAL_ADVISER = "法律顾问";          //法律顾问
    public static final String NOTE_TYPE_LEGAL_OPINION = "法律意见";          //法律意见
    public static final String NOTE_TYPE_OTHER = "其他";                     //其他

}
