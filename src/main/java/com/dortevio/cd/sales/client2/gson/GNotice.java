package com.dortevio.cd.sales.client2.gson;

/**
 * 消息通知
 */
public class GNotice {
    public long message_id;
    public String source; // 消息来源
    public String title;
    public String introduction; // 简介
    public String content;
    public int type_id;

    public int read;

    public String create_time; // 接口返回为String

    /**
     * A local selection flag that starts false; Gson sets it only when the JSON carries a bChosen
     * key.
     */
    public boolean bChosen = false;
    public boolean bRead = false; // read 0未读， 1 已读  (boolean false is 0, true is 1)
}
