/*
 * Gson model that reads only number_category, as a boxed Integer that stays null when absent.
 */
package com.zenlebex.karpaye.Example.Profile;

import com.google.gson.annotations.SerializedName;

public class SelectedPackage {

    @SerializedName("number_category")
    private Integer numberCategory;

    public Integer getNumberCategory() {
        return numberCategory;
    }
}
