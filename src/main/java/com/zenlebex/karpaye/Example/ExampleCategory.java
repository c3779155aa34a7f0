/*
 * Gson model of one category with its id, its parent's id and its name; the boxed Integers stay
 * null when a key is absent.
 */
package com.zenlebex.karpaye.Example;

import com.google.gson.annotations.SerializedName;

public class ExampleCategory {

    @SerializedName("id")
    private Integer id;
    @SerializedName("parent_id")
    private Integer parentId;
    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }
}
