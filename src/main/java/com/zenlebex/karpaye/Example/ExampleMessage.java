/*
 * Gson model of one inbox message with id, title and description, all held as String, so a numeric
 * id arrives as its text.
 */
package com.zenlebex.karpaye.Example;

import com.google.gson.annotations.SerializedName;

public class ExampleMessage {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
