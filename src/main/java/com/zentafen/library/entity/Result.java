package com.zentafen.library.entity;

/**
 * One server answer: the request's tag, success and code (200 = OK), the data as a JSON string and
 * the server's message.
 */
public class Result {
    private final String tag;
    private final boolean success;
    private final int code;
    private final String data;
    private String msg;

    public Result(String tag, boolean success, int code, String data) {
        this.tag = tag;
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
