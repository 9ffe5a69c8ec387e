/*
 * Shows a tree of nodes in a ListView and lets callers search it. findTreeNodeAndExpand collects
 * the matching nodes into mResultNodes and expands every ancestor of each match. It then rebuilds
 * the visible node list and scrolls to the first match. getConvertView reads mResultNodes on each
 * bind to highlight matches over the per-level background colour. Because of that, a search takes
 * effect on screen only through the notifyDataSetChanged it triggers.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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

public class ChooseAddrAndSaleUserAdpter<T> extends TreeListViewAdapter<T> {

	/**
	 * Kept so a search can scroll to the first match with setSelection.
	 */
	public ListView mTree;

	public ChooseAddrAndSaleUserAdpter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel, false);
		this.mTree = mTree;
	}

	/**
	 * Null until the first search, which is why getConvertView checks for null before using it.
	 */
	List<Node> mResultNodes = null;

	/**
	 * @param func 节点匹配条件
	 * @return 找到的节点个数
	 */
	public int findTreeNodeAndExpand(SimpleTreeAdapter.cbTreeNodeFinder func) {
		// Each search replaces the previous result list, so earlier highlights disappear on the
		// next redraw.
		mResultNodes = new ArrayList<>();

		for (Node n : mAllNodes) {
			if (func.compare(n)) {
				// 搜索到的节点加到结果集中
				mResultNodes.add(n);

				// 找到这个节点的父级节点，直到到达根，展开所有的父级节点
				if (n.isRoot() == false) {
					// 非最顶级节点，不是根节点
					Node ptr = n.getParent();
					// Expands each ancestor up to but not including the root; the root is expanded
					// after the loop. The matched node itself is not expanded, and a matching root
					// expands nothing.
					while (!ptr.isRoot()) {
						ptr.setExpand(true);
						ptr = ptr.getParent();
					}

					// 根节点也展开
					ptr.setExpand(true);
				}
			}
		}

		// With no hits, the visible nodes and the scroll position stay as they were; only the
		// highlight is cleared.
		if (mResultNodes.size() > 0) {
			// Rebuilt before the selection lookup, because the index passed to setSelection must
			// refer to the newly expanded visible list.
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			this.notifyDataSetChanged();

			// 找到第一项，使相应的节点已经全部展开可见
			for (int j = 0; j < mNodes.size(); j++) {
				// Only the first match in mAllNodes order is scrolled to; later matches stay
				// highlighted but off screen.
				if (mNodes.get(j).getId() == mResultNodes.get(0).getId()) {
					mTree.setSelection(j);
					break;
				}
			}
		} else {
			this.notifyDataSetChanged();
		}
		// Returns 0 when nothing matched, which is also the size of the fresh empty list.
		return mResultNodes.size();
	}

	@Override
	public View getConvertView(Node node, final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.account = (TextView) convertView.findViewById(R.id.itemvalue);
			viewHolder.name = (TextView) convertView.findViewById(R.id.itemvalue1);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivec);
			viewHolder.viewDown = convertView.findViewById(R.id.nuldownpbar);
			viewHolder.viewUp = convertView.findViewById(R.id.nullupbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Re-set on every bind so the captured position belongs to the node now shown in this
		// reused view.
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				expandOrCollapse(position);
			}
		});

		// 非叶子节点展开图标
		if (node.getIcon() == -1) {
			// INVISIBLE rather than GONE keeps the icon's space, so leaf rows line up with
			// expandable rows.
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}

		viewHolder.account.setText((node).getAccount());
		
		// 导购员在名字后加红色标注
		if(node.getRoleId() == 4){
			String nameString = node.getName()+"<font size=\"12\"  color=\"red\"><b>  (导购员)</b></font>";
			viewHolder.name.setText(Html.fromHtml(nameString));
		}else{
			viewHolder.name.setText((node).getName());
		}

		// 设置缩进级别：按层级增加缩进间隔，同级别一样，叶子节点也如此
		viewHolder.account.setPadding(node.getLevel() * 30, 3, 3, 3);

		// 根节点显示分隔条
		if (node.getParent() == null) {
			// 根节点
			if (node.isExpand()) {
				// An expanded root hides its lower bar and a collapsed root shows it; the upper
				// bar always shows on roots, and non-root rows show neither bar.
				viewHolder.viewDown.setVisibility(View.GONE);
			} else {
				viewHolder.viewDown.setVisibility(View.VISIBLE);
			}
			viewHolder.viewUp.setVisibility(View.VISIBLE);
		} else {
			viewHolder.viewDown.setVisibility(View.GONE);
			viewHolder.viewUp.setVisibility(View.GONE);
		}

		// 同层级属相相同的背景
		final int colorLevelEven = Color.argb(255, 255, 156 + node.getLevel() * 99 / 16, 8 + node.getLevel() * 247 / 16);

		// Integer division: level 1 gives odd colour (255, 184, 52) and level 2 gives even colour
		// (255, 168, 38); at level 16 every channel of both formulas reaches 255.
		final int colorLevelOdd = Color.argb(255, 255, 180 + node.getLevel() * 75 / 16, 39 + node.getLevel() * 216 / 16);

		int bkColor = colorLevelOdd;
		// Even levels override the odd default, so levels 0, 2, 4 share one tint series and 1, 3,
		// 5 the other.
		if (node.getLevel() % 2 == 0) {
			bkColor = colorLevelEven;
		}

		// 搜索结果背景
		final int colorSearchResult = Color.argb(0xFF, 0xFF, 0xFF, 0x33);
		// A search hit wins over the level colour; membership uses Node.equals through
		// List.contains.
		if (mResultNodes != null && mResultNodes.contains(node)) {
			bkColor = colorSearchResult;
		}
		convertView.findViewById(R.id.list_item_item).setBackgroundColor(bkColor);

		return convertView;
	}

	private final class ViewHolder {
		TextView name;
		TextView account;
		ImageView icon;
		View viewUp;
		View viewDown;
	}
}
