package com.dortevio.cd.sales.client.activity;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.event.EventCode;

/**
 * Builds the query URLs for the sales screens. Each builder registers this activity for its event
 * code, then posts the event with the URL as the only argument.
 */
public class HttpBaseActivity extends BaseActivity {
	/**
	 * Static, so the value is shared by every activity using these builders. It is appended to
	 * every request as is56point.
	 */
	protected static int is56pointType = 0;

	/**
	 * 请求基础点分类信息
	 */
	protected void getProductCateInfo() {
		// Only this builder adds "?" itself. The others append "name=" straight after their URL
		// constant.
		String urlString = NETurl.URL_getProductCateInfo + "?is56point=" + is56pointType;
		// The listener is registered before the event is posted, so the result cannot arrive
		// before this activity is listening.
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPGET_getProductCateInfo, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPGET_getProductCateInfo, 0, new Object[] { urlString });
	}

	/**
	 * 获取全部销量
	 *
	 * @param productids
	 *            机型列表（1,2,3）
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param areaId
	 *            区域
	 * @param isAdmin
	 *            是否是管理员
	 * @param userId
	 *            人员ID
	 * @param charFlag
	 *            图表标志
	 * @param level
	 *            区域级别
	 * @param countType
	 *            统计方式
	 */
	protected void getRateOfStat(String productids, String startTime, String endTime, long areaId, boolean isAdmin, String userId, int charFlag,
			int level, int countType) {
		// Values are concatenated without URL encoding. Comma-separated id lists such as "1,2,3"
		// and the dashed dates are sent exactly as given.
		String urlString = NETurl.URL_getRateOfStat + "productids=" + productids + "&start=" + startTime + "&end=" + endTime + "&chatFlag=" + charFlag + "&level="
				+ level + "&is56point=" + is56pointType + "&countType=" + countType;

		if (isAdmin) {
			urlString += ("&accountid=" + userId);
		} else {
			urlString += ("&accountid=" + userId);
		}
		// Levels 1 to 3 send areaId as areaid, and level 4 sends it as networkid. For example,
		// level 2 with areaId 15 appends "&areaid=15". Level 0 or any other level sends neither
		// parameter.
		if ((level > 0) && (level < 4)) {
			urlString += ("&areaid=" + areaId);
		} else if (level == 4) {
			urlString += ("&networkid=" + areaId);
		}
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPGET_getRateOfStat, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPGET_getRateOfStat, 0, new Object[] { urlString });
	}

	/**
	 *
	 * 查询机型的详细信息
	 *
	 * @param p_category_id
	 *            机型分类ID
	 */
	protected void getProductType(long p_category_id) {
		String urlString = NETurl.URL_getProductType + "p_category_id=" + p_category_id + "&is56point=" + is56pointType;
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPGET_getProductType, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPGET_getProductType, 0, new Object[] { urlString });
	}

	/**
	 * 获取分类销量
	 *
	 * @param p_category_ids
	 *            大的机型
	 * @param productids
	 *            机型列表（1,2,3）
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param areaId
	 *            区域
	 * @param userId
	 *            人员ID
	 * @param isAdmin
	 *            是否是管理员
	 * @param chatFlag
	 *            图表标志
	 * @param level
	 *            区域级别
	 * @param countType
	 *            统计方式
	 */
	protected void getCategorySales(String p_category_ids, String productids, String startTime, String endTime, long areaId, String userId, boolean isAdmin,
			int chatFlag, int level, int countType) {
		String urlString = NETurl.URL_getCategorySales + "p_category_ids=" + p_category_ids + "&productids=" + productids + "&start=" + startTime + "&end="
				+ endTime + "&chatFlag=" + chatFlag + "&level=" + level + "&is56point=" + is56pointType + "&countType=" + countType;
		if (isAdmin) {
			urlString += ("&accountid=" + userId);
		} else {
			urlString += ("&accountid=" + userId);
		}
		// The same level rule as getRateOfStat: 1 to 3 send areaid, 4 sends networkid, and any
		// other level sends none.
		if ((level > 0) && (level < 4)) {
			urlString += ("&areaid=" + areaId);
		} else if (level == 4) {
			urlString += ("&networkid=" + areaId);
		}
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPGET_getCategorySales, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPGET_getCategorySales, 0, new Object[] { urlString });
	}

	/**
	 * 查询增长趋势
	 *
	 * @param p_category_ids
	 *            大的机型
	 * @param productids
	 *            小的机型列表（1,2,3）
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param areaId
	 *            区域
	 * @param userId
	 *            人员ID
	 * @param level
	 *            区域级别
	 * @param timeTag
	 *            时间粒度
	 * @param isContinue
	 *            是否继续
	 * @param isAdmin
	 *            是否是管理员
	 */
	protected void getSalesForTime(String p_category_ids, String productids, String start, String end, long areaId, String userId, int level, int timeTag,
			int isContinue, Boolean isAdmin) {
		// timeTag is the time granularity chosen by the caller. isContinue is sent as given.
		String urlString = NETurl.URL_getSalesForTime + "p_category_ids=" + p_category_ids + "&productids=" + productids + "&start=" + start + "&end=" + end
				+ "&level=" + level + "&timeTag=" + timeTag + "&isContinue=" + isContinue + "&is56point=" + is56pointType;
		if (isAdmin) {
			urlString += ("&accountid=" + userId);
		} else {
			urlString += ("&accountid=" + userId);
		}
		// Only levels 1 to 4 add an area or network parameter. Any other level queries without
		// one.
		if ((level > 0) && (level < 4)) {
			urlString += ("&areaid=" + areaId);
		} else if (level == 4) {
			urlString += ("&networkid=" + areaId);
		}
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_getSalesForTime, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_getSalesForTime, 0, new Object[] { urlString });
	}

	/**
	 * 销售区域排名
	 *
	 * @param p_category_ids
	 *            大的机型
	 * @param productids
	 *            小的机型列表（1,2,3）
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param areaId
	 *            区域
	 * @param userId
	 *            人员ID
	 * @param level
	 *            区域级别
	 * @param chatFlag
	 *            图表标志
	 * @param isAdmin
	 *            是否是管理员
	 * @param countType
	 *            统计方式
	 */
	protected void getSalesForArea(String p_category_ids, String productids, String start, String end, long areaId, String userId, int level, int chatFlag,
			Boolean isAdmin, int countType) {
		// Unlike the other builders, areaid is always sent here, whatever the level, and networkid
		// is never sent.
		String urlString = NETurl.URL_getSalesForArea + "p_category_ids=" + p_category_ids + "&productids=" + productids + "&start=" + start + "&end=" + end
				+ "&areaid=" + areaId + "&level=" + level + "&chatFlag=" + chatFlag + "&is56point=" + is56pointType + "&countType=" + countType;
		if (isAdmin) {
			urlString += ("&accountid=" + userId);
		} else {
			urlString += ("&accountid=" + userId);
		}

		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_getSalesForArea, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_getSalesForArea, 0, new Object[] { urlString });
	}

	/**
	 * 获取人员销量排名
	 *
	 * @param p_category_ids
	 *            大的机型
	 * @param productids
	 *            小的机型列表（1,2,3）
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param userId
	 *            人员ID
	 * @param chatFlag
	 *            图表标志
	 * @param isAdmin
	 *            是否是管理员
	 * @param aminId
	 *            未使用
	 * @param countType
	 *            统计方式
	 */
	protected void getSalesForPeople(String p_category_ids, String productids, String start, String end, String userId, int chatFlag, Boolean isAdmin,
			String aminId, int countType) {
		// No area parameters are sent. lower=1 is always appended after accountid.
		String urlString = NETurl.URL_getSalesForPeople + "p_category_ids=" + p_category_ids + "&productids=" + productids + "&start=" + start + "&end=" + end
				+ "&chatFlag=" + chatFlag + "&is56point=" + is56pointType + "&countType=" + countType;
		if (isAdmin) {
			urlString += ("&accountid=" + userId + "&lower=1");
		} else {
			urlString += ("&accountid=" + userId + "&lower=1");
		}
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_getSalesForPeople, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_getSalesForPeople, 0, new Object[] { urlString });
	}
}
