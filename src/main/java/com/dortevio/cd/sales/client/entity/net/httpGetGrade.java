package com.dortevio.cd.sales.client.entity.net;

import com.dortevio.cd.sales.client.entity.Gradeinfo;

import java.util.List;

/**年级列表实体类
 */
public class httpGetGrade extends BaseNetEntity<List<Gradeinfo>> {
}
