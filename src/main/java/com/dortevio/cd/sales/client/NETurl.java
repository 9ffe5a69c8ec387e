/*
 * Holds the HTTP endpoint addresses the sales client calls, as public static strings. Most of them
 * are built by appending a path to ROOT or COMMON_Count, and those two come from NetUrl.SERVICE
 * when the class is first loaded. setRootUrl recomputes both bases and every address derived from
 * them, so it has to run after NetUrl.SERVICE changes for requests to reach the new server. The
 * final constants, URL_Input and URL_getlist keep their load-time values. Addresses ending in "?"
 * expect query parameters to be appended, and those containing %s are templates whose placeholders
 * are filled in order.
 */
package com.dortevio.cd.sales.client;

import com.dortevio.cd.sales.client2.utils.NetUrl;

import java.util.Random;

/**
 * Every member is static, so the class is used without instances and its non-final fields are
 * shared by every caller.
 */
public class NETurl {
    public final static String COMMON_URL = "http://sales.vendor.example/sale/";

    public final static String HOST = "http://sales.vendor.example";

    public final static String HOSTPORT = "5222";

    public final static String OpenfrieHOST = "192.168.71.238";

    public final static String ROBOTNAME = "demoBot20";

    // 一网多机
    public static String URL_Input = "http://sales.vendor.example/sale/user/addBarcode";
    // 产品类型
    public static String URL_getlist = "http://sales.vendor.example/sale/user/getList";

    /**
     * Because the field is static final, the rd suffix is drawn once at class load and stays the
     * same for the process. For example, if nextInt() returns -1234567, the absolute value is
     * 1234567, the remainder is 7, and the address ends in &rd=7.
     */
    public final static String HTTP_UPDTE = "http://www.vendor.example/search/online/getnpk?npkname=销售上报系统&rd="
            + Math.abs(new Random().nextInt()) % 10;

    /**
     * This template has one %s placeholder after the bossData path. It is built from HOST rather
     * than ROOT, so setRootUrl does not change it.
     */
    public final static String NetSECREBOOSDATA =  HOST + "/sale/data/bossData/%s";

    /**
     * 域名服务器地址
     */
    public static String ROOT = NetUrl.SERVICE + "/sale/";
    /**
     * The statistics endpoints below hang off this separate base rather than ROOT.
     */
    public static String COMMON_Count = NetUrl.SERVICE + "/salemanagestat/saleCount/";
    /**
     * Static initializers run in declaration order, so ROOT is already set here. Each derived
     * value copies the string as it is at this moment, so a later change to ROOT alone does not
     * reach it.
     */
    public static String URL_Login = ROOT + "userLogin?";// 用户登录
    public static String URL_UpdateAccountInfo = ROOT
            + "sale/updateUsrPassword?";// 更新用户信息接口
    public static String URL_VerifyProductInfo = ROOT
            + "sale/verifyProductInfo?";// 验证产品信息接口
    public static String URL_SubmitSalesInfo = ROOT
            + "sale/submitSalesInfo?";// 提交销售信息接口
    public static String URL_GetGradeInfo = ROOT + "sale/getGradeInfo";
    public static String URL_ModWrtyCard = ROOT +
            "sale/modWrtyCard?";
    public static String URL_ReturnGoods = ROOT + "sale/returnGoods?";
    public static String URL_GetSaleInfoList = ROOT
            + "sale/getSaleInfoList?";// 记录查询接口 Map<String , String>

    public static String URL_QueryPersonInfo = ROOT
            + "sale/queryPersonInfo?";// 查询经销商信息接口

    public static String URL_PrototypeSetting =
            ROOT + "sale/prototypeSetting?";// 根据类型获取下一级类型

    /**
     * This is a copy of ROOT taken at load time, not a link to it. The account and network
     * addresses below are built from this value.
     */
    public static String MANAGE_ROOT = ROOT;

    public static String URL_ListAccount =
            MANAGE_ROOT + "account/listAccount?";// 获取账户列表
    public static String URL_AddAccount =
            MANAGE_ROOT + "account/addAccount?";// 添加账户信息

