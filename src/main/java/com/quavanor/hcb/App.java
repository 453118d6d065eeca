/*
 * Keeps app-wide state in statics: the application context, screen size, the cached signed-in user
 * and a WeChat API handle. onCreate fills them and sets up the shared ImageLoader, and the static
 * helpers read resources, manifest metadata and the user through that context. Sign-in is judged
 * from the cached user: isSign treats a null user or an empty uid as signed out. When asked, it
 * starts SignActivity with request code 1, which MainActivity.onActivityResult handles.
 * setUserInfo writes the user to shared storage before replacing the cached copy.
 */
package com.quavanor.hcb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.quavanor.hcb.bean.UserBean;
import com.quavanor.hcb.utils.FileManager;
import com.quavanor.hcb.utils.UtilsDisplayMetrics;
import com.quavanor.hcb.utils.UtilsShared;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Process-wide statics filled in onCreate. The static getters below dereference appContext, so
 * calling them before onCreate has run throws a NullPointerException.
 */
public class App extends Application {
	
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";
	public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	private static Context appContext = null;
	public static float widthPixels;
	public static float heightPixels;
	private static UserBean.UserInfo userInfo;
	public static IWXAPI wxapi;
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext=getApplicationContext();
		widthPixels=UtilsDisplayMetrics.getWidthPixels();
		heightPixels=UtilsDisplayMetrics.getHeightPixels();
		// Loads the persisted user once per process; it may be null, which isSign treats as signed
		// out.
		userInfo=UtilsShared.getUsers(appContext);
		
		initImageLoader(appContext);
	}
	

	/** 初始化
	 * @param context
	 */
    public static void initImageLoader(Context context) {
        // Disk cache files are named by the MD5 of the image URI. LIFO order serves the most
        // recently requested image first, and loader threads run two steps below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
	        .threadPriority(Thread.NORM_PRIORITY - 2)  
	        .denyCacheImageMultipleSizesInMemory()  //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
	        .diskCacheFileNameGenerator(new Md5FileNameGenerator())  
	        .diskCache(new UnlimitedDiskCache(FileManager.appImageCache))
	        .diskCacheSize(50 * 1024 * 1024)  
	        .tasksProcessingOrder(QueueProcessingType.LIFO)  //设置图片下载和显示的工作队列排序
	        .build();
        ImageLoader.getInstance().init(config);
    }

	public static Context getAppContext() {
		return appContext;
	}

	public static Resources getAppResource() {
		return appContext.getResources();
	}

	public static int getResourcesColor(int resId) {
		return appContext.getResources().getColor(resId);
	}

	public static Drawable getResourcesDrawable(int resId) {
		return appContext.getResources().getDrawable(resId);
	}

	public static String getStr(int resId, Object... formatArgs) {
		return appContext.getString(resId, formatArgs);
	}


	
	public static boolean getBooleanMataData(String name) {  
    	boolean value = false;  
    	ApplicationInfo appInfo = getAppInfo();  
    	// Gives false when the package info cannot be read or the key is absent, since
    	// Bundle.getBoolean defaults to false.
    	if (appInfo!=null) value = appInfo.metaData.getBoolean(name);  
    	return value;  
    } 
	public static ApplicationInfo getAppInfo() {  
		ApplicationInfo appInfo = null;  
        try {  
            appInfo = getAppContext().getPackageManager()  
                    .getApplicationInfo(  
                    		getAppContext().getPackageName(), PackageManager.GET_META_DATA);  
        } catch (PackageManager.NameNotFoundException ne) {  
        	// A missing package only prints the trace; callers get null and must handle it.
        	ne.printStackTrace();  
        }  
        return appInfo;  
    } 
	
   /**
    * issign only decides whether a signed-out result also opens SignActivity at index 0; the
    * return value reports sign-in state either way.
    */
   public static boolean isSign(Activity context,boolean issign){
	    if(userInfo==null){
	    	if(issign){
	        Intent intent=new Intent(getAppContext(), SignActivity.class);
	        intent.putExtra("index", 0);
	    	context.startActivityForResult(intent, 1);
	    	}
	    	return false;
	    }else if(userInfo.getUid()==null||"".equals(userInfo.getUid())){
	    	if(issign){
		        Intent intent=new Intent(getAppContext(), SignActivity.class);
		        intent.putExtra("index", 0);
		        context.startActivityForResult(intent, 1);
	    	}
	    	return false;
	    }
	    return true;
   }
   /**
    * index is passed on through SignActivity to Fragment_Sign.instance; the result comes back with
    * request code 1.
    */
   public static void sign(Activity context,int index){
       Intent intent=new Intent(getAppContext(), SignActivity.class);
       intent.putExtra("index", index);
       context.startActivityForResult(intent, 1);
   }
   
	/**
	 * Never returns null: with no cached user it caches and returns a new UserInfo, so later
	 * isSign calls judge sign-in by that object's uid.
	 */
	public static UserBean.UserInfo getUserInfo() {
		if(userInfo==null){
			userInfo=new UserBean.UserInfo();
		}
		return userInfo;
	}
	public static void setUserInfo(UserBean.UserInfo userInfo) {
		// Persisting first and then updating the cache keeps the stored copy and the static in
		// step after the call.
		UtilsShared.setUser(getAppContext(), userInfo);
		App.userInfo = userInfo;
	}
	
	

}
