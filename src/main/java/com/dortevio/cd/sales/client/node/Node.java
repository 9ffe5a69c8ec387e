/*
 * Tree node that holds links to its parent and children and derives its depth and root or leaf
 * status from those links. TreeHelper builds the links through the package-private setParent and
 * the package-visible children list. The adapter then reads icon, level and expand state to draw
 * each row.
 */
package com.dortevio.cd.sales.client.node;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点。level 由父节点链算出（根为 0）；icon 为 -1 时不显示图标。
 */
public class Node
{
	private int id;
	private int pId;
	private String account;
	private String name;
	private int roleId;
	/** 0 表示历史数据 */
	private int flag = 1;
	/** 1 表示该节点不显示展开图标（例如网点） */
	private int extflag;
	private int icon = -1;
	private boolean isExpand = false;
	private Node parent;
	/**
	 * Package-visible so that TreeHelper can append children directly; isLeaf depends only on this
	 * list's size.
	 */
	List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String account, String name, int roleId)
	{
		this.id = id;
		this.pId = pId;
		this.account = account;
		this.name = name;
		this.roleId = roleId;
	}

	public Node(int id, int pId, String account, String name, int roleId, int flag)
	{
		this(id, pId, account, name, roleId);
		this.flag = flag;
	}

	public int getId()
	{
		return id;
	}

	public int getpId()
	{
		return pId;
	}

	public String getAccount()
	{
		return account;
	}

	public String getName()
	{
		return name;
	}

	public int getRoleId()
	{
		return roleId;
	}

	public int getFlag()
	{
		return flag;
	}

	public int getExtflag()
	{
		return extflag;
	}

	public void setExtflag(int extflag)
	{
		this.extflag = extflag;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public int getLevel()
	{
		// Depth is recomputed on every call by walking up the chain, so a child of a root returns
		// 1 and the cost grows with each ancestor.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isRoot()
	{
		return parent == null;
	}

	public boolean isLeaf()
	{
		return children.size() == 0;
	}

	public boolean isExpand()
	{
		return isExpand;
	}

	/**
	 * Collapsing a node collapses its whole subtree, so it opens again one level at a time.
	 */
	public void setExpand(boolean isExpand)
	{
		this.isExpand = isExpand;
		// Expanding leaves the children untouched, so reopening a node shows its children still
		// collapsed.
		if (!isExpand)
		{
			for (Node child : children)
			{
				child.setExpand(false);
			}
		}
	}

	public Node getParent()
	{
		return parent;
	}

	void setParent(Node parent)
	{
		this.parent = parent;
	}
}
