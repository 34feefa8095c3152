/*
 * Central list of the server's REST endpoint URLs. Nearly all are built from API_URL at class
 * load, so changing that one constant moves them together. A few image and upload entries spell
 * out their own base. Many end in a query key such as "?id=" or "=", or in a slash, and callers
 * append the value or id directly.
 */
package com.obvozo.anan;

public class URLConfig {
    //账号服务地址
    private static final String API_URL = "http://api.service.example:88/api/";

    public static final String LOGIN_URL = API_URL + "User";//用户登录

    public static final String VERIFY_CODE = API_URL + "Sms"; //获取验证码

    public static final String ANNOUNCEMENT_URL = API_URL + "GroupNotice";//群公告

    public static final String APPLICATION_URL = API_URL + "Systemnotice";//系统公告

    public static final String SEALUP_REMIND_URL = API_URL + "SealupRemind";//综合周期查询

    public static final String REMIND_URL = API_URL + "Remind";//获取提醒数据

    /**
     * The user id is appended as the query value, so a user 7 gives Note?UserId=7 after the base.
     */
    public static final String NOTE_SEQUENCE = API_URL + "Note?UserId=";

    public static final String REMIND_SHARE_URL = API_URL + "RemindShared";//同步部分提醒信息到IM

    public static final String CONFIG_URL = API_URL + "Config?id=";//获取配置

    public static final String CASE_TYPE = API_URL + "CaseType?UserId=";//案件类型

    /**
     * Unlike most entries, this one and the other fileuploads and User image URLs use their own
     * base without the API_URL port.
     */
    public static final String LOAD_PIC= "http://api.service.example/api/fileuploads";//上传图片

    public static final String MODIFY_PIC= "http://api.service.example/api/User/?id=";//修改图片

    public static final String BAOHAN_PIC= API_URL+"InsurancePhoto/";//上传保函

    public static final String DELETE_HISTORY_NOTE= API_URL+"Detail?id=";//根据id删除历史沟通中的记录

    public static final String ARBITRATION_URL = API_URL + "ArbitralBody";//仲裁数据格式

    public static final String CONTRACTOR_URL = API_URL +"NoteJudge";//接单律师数据格式

    public static final String GROUP_URL = API_URL + "Groups";//群组

    public static final String CONTACT_URL = API_URL + "Contacts";//好友

    public static final String GROUPM_URL = API_URL + "Groupmembers";//群用户

    public static final String LOCALMESSAGE = API_URL+"Immessage";//关于获取本地数据库的Url

    /**
     * Delete differs from save only by the trailing slash, after which the record id is appended.
     */
    public static final String DELETE_LITIGANT_INFORMATION = API_URL + "Ourside/";//删除当事人信息

    public static final String SAVE_LITIGANT_INFORMATION = API_URL + "Ourside";//保存当事人信息

    public static final String STAR_NOTE = API_URL +"UserNew?id=";//加星

    public static final String SEARCH_RESULT = API_URL +"NoteSearch?Key=";//关键词搜索 模糊搜索

    public static final String AREA_CONSUMPTION = API_URL +"AreaConsume";//各地侵害消费信息

    public static final String LAWYERINCOME_URL = API_URL +"Income";//详细律师收益的Url

    public static final String LAWYERINCOMETOTAL_URL = API_URL +"InComeStatic";//律师总收益的Url

    public static final String INSURANCE_URL = API_URL +"Insurance";//保险的Url

    /**
     * Starts with the PageSize key, so the page size value is the first thing appended.
     */
    public static final String HISTORY_URL = API_URL +"Detail?PageSize=";//历史跟踪

    public static final String CREATE_HISTORY_NOTE = API_URL +"Detail/1";//创建历史跟踪

    public static final String NOTE_URL = API_URL+"Note";//创建案件

    public static final String RELATED_CASE = API_URL+"NoteSearch?id=";//关联案件

    public static final String TYPE_URL = API_URL+"Custom/Common/";

    public static final String INQUIRE_PROVIDER = API_URL+"FWArchive?Court=";

    public static final String MODIFY_URL = API_URL+"Note/?id=";//修改案件

    public static final String SHARE_URL = API_URL+"Shared";//添加选择提醒到IM

    public static final String AREA_URL = API_URL+"Address";//联动选择

    public static final String MATCH_CONTRACTOR = API_URL+"Judge?name=";//律师匹配

    public static final String CONTRACTOR_INFO = API_URL+"NoteJudge?id=";//律师信息

    public static final String  CONTRACTOR_EVALUATION= API_URL+"Evaluate";//律师评价

    public static final String CALCULATE_LAWSUIT = API_URL+"Lawsuit?typeids=";//诉讼费用

    public static final String CALCULATE_LAWYER = API_URL+"Lawyer";//律师费用

    public static final String LARGE_TRANSACTION_URL = API_URL+"Trading";//大宗交易

    /**
     * Host and port only, with no api path and no trailing slash, so anything appended must begin
     * with its own slash.
     */
    public static final String HEAD_PIC_URL = "http://api.service.example:88";//头像

    public static final String OUR_SIDE_INFORMATION= API_URL +"Ourside/5?pid=";

    public static final String MODIFY_USER_INFO = API_URL + "User/?id=";
    /**
     * The user id is appended here, so 7 gives Remind?userId=7 after the base. REMIND_URL is the
     * same resource without the query.
     */
    public static final String GET_REMIND = API_URL + "Remind?userId=";

    public static final String PIC_URL="http://api.service.example/api/fileuploads?filename=";

    public static final String USER_SEARCH = API_URL + "User?username=";
    public static final String USER_INFO = API_URL + "User/";

}
