/*
 * Assigns every protocol, message and database event a distinct int code by drawing from one
 * shared counter as each static field is initialized. Java runs static initializers in textual
 * order, so each constant's value is its position in the class, counting ZERO_CODE as 0.
 * Reordering, inserting or removing a constant renumbers every constant after it. These
 * initializers are not constant expressions, so the fields cannot be used as case labels in a
 * switch statement.
 */
package com.dortevio.cd.sales.client.event;

/**
 * 定义协议的序号
 */
public class EventCode {

    /**
     * Each CODE_INC++ below yields the current value and then increments this counter. It starts
     * at 0 and, once the class is initialized, holds 72, the number of codes.
     */
    private static int CODE_INC = 0;

    // @formatter:off

    public final static int ZERO_CODE = CODE_INC++;

    /**
     * Gets 1, because ZERO_CODE consumed 0 just before it.
     */
    public final static int HTTPPUT_Login = CODE_INC++;

    /**
     * 重新登录
     */
    public final static int HTTPPUT_Re_Login = CODE_INC++;

    /**
     * 获取商家信息
     */
    public final static int HTTPPUT_GetBoosMessage = CODE_INC++;

    /**
     * 验证产品信息
     */
    public final static int HTTPPUT_VerifyProductInfo = CODE_INC++;

    /**
     * 提交产品信息
     */
    public final static int HTTPPUT_CommitMachine = CODE_INC++;

    /**
     * Worked example: the six codes declared above take 0 to 5, so this one is 6.
     */
    public final static int HTTPPUT_ChanageCar = CODE_INC++;

    /**
     * 修改密码
     */
    public final static int HTTPPUT_ChanagePwd = CODE_INC++;

    /**
     * 获取个人信息
     */
    public final static int HTTPPUT_GetPersonInfo = CODE_INC++;

    public final static int HTTPPUT_BindMachine_Sales = CODE_INC++;

    public final static int HTTPPUT_BindMachine_All = CODE_INC++;

    public final static int HTTPPUT_SalesRetruen = CODE_INC++;

    /**
     * 获取某天的销售数据
     */
    public final static int HTTPPUT_SalesDataOneDay = CODE_INC++;

    /**
     * 销售人员自身销售数据获取
     */
    public final static int HTTPPUT_SalesDataOnesales = CODE_INC++;

    /**
     * 获取开户信息
     */
    public final static int HTTPPUT_MachineBind = CODE_INC++;

    public final static int HTTPPUT_GetGradeInfo = CODE_INC++;

    /**
     * 统计当前销售情况
     */
    public final static int HTTPPUT_GetSalesCollect = CODE_INC++;

    /**
     * Equals 17, because seventeen constants are declared before it.
     */
    public final static int HTTPPUT_GetNetwork = CODE_INC++;

    /**
     * 通过帐号获取网络种类
     */
    public final static int HTTPPUT_GetNetworkType = CODE_INC++;

    /**
     * 获取网络列表
     */
    public final static int HTTPPUT_NetworkList = CODE_INC++;

    /**
     * 网络服务商修改
     */
    public final static int HTTPPUT_ModNetwork = CODE_INC++;

    /**
     * 更新数据
     */
    public final static int HTTPPUT_UserUpdata = CODE_INC++;

    /**
     * 网络商详细信息
     */
    public final static int HTTPPUT_UserDetail = CODE_INC++;

    /**
     * 通过区域码获取区域
     */
    public final static int HTTPPUT_NETWORK_GET_REGION_LEVEL = CODE_INC++;

    /**
     * 区域列表
     */
    public final static int HTTPPUT_AreaList = CODE_INC++;

    /****************************销售管理*****************************/
    /**
     * 销售统计
     */
    public final static int HTTPPUT_SalesTotal = CODE_INC++;

    /**
     * 订单流水
     */
    public final static int HTTPPUT_SalesProceList = CODE_INC++;

    /**
     * 销售列表
     */
    public final static int HTTPPUT_SalesSubList = CODE_INC++;

    /****************************业务帐号*****************************/
    /**业务帐号列表*/
    public final static int HTTPPUT_AccountList = CODE_INC++;
    /**创建业务帐号*/
    public final static int HTTPPUT_CreateAccount = CODE_INC++;
    /**划拨列表*/
    public final static int HTTPPUT_StippleList = CODE_INC++;
    /**划拨创建*/
    public final static int HTTPPUT_CreateStipple = CODE_INC++;
    /**选择业务员*/
    public final static int HTTPPUT_SaleAccList = CODE_INC++;
    /**
     * 网络商信息获取成功
     */
    public final static int MSG_GetNetWork = CODE_INC++;

