/*
 * A popup dialog that lists entries from a list of string maps, showing each map's name value in a
 * ListView row. Tapping a row passes the dialog and that row's id and name to the listener set
 * through setOnClickedListener. The content view is set in the constructor, and onCreate then
 * sizes the window to wrap its content.
 */
package com.dortevio.cd.sales.client.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择Key-value值
 *
 */
public class KeyValueSelectDialog extends Dialog {
    private ArrayList<HashMap<String, String>> mapData;
    private KeyValueSelectDialog.OnClickedListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public KeyValueSelectDialog(Context context, ArrayList<HashMap<String, String>> mapData) {
        super(context, R.style.DefPopupDialog);
        // With null or empty data, a toast is shown and the constructor returns before any content
        // view is set, leaving mapData null.
        if (mapData == null || mapData.size() == 0) {
        	Toast.makeText(getContext(), "没有获取到数据", Toast.LENGTH_SHORT).show();
            return;               
        }
        this.mapData = mapData;
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_grade);
        ListView listView = (ListView) findViewById(R.id.dg_grade_lv);
        // Each map needs a name key for the row text; the click handler also reads id, and a
        // missing key gives null for that argument.
        SimpleAdapter adapter = new SimpleAdapter(context, mapData, R.layout.item_grade, new String[] { "name" },
                new int[] { R.id.ig_grade_name_tv });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Debug.log(mapData.get(position).get("id") + "," + mapData.get(position).get("name"));
                // The dialog is not dismissed here; the listener receives this dialog so it can
                // close it.
                mListener.onClicked(KeyValueSelectDialog.this, mapData.get(position).get("id"), mapData.get(position).get("name"));
            }
        });
    }

	public void setOnClickedListener(KeyValueSelectDialog.OnClickedListener listener) {
        mListener = listener;
    }

    /**
     * 单击事件
     */
    public interface OnClickedListener {
        /**
         * KEY receives the map's id value and value its name value.
         */
        void onClicked(Dialog dialog, String KEY, String value);
    }
}
