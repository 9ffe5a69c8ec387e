/*
 * Converts annotated data to Node objects by reflection, links each node to its parent, and lays
 * them out depth first, so each node is followed by its whole subtree. getSortedNodes builds that
 * full list once, filterVisibleNode is rerun after each expand change to pick the visible rows,
 * and addNodeEx inserts into the full list without breaking the order. The static tree_flag is
 * shared by all callers and decides whether leaves get an icon.
 */
package com.dortevio.cd.sales.client.node;

import com.dortevio.cd.sales.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 把带 TreeNode* 注解的数据转成 Node 树，并算出当前可见的节点。
 * The lists keep tree order: each node is followed by its whole subtree.
 */
public class TreeHelper
{
	/**
	 * 为 true 时叶子节点也显示收起图标：它的子节点要点击后才加载。TreeListViewAdapter 构造时写入。
	 */
	public static boolean tree_flag = false;

	/**
	 * 数据转成排好序的节点，层级小于 defaultExpandLevel 的节点展开
	 */
	static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException
	{
		List<Node> nodes = new ArrayList<Node>();
		if (datas != null)
		{
			for (T t : datas)
			{
				nodes.add(convertData2Node(t));
			}
		}
		// Parents are linked in list order, and the cycle check sees only the links made so far.
		// For two nodes that name each other, the first node processed becomes the child and the
		// second becomes a root.
		for (Node n : nodes)
		{
			Node parent = findParent(nodes, n);
			if (parent != null)
			{
				n.setParent(parent);
				parent.children.add(n);
			}
		}
		List<Node> result = new ArrayList<Node>();
		// Roots are emitted in input order, each followed by its subtree, which is the order that
		// filterVisibleNode and addNodeEx rely on.
		for (Node n : nodes)
		{
			if (n.isRoot())
			{
				addSubtree(result, n, defaultExpandLevel);
			}
		}
		return result;
	}

	private static void addSubtree(List<Node> result, Node node, int defaultExpandLevel)
	{
		result.add(node);
		// With defaultExpandLevel 1 only roots (level 0) start expanded; with 0, nothing does.
		node.setExpand(node.getLevel() < defaultExpandLevel);
		setLeafIcon(node);
		for (Node child : node.children)
		{
			addSubtree(result, child, defaultExpandLevel);
		}
	}

	private static <T> Node convertData2Node(T t) throws IllegalArgumentException, IllegalAccessException
	{
		int id = 0, pId = 0, roleId = 0, flag = 1;
		String account = null, name = null;
		// Only fields declared on the data class itself are read, so a class with no annotations
		// yields ids of 0 and a flag of 1.
		for (Field f : t.getClass().getDeclaredFields())
		{
			f.setAccessible(true);
			Object value = f.get(t);
			if (f.getAnnotation(TreeNodeId.class) != null)
				id = ((Number) value).intValue();
			else if (f.getAnnotation(TreeNodePid.class) != null)
				pId = ((Number) value).intValue();
			else if (f.getAnnotation(TreeNodeLabel.class) != null)
				account = value == null ? null : value.toString();
			else if (f.getAnnotation(TreeNodeLabell.class) != null)
				name = value == null ? null : value.toString();
			else if (f.getAnnotation(TreeNodeRoleIds.class) != null)
				roleId = ((Number) value).intValue();
			else if (f.getAnnotation(TreeNodeFlags.class) != null)
				flag = ((Number) value).intValue();
		}
		return new Node(id, pId, account, name, roleId, flag);
	}

	/**
	 * The first other node whose id is this node's pId, unless that would make a cycle.
	 */
	private static Node findParent(List<Node> nodes, Node n)
	{
		for (Node p : nodes)
		{
			// The p != n test stops a node whose pId equals its own id from parenting itself, and
			// the walk below rejects a candidate that already sits under n.
			if (p != n && p.getId() == n.getpId())
			{
				for (Node a = p; a != null; a = a.getParent())
				{
					if (a == n)
						return null;
				}
				return p;
			}
		}
		return null;
	}

	private static void setLeafIcon(Node node)
	{
		// Leaves get an icon only while tree_flag is on, because their children may be loaded
		// later; otherwise -1 hides the icon.
		if (node.isLeaf())
			node.setIcon(tree_flag ? R.drawable.tree_ec : -1);
	}

	/**
	 * 过滤出可见的节点（根节点，以及所有祖先都展开的节点），同时按展开状态更新非叶子节点的图标
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes)
	{
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes)
		{
			if (!node.isLeaf())
				node.setIcon(node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
			if (node.isRoot() || isParentExpand(node))
				result.add(node);
		}
		return result;
	}

	private static boolean isParentExpand(Node node)
	{
		for (Node p = node.getParent(); p != null; p = p.getParent())
		{
			if (!p.isExpand())
				return false;
		}
		return true;
	}

	/**
	 * 把新节点挂到 pId 对应的节点下（排在该节点的子树末尾）并展开父节点，找不到父节点时作为根加在最后
	 */
	public static List<Node> addNodeEx(List<Node> nodes, Node node)
	{
		Node parent = findParent(nodes, node);
		setLeafIcon(node);
		if (parent == null)
		{
			nodes.add(node);
			return nodes;
		}
		// The new node goes after the parent's last descendant: for a parent at index 2 with
		// descendants at 3 and 4, index ends at 5.
		int index = nodes.indexOf(parent) + 1;
		while (index < nodes.size() && isDescendant(nodes.get(index), parent))
		{
			index++;
		}
		node.setParent(parent);
		parent.children.add(node);
		parent.setExpand(true);
		nodes.add(index, node);
		return nodes;
	}

	/**
	 * 同 addNodeEx(nodes, node)，flag 记为新节点的 extflag（1 表示不显示展开图标）
	 */
	public static List<Node> addNodeEx(List<Node> nodes, Node node, int flag)
	{
		node.setExtflag(flag);
		return addNodeEx(nodes, node);
	}

	private static boolean isDescendant(Node node, Node ancestor)
	{
		for (Node p = node.getParent(); p != null; p = p.getParent())
		{
			if (p == ancestor)
				return true;
		}
		return false;
	}

	/**
	 * 返回树中与 node 同 id 的节点到根的路径：第一个是该节点，最后一个是根
	 */
	public static List<Node> filterVisibleNodeEx(List<Node> nodes, Node node)
	{
		List<Node> result = new ArrayList<Node>();
		Node start = null;
		for (Node n : nodes)
		{
			if (n == node)
			{
				start = n;
				break;
			}
			// An exact reference match wins; otherwise the first node with the same id is used,
			// and if neither exists the path is empty.
			if (start == null && n.getId() == node.getId())
				start = n;
		}
		for (Node n = start; n != null; n = n.getParent())
		{
			result.add(n);
		}
		return result;
	}
}
