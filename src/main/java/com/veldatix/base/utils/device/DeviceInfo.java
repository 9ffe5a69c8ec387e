/*
 * Supplies device identity strings: product ID and name, model, system version and Android
 * version. getProductID and getProductName fill shared static fields lazily through
 * loadSystemLibrary. That method starts from the persisted device UUID and Build.MODEL. Only when
 * the jar at DORTEVIO_JAR exists does it overwrite both, with values read by reflection: first
 * from a class on the system class loader, then from a class loaded out of that jar. The loader
 * and the product getters are synchronized on the class, so one thread at a time fills the fields.
 */
package com.veldatix.base.utils.device;

import android.content.Context;
import android.os.Build;

import com.veldatix.base.utils.log.Log;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceInfo
{
    private final static String TAG = "DeviceInfo";

	/**
	 * Null until loadSystemLibrary runs. Its first step makes this non-null, so later getProductID
	 * calls return the cached value without loading again.
	 */
	private static String productID = null;
	private static String productName = null;
	/**
	 * Holds the class loaded from the jar across calls, so the DexClassLoader step runs only while
	 * this is null.
	 */
	private static Class<?> clsSystemLibrary = null;
	
	/**
	 * Only whether DORTEVIO_JAR exists decides this; the context is not read.
	 */
	private static boolean isYouXuePai(Context context){
		// 如果没有com.dortevio.jar包，肯定不是有学派
		boolean flag = false;
		try {
			File file = new File(DeviceInfo.DORTEVIO_JAR);
			flag = file.exists();
			if(flag)
				return flag;
		}
		catch (Exception e) {
			// A SecurityException from exists() ends up here, and the method then reports false.
			Log.w(TAG, e);
		}		
		return flag;
	}

    /**
     * productID
     * productName
     */
    private static synchronized void loadSystemLibrary(Context context)
	{
        // These defaults stay in place when the jar is absent or when neither reflection path
        // returns two non-null values.
        productID = new DeviceUUIDFactory(context).getDeviceUuid().toString();
        productName = android.os.Build.MODEL;

        if(!isYouXuePai(context)){
            Log.e(TAG, "productID=" + productID + ", productName=" + productName);
            return;
        }

        // set productID
        try {
            Class<?> cls = ClassLoader.getSystemClassLoader().loadClass("com.dortevio.fw.noahsys.util.NoahProduct");
            Method productIdMethod = cls.getMethod("getProductID", (Class<?>[]) null);
            String pid = (String)productIdMethod.invoke(clsSystemLibrary, (Object[]) null);

            Method productNameMethod = cls.getMethod("getProductName", (Class<?>[]) null);
            String pname = (String)productNameMethod.invoke(clsSystemLibrary, (Object[]) null);

            // Both values must be non-null. A single null keeps the defaults and falls through to
            // the jar path below.
            if(pname != null && pid != null){
                productID = pid;
                productName = pname;
                Log.d(TAG, "[1] productID=" + productID + ", productName=" + productName);

                // When the first path succeeds, the com.dortevio.dex file in the cache dir is
                // removed and the jar is not loaded.
                File file = new File(context.getCacheDir(), "com.dortevio.dex");
                file.delete();

                return;
            }
        } catch (Throwable t) {
            // Any failure, such as a missing class or method, is only logged, so the jar path
            // still runs.
            Log.e(TAG, t);
        }

        try
		{
			// Loads SystemLibrary from DORTEVIO_JAR, with the app cache dir as the dex output dir.
			// The class is kept in clsSystemLibrary, so the jar is loaded at most once per
			// process.
			if(clsSystemLibrary == null){
                File outputDir = context.getCacheDir();
				clsSystemLibrary = new DexClassLoader(DeviceInfo.DORTEVIO_JAR, outputDir.getAbsolutePath(), null, ClassLoader.getSystemClassLoader()).loadClass("com.dortevio.system.SystemLibrary");
			}
			
			Method productIdMethod= null;

			productIdMethod= clsSystemLibrary.getMethod("getProductID", (Class<?>[]) null);
			String pid= (String) productIdMethod.invoke(clsSystemLibrary);
			
			Method productNameMethod= clsSystemLibrary.getMethod("getProductName", (Class<?>[]) null);
			String pname= (String) productNameMethod.invoke(clsSystemLibrary);
			// Same rule as the first path: both values are replaced together or not at all.
			if(pname != null && pid != null)
			{
				productID =pid;
				productName=pname;

                Log.d(TAG, "[2] productID=" + productID + ", productName=" + productName);
			}
        } catch (Exception e)
		{
			Log.e(TAG, e);
		}
	}
	
	
    /**
     * Reads the whole file in 1 KB chunks and decodes it as UTF-8. Any failure, such as a missing
     * file, is logged and yields an empty string rather than null, which lets getSystemVersion
     * call trim on the result.
     */
    private static String readFile(String file)
	{
        FileInputStream fin = null;
        ByteArrayOutputStream bout = null;
        String text = "";
        try {
            byte[] buffer = new byte[1024];
            fin = new FileInputStream(file);
            bout = new ByteArrayOutputStream();
            int length;
            while ((length = fin.read(buffer)) > 0) {
                bout.write(buffer, 0, length);
            }

            bout.flush();
            text = bout.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ie) {
                    Log.w(TAG, ie);
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException ie) {
                    Log.w(TAG, ie);
                }
            }
        }

        return text;
    }

    /**
     * productID
     * @param context Android Context
     * @return product ID
     */
    public synchronized static String getProductID(Context context)
	{    	
    	// Both getters share loadSystemLibrary, so calling either one fills both fields.
    	if(productID == null)
			loadSystemLibrary(context);
    	return productID;
    }

    /**
     * productName
     * @return product name
     */
    public synchronized static String getProductName(Context context)
	{
    	if(productName == null)
			loadSystemLibrary(context);
    	return productName;
    }

	/**
	 * productModel
	 * @return product Model
	 */
	public static String getProductModel(Context context) {
		// The context is not read, and the value equals the default product name.
		return android.os.Build.MODEL;
	}

	private static String sSysVersion;
    public synchronized static String getSystemVersion() {
        // An empty string from an earlier call is non-null. The reflection step is then skipped,
        // while the file fallbacks below are tried again on each call.
        if (sSysVersion == null) {
            try {
                Class<?> noahUtil = Class.forName("com.dortevio.fw.noahsys.util.NoahUtil");
                Method method = noahUtil.getDeclaredMethod("readNoahVersion");
                // readNoahVersion is invoked as a static method, hence the null receiver. An
                // exception leaves the field null, so the file fallbacks take over.
                sSysVersion = (String) method.invoke(null);
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        if (sSysVersion == null || sSysVersion.length() == 0) {
            // Fallback order is the reflected version, then /system/.version, then
            // /system/noah_version. Each later source is read only when the earlier ones gave an
            // empty result.
            sSysVersion = DeviceInfo.readFile("/system/.version").trim();
        }

        if (sSysVersion.length() == 0)
            sSysVersion = DeviceInfo.readFile("/system/noah_version").trim();

        return sSysVersion;
    }

	public static String getAndroidVersion() {
		// No separator is added, so a release of "9" gives "Android9".
		return "Android" + Build.VERSION.RELEASE;
	}

	private static final String DORTEVIO_JAR = "/system/framework/com.dortevio.jar";

}
