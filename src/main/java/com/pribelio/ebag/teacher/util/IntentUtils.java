/*
 * Static helpers that start an activity of class cls from the given activity. Each helper packs
 * extras differently: name/value string pairs, one Serializable object, several Serializables
 * under matching names, or a list of Parcelables.
 */
package com.pribelio.ebag.teacher.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class IntentUtils {

    /**
     *  传递 String 等数据类型
     */
    public static void start_activity(Activity activity, Class<?> cls,BasicNameValuePair... name){
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        
        // Each pair becomes a String extra. If two pairs share a name, the later value wins. With
        // no pairs, the intent carries no extras.
        for (int i = 0; i < name.length; i++) {
        	intent.putExtra(name[i].getName(), name[i].getValue());
		}
        activity.startActivity(intent);
    }
    /** 可序列化对象传递
     */
    public static void start_activity_obj(Activity activity, Class<?> cls,Object obj,String objName){
    	Intent intent = new Intent();
		intent.setClass(activity, cls);
		Bundle mBundle = new Bundle();
		// The cast throws ClassCastException if obj is not Serializable, and the activity is then
		// not started.
		mBundle.putSerializable(objName, (Serializable) obj);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
    }
    /**
	 * 
	 *一次传递多个对象
	 */
	public static void start_activity_objs(Activity activity, Class<?> cls,Object[] objs,String[] objNames) {
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		Bundle mBundle = new Bundle();
		// objNames is indexed in step with objs. If it is shorter, an
		// ArrayIndexOutOfBoundsException is thrown; if it is longer, the extra names are ignored.
		for (int i = 0; i < objs.length; i++) {
			mBundle.putSerializable(objNames[i],(Serializable)objs[i]);
		}
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
	/**
	 * 传递实现Parcelable接口的对象列表
	 */
	public static void start_activity_array(Activity activity, Class<?> cls,ArrayList<? extends Parcelable> value,String arrName) {
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		// The whole list goes under the single key arrName, and the receiver reads it back as a
		// Parcelable ArrayList.
		intent.putParcelableArrayListExtra(arrName, value);
		activity.startActivity(intent);
	}
}
