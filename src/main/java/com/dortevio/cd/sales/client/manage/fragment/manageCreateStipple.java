/*
 * Implements a fragment form for creating a sales network point: it gathers typed fields and
 * picked values, checks them, and sends them to the server as a query string. onActivityCreated
 * first sets the "not chosen" values. It then calls initLayout to bind views and listeners, and
 * asks for the network-type list. Area and leader come back from AreaListActivity through
 * onActivityResult, the type from a radio dialog built from the fetched list, and the region level
 * from NetworkRegionLevelSelectActivity after a list fetch. postData checks the fields and fills
 * the shared map. postDataUrl turns the map into the request, and onEventRunEnd handles each reply
 * by its event code.
 */
package com.dortevio.cd.sales.client.manage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AreaListActivity;
import com.dortevio.cd.sales.client.activity.ManageStippleActivity;
import com.dortevio.cd.sales.client.activity.NetworkRegionLevelSelectActivity;
import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.local.ManagerInfo;
import com.dortevio.cd.sales.client.manage.entity.net.HttpNetWorkType;
import com.dortevio.cd.sales.client.manage.entity.net.NetWorkTypeResult;
import com.dortevio.cd.sales.client.widget.CustomDialog;
import com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class manageCreateStipple extends StippleBaseFragment {

    private static final String TAG = "manageCreateStipple";

    private EditText input_region;

    /**
     * Id of the chosen network type, or -1 (set in onActivityCreated) while none is chosen;
     * postData rejects -1.
     */
    private int webTypeId;

    private EditText input_webname;
    private EditText input_webare;
    private EditText input_webaddress;
    private EditText input_webbus;
    private EditText input_weblinkman;
    private EditText input_webmovephone;
    private EditText input_webfixphone;
    private EditText input_webnature;
    private EditText input_webleader;
    private EditText input_webtask;

    private ImageView bt_input_webare;
    private ImageView bt_input_webnature;
    private ImageView bt_input_webleader;
    private Button create_stipple_button;


    /**
     * Request codes that onActivityResult uses to tell the three picker results apart: leader,
     * area and region level.
     */
    private static final int REQUEST_ACC = 0;
    private static final int REQUEST_WEB = 1;
    private static final int REQUEST_NETWORK_REGION_LEVEL = 2;
    /**
     * Leader id sent as adminid; initLayout defaults it to the logged-in admin, so postData passes
     * without the leader picker being used.
     */
    private String return_accid;
    private String return_accname;
    /**
     * Province, city and county ids parsed from the area picker's "_"-separated id; return_areaid
     * is what gets sent.
     */
    private int return_proid;
    private int return_cityid;
    private int return_areaid;
    private String return_webname;
    /**
     * Root view of the most recent type dialog; the radio listener looks up the checked button
     * through it.
     */
    public View dialogView;
    /**
     * Request parameters, created on first use and cleared and refilled by each postData call,
     * then read by postDataUrl on submit.
     */
    private Map<String, String> map;
    /**
     * Network types from the server; null until a HTTPPUT_GetNetworkType reply with code 302
     * arrives, so the type dialog refuses to open before that.
     */
    private List<NetWorkTypeResult> webWorkTypeList;
    private RadioGroup radiogroup;
    private RelativeLayout layout;

    /**
     * Shows a progress dialog, registers this fragment for the given event code and posts the
     * event with the URL; the reply comes back through onEventRunEnd under that same code.
     */
    private void PostHttpMessage(String url, int code) {
        try {
            mainFramActivity.showProgressDialog(null, R.string.userlogining);
            String struff = new String(url.getBytes(), "utf-8");
            //得到event管理器，添加本类为监听器（THIS)，需要监听的CODE为MESSAGE
            AndroidEventManager.getInstance().addEventListener(code, this, true);
            //发送需要的数据
            AndroidEventManager.getInstance().postEvent(code, 0, new Object[]{struff});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a CustomDialog builder with a title, a body layout and two buttons that only dismiss;
     * the caller adds its own behaviour and calls create().show().
     */
    public CustomDialog.Builder showAlertDialog(int title, int layoutID, String veStr, String tvStr) {

        CustomDialog.Builder builder = new CustomDialog.Builder(mainFramActivity);

        builder.setTitle(title);

        builder.initDialog(layoutID);
        builder.setPositiveButton(veStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(tvStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder;
    }


    /**
     * 动态生成RadioGroup集合
     */
    public void RadioGropLayout() {

        // The type list has not loaded or came back empty, so the user is told to reopen the page
        // instead of getting an empty dialog.
        if (webWorkTypeList == null || webWorkTypeList.size() == 0) {
            mainFramActivity.toastManager.show(R.string.load_error_please_reopen_page);
            return;
        }
        // The positive button only closes the dialog; the choice itself is taken in the radio
        // listener below.
        CustomDialog.Builder builder = showAlertDialog(R.string.dialog_title_webtype, R.layout.dialog_accountstate_layout, "修改", null);
        dialogView = builder.DialogView();
        builder.create().show();

        // The body layout is emptied so the new RadioGroup replaces whatever the inflated layout
        // held.
        layout = (RelativeLayout) dialogView.findViewById(R.id.body_layout);
        layout.removeAllViews();
        //动态生成RadioButton
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.topMargin = 10;

        // A new group is built on each opening; RadioGroup gives each added button a generated id,
        // which onCheckedChanged later resolves.
        radiogroup = new RadioGroup(mainFramActivity);
        // One button per list entry, in list order, labelled with its name; the type id is not
        // stored on the button and is found again by name.
        for (int m = 0; m < webWorkTypeList.size(); m++) {
            RadioButton radio = new RadioButton(mainFramActivity);
            radio.setText(webWorkTypeList.get(m).getName());
            radiogroup.addView(radio);
        }
        layout.addView(radiogroup, lp);

        radiogroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Maps the checked label back to an id by the first matching name; e.g.
                        // list [{3,"A"},{7,"B"}] and picking "B" sets webTypeId to 7 and shows "B"
                        // in the field.
                        RadioButton radiobutton = (RadioButton) dialogView.findViewById(group.getCheckedRadioButtonId());
                        input_webnature.setText(radiobutton.getText().toString());
                        for (int m = 0; m < webWorkTypeList.size(); m++) {
                            if (webWorkTypeList.get(m).getName().equals(radiobutton.getText().toString())) {
                                webTypeId = webWorkTypeList.get(m).getId();
                                break;
                            }
                        }
                        // A single pick closes the dialog, so one tap both selects and confirms.
                        builder.getDialog().dismiss();
                    }
                });
    }


    /**
     * Binds the form views through the activity (they sit in its hierarchy once the fragment view
     * is added) and wires every field listener and the submit button.
     */
    public void initLayout() {

        input_webname = (EditText) mainFramActivity.findViewById(R.id.input_webname);
        input_webare = (EditText) mainFramActivity.findViewById(R.id.input_webare);
        input_webaddress = (EditText) mainFramActivity.findViewById(R.id.input_webaddress);
        input_webbus = (EditText) mainFramActivity.findViewById(R.id.input_webbus);
        input_weblinkman = (EditText) mainFramActivity.findViewById(R.id.input_weblinkman);
        input_webmovephone = (EditText) mainFramActivity.findViewById(R.id.input_webmovephone);
        input_webfixphone = (EditText) mainFramActivity.findViewById(R.id.input_webfixphone);
        input_webnature = (EditText) mainFramActivity.findViewById(R.id.input_webnature);
        input_webleader = (EditText) mainFramActivity.findViewById(R.id.input_webleader);

        // Leader field and return_accid/return_accname default to the logged-in admin until the
        // leader picker returns another person.
        input_webleader.setText(mainFramActivity.adminName);


        return_accname = mainFramActivity.adminName;
        return_accid = String.valueOf(mainFramActivity.adminUserId);
        input_webtask = (EditText) mainFramActivity.findViewById(R.id.input_webtask);
        input_region = (EditText) mainFramActivity.findViewById(R.id.network_region);
        bt_input_webare = (ImageView) mainFramActivity.findViewById(R.id.bt_input_webare);
        bt_input_webnature = (ImageView) mainFramActivity.findViewById(R.id.bt_input_webnature);
        bt_input_webleader = (ImageView) mainFramActivity.findViewById(R.id.bt_input_webleader);
        create_stipple_button = (Button) mainFramActivity.findViewById(R.id.create_stipple_button);

        //失去焦点时恢复输入框的普通背景
        input_webname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                } else {
                    input_webname.setBackgroundResource(R.drawable.shape_input_editor);
                }
            }
        });

        input_webaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                } else {
                    input_webaddress.setBackgroundResource(R.drawable.shape_input_editor);
                }
            }
        });

        input_webbus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                } else {
                    input_webbus.setBackgroundResource(R.drawable.shape_input_editor);
                }
            }
        });
        input_weblinkman.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                } else {
                    input_weblinkman.setBackgroundResource(R.drawable.shape_input_editor);
                }
            }
        });
        input_webmovephone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                } else {
                    input_webmovephone.setBackgroundResource(R.drawable.shape_input_editor);
                }
            }
        });

        /**
         * 进行注册创建
         * */
        create_stipple_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postData both checks the form and refills map; the request is sent only when
                // every check passed.
                boolean isok = false;
                isok = postData();

                if (isok) {
                    mainFramActivity.showProgressDialog(null, R.string.userlogining);

                    // Query is appended to the add-network URL; e.g. map {name="Shop A",
                    // areaid="12"} gives "name=Shop+A&areaid=12" in HashMap iteration order, which
                    // is not fixed.
                    String str = NETurl.URL_AddNetwork + postDataUrl(map);
                    try {
                        str = new String(str.getBytes(), "utf-8");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Listener for the create code is registered before posting, and the reply is
                    // handled in the first branch of onEventRunEnd.
                    AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_CreateStipple, manageCreateStipple.this, true);
                    // 发送需要的数据
                    AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_CreateStipple, 0,
                            new Object[]{str});

                }
            }
        });

        input_webare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFramActivity.dismissProgressDialog();
                // Area picker opened with pageId "3"; its result arrives under REQUEST_WEB and
                // sets return_areaid.
                Intent intentArea = new Intent(mainFramActivity, AreaListActivity.class);
                intentArea.putExtra("adminUserId", String.valueOf(mainFramActivity.adminUserId));
                intentArea.putExtra("pageId", "3");
                intentArea.putExtra("title", "所属区域");

                startActivityForResult(intentArea, REQUEST_WEB);//所属区域
            }
        });
        input_webnature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the type dialog, which works only after the network-type list has arrived.
                RadioGropLayout();
            }
        });
        input_webleader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFramActivity.dismissProgressDialog();
                // Same picker activity with pageId "2"; the result arrives under REQUEST_ACC and
                // replaces the default leader.
                Intent intentAdmin = new Intent(mainFramActivity, AreaListActivity.class);

                intentAdmin.putExtra("adminUserId", String.valueOf(mainFramActivity.adminUserId));
                intentAdmin.putExtra("pageId", "2");
                intentAdmin.putExtra("title", "网点负责人");

                startActivityForResult(intentAdmin, REQUEST_ACC);//网点负责人
            }
        });

        input_webmovephone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                try {
                    String temp = edt.toString();
                    // Warns only at exactly 11 characters, so typing in progress is not flagged;
                    // postData still checks the number fully on submit.
                    if (temp.length() == 11) {
                        if (!SystemUtils.isCellPhone(input_webmovephone.getText().toString()))
                            mainFramActivity.toastManager.show(R.string.intput_phone_waring);

                    }
                } catch (Exception ex) {
                }
            }
        });

        input_webname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText here fires this watcher again, but the filtered text then equals itself,
                // so the second pass changes nothing and the cursor is put back at the end.
                String editable = input_webname.getText().toString();
                String str = SystemUtils.stringFilter_Exx(editable.toString());
                if (!editable.equals(str)) {
                    input_webname.setText(str);
                    //设置新的光标所在位置
                    input_webname.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        input_weblinkman.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same self-correcting filter as the name field, using stringFilter instead of
                // stringFilter_Exx.
                String editable = input_weblinkman.getText().toString();
                String str = SystemUtils.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    input_weblinkman.setText(str);
                    //设置新的光标所在位置
                    input_weblinkman.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });


        // The level list is fetched on every tap; the reply handler in onEventRunEnd opens the
        // selector with it.
        input_region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFramActivity.showProgressDialog(null, R.string.loadding);
                String url = NETurl.URL_NETWORK_GET_REGION_LEVEL;
                AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_NETWORK_GET_REGION_LEVEL, manageCreateStipple.this, true);
                // 发送需要的数据
                AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_NETWORK_GET_REGION_LEVEL, 0,
                        new Object[]{url});
            }
        });
    }


    /**
     * Resets only the visible text; ids held in fields such as return_areaid, webTypeId and
     * selectSaleType keep their values, and the task field is left as is.
     */
    public void clearInput() {
        input_webname.setText("");
        input_webaddress.setText("");
        input_webbus.setText("");
        input_weblinkman.setText("");
        input_webmovephone.setText("");
        input_webfixphone.setText("");
        input_webnature.setText("");
        input_webleader.setText("");
        input_webare.setText("");
        input_region.setText("");
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast, and for some
     * fields a highlighted background; returns true only when map holds every required key.
     */
    public boolean postData() {
        if (map == null)
            map = new HashMap<String, String>();
        // Clearing drops keys from an earlier attempt, e.g. a telephone that the user has since
        // erased.
        map.clear();
        map.put("userid", mainFramActivity.adminUserId.toString());

        if (input_webname.getText().toString().isEmpty()) {
            mainFramActivity.toastManager.show(R.string.input_stipple_webname);

            input_webname.setBackgroundResource(R.drawable.shape_input_fouce_editor);
            return false;
        } else {
            map.put("name", input_webname.getText().toString());
        }

        // -1 means the area picker never returned a result.
        if (return_areaid == -1) {
            mainFramActivity.toastManager.show(R.string.input_stipple_webarea);
            return false;
        } else {
            map.put("areaid", String.valueOf(return_areaid));
        }

        if (input_webaddress.getText().toString().isEmpty()) {
            mainFramActivity.toastManager.show(R.string.input_stipple_webaddress);

            input_webaddress.setBackgroundResource(R.drawable.shape_input_fouce_editor);
            return false;
        } else {
            map.put("address", input_webaddress.getText().toString());
        }

        // Bus route is optional and is sent even when empty, as "bus_route=".
        map.put("bus_route", input_webbus.getText().toString());

        if (input_weblinkman.getText().toString().isEmpty()) {
            mainFramActivity.toastManager.show(R.string.input_stipple_webline);
            input_weblinkman.setBackgroundResource(R.drawable.shape_input_fouce_editor);
            return false;
        } else {
            map.put("contact", input_weblinkman.getText().toString());
        }

        if (input_webmovephone.getText().toString().isEmpty()) {
            mainFramActivity.toastManager.show(R.string.input_stipple_webcell);
            input_webmovephone.setBackgroundResource(R.drawable.shape_input_fouce_editor);
            return false;
        }
        // Non-empty cell numbers must also pass SystemUtils.isCellPhone before being added.
        if (!SystemUtils.isCellPhone(input_webmovephone.getText().toString())) {
            mainFramActivity.toastManager.show(R.string.intput_phone_waring);
            input_webmovephone.setBackgroundResource(R.drawable.shape_input_fouce_editor);
            return false;
        } else {
            map.put("cellphone", input_webmovephone.getText().toString());
        }
        // 固定电话为选填，填写时才校验
        if (!input_webfixphone.getText().toString().isEmpty())
            if (!SystemUtils.isFixedPhone(input_webfixphone.getText().toString())) {
                // The else binds to the inner if, so telephone is added only when the field is
                // filled and valid.
                mainFramActivity.toastManager.show(R.string.input_fixedphone);
                return false;
            } else {
                map.put("telephone", input_webfixphone.getText().toString());
            }

        if (webTypeId == -1) {
            mainFramActivity.toastManager.show(R.string.input_stipple_webtype);
            return false;
        } else {
            map.put("type_id", String.valueOf(webTypeId));
        }
        // Empty only if the leader picker returned an empty id, since initLayout fills in the
        // admin id.
        if (return_accid.isEmpty()) {
            mainFramActivity.toastManager.show(R.string.input_stipple_webman);
            return false;
        } else {
            map.put("adminid", return_accid);
        }

        // Task is trimmed and must be a positive integer; e.g. " 0 " becomes "0" and is rejected,
        // while "120" is sent as task=120.
        String task = input_webtask.getText().toString().trim();
        if (TextUtils.isEmpty(task)) {
            mainFramActivity.toastManager.show("请填写年度任务！");
            input_webtask.setBackgroundResource(R.drawable.shape_input_fouce_editor);
            return false;
        }

        if (Integer.valueOf(task) <= 0) {
            mainFramActivity.toastManager.show("年度任务须大于0！");
            input_webtask.setBackgroundResource(R.drawable.shape_input_fouce_editor);
            return false;
        }

        map.put("task", task);

        // Region level comes only from the NetworkRegionLevelSelectActivity result; both its id
        // and name are sent.
        if (selectSaleType == null) {
            mainFramActivity.toastManager.show("请选择网点行政区划等级");
            return false;
        }

        map.put("networkLevel", String.valueOf(selectSaleType.id));
        map.put("networkLevelName", selectSaleType.name);

        // Coordinates are always sent as the fixed text "0.00".
        map.put("longitude", "0.00");
        map.put("latitude", "0.00");
        return true;
    }

    /**
     * Values are URL-encoded but keys are not, and the final "&" is cut off. The map must not be
     * empty, because lastIndexOf would then return -1 and substring would throw; postData always
     * puts userid.
     */
    public String postDataUrl(Map<String, String> temp) {
        /** 将map拼接为 key=value&key=value 形式 */
        String HttpURL = "";
        for (Map.Entry<String, String> entry : temp.entrySet()) {
            HttpURL += entry.getKey() + "=" + encodeValue(entry.getValue()) + "&";
        }
        HttpURL = HttpURL.substring(0,
                HttpURL.lastIndexOf("&"));
        return HttpURL;
    }

    /**
     * String.valueOf turns a null value into the text "null". UTF-8 is a charset every JVM must
     * support, so the checked exception is only rethrown unchecked.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The returned layout is added to container by the fragment manager before
        // onActivityCreated. The form views therefore sit in the activity's hierarchy, which is
        // why initLayout finds them through mainFramActivity.findViewById.
        return inflater.inflate(R.layout.managecreateweb_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        index = 1;
        super.onActivityCreated(savedInstanceState);

        // These are the "not chosen" values that postData checks; initLayout then fills
        // return_accid and return_accname with the logged-in admin.
        webTypeId = -1;
        return_areaid = -1;
        return_webname = "";
        return_accid = "";
        return_accname = "";

        initLayout();//实例化，及按钮监听
        // Type list is requested at start so the type dialog can be filled; until the reply
        // arrives, tapping the type field shows a toast instead.
        PostHttpMessage(NETurl.URL_NetworkType, EventCode.HTTPPUT_GetNetworkType);//获取网点信息
        Log.e("---1---", "ok");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onStart() {
        super.onStart();
        int firstTap = mainFramActivity.firstTab;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Area result id has the form province_city_county. E.g. "11_105_0" sets area 105 (the
        // city), and "11_0_0" falls back to 11 (the province).
        if (requestCode == REQUEST_WEB && resultCode == mainFramActivity.RESULT_OK) {
            String return_webid = data.getStringExtra("return_id");
            return_webname = data.getStringExtra("return_name");
            input_webare.setText(return_webname);

            // Parts missing from a shorter id keep the array default of 0, so the county fallback
            // below applies to them.
            int return_value[] = new int[3];

            String[] return_Id = return_webid.split("_");
            for (int m = 0; m < return_Id.length; m++) {
                return_value[m] = Integer.parseInt(return_Id[m]);
            }
            return_proid = return_value[0];
            return_cityid = return_value[1];
            return_areaid = return_value[2];
            if (return_areaid == 0) { //未选到区县时，取地级市或省级Id
                return_areaid = return_cityid == 0 ? return_proid : return_cityid;
            }
        }
        // Leader result replaces the default admin id and the shown name.
        if (requestCode == REQUEST_ACC && resultCode == mainFramActivity.RESULT_OK) {
            return_accid = data.getStringExtra("return_id");
            return_accname = data.getStringExtra("return_name");

            input_webleader.setText(return_accname);
        }

        // Stores the chosen level, which is passed back to the selector on its next opening and
        // read by postData.
        if (requestCode == REQUEST_NETWORK_REGION_LEVEL && resultCode == mainFramActivity.RESULT_OK) {
            selectSaleType = (SalesTypeRep.SaleType) data.getSerializableExtra("selectSaleType");
            input_region.setText(selectSaleType.name);
        }

    }

    /**
     * Chosen region level; null until the selector returns one.
     */
    private SalesTypeRep.SaleType selectSaleType;

    /**
     * Runs after the base class, branching on the inherited eventCode for the create, network-type
     * and region-level replies.
     */
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // Create reply: code 406 shows a warning and 314 asks for a new login. Code 301 is
        // success: it clears the form, opens ManageStippleActivity for the current admin and
        // closes this screen. Any other code shows the server message.
        if (eventCode == EventCode.HTTPPUT_CreateStipple) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                BaseNetEntity myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), BaseNetEntity.class);        //将MYEVENT内JSON串解析(包含所有项目)
                if (myEntity != null) {
                    Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
                    if (myEntity.getMsgCode() == 406) {
                        mainFramActivity.toastManager.show(R.string.create_stipple_waring);
                    } else if (myEntity.getMsgCode() == 314) {
                        mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[0]);
                        return;
                    } else if (myEntity.getMsgCode() == 301) {

                        clearInput();
                        mainFramActivity.toastManager.show(myEntity.getMessage());
                        ManagerInfo f = new ManagerInfo();
                        f.setUserName(mainFramActivity.adminName);
                        f.setUserid((mainFramActivity.adminUserId));
                        ManageStippleActivity.launch(mainFramActivity, f);
                        mainFramActivity.finish();
                    } else {
                        mainFramActivity.toastManager.show(myEntity.getMessage());
                    }
                    return;
                }
            }

        } else if (eventCode == EventCode.HTTPPUT_GetNetworkType) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpNetWorkType myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), HttpNetWorkType.class);
                if (myEntity != null) {
                    Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
                    if (myEntity.getMsgCode() == 314) {
                        mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[0]);
                        return;
                    } else if (myEntity.getMsgCode() == 302) {

                        webWorkTypeList = myEntity.getData();
                    } else {
                        mainFramActivity.toastManager.show(myEntity.getMessage());
                        return;
                    }
                }
            }
        }
        // A separate if rather than an else branch, reached only for the region-level code since
        // the codes above differ.
        if (eventCode == EventCode.HTTPPUT_NETWORK_GET_REGION_LEVEL) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                SalesTypeRep salesTypeRep = null;
                try {
                    // Gson failures are caught and shown as a data error; salesTypeRep then stays
                    // null and the error toast below appears as well.
                    salesTypeRep = new Gson().fromJson(myEvent.getStrHttpResult(), SalesTypeRep.class);
                } catch (Exception e) {
                    mainFramActivity.toastManager.show(getString(R.string.get_data_error));
                    e.printStackTrace();
                }
                if (salesTypeRep != null) {
                    // A 302 reply with data opens the selector with the full list and the current
                    // choice, which is null the first time; its result comes back under
                    // REQUEST_NETWORK_REGION_LEVEL.
                    if (salesTypeRep.msgCode == 302 && salesTypeRep.data != null) {

                        Intent intent = new Intent(mainFramActivity, NetworkRegionLevelSelectActivity.class);
                        intent.putExtra("selectSaleType", selectSaleType);
                        intent.putExtra("saleTypeList", (Serializable) salesTypeRep.data);
                        manageCreateStipple.this.startActivityForResult(intent, REQUEST_NETWORK_REGION_LEVEL);

                    } else {
                        mainFramActivity.toastManager.show(salesTypeRep.message);
                        return;
                    }
                } else {
                    mainFramActivity.toastManager.show(getString(R.string.get_data_error));
                    return;
                }
            }
        }

    }
}