    /**
     * 服务商升级dialog进度条
     */
    public final static int MSG_UpdataInfo = CODE_INC++;

    /**
     * 区域列表获取成功
     */
    public final static int MSG_AreaList = CODE_INC++;

    /**
     * The counter is not reset between prefixes. The MSG_ group continues after
     * HTTPPUT_SaleAccList at 32, with MSG_GetNetWork at 33, so this one is 36.
     */
    public final static int MSG_MainAccountList = CODE_INC++;

    public final static int MSG_AccountList = CODE_INC++;

    public final static int MSG_StippleList = CODE_INC++;
    public final static int MSG_AccountDetail = CODE_INC++;
    public final static int MSG_GetNetworkType = CODE_INC++;

    public final static int MSG_SearAccountList = CODE_INC++;
    public final static int MSG_SearSaleTotal = CODE_INC++;

    /**
     * Equals 43, and DB_CATTING_MSG is 44. DB codes share one sequence with the HTTP and MSG
     * codes, so no two constants collide.
     */
    public final static int DB_COMPLANT = CODE_INC++;

    public final static int DB_CATTING_MSG = CODE_INC++;

    public final static int MSG_UPDATE_COMPLENT = CODE_INC++;

    public final static int MSG_EXIT_login = CODE_INC++;

    public final static int MSG_SalesDataOneDay = CODE_INC++;

    public final static int MSG__Re_Login = CODE_INC++;

    public final static int MSG_UPDATE_EXIT = CODE_INC++;

    public final static int MSG_BIND_MACHINE_END = CODE_INC++;

    public final static int MSG_UPDATE_COMPLENT_TEST = CODE_INC++;

    /**
     * The HTTPGET_ codes also continue the shared sequence, starting at 52.
     */
    public final static int HTTPGET_getProductCateInfo = CODE_INC++;

    public final static int HTTPGET_getRateOfStat = CODE_INC++;

    public final static int HTTPGET_getProductType = CODE_INC++;

    public final static int HTTPGET_getCategorySales = CODE_INC++;

    public final static int HTTPPUT_getSalesForTime = CODE_INC++;

    public final static int HTTPPUT_getSalesForArea = CODE_INC++;

    public final static int HTTPPUT_getSalesForPeople = CODE_INC++;

    public final static int HTTPPUT_PWD_RESET = CODE_INC++;

    public final static int HTTPPUT_SMS_RESET = CODE_INC++;

    /**
     * The FIVE_ codes run from 61 here to 69 at HTTPPUT_FIVE_GET_ACCOUNT_INFO.
     */
    public final static int HTTPPUT_FIVE_CREATE_SALES = CODE_INC++;

    public final static int HTTPPUT_FIVE_GET_SALES = CODE_INC++;

    public final static int HTTPPUT_FIVE_GET_CREATE_NETWORK_SALES = CODE_INC++;

    /**
     * 根据城市获取服务商列表
     */
    public final static int HTTPPUT_FIVE_GET_COMPANY_BY_CITY = CODE_INC++;

    /**
     * 创建网络商
     */
    public final static int HTTPPUT_FIVE_GET_CREATE_NETWORK = CODE_INC++;

    /**
     * 获取网络商所在城市及以下
     */
    public final static int HTTPPUT_FIVE_GET_SHEGNSHIQU_NETWORK = CODE_INC++;

    /**
     * 根据城市获取网络信息
     */
    public final static int HTTPPUT_FIVE_GET_NETWORKLIST_BY_REGION = CODE_INC++;

    /**
     * 商户帐户详情
     */
    public final static int HTTPPUT_FIVE_GET_NETWORK_INFOR = CODE_INC++;

    /**
     * 业务账户信息（统计数据）
     */
    public final static int HTTPPUT_FIVE_GET_ACCOUNT_INFO = CODE_INC++;

    public final static int HTTPPUT_GET_SALES_WAY = CODE_INC++;

    /**
     * The last code, equal to 71. A code appended after it gets 72 without shifting any existing
     * value.
     */
    public final static int HTTPPUT_CHECK_COUPON_VALIDITY = CODE_INC++;

}
