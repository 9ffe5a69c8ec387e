/*
 * Defines the Room row for tbl_record_action: one recorded user event with its app key, device and
 * app descriptions, a JSON events payload, a delay flag, and the creation time in both text and
 * millisecond form. It also provides a toString that RecordActionUtils writes to its log.
 */
package com.veldatix.record;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_record_action")
public class RecordActionEntity {

    /**
     * A value of 0 before insert lets Room assign the next id. RecordActionTask later deletes the
     * row by this id once the upload succeeds.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;//主键id 自增长

    @ColumnInfo(name = "app_key")
    public String appKey;

    @ColumnInfo(name = "time_stamp")
    public long timeStamp;//时间戳

    @ColumnInfo(name = "product_type")
    public String productType;

    @ColumnInfo(name = "app_info")
    public String appInfo;

    @ColumnInfo(name = "device_info")
    public String deviceInfo;

    /**
     * 事件数组，json格式
     */
    @ColumnInfo(name = "events")
    public String events;

    /**
     * 特殊参数:
     * 这个字段标明：是否是延迟日志提交
     * true  : 延迟提交
     * false : 实时提交[default]
     */
    @ColumnInfo(name = "delay", defaultValue = "false")
    public boolean delay;

    @ColumnInfo(name = "device_id")
    public String deviceId;

    /**
     * String类型 格式化时间
     */
    @ColumnInfo(name = "created")
    public String created = "";//createdAt

    /**
     * long类型 时间戳，用于删除最近按时间戳操作
     */
    @ColumnInfo(name = "l_created")
    public long lCreated = 0L;//timeStamp

    /**
     * Lists every column and quotes the string values. A null string prints as null.
     */
    @Override
    public String toString() {
        return "RecordActionEntity{" +
                "id=" + id +
                ", appKey='" + appKey + '\'' +
                ", timeStamp=" + timeStamp +
                ", productType='" + productType + '\'' +
                ", appInfo='" + appInfo + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", events='" + events + '\'' +
                ", delay=" + delay +
                ", deviceId='" + deviceId + '\'' +
                ", created='" + created + '\'' +
                ", lCreated=" + lCreated +
                '}';
    }
}
