/*
 * Gson model of a version check, with active, required and version as boxed Integers, so a missing
 * key reads as null rather than 0.
 */
package com.zenlebex.karpaye.Example;

import com.google.gson.annotations.SerializedName;

public class ExampleVersion {

    @SerializedName("active")
    private Integer active;
    @SerializedName("required")
    private Integer required;
    @SerializedName("version")
    private Integer version;

    public Integer getActive() {
        return active;
    }

    public Integer getRequired() {
        return required;
    }

    public Integer getVersion() {
        return version;
    }
}