    public static String URL_Account =
            MANAGE_ROOT + "account/accountDetail?";// 获取账户信息
    public static String URL_UpdateAccount =
            MANAGE_ROOT + "account/updateAccountInfo?";// 修改账户信息
    public static String URL_AddNetwork =
            MANAGE_ROOT + "network/addNetwork?";// 添加网点信息接口
    public static String URL_ListNetwork =
            MANAGE_ROOT + "network/getNetworkList?";// 获取网点列表信息接口

    public static String URL_ModeNetwork =
            MANAGE_ROOT + "network/modNetwork?";// 获取更新网点信息接口
    public static String URL_Network =
            MANAGE_ROOT + "network/getNetwork?";// 获取网点基础信息接口

    public static String URL_NetworkType =
            MANAGE_ROOT + "network/getNetworkType";// 获取网点类型
    public static String URL_AreaInfo =
            MANAGE_ROOT + "sale/getAreaInfo";// 获取地区列表
    public static String URL_SalesCollect =
            MANAGE_ROOT + "sale/getSalesCollect?";// 销量统计等接口

    /**
     * The value begins with & rather than ?, so when appended to an address it adds a further
     * query parameter after the existing ones. Unlike HTTP_UPDTE, setRootUrl draws it again.
     */
    public static String URL_Cace = "&rd=" + Math.abs(new Random().nextInt()) % 10;

    //获取商品类别信息
    public static String URL_getProductCateInfo = COMMON_Count + "getProductCateInfo";
    //获取各省销售排名
    public static String URL_getRateOfStat = COMMON_Count + "getRateOfStat?";
    //统计各省商品销量信息
    public static String URL_getProductType = COMMON_Count + "getProductType?";
    //获取各省产品销量排名
    public static String URL_getCategorySales = COMMON_Count + "getCategorySales?";
    //统计商品时间销量安排
    public static String URL_getSalesForTime = COMMON_Count + "getSalesForTime?";
    //统计区域商品销量
    public static String URL_getSalesForArea = COMMON_Count + "getSalesForArea?";
    //统计销售代表商品销量信息
    public static String URL_getSalesForPeople = COMMON_Count + "getSalesForPeople?";

    public static String URL_NETWORK_GET_REGION_LEVEL =
            ROOT+"network/getNetLevel";// 获取网点级别


    // 机器解绑
    public static String URL_getdecryptioncode = "http://www.vendor.example/search/api/getdecryptioncode?id=";
    public static String URL_getCodes = "http://pmc.vendor.example/push/api/manage/getCodes.json?mobile=";


    /**
     * The 56point entries use different segment orders (account/56point, 56point/network,
     * network/56point), so each string has to be kept exactly as written rather than rebuilt from
     * a shared prefix.
     */
    public static String URL_FIVE_ACCOUNT_LIST = ROOT + "account/56point/listAccount?";// 账户列表

    public static String URL_FIVE_CREATE_ACCOUNT = ROOT + "account/56point/addAccount?";//  创建账户

    /**
     * For example, String.format(URL_FIVE_GET_SELECT_NETWORK, "42") yields ROOT followed by
     * 56point/network/listByUserId?userId=42.
     */
    public static String URL_FIVE_GET_SELECT_NETWORK = ROOT + "56point/network/listByUserId?userId=%s";// 查询网点列表

    /**
     * The two placeholders are filled in order: userId first, then accountId.
     */
    public static String URL_FIVE_GET_EDIT_ACCOUNT_NETWORK = ROOT + "56point/network/listByAccountIduserId?userId=%s&accountId=%s";// 为编辑时候的账户选择网点

    public static String URL_FIVE_GET_CREATE_NETWORK_SALES = ROOT + "network/56point/getChildrenAccountList?pid=%s";// 创建网点选择上级销售

    public static String URL_FIVE_GET_GETCOMPANY_BY_CITY = ROOT + "network/56point/getProvinceCompanyByCity?cityId=%s";// 选择网点上级公司

    public static String URL_FIVE_CREATE_NETWORK =  ROOT + "network/56point/addNetwork";// 创建网点

    /**
     * The three placeholders are filled in the order pid, id, type. Passing fewer arguments to
     * String.format throws MissingFormatArgumentException.
     */
    public static String URL_FIVE_GET_SHEGNSHIQU_NETWORK = ROOT + "network/56point/getAreaByLevel?pid=%s&id=%s&type=%s";// 获取省市区列表

