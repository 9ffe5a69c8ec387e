/*
 * Shows one notice: the header fields come from the launching Intent, then the body is fetched
 * from the server and rendered as HTML in a WebView. onCreate calls initView first, so mMessageID,
 * mTypeID and mPos are set before getMessageDetail builds the request URL. On msgCode 302 the body
 * is kept in msgContent, and the result Intent carries the list position back. The ImageGetter and
 * loadImage serve img sources from the image loader's memory or disk cache, and re-render
 * msgContent into the TextView once a missing image is downloaded.
 */
package com.dortevio.cd.sales.client2.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {

    private TextView mTitle;
    private TextView mSource;
    private TextView mCreateTime;
    private TextView mContentTV;
    private WebView mContentWv;
    /**
     * HTML body from the last successful response; the ImageGetter's download callback re-parses
     * it when it re-renders the TextView.
     */
    private String msgContent;
    private int mPos;
    private long mMessageID;
    private int mTypeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_detail);

        initView();
        getMessageDetail();
    }

    private void initView() {

        Intent intent = getIntent();
        // Missing extras default to -1, which still goes into the request URL as "-1".
        mMessageID = intent.getLongExtra("message_id", -1);
        mPos = intent.getIntExtra("pos", -1);
        mTypeID = intent.getIntExtra("type_id", -1);
        mContentTV = (TextView) findViewById(R.id.and_content_tv);
        mContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mContentWv = (WebView) findViewById(R.id.and_content_wv);

        String title;

        title = intent.getStringExtra("title");
        setTopBarView(true, null, title, "", null);

        // A missing or empty value, or one that contains the text "null", is shown as an empty
        // string instead of that text; the same rule applies to source and create time below.
        if (TextUtils.isEmpty(title) || title.contains("null")) {
            ((TextView) findViewById(R.id.and_title_tv)).setText("");
        } else {
            ((TextView) findViewById(R.id.and_title_tv)).setText(title);
        }

        String source = intent.getStringExtra("source");

        if (TextUtils.isEmpty(source) || source.contains("null")) {
            ((TextView) findViewById(R.id.and_source_tv)).setText("");
        } else {
            ((TextView) findViewById(R.id.and_source_tv)).setText(source);
        }

        String createTime = intent.getStringExtra("create_time");

        // Only the first 19 characters are shown, so a non-empty value must be at least that long
        // or substring throws.
        if (TextUtils.isEmpty(createTime) || createTime.contains("null")) {
            ((TextView) findViewById(R.id.and_crate_time)).setText("");
        } else {
            ((TextView) findViewById(R.id.and_crate_time)).setText(createTime.substring(0, 19));
        }

        // The status icon is enabled only when the read extra is not 1: a value of 1 disables it,
        // and a missing extra (0) enables it.
        boolean read = intent.getIntExtra("read", 0) != 1;
        findViewById(R.id.and_read_status_iv).setEnabled(read);
    }


    private void getMessageDetail() {

        // The message id and the type id fill the URL template in that order, e.g. 15 and 2 become
        // "15" and "2".
        String url = String.format(NetUrl.URL_GET_MESSAGE_CONTENT, String.valueOf(mMessageID), String.valueOf(mTypeID));

        // Both callbacks below dismiss this dialog first, so it closes on success, on an error
        // status and on a network failure alike.
        showDefProgressDialog(R.string.tip_loading_data);

        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();

                try {
                    JSONObject jo = new JSONObject(response);

                    int status = jo.getInt("msgCode");
                    // Only msgCode 302 counts as success; any other code shows the server's
                    // message field.
                    if (status == 302) {
                        String messageContent = jo.getString("data");
                        msgContent = messageContent;

                        mContentWv.loadDataWithBaseURL(null, msgContent, "text/html", "utf-8",
                                null);

                        Intent intent = new Intent();
                        intent.putExtra("pos", mPos);
                        // The result is set only after the body has been loaded, with RESULT_OK
                        // and the same pos that came in.
                        setResult(RESULT_OK, intent);
                    } else {
                        String message = jo.getString("message");
                        showToast(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that is not JSON, or that lacks msgCode, data or message, ends
                    // here with the server_error toast.
                    showToast(R.string.server_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDefProgressDialog();
                showToast(error.getMessage());
            }
        });
    }

    private void loadImage(String url, ImageLoadingListener listener) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The ImageLoader singleton is configured only once, with a 2 MB memory cache and a 50 MB
        // disk cache; later calls reuse it.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCacheSize(2 * 1024 * 1024)
                    .diskCacheSize(50 * 1024 * 1024)
                    .build();

            imageLoader.init(config);
        }

        // Images are cached both in memory and on disk, so the ImageGetter can find them when the
        // text is rendered again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        imageLoader.loadImage(url, options, listener);
    }

    /**
     * Html.fromHtml calls this for each img source; it returns a cached image at its intrinsic
     * size, or null after starting a download.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Debug.log("source:" + source);
            Drawable drawable = null;
            ImageLoader imageLoader = ImageLoader.getInstance();

            if (imageLoader.isInited()) {

                // One URI can have several cached sizes in memory; the first one found is used.
                List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(source, imageLoader.getMemoryCache());
                Bitmap bitmap = bitmaps.isEmpty() ? null : bitmaps.get(0);

                if (bitmap != null) {
                    Debug.log("bitmap eixts:");
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    // Bounds equal to the intrinsic size make the TextView draw the image at its
                    // native pixel size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                } else {
                    // On a memory miss the disk cache is checked, and the file is decoded again on
                    // each call.
                    File file = imageLoader.getDiskCache().get(source);
                    if (file != null) {
                        Debug.log("file eixts:" + file.getAbsolutePath());
                        drawable = Drawable.createFromPath(file.getAbsolutePath());
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }
            }

            // Not cached yet: load it and re-render the text once it is on disk
            loadImage(source, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Debug.log("onLoadingComplete");
                    File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    if (file != null) {
                        Debug.log("file eixts:" + file.getAbsolutePath());
                        // Parsing again with the same getter now finds this image in the cache, so
                        // the text is rebuilt with the image in place; if the file is not on disk,
                        // the text stays as it was.
                        mContentTV.setText(Html.fromHtml(msgContent, imageGetter, null));

                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // drawable is still null here, so this render shows no image for the source until the
            // download callback above renders again.
            return drawable;
        }
    };
}
