/*
 * Gson model that reads only unique_code from a profile reply and ignores every other key.
 */
package com.zenlebex.karpaye.Example;

import com.google.gson.annotations.SerializedName;

public class ExampleProfile {

    @SerializedName("unique_code")
    private String uniqueCode;

    public String getUniqueCode() {
        return uniqueCode;
    }
}
