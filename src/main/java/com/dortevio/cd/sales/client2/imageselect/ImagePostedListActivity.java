/*
 * Loads the current user's posted image groups from the server and shows them as a list with up to
 * three thumbnails per row. The response's dated groups are flattened into one list of picture
 * sets, and only the first set of each date carries that date for display. Tapping a row opens
 * ImageLookActivity with that set's files. Tapping delete asks for confirmation, posts the set's
 * picturesId to the server and, on success, reloads the whole list through getMyPost. Each request
 * shows a progress dialog before it starts, and both the success and error listeners dismiss it.
 */
package com.dortevio.cd.sales.client2.imageselect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GImagePostedList;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ImagePostedListActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_CHOOSE = 23;
    private RecyclerView recyclerView;
    private UriAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        setTopBarView(true, null, "我的上报", null, null);
        recyclerView = (RecyclerView) findViewById(R.id.picture_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new UriAdapter();
        recyclerView.setAdapter(mAdapter);

        getMyPost();

    }

    private void getMyPost() {
        // Clears the rows on screen before the request goes out; the adapter keeps its old list
        // until a successful response replaces it.
        recyclerView.removeAllViews();
        mAdapter.notifyDataSetChanged();
        showDefProgressDialog(R.string.loading_data);
        // The user id is put into the URL template, so the server returns only this user's posts.
        String url = String.format(NetUrl.URL_GET_UPLOAD_IMAGE, getGUser().userid);

        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                GImagePostedList rep = null;
                // A body that Gson cannot parse leaves rep null, and the generic error toast below
                // handles it.
                try {
                    rep = new Gson().fromJson(s, GImagePostedList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rep == null) {
                    showToast(getString(R.string.get_data_error));
                    return;
                }
                // Each successful load installs a fresh adapter, so nothing from an earlier list
                // survives. A false success flag or a null data list shows the server's msg
                // instead.
                if (rep.success && rep.data != null) {
                    mAdapter = new UriAdapter();
                    recyclerView.setAdapter(mAdapter);
                    addData(rep.data);
                } else {
                    showToast(rep.msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                dismissDefProgressDialog();
            }
        });

    }

    /**
     * Flattens the groups in order. For example, day A with two sets and day B with one set give
     * three rows, and only rows 0 and 2 get a date. Each GData needs a non-null
     * trainReportPicturesList. An empty list adds no rows, so its date is never shown.
     */
    private void addData(ArrayList<GImagePostedList.GData> datas) {
        List<GImagePostedList.trainReportPictures> myPostList = new ArrayList<GImagePostedList.trainReportPictures>();
        for (int i = 0; i < datas.size(); i++) {
            GImagePostedList.GData pic = datas.get(i);
            for (int j = 0; j < pic.trainReportPicturesList.size(); j++) {
                GImagePostedList.trainReportPictures para = pic.trainReportPicturesList.get(j);
                if (j == 0) {
                    // This writes the group's date onto the parsed object itself, and the adapter
                    // reads it from there.
                    para.date = pic.date;
                    myPostList.add(pic.trainReportPicturesList.get(j));
                } else
                    myPostList.add(pic.trainReportPicturesList.get(j));
            }
        }
        // The context passed here is the one the adapter uses to start ImageLookActivity and to
        // build the delete dialog.
        mAdapter.setData(getBContext(), myPostList);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 从服务器上删除图片
     *
     * @param picturesId
     */
    public void deleteImageListServer(final int position, int picturesId) {
        showDefProgressDialog(R.string.loading_data);
        showDefProgressDialog("正在加载");
        String url = NetUrl.URL_DELETE_UPLOAD_IMAGE;
        HashMap<String, String> para = new HashMap<>();
        // The id is sent as a string form field named picturesId.
        para.put("picturesId", String.valueOf(picturesId));
        requestPostString("post", url, para, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                try {
                    // The reply must be a JSON object. If the success key is missing, it counts as
                    // a failure. Text that is not JSON ends in the catch block with an error
                    // toast.
                    JSONObject resp = new JSONObject(s);
                    boolean ret = resp.optBoolean("success", false);
                    if (ret) {
                        // On success the whole list is fetched again, not just the deleted row, so
                        // rows and positions always match the server.
                        getMyPost();
                        showToast("删除成功");
                    } else {
                        showToast("操作失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取数据失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                dismissDefProgressDialog();
            }
        }, 10 * 1000);

    }

    /**
     * Binds one row per picture set, with its date, up to three thumbnails, and open and delete
     * actions keyed by adapter position.
     */
    private class UriAdapter extends RecyclerView.Adapter<UriAdapter.UriViewHolder> {

        private List<GImagePostedList.trainReportPictures> myPostImageList;
        private Context mcontext;

        private void setData(Context context, List<GImagePostedList.trainReportPictures> imageList) {
            mcontext = context;
            myPostImageList = new ArrayList<>();
            myPostImageList.clear();
            // The adapter ends up using the caller's list itself, so later changes to that list
            // show up here after the next notify.
            myPostImageList = imageList;
            notifyDataSetChanged();
        }

        @Override
        public UriViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_posted, parent, false);
            return new UriViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(UriViewHolder holder, final int position) {
            // These holders are never put back into the recycled pool. Visibility set for one
            // position therefore never shows up on a row for another position.
            holder.setIsRecyclable(false);
            holder.mImageLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent lookIntent1 = new Intent(mcontext, ImageLookActivity.class);
                    // ImageLookActivity receives this set's full file list under the key fileList,
                    // not just the three thumbnails.
                    lookIntent1.putExtra("fileList", myPostImageList.get(position).fileList);
                    mcontext.startActivity(lookIntent1);
                }
            });
            holder.deleteImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(position);
                }
            });
            List<ImageView> mImageViewList = new ArrayList<>();
            mImageViewList.add(holder.firstImg);
            mImageViewList.add(holder.secondImg);
            mImageViewList.add(holder.thirdImg);
            holder.deleteImgBtn.setTag(position);
            RequestOptions mRequestOptions = new RequestOptions().centerCrop()
                    .placeholder(R.color.gray)
                    .error(R.color.gray);
            GImagePostedList.trainReportPictures data = myPostImageList.get(position);
            // Rows with no date (every set after the first of its day) hide the date but keep its
            // space, because INVISIBLE does not remove the view from layout.
            if (!TextUtils.isEmpty(data.date))
                holder.mDate.setText(data.date);
            else holder.mDate.setVisibility(View.INVISIBLE);
            // Only the first three files get a slot. With five files, slots 0 to 2 load files 0 to
            // 2 and files 3 and 4 are skipped. Slots with no file keep the layout's default
            // visibility. Each thumbnail URL is thumbnailPath appended to NetUrl.SERVICE3.
            for (int i = 0; i < data.fileList.size(); i++) {
                if (i < 3) {
                    mImageViewList.get(i).setVisibility(View.VISIBLE);
                    Glide.with(holder.itemView.getContext())
                            .load(NetUrl.SERVICE3 + data.fileList.get(i).thumbnailPath)
                            .apply(mRequestOptions)
                            .into(mImageViewList.get(i));
                }

            }

        }

        private void showDeleteDialog(final int position) {
            // The confirm button closes the dialog, then deletes the set at this position using
            // its picturesId. Dismissing the dialog any other way deletes nothing.
            final DefDialog dialog = new DefDialog(mcontext, "确认要删除这组图片吗？", false);
            dialog.setRightBtn("确 定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    deleteImageListServer(position, myPostImageList.get(position).picturesId);
                }
            });
            dialog.show();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        class UriViewHolder extends RecyclerView.ViewHolder {
            private TextView mDate;
            private ImageView firstImg, secondImg, thirdImg, deleteImgBtn;
            private LinearLayout mImageLy;

            UriViewHolder(View itemView) {
                super(itemView);
                mDate = itemView.findViewById(R.id.date);
                firstImg = (ImageView) itemView.findViewById(R.id.first_img);
                secondImg = (ImageView) itemView.findViewById(R.id.second_img);
                thirdImg = (ImageView) itemView.findViewById(R.id.third_img);
                deleteImgBtn = itemView.findViewById(R.id.del_btn);
                mImageLy = itemView.findViewById(R.id.image_lv);
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Before the first setData the list is null, so the adapter reports zero rows rather
            // than throwing.
            return myPostImageList == null ? 0 : myPostImageList.size();
        }
    }
}
