package com.dortevio.cd.sales.client.parampoolfordb;

/**
 * 处理类型
 */
public class DBHandleType {
    /**
     * 写入,或者处理的时候
     */
    public static final int WRITE = 0;
    /**
     * 读取,或者判断的时候
     */
    public static final int READ = 1;
    /**
     * 删除的时候
     */
    public static final int DELETE = 2;
}
