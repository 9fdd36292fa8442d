/*
 * Generic envelope of a code string, a message and a typed info payload. MainViewActivity builds
 * one with code "success" and a map payload, then serializes it to JSON for the page.
 */
package com.zr.webkit.bean;

public class JsonResult<T> {

    private String code;
    private String msg;
    private T info;

    public JsonResult() {
    }

    public JsonResult(String code, String msg, T info) {
        this.code = code;
        this.msg = msg;
        this.info = info;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }
}
