/*
 * Renders a tree of Node objects in a ListView and lets callers add nodes, search and expand, and
 * clear the tree. The full node list and the visible subset live in TreeListViewAdapter. Each
 * change recomputes the visible list through TreeHelper, then calls notifyDataSetChanged so the
 * ListView redraws. A search stores its matches in mResultNodes, which getConvertView reads to
 * highlight those rows. The constructor used sets intput_fla and ext, which decide whether icons
 * forward taps to the given listener or expand the row, and how icons and colors are chosen.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.node.Node;
import com.dortevio.cd.sales.client.node.TreeHelper;
import com.dortevio.cd.sales.client.node.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
	private final static String TAG = "TreeListViewAdapter";
	private boolean intput_fla;
	private View.OnClickListener click;

	/**
	 * Stays -1 unless the seven-argument constructor sets it; getConvertView compares it with -1
	 * and 0.
	 */
	private int ext = -1;// 添加一个隐藏标识

	/**
	 * 列表角色等级颜色
	 */
	private final static int[] levelColor = new int[] {
			Color.argb(0xff, 0xff, 0x9d, 0x08),
			Color.argb(0xff, 0xff, 0xb1, 0x39),
			Color.argb(0xff, 0xff, 0xc2, 0x64),
			Color.argb(0xff, 0xff, 0xd5, 0x95),
			Color.argb(0xff, 0xff, 0xe2, 0xb7),
			Color.argb(0xff, 0x7f, 0x7f, 0x7f),
			Color.argb(0xff, 0x92, 0x92, 0x92),
			Color.argb(0xff, 0xa7, 0xa7, 0xa7),
			Color.argb(0xff, 0xb7, 0xb7, 0xb7),
			Color.argb(0xff, 0xce, 0xce, 0xce), };

	public interface cbTreeNodeFinder {
		boolean compare(Node node);
	}

	/**
	 * Matches of the last search, read by getConvertView for highlighting; null until the first
	 * search runs.
	 */
	List<Node> mResultNodes = null;
	public ListView mTree;

	/**
	 * Returns unchanged if a node with the same id is already present, so adding a node twice is
	 * ignored.
	 */
	public void addNodeTree(Node node) {

		for (int i = 0; i < mAllNodes.size(); i++) {
			if (mAllNodes.get(i).getId() == node.getId())
				return;
		}

		mAllNodes = TreeHelper.addNodeEx(mAllNodes, node);

		mNodes = TreeHelper.filterVisibleNode(mAllNodes);

		notifyDataSetChanged();
	}

	/**
	 * Unlike the one-argument overload, this one does no duplicate-id check.
	 */
	public void addNodeTree(Node node, int flag) {

		mAllNodes = TreeHelper.addNodeEx(mAllNodes, node, flag);

		mNodes = TreeHelper.filterVisibleNode(mAllNodes);

		notifyDataSetChanged();
	}

	public List<Node> findNodeTree(Node node) {

		return TreeHelper.filterVisibleNodeEx(mAllNodes, node);

	}

	/**
	 * Writes a static field of TreeHelper, so the setting applies to every user of TreeHelper, not
	 * only this adapter.
	 */
	public void setTree_ex(boolean flag) {
		TreeHelper.tree_flag = flag;
	}

	/**
	 * Expands every ancestor of each match, up to and including the root, then scrolls to the
	 * first match in visible order and returns the match count. A root match adds no expansion.
	 * With no matches the list is still redrawn, which clears earlier highlights because
	 * mResultNodes is now empty.
	 */
	public int findTreeNodeAndExpand(cbTreeNodeFinder finder) {
		mResultNodes = new ArrayList<Node>();
		Node p;

		for (Node n : mAllNodes) {
			if (!finder.compare(n))
				continue;
			mResultNodes.add(n);

			if (n.isRoot())
				continue;
			p = n.getParent();
			while (!p.isRoot()) {
				p.setExpand(true);
				p = p.getParent();
			}

			p.setExpand(true);
		}

		if (mResultNodes.size() > 0) {
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();

			for (int j = 0; j < mNodes.size(); j++) {
				if (mNodes.get(j).getId() == mResultNodes.get(0).getId()) {

					mTree.setSelection(j);

					break;

				}
			}
		} else {
			notifyDataSetChanged();
		}

		return mResultNodes.size();
	}

	public SimpleTreeAdapter(View.OnClickListener click, ListView mTree,
			Context context, List<T> datas, int defaultExpandLevel,
			boolean flag) throws IllegalArgumentException,
			IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel, flag);
		this.mTree = mTree;
		this.click = click;
		this.intput_fla = true;
	}

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel, boolean flag)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel, flag);
		this.mTree = mTree;
		this.intput_fla = false;
	}

	public SimpleTreeAdapter(View.OnClickListener click, ListView mTree,
			Context context, List<T> datas, int defaultExpandLevel,
			boolean flag, int ex) throws IllegalArgumentException,
			IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel, flag);
		this.mTree = mTree;
		this.click = click;
		this.intput_fla = false;
		this.ext = ex;
	}

	@Override
	public View getConvertView(Node node, final int position, View convertView,
			ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.account = (TextView) convertView
					.findViewById(R.id.itemvalue);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.itemvalue1);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivec);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置图标的点击事件

		if (intput_fla || ext == 0) {
			viewHolder.icon.setTag(position);
			viewHolder.icon.setOnClickListener(click);
		} else {

			viewHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandOrCollapse(position);
					mTree.setSelection(position);
				}
			});
		}

		// A node with icon -1 shows its icon view only when ext is not -1 and the node's ext flag
		// is not 1.
		if (node.getIcon() == -1) {

			if (ext == -1) {
				viewHolder.icon.setVisibility(View.INVISIBLE);
			} else if (node.getExtflag() == 1) {
				viewHolder.icon.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.icon.setImageResource(node.getIcon());

			}

		} else {
			if (intput_fla) {
				// With intput_fla set, nodes with role id 4 get no icon.
				if (node.getRoleId() == 4) {
					viewHolder.icon.setVisibility(View.INVISIBLE);
				} else {
					if (node.getIcon() == -1) {
						viewHolder.icon.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.icon.setVisibility(View.VISIBLE);
						viewHolder.icon.setImageResource(node.getIcon());
					}
				}
			} else {

				if (ext == -1) {
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.icon.setImageResource(node.getIcon());

				} else if (node.getExtflag() == 1) {
					viewHolder.icon.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.icon.setImageResource(node.getIcon());

				}

			}

		}
		viewHolder.account.setText(node.getAccount());

		if (TextUtils.isEmpty(node.getName())) {
			viewHolder.name.setVisibility(View.GONE);
		} else {
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(node.getName());
		}

		// The indent grows 30 px per level, so level 0 gets 10 and level 2 gets 70.
		viewHolder.account.setPadding(node.getLevel() * 30 + 10, 3, 3, 3);

		int color;
		// Levels 0 and 1 use their own entries, and deeper levels cycle through indices 2 to 4;
		// for example, level 5 gives (5-2)%3+2 = 2.
		if (node.getLevel() < 2)
			color = levelColor[node.getLevel()];
		else
			color = levelColor[(node.getLevel() - 2) % 3 + 2];

		if (mResultNodes != null && mResultNodes.contains(node))
			color = Color.argb(0xff, 0xff, 0xff, 0x33);

		// This runs after the search highlight, so with intput_fla set a node whose flag is 0 gets
		// this color even when it matched.
		if (intput_fla) {
			if (node.getFlag() == 0) {
				color = Color.argb(0xff, 0xdc, 0xd6, 0xce);
			}

		}

		convertView.findViewById(R.id.list_item_item)
				.setBackgroundColor(color);

		return convertView;
	}

	private final class ViewHolder {
		TextView account;
		TextView name;
		ImageView icon;

	}

	public void clear_Tree() {
		clearNode();
		notifyDataSetChanged();
	}

}
