package com.dortevio.cd.sales.client.node;

/**
 * 树的一行数据。TreeHelper 通过 TreeNode* 注解读取各字段，转成 Node。
 * roleId defaults to 0 and flag to 1 (a current, not a historical, entry).
 */
public class Bean
{
	@TreeNodeId
	private int id;
	@TreeNodePid
	private int pId;
	@TreeNodeLabel
	private String account;
	@TreeNodeLabell
	private String name;
	@TreeNodeRoleIds
	private int roleId;
	@TreeNodeFlags
	private int flag = 1;

	public Bean(int id, int pId, String account, String name)
	{
		this.id = id;
		this.pId = pId;
		this.account = account;
		this.name = name;
	}

	public Bean(int id, int pId, String account, String name, int roleId)
	{
		this(id, pId, account, name);
		this.roleId = roleId;
	}

	public Bean(int id, int pId, String account, String name, int roleId, int flag)
	{
		this(id, pId, account, name, roleId);
		this.flag = flag;
	}

	public int getId()
	{
		return id;
	}
}
