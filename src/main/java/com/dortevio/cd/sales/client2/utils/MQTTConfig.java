/*
 * Constants for the MQTT client: topic prefixes, keep-alive interval, clean-session setting and
 * JSON message keys. The class contains no logic.
 */
package com.dortevio.cd.sales.client2.utils;

public class MQTTConfig {

    //订阅前缀
    public final static String SUBSCRIBE_ANNOUNCE = "announce_";
    //订阅前缀
    public final static String SUBSCRIBE_GOODS = "goods_";

    public final static short KEEP_ALIVE = 30;                //心跳时间单位秒
    public final static boolean CLEAN_SESSION = false;            //连接配置，如果设置成true，无论客户端断线等待，每次都新建连接

    //json key
    public final static String KEY_MSG = "msg";        //信息
    public final static String KEY_FROM = "from";        //来源
}
