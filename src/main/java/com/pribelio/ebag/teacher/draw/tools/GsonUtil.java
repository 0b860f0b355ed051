/*
 * Converts a list of Track objects to JSON and back with Gson. An anonymous TypeToken subclass
 * keeps the ArrayList<Track> element type, so the parsed list holds Track objects.
 */
package com.pribelio.ebag.teacher.draw.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.draw.Track;

import java.util.ArrayList;

public class GsonUtil {

    public static ArrayList<Track> jsonToBean(String json){
        // Null or empty input skips parsing and returns null, never an empty list.
        ArrayList<Track> tlist = null;
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            tlist = gson.fromJson(json, new TypeToken<ArrayList<Track>>(){}.getType());
        }
        return tlist;
    }

    public static String beanToJson(ArrayList<Track> trackList){
        Gson gson = new Gson();
        String json = gson.toJson(trackList);
        return json;
    }
}