    public static String URL_FIVE_GET_NETWORK_BY_REGIONID = ROOT + "network/56point/getNetworkListByArea?pid=%s&areaId=%s";// 根据省市区id查询网点列表

    public static String URL_FIVE_GET_NETWORK_BY_LOGIN = ROOT + "56point/network/listByUserId2?userId=%s";// 经销商账户登录获取网点列表

    public static String URL_FIVE_GET_NETWORK_INFO = ROOT + "network/56point/getNetworkDetail?id=%s";// 获取网点详细信息

    public static String URL_FIVE_UPDATE_NETWORK_INFO = ROOT + "network/56point/updateNetwork" ;// 更新网点信息

    public static String URL_FIVE_GET_ACCOUNT_INFO = ROOT + "account/56point/accountDetail?";// 获取账户信息

    public static String URL_FIVE_UPDATE_ACCOUNT_INFO =  ROOT + "account/updateAccountInfo?";// 更新账户信息

    /**
     * Formatting inserts trueName as is, so characters such as spaces or & change the query unless
     * the caller encodes them first.
     */
    public static String URL_FIVE_UPDATE_ACCOUNT_NETWORK = ROOT + "56point/network/update?accountId=%s&trueName=%s";// 网点账号

    public static String URL_FIVE_ACCOUNT_HAVE_NETWORK = ROOT + "56point/network/listByAccountId?accountId=%s";// 登陆查看自己是否拥有了网点








