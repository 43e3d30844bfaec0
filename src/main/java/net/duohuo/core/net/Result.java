/*
 * Holds one reply: the HTTP status, or the server's own code and msg once a JSON body is parsed,
 * plus the parsed object for later reads. success() depends only on the body's success flag, so
 * HTTP errors and bodies that fail to parse count as failures.
 */
package net.duohuo.core.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 接口返回：{"success":true,"code":0,"msg":"","list":[...],"data":...}。
 * 网络错误或非 200 时 success 为 false，code 为 HTTP 状态码（连不上为 -1）。
 */
public class Result {

    public int code;

    public String msg;

    public JSONObject json;

    static Result parse(int httpCode, String body) {
        Result result = new Result();
        result.code = httpCode;
        try {
            // If parsing fails, code stays the HTTP status and json stays null, so success()
            // returns false.
            result.json = JSON.parseObject(body);
        } catch (Exception e) {
            result.msg = "数据解析失败";
            return result;
        }
        if (result.json != null) {
            result.code = result.json.getIntValue("code");
            result.msg = result.json.getString("msg");
        }
        return result;
    }

    static Result error(int code, String msg) {
        Result result = new Result();
        result.code = code;
        result.msg = msg;
        return result;
    }

    public boolean success() {
        return json != null && json.getBooleanValue("success");
    }

    public JSONArray getList() {
        return json == null ? null : json.getJSONArray("list");
    }

    public String getData() {
        return json == null ? null : json.getString("data");
    }
}
