package com.dortevio.cd.sales.client.local;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dortevio.cd.sales.client.BaseApplication;

/**
 * 类的功能：存储用户的基本信息
 */
public class UseInfo {
    private String uID;// 好易通用户的ID
    private String uName;// 好易通用户的用户名
    private String uPasswd;// 好易通当前密码
    private String uGrade;// 好易通用户年级

    public UseInfo() {
        initUseInfo();
    }

    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuPasswd() {
        return uPasswd;
    }

    public void setuPasswd(String uPasswd) {
        this.uPasswd = uPasswd;
    }

    public String getuGrade() {
        return uGrade;
    }

    public void setuGrade(String uGrade) {
        this.uGrade = uGrade;
    }
    
	private void initUseInfo() {
		ContentResolver cr = BaseApplication.getApplication()
				.getContentResolver();
		
		Uri CURRENT_USER_CONTENT_URI = Uri.parse("content://com.dortevio.provider.personalinfo/personalinfo");
		Cursor uInfocursor = null;
		try {
			uInfocursor = cr.query(CURRENT_USER_CONTENT_URI,
					new String[] { "UID", "_ID", "REALNAME","GRADE_ID", "USERNAME", "PW" },null, null, null);
			if (uInfocursor != null) {
				// 只读取第一条记录
				while (uInfocursor.moveToNext()) {
					uName = uInfocursor.getString(uInfocursor.getColumnIndex("USERNAME"));
					uPasswd = uInfocursor.getString(uInfocursor.getColumnIndex("PW"));
					uID = uInfocursor.getString(uInfocursor.getColumnIndex("UID"));
					uGrade=getGrade(Integer.parseInt(uInfocursor.getString(uInfocursor.getColumnIndex("GRADE_ID"))));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (uInfocursor != null) {
				uInfocursor.close();
			}
		}
	}
	
	private String getGrade(int whatGrade){
		String gradeString;
		switch (whatGrade) {
		case 1:
			gradeString = "一年級";
			break;
		case 2:
			gradeString = "二年級";
			break;
		case 3:
			gradeString = "三年級";
			break;
		case 4:
			gradeString = "四年級";
			break;
		case 5:
			gradeString = "五年級";
			break;
		case 6:
			gradeString = "六年級";
			break;
		case 7:
			gradeString = "初一";
			break;
		case 8:
			gradeString = "初二";
			break;
		case 9:
			gradeString = "初三";
			break;
		case 11:
			gradeString = "高一";
			break;
		case 12:
			gradeString = "高二";
			break;
		case 13:
			gradeString = "高三";
			break;
		case 0:
		default:
			gradeString = "未知";
			break;
		}
		return gradeString;
	}

}
