/*
 * Single hook that takes raw response text and returns converted text, which may throw
 * JSONException.
 */
package com.telrifen.android.http;

import org.json.JSONException;

/**
 * 
 * 将返回JSONs字符串内容做初步加工
 * 
 */
public interface JsonConverter {
    String convertJson(String response) throws JSONException;
}
