package com.global.studant.JSONSchemas;

/**
 * A reply with only a msg text. Other keys are dropped, and msg is null when absent.
 */
public class DefaultResponse {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
