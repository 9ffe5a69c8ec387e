package com.dortevio.cd.sales.client2.gson;

import java.io.Serializable;

/**
 * Serializable so a user can be put into an Intent or Bundle extra as a whole.
 */
public class GUser implements Serializable {
    public long userid;
    public String userName; //登录账号
    public long roleid;
    public long networkId; // 网点ID
    public String cellPhone; // 手机号
    public int gradeid; // 默认年级id
    public int company_id; // 公司ID
    public String company_name; //公司名称
    public String devicecode; // 机器码
    public String true_name;
    public String network_name; // 网点名称
    /**
     * For example "一年级/二年级" holds two grades, and the first one, 一年级, is the default.
     */
    public String gradeName; // 多个以斜杠分隔(默认第一个)
    public boolean defaultGrade = false;  // 多个年级，默认选项,老师确认更换年级时，不用跳到选择年级。

    // 门店后台信息
    public int network_type; // 网点类型 0 教培； 1 门店
    public int yxb_authority; // 优学宝功能（0：关闭 1：开启）
    public boolean vasOperator = false;// VAS类代理（1支持选择VAS选择 0不支持）
    public int channelFlag;//渠道标识, 为 推广, 该值为 1.
    public String channelFlagName;//渠道说明
    public boolean guide;//导购权限
    public boolean showMoney;//价格展开折叠


}
