/*
 * Gson model of one expert in a search result: id, names, position as lat and lng, distance,
 * avatar, gender, average point, description, phone and the names of the expert's categories. lat,
 * lng, distance and avg_point are held as String, so any caller doing arithmetic or comparing them
 * must parse them first. Any key missing from the reply leaves its field null.
 */
package com.zenlebex.karpaye.Example.Search;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ExampleSearch {

    @SerializedName("id")
    private String id;
    @SerializedName("fname")
    private String fname;
    @SerializedName("lname")
    private String lname;
    @SerializedName("lat")
    private String lat;
    @SerializedName("lng")
    private String lng;
    @SerializedName("distance")
    private String distance;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("gender")
    private String gender;
    @SerializedName("avg_point")
    private String avgPoint;
    @SerializedName("description")
    private String description;
    @SerializedName("phone")
    private String phone;
    /**
     * Null when the key is missing.
     */
    @SerializedName("categories")
    private List<Category> categories;

    public String getId() {
        return id;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDistance() {
        return distance;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getAvgPoint() {
        return avgPoint;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Only the category name is read; any other keys in each element are ignored.
     */
    public static class Category {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
