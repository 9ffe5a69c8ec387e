/*
 * Base list adapter that turns the data into a node tree once, in the constructor, and shows only
 * the tree's visible part. Every tap toggles the tapped row's node, rebuilds the visible list from
 * mAllNodes, and then notifies the listener. Subclasses supply each row's view through
 * getConvertView.
 */
package com.dortevio.cd.sales.client.node;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 树形列表的基类：mAllNodes 是整棵树，mNodes 是当前可见的节点。
 * Tapping a row expands or collapses it and is then passed to the OnTreeNodeClickListener; a
 * caller that sets its own item click listener on the ListView replaces this.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	protected List<Node> mAllNodes;
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener
	{
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * @param defaultExpandLevel 层级小于它的节点一开始展开
	 * @param flag 写入 TreeHelper.tree_flag：为 true 时叶子节点也显示收起图标（子节点点击后才加载）
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean flag)
			throws IllegalArgumentException, IllegalAccessException
	{
		mContext = context;
		// Set before the nodes are built because getSortedNodes reads it for leaf icons; being
		// static, the last adapter constructed sets it for all.
		TreeHelper.tree_flag = flag;
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The node is fetched before toggling, because toggling replaces mNodes and the
				// same position may then hold another node.
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * 展开或收起可见列表中第 position 个节点；叶子节点不变
	 */
	public void expandOrCollapse(int position)
	{
		Node n = mNodes.get(position);
		if (n != null && !n.isLeaf())
		{
			n.setExpand(!n.isExpand());
			// The list is recomputed from the full tree rather than patched, so a collapse hides
			// the whole subtree and an expand shows only the children whose ancestors are all
			// open.
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	public void clearNode()
	{
		mAllNodes.clear();
		mNodes.clear();
	}

	@Override
	public int getCount()
	{
		return mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are visible positions, so they change whenever the visible list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getConvertView(mNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
