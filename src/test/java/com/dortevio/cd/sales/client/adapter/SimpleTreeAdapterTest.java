/*
 * Checks how SimpleTreeAdapter shows a tree of Bean rows under Robolectric, reading the shown rows
 * back as account names. Each test builds an adapter over a ListView, then calls expandOrCollapse,
 * findTreeNodeAndExpand or addNodeTree and compares visible() with the expected list. Each check
 * depends on the open or closed state the earlier calls left.
 */
package com.dortevio.cd.sales.client.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import com.dortevio.cd.sales.client.node.Bean;
import com.dortevio.cd.sales.client.node.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleTreeAdapterTest {

    /**
     * Walks positions 0 to getCount()-1 through getItem, so only rows the adapter currently shows
     * appear, in display order; closed subtrees are absent.
     */
    private static List<String> visible(SimpleTreeAdapter<Bean> adapter) {
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            nodes.add((Node) adapter.getItem(i));
        }
        return accounts(nodes);
    }

    private static List<String> accounts(List<Node> nodes) {
        List<String> accounts = new ArrayList<>();
        for (Node node : nodes) {
            accounts.add(node.getAccount());
        }
        return accounts;
    }

    /** Account tree of J3a: the admin's own row is left out, so its children are the roots. */
    @Test
    public void accountTreeOpensRowsAndSearchExpandsTheMatchesAncestors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first assertion shows the two beans with parent id 1 as the top rows; a1 hangs under
        // a, and a1a under a1.
        List<Bean> beans = Arrays.asList(new Bean(2, 1, "a", "A"), new Bean(4, 2, "a1", "A1"),
                new Bean(5, 4, "a1a", "A1a"), new Bean(3, 1, "b", "B"));
        SimpleTreeAdapter<Bean> adapter = new SimpleTreeAdapter<>(new ListView(app), app, beans, 0, false);
        assertEquals(Arrays.asList("a", "b"), visible(adapter));

        // Row 0 is "a". Opening it inserts only its direct child a1, not a1a, and a second call on
        // the same row closes it again.
        adapter.expandOrCollapse(0);
        assertEquals(Arrays.asList("a", "a1", "b"), visible(adapter));
        adapter.expandOrCollapse(0);
        assertEquals(Arrays.asList("a", "b"), visible(adapter));

        // The search opens each ancestor of a1a, so a1a ends at position 2 and depth 2: a at 0, a1
        // at 1.
        assertEquals(1, adapter.findTreeNodeAndExpand(node -> node.getAccount().equals("a1a")));
        assertEquals(Arrays.asList("a", "a1", "a1a", "b"), visible(adapter));
        assertEquals(2, ((Node) adapter.getItem(2)).getLevel());
    }

    /** Area tree of J4a: networks fetched for a clicked area leaf are hung under it and shown. */
    @Test
    public void networksAddedUnderAnAreaLeafAreShownBelowIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Bean> beans = Arrays.asList(new Bean(10, 0, "province", "", 0), new Bean(20, 10, "city", "", 1),
                new Bean(30, 20, "area", "", 2), new Bean(31, 20, "area2", "", 2));
        SimpleTreeAdapter<Bean> adapter = new SimpleTreeAdapter<>(v -> { }, new ListView(app), app, beans, 0, true, 0);
        // Row 0 (province) is opened, then row 1 (city). Both areas then show, and "area" is a
        // leaf because no bean names it as parent.
        adapter.expandOrCollapse(0);
        adapter.expandOrCollapse(1);
        assertEquals(Arrays.asList("province", "city", "area", "area2"), visible(adapter));
        Node area = (Node) adapter.getItem(2);
        assertEquals(true, area.isLeaf());

        Node network = new Node(7, area.getId(), "network", "", 100);
        network.setExtflag(1);
        // The same network, id 7 under the area, is added twice, yet the next assertion expects
        // just one network row, placed right after its area.
        adapter.addNodeTree(network);
        adapter.addNodeTree(new Node(7, area.getId(), "network", "", 100));
        assertEquals(Arrays.asList("province", "city", "area", "network", "area2"), visible(adapter));
        // findNodeTree gives the path from the node up to the top row, with the node first.
        assertEquals(Arrays.asList("network", "area", "city", "province"), accounts(adapter.findNodeTree(network)));
    }
}
