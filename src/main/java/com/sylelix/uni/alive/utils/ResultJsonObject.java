/*
 * Builds both reply shapes as fastjson objects. The one-argument overloads fill data with an empty
 * map, so data is always an object and JS can read it without a null check.
 */
package com.sylelix.uni.alive.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What every JS method answers: success {data, message}; failure {data, error: {code, message}}.
 */
public class ResultJsonObject {

    public JSONObject returnSuccess(Map<String, Object> data, String message) {
        JSONObject result = new JSONObject();
        result.put("data", new JSONObject(data));
        result.put("message", message);
        return result;
    }

    public JSONObject returnSuccess(String message) {
        return returnSuccess(new HashMap<>(), message);
    }

    public JSONObject returnFailed(int code, Map<String, Object> data, String message) {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("message", message);
        JSONObject result = new JSONObject();
        result.put("data", new JSONObject(data));
        result.put("error", error);
        return result;
    }

    /**
     * Failures from this form always carry ErrorEnum.DEFAULT_ERROR. There is no top-level message,
     * only error.message.
     */
    public JSONObject returnFailed(String message) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, new HashMap<>(), message);
    }
}
