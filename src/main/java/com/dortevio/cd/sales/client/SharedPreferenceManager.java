/*
 * Names one private SharedPreferences file and the keys under which the client saves session,
 * profile, login, chat, scan and app-version values. Callers get the file through
 * getSharedPreferences and read or write entries with these key constants, so every component
 * using the same key sees the same stored value.
 */
package com.dortevio.cd.sales.client;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager{
    /**
     * Changing this name makes the app open a different, empty preference file, so values saved
     * under the old name are no longer read.
     */
    public static final String SP_NAME = "NoahClient";
    //公共参数
    public static final String KEY_uid = "uid";
    public static final String KEY_id = "id";
    public static final String KEY_phone="phone";
    public static final String KEY_jsessionId="jsessionId";
    public static final String KEY_pushId="pushId";
    public static final String KEY_clientDataVersion="clientDataVersion";
    public static final String KEY_clientMessageVersion="clientMessageVersion";
    public static final String KEY_lastConsumerId="lastConsumerId";

    //用户信息
    public static final String KEY_name="name";
    public static final String KEY_sex="sex";
    public static final String KEY_birthday="birthday";
    public static final String KEY_NoahLevel="NoahLevel";
    public static final String KEY_NoahScore="NoahScore";
    public static final String KEY_avatar="avatar";

    //用户登录信息
    public static final String KEY_userName = "userName";
    public static final String KEY_userPassword = "userPassword";
    /**
     * The stored key string differs in case from the constant name. The string, not the constant
     * name, is what gets written to storage, so renaming a constant is harmless but editing its
     * value leaves saved data unreachable.
     */
    public static final String KEY_has_logined = "Key_has_logined";
    public static final String KEY_userallInfo = "KEY_userallInfo";
    public static final String KEY_MachineType = "KEY_MachineType";

    //聊天缓存登录信息
    public static final String KEY_record_netname = "Key_record_netname";
    public static final String KEY_record_netid = "Key_record_netid";
    public static final String KEY_record_username = "Key_record_username";
    public static final String KEY_record_userid = "Key_record_userid";

    public static final String KEY_chat_to_who = "Key_chat_to_who";


    public static final String KEY_keep_word = "KEY_keep_word";

    public static final String KEY_isStartUpdate = "KEY_isStartUpdate";
    public static final String KEY_isStartLogin = "KEY_isStartLogin";

    public static final String KEY_isStarScan = "KEY_isStarScan";

    //扫描产品
    public static final String KEY_isOpen = "isOpen"; //判断是否打开摄像头
    public static final String KEY_gesturePassword="gesturePassword";
    public static final String KEY_credential ="credential";
    public static final String KEY_errorNumber="errorNumber";
    //验证APP版本号信息

    public static final String KEY_versionId = "versionId";
    public static final String KEY_versionCode = "versionCode";
    public static final String KEY_versionDescription = "versionDescription";
    public static final String KEY_versionDownloadUrl = "versionDownloadUrl";
    public static final String KEY_versionSupportFrom = "versionSupportFrom";
    public static final String KEY_versionCreateDate = "versionCreateDate";
    public static final String KEY_versionDeleted = "versionDeleted";

    /**
     * Opens the file named by SP_NAME in MODE_PRIVATE, so its entries are private to the calling
     * app. A null context throws NullPointerException at this call.
     */
    public static SharedPreferences getSharedPreferences(Context context){
        return  context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

}
