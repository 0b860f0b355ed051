/*
 * Process-wide application object. onCreate stores the screen size, device id and package version
 * in static fields, configures the shared image loader, sets up the OSS storage client and fetches
 * its bucket, then initializes xUtils. Other code reaches this state through the static instance,
 * getRequestQueue and the OSS getters, which hold values only after onCreate has run. The static
 * path helpers build folders under SD_BASE_PATH, create each folder when it is missing, and return
 * the path with a trailing separator. OSS requests are signed on the device from accessKey and
 * screctKey by the token generator set in initOssService.
 */
package com.pribelio.ebag.teacher;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pribelio.ebag.teacher.util.FileUtil;
import com.pribelio.ebag.teacher.util.MyDiskCache;

import java.io.File;

import org.xutils.x;

public class CloudBagApplication extends Application {
	
	/**
	 * Defaults that stay in place until onCreate overwrites them with the display's pixel size.
	 */
	public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 800;
	/**
	 * The token generator reads these key fields each time it signs, so changing them affects
	 * every later OSS request.
	 */
	public static String accessKey = "YOUR_OSS_ACCESS_KEY";
	public static String screctKey = "YOUR_OSS_SECRET_KEY";
	/**
	 * Bucket name passed to getOssBucket in onCreate; the result is returned by getBucket.
	 */
	public static String bucketName = "ebag-public-resource";
	
	public static String versionName;
	/**
	 * Stays 0, and versionName stays null, if the package lookup in initVersion fails.
	 */
	public static int versionCode = 0;

	/**
	 * Computed once, when the class loads, from FileUtil.getSDPath(); every path helper builds on
	 * it.
	 */
	public static final String SD_BASE_PATH = FileUtil.getSDPath()+ "ebag/";
	/**当前设备的androidId*/
	public static String androidId;
	
	public static boolean isFristRead = false;
	/** 当前application */
	public static CloudBagApplication instance;
	/** 微信交易号 */
	private String wxTradeNo;
	/**
	 * Null until onCreate assigns it.
	 */
	public static CloudBagApplication getInstance() {
		return instance;
	}

	/**
	 * Both are set in onCreate and are null before then.
	 */
	private OSSService ossService = null;
	private OSSBucket bucket = null;

	public OSSService getOSSService() {
		return ossService;
	}

	public OSSBucket getBucket() {
		return bucket;
	}

	private RequestQueue requestQueue;

	/** The app's one Volley queue: its dispatcher threads start once and serve every screen. */
	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}
	
	/**
	 * 获取微信交易号
	 * @return
	 */
	public String getWxTradeNo() {
		return wxTradeNo;
	}

	/**
	 * 设置微信交易号
	 * @param wxTradeNo
	 */
	public void setWxTradeNo(String wxTradeNo) {
		this.wxTradeNo = wxTradeNo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance() already works while the rest of onCreate runs.
		instance = this;
		//初始化手机分辨率
    	DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT= dm.heightPixels;
		//初始化设备ID
		initDeviceId();
		//得到版本名字和版本号
		initVersion();
		//初始化装载图片
		initImageLoader(this);
		
		initOssService(this);
		// Needs the ossService built by initOssService, so these two lines must stay in this
		// order.
		bucket = ossService.getOssBucket(bucketName);
		
		System.out.println("============分辨率============="+SCREEN_WIDTH+"*"+SCREEN_HEIGHT);
		
		
		x.Ext.init(this);
	}
	
	private void initDeviceId() {
        // ANDROID_ID from the secure settings, kept in a static field for other code.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        System.out.println("androidId: " + androidId);
	}
	
	private void initVersion() {
        PackageInfo pkg;
		try {
			// Flag 0 requests only the basic package info; a NameNotFoundException is printed and
			// leaves the version fields unchanged.
			pkg = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		
			String appName = pkg.applicationInfo.loadLabel(getPackageManager()).toString();
	        versionName = pkg.versionName;  
	        versionCode = pkg.versionCode;
	        
			
	        System.out.println("appName:"+appName);
	        System.out.println("versionName:"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获得语音保存路径
	 * @return
	 */
	public static String getVoicePath(){
		// For example, if SD_BASE_PATH is ".../ebag/", this yields ".../ebag/voice/" and creates
		// the folder when FileUtil reports it missing.
		String path = SD_BASE_PATH+"voice"+File.separator;
		boolean isExit = FileUtil.isFileExists(path);
		if(!isExit){
			FileUtil.createDir(path);
		}
		return path;
	}
	
	/**
	 * 获得文档保存路径
	 * @return
	 */
	public static String getDocPath(){
		String path = SD_BASE_PATH+"doc"+File.separator;
		boolean isExit = FileUtil.isFileExists(path);
		if(!isExit){
			FileUtil.createDir(path);
		}
		return path;
	}
	
	/**
	 * 获得图书保存路径
	 * @return
	 */
	public static String getBookPath(String id){
		// Each book id gets its own subfolder, book/<id>/, created on first request.
		String path = SD_BASE_PATH+"book"+File.separator+id+File.separator;
		boolean isExit = FileUtil.isFileExists(path);
		if(!isExit){
			FileUtil.createDir(path);
		}
		return path;
	}
	
	/**
	 * 获得下载文件保存路径
	 * @return
	 */
	public static String getFilePath(){
		String path = SD_BASE_PATH+"file"+File.separator;
		boolean isExit = FileUtil.isFileExists(path);
		if(!isExit){
			FileUtil.createDir(path);
		}
		return path;
	}
	
	/**
	 * 获得图片保存路径
	 * @return
	 */
	public static String getImagePath(int imgId){
		// Each numeric image id gets its own subfolder, img/<imgId>/.
		String path = SD_BASE_PATH+"img"+File.separator+imgId+File.separator;
		boolean isExit = FileUtil.isFileExists(path);
		if(!isExit){
			FileUtil.createDir(path);
		}
		return path;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 初始化装载图片
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// The ebag/cache folder resolved by StorageUtils becomes the disk cache location for
		// MyDiskCache below.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "ebag/cache");
		// Image tasks run below normal thread priority and are taken newest-first (LIFO). Only one
		// size of each image is kept in a 2 MB frequency-limited memory cache, and disk cache
		// files are named by MD5 with a 50 MB size setting.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new MyDiskCache(cacheDir))
				.writeDebugLogs()
				.build();
		// Must run before any ImageLoader.getInstance() use elsewhere, so it is done in onCreate.
		ImageLoader.getInstance().init(config);
	}
	
	
	 /**
     * 初始化OSSService 
     * @param context 
     */  
    private void initOssService(Context context){  

		OSSLog.enableLog();

		// The service comes from OSSServiceProvider and is then configured in place by the calls
		// that follow.
		ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(context);  
        ossService.setGlobalDefaultHostId("oss-cn-shenzhen.aliyuncs.com");
        // New objects default to private access, and requests are authenticated with the access
        // key pair signed by the generator below.
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        

        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date,
                    String ossHeaders, String resource) {
                /* 在本地用AK/SK对请求内容签名 */
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n"
                        + ossHeaders + resource;
				return OSSToolKit.generateToken(accessKey, screctKey, content);
            }
        });
        
        /* set local standard time (epoch seconds) */
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis()/1000);
		
		/* set network config */
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // tcp connection timeout
		conf.setSocketTimeout(15 * 1000); // socket timeout
		conf.setMaxConcurrentTaskNum(5); // tasks num could be run at the same time, exceed task would be wait
		conf.setIsSecurityTunnelRequired(false); // set weather tunnel is required
		ossService.setClientConfiguration(conf);
    }  
    
    
}
