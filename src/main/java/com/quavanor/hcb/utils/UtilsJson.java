/*
 * Parses a JSON string into an object of a given class with one shared Gson instance.
 */
package com.quavanor.hcb.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Json 解析
 * 
 *
 */
public class UtilsJson {
    /**
     * One Gson instance is reused for all calls.
     */
    private static final Gson gson = new Gson();

    /**
     * On malformed JSON the error is printed and null is returned, so callers must check for null.
     */
    public static <T> T getObject(String result, Class<T> clazz){
    	T t = null;
        try {
            t= gson.fromJson(result, clazz);
        } catch (JsonSyntaxException e) {
        	e.printStackTrace();
        }
        return t;
    }
 
}
