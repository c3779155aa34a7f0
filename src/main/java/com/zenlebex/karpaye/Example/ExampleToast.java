/*
 * Gson model of the common {error, msg} reply; CheckNumStep2 treats error 0 as success and
 * otherwise shows msg.
 */
package com.zenlebex.karpaye.Example;

import com.google.gson.annotations.SerializedName;

public class ExampleToast {

    @SerializedName("error")
    private Integer error;
    @SerializedName("msg")
    private String msg;

    public Integer getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
