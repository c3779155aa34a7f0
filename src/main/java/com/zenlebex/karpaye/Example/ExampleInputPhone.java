/*
 * Gson model of the phone sign-in reply, carrying an error code, a token, a type and an exist_user
 * value; Gson fills the fields by reflection, and a missing key leaves null.
 */
package com.zenlebex.karpaye.Example;

import com.google.gson.annotations.SerializedName;

public class ExampleInputPhone {

    @SerializedName("error")
    private Integer error;
    @SerializedName("token")
    private String token;
    @SerializedName("type")
    private String type;
    @SerializedName("exist_user")
    private Integer existUser;

    public Integer getError() {
        return error;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public Integer getExistUser() {
        return existUser;
    }
}
