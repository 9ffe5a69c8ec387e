/*
 * A popup window listing products grouped by category in a RecyclerView, built as one flat list in
 * which a type field tells title rows (0) from selectable product rows (1). setMachineData
 * rebuilds that list from MachineType entries. showAtLocation dims the host activity's window, and
 * dismiss restores it. Tapping a product row moves the highlight to it, reports its category and
 * product ids to the registered listener, and closes the popup. The outer class and the inner
 * adapter share the list and the listener.
 */
package com.dortevio.cd.sales.client.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.MachineType;
import com.dortevio.cd.sales.client.entity.ProductType;

import java.util.ArrayList;
import java.util.List;

public class MachinePopWin extends PopupWindow {
    /**
     * Kept as an Activity rather than a plain Context because showAtLocation and dismiss change
     * its window's alpha.
     */
    private Activity mContext;
    private RecyclerView rvMachine;
    private OnItemClickListener onItemClickListener;
    private MachineAdapter machineAdapter;
    /**
     * Flat row list the adapter reads by position; it is created empty in init and refilled in
     * place by setMachineData, so the adapter keeps seeing the same list object.
     */
    private List<MachinePopData> machinePopDataList;

    public MachinePopWin(Activity context) {
        super(context);
        this.mContext = context;
        this.init();
    }

    private void init() {
        View view = mContext.getLayoutInflater().inflate(R.layout.adapter_machine_list_popwin, null);
        setContentView(view);

        View content = view.findViewById(R.id.ll_content);

        setFocusable(true);// 获取焦点
        setAnimationStyle(R.style.popwin_animation);// 设置动画，只是style的名称
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Uses the system display metrics, so on a 2400-pixel-tall screen the popup is 2400 * 4 /
        // 5 = 1920 pixels high; the multiplication runs first, so integer division does not lose
        // the fraction.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        this.setHeight(dm.heightPixels * 4 / 5);

        // Consumes every touch on the content area by returning true. An ACTION_UP whose y,
        // measured inside the content view, is above the root view's top offset dismisses the
        // popup.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        rvMachine = (RecyclerView) view.findViewById(R.id.rv_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rvMachine.setLayoutManager(linearLayoutManager);
        machineAdapter = new MachineAdapter();
        rvMachine.setAdapter(machineAdapter);
        machinePopDataList = new ArrayList<>();
    }

    public void setMachineListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebuilds the rows in order: one All products row first, then for each category a title row
     * followed by its product rows. Categories with 2 and 1 products give 1 + (1 + 2) + (1 + 1) =
     * 6 rows.
     */
    public void setMachineData(List<MachineType> machineTypeList) {
        machinePopDataList.clear();
        // The All products row is a product row with product_id -1 and the default category id 0,
        // and it never starts highlighted.
        MachinePopData all = new MachinePopData();//默认全部产品
        all.type = 1;
        all.product_id = -1;
        all.product_name = "全部产品";
        machinePopDataList.add(all);
        for (MachineType machineType : machineTypeList) {
            MachinePopData machinePopData = new MachinePopData();
            machinePopData.type = 0;
            machinePopData.p_category_name = machineType.getP_category_name();
            machinePopData.p_category_id = machineType.getP_category_id();
            machinePopDataList.add(machinePopData);
            for (ProductType productType : machineType.getProductDetailList()) {
                MachinePopData machinePopData1 = new MachinePopData();
                machinePopData1.type = 1;
                // Carries over the selection flag from ProductType, so the last chosen product
                // opens highlighted.
                machinePopData1.cur = productType.isCur();//设置上一次点击的
                machinePopData1.product_name = productType.getProduct_name();
                machinePopData1.product_id = productType.getProduct_id();
                machinePopData1.p_category_name = machineType.getP_category_name();
                machinePopData1.p_category_id = machineType.getP_category_id();
                machinePopDataList.add(machinePopData1);
            }
        }
        machineAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        //以下实现背景变窗口透明
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 0.4f;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Both close paths in this class, the outside-area touch and a product tap, go through
        // this override, so the activity's alpha is restored.
        super.dismiss();

        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 1f;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * One row of the list. type picks the view type. The category fields are set on title and
     * product rows, the product fields only on product rows, and cur marks the highlighted
     * product.
     */
    public static class MachinePopData {
        public int type;
        public long p_category_id;
        public String p_category_name;
        public String product_name;
        public long product_id;
        public boolean cur;
    }

    public interface OnItemClickListener {
        /**
         * For the All products row this receives category id 0 and product id -1.
         */
        public void onMachineClick(long p_category_id, long product_id);
    }

    private static class ValueViewHolder extends RecyclerView.ViewHolder {
        View ll_MachineName;
        TextView tv_MachineName;

        public ValueViewHolder(View itemView) {
            super(itemView);
            ll_MachineName = itemView.findViewById(R.id.ll_MachineName);
            tv_MachineName = (TextView) itemView.findViewById(R.id.tv_MachineName);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    private class MachineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType, which returns MachinePopData.type, so 0 builds
            // a category title and 1 a product row.
            if (viewType == 0) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_machine_title_popwin, parent, false);
                return new TitleViewHolder(view);
            }
            if (viewType == 1) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_machine_value_popwin, parent, false);
                return new ValueViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MachinePopData data = machinePopDataList.get(position);
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.tvTitle.setText(data.p_category_name);
            } else if (holder instanceof ValueViewHolder) {
                final ValueViewHolder valueViewHolder = (ValueViewHolder) holder;
                // An orange background (RGB 243, 121, 39) marks the selected product and white the
                // others; both are set on each bind because holders are recycled.
                if (data.cur) {
                    valueViewHolder.ll_MachineName.setBackgroundColor(Color.rgb(243, 121, 39));
                } else {
                    valueViewHolder.ll_MachineName.setBackgroundColor(Color.WHITE);
                }
                valueViewHolder.ll_MachineName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every row's flag first so only one product stays highlighted;
                        // tapping All products at position 0 clears the highlight without setting
                        // a new one. notifyDataSetChanged then redraws the colors before the popup
                        // closes.
                        for (MachinePopData item : machinePopDataList) {
                            item.cur = false;
                        }
                        if (position != 0) {// 第一项“全部产品”不标记为选中
                            data.cur = true;
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onMachineClick(data.p_category_id, data.product_id);
                        }
                        notifyDataSetChanged();
                        dismiss();
                    }
                });
                valueViewHolder.tv_MachineName.setText(data.product_name);
            }
        }

        @Override
        public int getItemCount() {
            return machinePopDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return machinePopDataList.get(position).type;
        }
    }
}
