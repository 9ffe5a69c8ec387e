/*
 * Holds a device's serial number and name, both set by the constructor.
 */
package com.dortevio.cd.sales.client2.gson;

/**
 * 设备来源
 */
public class GMachine {
    public String sn; // S/N
    public String machine_name; // 设备名称

    public GMachine(String sn, String name, String no) {
        this.sn = sn;
        this.machine_name = name;
    }
}