    /**
     * Re-reads NetUrl.SERVICE and reassigns every address built on ROOT or COMMON_Count, repeating
     * the field initializers above. An address added above must also be added here, or it keeps
     * pointing at the previous server.
     */
    public static void setRootUrl(){
        // ROOT and COMMON_Count have to be set first, because every later line concatenates onto
        // their new values.
        ROOT = NetUrl.SERVICE + "/sale/";
        COMMON_Count = NetUrl.SERVICE + "/salemanagestat/saleCount/";
        URL_Login = ROOT + "userLogin?";// 用户登录
        URL_UpdateAccountInfo = ROOT
                + "sale/updateUsrPassword?";// 更新用户信息接口
        URL_VerifyProductInfo = ROOT
                + "sale/verifyProductInfo?";// 验证产品信息接口
        URL_SubmitSalesInfo = ROOT
                + "sale/submitSalesInfo?";// 提交销售信息接口
        URL_GetGradeInfo = ROOT + "sale/getGradeInfo";
        URL_ModWrtyCard = ROOT +
                "sale/modWrtyCard?";
        URL_ReturnGoods = ROOT + "sale/returnGoods?";
        URL_GetSaleInfoList = ROOT
                + "sale/getSaleInfoList?";// 记录查询接口 Map<String , String>

        URL_QueryPersonInfo = ROOT
                + "sale/queryPersonInfo?";// 查询经销商信息接口

        URL_PrototypeSetting =
                ROOT + "sale/prototypeSetting?";// 根据类型获取下一级类型

        // MANAGE_ROOT must be reset before the account and network lines. Moving this below them
        // would build those addresses on the previous root.
        MANAGE_ROOT = ROOT;

        URL_ListAccount =
                MANAGE_ROOT + "account/listAccount?";// 获取账户列表
        URL_AddAccount =
                MANAGE_ROOT + "account/addAccount?";// 添加账户信息

        URL_Account =
                MANAGE_ROOT + "account/accountDetail?";// 获取账户信息
        URL_UpdateAccount =
                MANAGE_ROOT + "account/updateAccountInfo?";// 修改账户信息
        URL_AddNetwork =
                MANAGE_ROOT + "network/addNetwork?";// 添加网点信息接口

        URL_ListNetwork =
                MANAGE_ROOT + "network/getNetworkList?";// 获取网点列表信息接口

        URL_ModeNetwork =
                MANAGE_ROOT + "network/modNetwork?";// 获取更新网点信息接口
        URL_Network =
                MANAGE_ROOT + "network/getNetwork?";// 获取网点基础信息接口

        URL_NetworkType =
                MANAGE_ROOT + "network/getNetworkType";// 获取网点类型
        URL_AreaInfo =
                MANAGE_ROOT + "sale/getAreaInfo";// 获取地区列表
        URL_SalesCollect =
                MANAGE_ROOT + "sale/getSalesCollect?";// 销量统计等接口

        // Each call draws a new rd value. For example, a draw of 25 gives &rd=5.
        URL_Cace = "&rd=" + Math.abs(new Random().nextInt()) % 10;

        //获取商品类别信息
        URL_getProductCateInfo = COMMON_Count + "getProductCateInfo";
        //获取各省销售排名
        URL_getRateOfStat = COMMON_Count + "getRateOfStat?";
        //统计各省商品销量信息
        URL_getProductType = COMMON_Count + "getProductType?";
        //获取各省产品销量排名
        URL_getCategorySales = COMMON_Count + "getCategorySales?";
        //统计商品时间销量安排
        URL_getSalesForTime = COMMON_Count + "getSalesForTime?";
        //统计区域商品销量
        URL_getSalesForArea = COMMON_Count + "getSalesForArea?";
        //统计销售代表商品销量信息
        URL_getSalesForPeople = COMMON_Count + "getSalesForPeople?";

        URL_NETWORK_GET_REGION_LEVEL =
                ROOT+"network/getNetLevel";// 获取网点级别


        // 机器解绑
        URL_getdecryptioncode = "http://www.vendor.example/search/api/getdecryptioncode?id=";
        // These two are absolute and are reassigned to the same text, which only restores them if
        // other code has overwritten the fields.
        URL_getCodes = "http://pmc.vendor.example/push/api/manage/getCodes.json?mobile=";


        URL_FIVE_ACCOUNT_LIST = ROOT + "account/56point/listAccount?";// 账户列表

        URL_FIVE_CREATE_ACCOUNT = ROOT + "account/56point/addAccount?";//  创建账户

        URL_FIVE_GET_SELECT_NETWORK = ROOT + "56point/network/listByUserId?userId=%s";// 查询网点列表

        URL_FIVE_GET_EDIT_ACCOUNT_NETWORK = ROOT + "56point/network/listByAccountIduserId?userId=%s&accountId=%s";// 为编辑时候的账户选择网点

        URL_FIVE_GET_CREATE_NETWORK_SALES = ROOT + "network/56point/getChildrenAccountList?pid=%s";// 创建网点选择上级销售

        URL_FIVE_GET_GETCOMPANY_BY_CITY = ROOT + "network/56point/getProvinceCompanyByCity?cityId=%s";// 选择网点上级公司

        URL_FIVE_CREATE_NETWORK =  ROOT + "network/56point/addNetwork";// 创建网点

        URL_FIVE_GET_SHEGNSHIQU_NETWORK = ROOT + "network/56point/getAreaByLevel?pid=%s&id=%s&type=%s";// 获取省市区列表

        URL_FIVE_GET_NETWORK_BY_REGIONID = ROOT + "network/56point/getNetworkListByArea?pid=%s&areaId=%s";// 根据省市区id查询网点列表

        URL_FIVE_GET_NETWORK_BY_LOGIN = ROOT + "56point/network/listByUserId2?userId=%s";// 经销商账户登录获取网点列表

        URL_FIVE_GET_NETWORK_INFO = ROOT + "network/56point/getNetworkDetail?id=%s";// 获取网点详细信息

        URL_FIVE_UPDATE_NETWORK_INFO = ROOT + "network/56point/updateNetwork" ;// 更新网点信息

        URL_FIVE_GET_ACCOUNT_INFO = ROOT + "account/56point/accountDetail?";// 获取账户信息

        URL_FIVE_UPDATE_ACCOUNT_INFO =  ROOT + "account/updateAccountInfo?";// 更新账户信息

        URL_FIVE_UPDATE_ACCOUNT_NETWORK = ROOT + "56point/network/update?accountId=%s&trueName=%s";// 网点账号

        URL_FIVE_ACCOUNT_HAVE_NETWORK = ROOT + "56point/network/listByAccountId?accountId=%s";// 登陆查看自己是否拥有了网点

    }



}
