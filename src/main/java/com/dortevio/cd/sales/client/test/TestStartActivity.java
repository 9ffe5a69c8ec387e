/*
 * Drives a manual test screen with one button per library feature: onCreate binds the annotated
 * views and routes every button to onClick, which picks a database, HTTP, image, download or
 * update trial by the clicked id. Login runs two ways: as an event posted through
 * AndroidEventManager, whose reply arrives in onEventRunEnd, or as a direct HttpUtils GET. Both
 * store the returned user id under the "userId" preference key and then open mainTestActivity,
 * which reads that key. The database trials share the Parent table, so rows saved by one button
 * are what the delete and update buttons later find.
 */
package com.dortevio.cd.sales.client.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cdnoah.jeson.BitmapUtils;
import com.cdnoah.jeson.DbUtils;
import com.cdnoah.jeson.HttpUtils;
import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.db.sqlite.Selector;
import com.cdnoah.jeson.db.table.DbModel;
import com.cdnoah.jeson.exception.DbException;
import com.cdnoah.jeson.exception.HttpException;
import com.cdnoah.jeson.http.ResponseInfo;
import com.cdnoah.jeson.http.callback.RequestCallBack;
import com.cdnoah.jeson.http.client.HttpRequest;
import com.cdnoah.jeson.util.LogUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.downloadmanage.DownloadManager;
import com.dortevio.cd.sales.client.downloadmanage.DownloadService;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.generalutils.MD5Utils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.generalutils.UpdateTools;
import com.dortevio.cd.sales.client.local.LocalUserManager;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class TestStartActivity extends BaseActivity{
	@ViewInject(R.id.text)
	private TextView textView;//测试框架时用来显示错误的。
	///在onclick方法中根据ID切换不同的测试例子。
	@ViewInject(R.id.inputdb)
	private Button  butnInputButton;
	@ViewInject(R.id.selectdb)
	private Button btnoneTable;
	@ViewInject(R.id.delete)
	private Button btnDelete;
	@ViewInject(R.id.update)
	private Button btnupdate;
	@ViewInject(R.id.httptest)
	private Button btnHttp;
	@ViewInject(R.id.showtupian)
	private Button btnShowOnline;
	@ViewInject(R.id.download_show)
	private Button btnDwnload;
	@ViewInject(R.id.updatevison)//网络升级
	private Button btnUpdate;
	@ViewInject(R.id.httptest2)
	private Button btnHttp2;
	
	/**
	 * Set to this in onCreate and not read anywhere else in this class.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, so it must run before the setText and setOnClickListener
		// calls below that use them.
		ViewUtils.inject(this);
		// Subscribes to MSG_UPDATE_COMPLENT so that onEventRunEnd can show its toast for the
		// update trial.
		AndroidEventManager.getInstance().addEventListener(EventCode.MSG_UPDATE_COMPLENT, this, false);
		
		textView.setText("框架标签部分测试");
		context=this;
		// The activity itself is the listener for every button, and onClick tells the buttons
		// apart by id.
		butnInputButton.setOnClickListener(this);
		btnoneTable.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnupdate.setOnClickListener(this);
		btnHttp.setOnClickListener(this);
		btnShowOnline.setOnClickListener(this);
		btnDwnload.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		btnHttp2.setOnClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
	    // Asks the base activity for a content view and no navigation bar.
	    ba.setHasContentView(true);
	    ba.setHasNavigationBar(false);
	}
	
	@Override
	public void onClick(View v) {
		// clickedViewId is not assigned in this class, so the base call runs first and the checks
		// below read the value it leaves. The checks are separate ifs, but each id matches at most
		// one of them.
		super.onClick(v);
		if(clickedViewId==R.id.selectdb){
			DBoneCreate();
		}
		if(clickedViewId==R.id.inputdb){
			DBdoubleTableCreatAndInset();
		}
		if(clickedViewId==R.id.delete){
			DBdelete();
		}
		if(clickedViewId==R.id.update){
			DBupdate(1);
		}
		if(clickedViewId==R.id.httptest){
			uselogin();
		}
		if(clickedViewId==R.id.httptest2){
			// Sends the same login as uselogin, but straight through HttpUtils rather than the
			// event manager, with the password passed through MD5Utils first.
			String uPwd2=MD5Utils.getMD5String("PASSWORD_PLACEHOLDER".getBytes());
			String urlStr=NETurl.URL_Login+"?username=testuser&password="+uPwd2;
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET,
				    urlStr,
				    new RequestCallBack<String>() {

				        @Override
				        public void onStart() {
				        }

				        @Override
				        public void onLoading(long total, long current, boolean isUploading) {
				           // Logs progress as current/total, for example 512/2048.
				           LogUtils.e(current + "/" + total);
				        }

				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	textView.setText(responseInfo.result);
				        	// The raw reply is shown before it is parsed, and the userId stored
				        	// below is what mainTestActivity reads to build its request.
				        	LoginResult loginResult=SystemUtils.jsonToObject(responseInfo.result,LoginResult.class);
				        	SharedPreferences sPreferences=BaseApplication.getDefaultSharedPreferences();
				        	SharedPreferences.Editor editor=sPreferences.edit();
				        	editor.putLong("userId", loginResult.getData().getUserid());
				        	// commit writes synchronously, so the id is stored before the next
				        	// activity starts and reads it.
				        	editor.commit();
				    		toActivity();
				        }


				        @Override
				        public void onFailure(HttpException error, String msg) {
				        }
				    });
		}
		if(clickedViewId==R.id.showtupian){
			showImgOnline(textView,"http://f.hiphotos.baidu.com/image/pic/item/95eef01f3a292df58dd1b17abe315c6034a8734a.jpg");
		}
		if(clickedViewId==R.id.download_show){
			downloadSomething();
		}
		if(clickedViewId==R.id.updatevison){
			// Adds an rd parameter from a random int: for -27, Math.abs gives 27 and %10 gives 7,
			// so repeated checks get differing URLs.
			String HTTP_UPDTE="http://www.updates.example/search/online/getnpk?npkname=诺亚舟销售上报系统&rd="+Math.abs(new Random().nextInt())%10;
			// The UpdateTools instance is not kept; its constructor receives this activity and the
			// URL.
			new UpdateTools(this, HTTP_UPDTE);
		}
	}

	private void toActivity(){
		// Opens the screen that reads the stored userId.
		mainTestActivity.launch(this);
	}
	
	/**
	 * Posts the login through the event manager, and the reply comes back in onEventRunEnd under
	 * HTTPPUT_Login.
	 */
	private void uselogin(){
		String uPwd2=MD5Utils.getMD5String("PASSWORD_PLACEHOLDER".getBytes());
		String urlStr=NETurl.URL_Login+"?username=testuser&password="+uPwd2;
		//clear the locally stored user
		LocalUserManager.getsInstance().clearLocalUser();			
		//reset session by clear cookies
		com.dortevio.cd.sales.client.generalutils.HttpUtils.clearCookies();
		// Registers the listener before posting, so the reply event has a receiver.
		AndroidEventManager.getInstance().addEventListener(
				EventCode.HTTPPUT_Login,
				this,
				true
				);		
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_Login,
				0, 
				urlStr				
				);
	}
	
	@Override
	public void onEventRunEnd(Event event) {	
		super.onEventRunEnd(event);
		// eventCode is not assigned here, so its value comes from the base call above.
		if(eventCode==EventCode.HTTPPUT_Login){
			//处理Login事件消息
			LoginEvent loginEvent=(LoginEvent)event;
			// Only an ok event whose result carries msgCode 300 counts as a successful login;
			// anything else leaves the user on this screen.
			if(loginEvent.isOk()&&loginEvent.getLoginResult().getMsgCode()==300){
				LoginResult loginResult=loginEvent.getLoginResult();
				LogUtils.e(SystemUtils.objectToJson(loginResult.getMessage()));
				SharedPreferences sPreferences=BaseApplication.getDefaultSharedPreferences();
		    	SharedPreferences.Editor editor=sPreferences.edit();
		    	editor.putLong("userId", loginResult.getData().getUserid());
		    	editor.commit();
				// Runs after the commit, so the next screen finds the new userId.
				mainTestActivity.launch(this);
			}
			
		}else if(eventCode==EventCode.MSG_UPDATE_COMPLENT){
			//升级
			toastManager.show("返回升级数据成功");
		}
	}
	/*************************user Dbutils test******************************/
	/**
	 * 删除
	 */
	private void DBdelete(){
		// Deletes only the first Parent in the full table listing, and does nothing when the list
		// is null or empty.
		DbUtils dbUtils=DbUtils.create(this);
		try {
			List<Parent> stus=dbUtils.findAll(Selector.from(Parent.class));
			if(stus!=null&&!stus.isEmpty()){
				Parent test=stus.get(0);
				dbUtils.delete(test);
			}
		} catch (DbException e) {
			// Database errors are only printed, and the screen shows nothing.
			e.printStackTrace();
		}
	}
	/**
	 * 更新
	 * @param id
	 */
	private void DBupdate(int id){
		DbUtils db=DbUtils.create(this);
		
		try {
			// Picks the first row with an id strictly above the argument, so DBupdate(1) skips id
			// 1 and changes, say, id 2.
			Parent test=db.findFirst(Selector.from(Parent.class).where("id", ">", id));
			if(test!=null){
				test.setEmail("123456xiugai");
				// Writes the changed email back to that same row.
				db.update(test);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/*******************************数据库创建及数据库表操作**************************/
	/**
	 * 测试DB，创建一个表，并插入数据。
	 */
	private void DBoneCreate(){
		try{
			Parent parent=new Parent();
			// The millisecond timestamp gives each saved name its own value, so the group-by in
			// DBdoubleTableCreatAndInset counts 1 for each of these rows.
			parent.name="测试"+System.currentTimeMillis();
			parent.setAdmin(true);
			parent.setEmail("tester@mail.example");
			
			DbUtils db=DbUtils.create(this);
			db.configAllowTransaction(true);
			db.configDebug(true);
			//保存数据
			db.save(parent);
			//使用查询结果
			Parent test=db.findFirst(Selector.from(Parent.class).where("id", "in", new int[]{1,3,6}));//查询一条数据来试。
			// findFirst above returns a row whose id is 1, 3 or 6, or null when none of those ids
			// exist.
			if(test!=null){
				LogUtils.e(test.toString());
			}
				
			List<Parent> test2=db.findAll(Selector.from(Parent.class).where("id", ">", 0));
			if(test2!=null){
				// Numbers each logged row starting from 0.
				int i=0;
				for (Parent parent2:test2) {
					LogUtils.e(i+"----"+parent2.toString());
					i++;
				}
			}
			// Selects rows with ids 3 through 9 in ascending id order, at most 5 of them from the
			// start, so ids 3 to 7 when all exist.
			List<Parent> test3=db.findAll(Selector.from(Parent.class).where("id", "<", 10).and("id", ">", 2).orderBy("id").limit(5).offset(0));
			if(test3!=null){
				int i=0;
				for (Parent parent3:test3) {
					LogUtils.e(i+"----"+parent3.toString());
					i++;
				}
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/*****************************DB可以操作有多个表的，且表中有外加的对象******************************************************/
    /**
     * 验证有多个表的以及含有附加对象的数据库操作
     */
	private void DBdoubleTableCreatAndInset(){
		// temp collects every result line and is shown again after each step, so the screen keeps
		// the progress made before any failure.
		String temp="";
		Parent parent=new Parent();
		parent.name="测试"+System.currentTimeMillis();
		parent.setAdmin(true);
		parent.setEmail("tester@mail.example");
		
		try{
		 	    DbUtils db=DbUtils.create(this);
                db.configAllowTransaction(true);
                db.configDebug(true);

                Child child=new Child();//创建新的子表对象
                child.name="child' name";

                // Returns one row with id 1, 3 or 6, or null.
                Parent test =db.findFirst(Selector.from(Parent.class).where("id","in",new int[]{1,3,6}));//查询一条，并赋值给一个新的对象。
                // The child is linked to an existing parent when one is found, otherwise to the
                // new unsaved parent built above.
                if(test!=null){
                    child.parent = test;
                    temp+="first parent:"+test+"\n";
                    textView.setText(temp);
                }else{
                	child.parent =parent;
                }
                // These dates are set after the link but before saving, so they reach the database
                // only when the new parent is the one linked.
                parent.setTime(new Date());
                parent.setDate(new java.sql.Date(new Date().getTime()));
                // Saves the child together with its linked parent, and child.parent.getId() is
                // read further down to look that parent up.
                db.saveBindingId(child);
                
                List<Child> children=db.findAll(Selector.from(Child.class));
                temp+="children size:"+children.size()+"\n";
                textView.setText(temp);
                if(children.size()>0){
                    temp+="last children:"+children.get(children.size()-1)+"\n";
                    textView.setText(temp);
                }
                // The cutoff is now minus one day plus three hours, which is 21 hours ago: at
                // 12:00 it is 15:00 the previous day.
                Calendar calendar=Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                calendar.add(Calendar.HOUR, 3);
                // Selects parents with an id below 54 and a time after that cutoff, in ascending
                // id order, at most 10 of them.
                List<Parent> list=db.findAll(Selector.from(Parent.class).where("id","<",54).and("time",">",calendar.getTime())
                		.orderBy("id").limit(10));
                temp+="find parent size:"+list.size()+"\n";
                textView.setText(temp);
                if(list.size()>0){
                    temp+="last parent:"+list.get(list.size()-1)+"\n";
                    textView.setText(temp);
                }

                Parent entity = db.findById(Parent.class,child.parent.getId());
                temp+="find by id:"+entity.toString()+"\n";
                textView.setText(temp);
                // Groups Parent rows by name with a count per name, and only the first group's
                // column map is shown.
                List<DbModel> dbModels = db.findDbModelAll(Selector.from(Parent.class).groupBy("name").select("name", "count(name) as count"));
                temp+="group by result:"+dbModels.get(0).getDataMap()+"\n";
                textView.setText(temp);
                
		}catch(DbException e){
			// Appends the database failure to the collected text, so earlier results stay visible.
			temp+="error :"+e.getMessage()+"\n";
			textView.setText(temp);
		}
	}
	/*******************联网相关一些显示*********************************/
	/**
	 * 显示图片
	 * @param view
	 * @param urlString
	 */
	private void showImgOnline(View view,String urlString){
		// Creates a new BitmapUtils on each call, which loads the image from the URL into the
		// given view; here the caller passes the TextView.
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		bitmapUtils.display(view, urlString);
	}
	
	/**下载mp3，lrc,png文件到固定的位置*********************************/
    private void downloadSomething(){
    	DownloadManager downloadManager = DownloadService.getDownloadManager(this);
    	try {
    		String URLstr="http://files.downloads.example/upload/robotresources/chengyu/成语-一字之师";
    		// fileName is the last path segment: for .../a/b it is b, and URLstr1 becomes
    		// .../a/b/b, the base for all three file URLs.
    		String fileName=URLstr.substring(URLstr.lastIndexOf("/")+1);
    		String URLstr1=URLstr+"/"+fileName;
    		// All three files go to a mytext folder under the external storage root.
    		String target= Environment.getExternalStorageDirectory().getAbsolutePath()+"/mytext/";
    		try {
                // Deletes any existing copies first, so each download starts from an empty target.
                File mp3File = new File(target + fileName + ".mp3");
                if (mp3File.exists()) {
                	mp3File.delete();
                }
                File pngFile = new File(target + fileName + ".png");
                if (pngFile.exists()) {
                	pngFile.delete();
                }
                File lrcFile = new File(target + fileName + ".lrc");
                if (lrcFile.exists()) {
                	lrcFile.delete();
                }
                // Each call queues one file, using fileName as its label and target plus fileName
                // plus the extension as its path.
                downloadManager.addNewDownload(URLstr1+".mp3", fileName, target+fileName+".mp3",true, false, null);
                downloadManager.addNewDownload(URLstr1+".png", fileName, target+fileName+".png",true, false, null);
                downloadManager.addNewDownload(URLstr1+".lrc", fileName, target+fileName+".lrc",true, false, null);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
    		// Runs even when queuing threw a DbException: the progress dialog is dismissed and the
    		// download list opens with fileName as playAddress.
    		dismissProgressDialog();
            Intent intent = new Intent(this, DownloadListActivity.class);
            intent.putExtra("playAddress", fileName);

            startActivity(intent);
		} catch (IndexOutOfBoundsException e) {
			// On an IndexOutOfBoundsException, removes the queued downloads by index, and an error
			// from any single removal is only printed.
			for(int i=0;i<downloadManager.getDownloadInfoListCount();i++){
				try {
					downloadManager.removeDownload(i);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Starts this screen from any activity.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, TestStartActivity.class);
		activity.startActivity(intent);
	}

}
