/*
 * Holds one response body as text and turns it into a TaskResult parsed by fastjson; empty bodies
 * and objects carrying error_code are reported as failures.
 */
package com.telrifen.android.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrifen.android.task.TaskResult;

/**
 * 一次请求的响应内容
 */
public class Response {

    private final String body;

    Response(String body) {
        this.body = body;
    }

    public String asString() {
        return body;
    }

    public TaskResult asTaskResult(Class<?> clazz) {
        return asTaskResult(clazz, null);
    }

    /**
     * 响应内容(经converter加工后)作为data解析成clazz, 即按 {"data": 响应内容} 解析;
     * 空响应的errorMsg为"无响应数据", 带error_code的响应的errorMsg为其error
     */
    public TaskResult asTaskResult(Class<?> clazz, JsonConverter converter) {
        // The result starts as FAILED, and only a parse that reaches the end sets OK.
        TaskResult result = new TaskResult();
        result.resultCode = TaskResult.FAILED;
        try {
            String json = body.trim();
            if (json.length() == 0 || "[]".equals(json) || "{}".equals(json)) {
                throw new HttpException("无响应数据");
            }
            if (json.startsWith("{")) {
                JSONObject object = JSON.parseObject(json);
                if (object.containsKey("error_code")) {
                    // For {"error_code":10,"error":"bad"}, errorMsg becomes "bad"; the code goes
                    // into the exception but not into the result.
                    throw new HttpException(object.getString("error"), object.getIntValue("error_code"));
                }
            }
            // The converter sees the trimmed raw body and can reshape it before the data wrapper
            // is added.
            if (converter != null) {
                json = converter.convertJson(json);
            }
            // A body of [{"id":1}] is parsed as {"data":[{"id":1}]}, so clazz needs a data
            // property, as InviteJson and RankJson have.
            result.resultObject = JSON.parseObject("{\"data\":" + json + "}", clazz);
            result.resultCode = TaskResult.OK;
        } catch (HttpException e) {
            result.errorMsg = e.getMessage();
        } catch (org.json.JSONException e) {
            result.errorMsg = e.getMessage();
        } catch (com.alibaba.fastjson.JSONException e) {
            result.errorMsg = e.getMessage();
        }
        return result;
    }
}
