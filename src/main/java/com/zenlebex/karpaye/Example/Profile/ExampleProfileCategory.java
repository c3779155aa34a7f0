/*
 * Gson model of a person's profile reply. It holds the person's names, birthday, description,
 * phone and avatar, and the list of chosen categories. It also holds the values selected_package,
 * know_it_all, expert_verified, active_location, is_expired, fa_expire_at, unique_code and
 * help_text. Every scalar is held as String, so a JSON number arrives as its text and callers
 * compare strings. Gson fills the fields by reflection; any key absent from the reply leaves its
 * field null.
 */
package com.zenlebex.karpaye.Example.Profile;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ExampleProfileCategory {

    @SerializedName("type")
    private String type;
    @SerializedName("fname")
    private String fname;
    @SerializedName("lname")
    private String lname;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("description")
    private String description;
    @SerializedName("phone")
    private String phone;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Each element keeps only id and name; a missing categories key leaves the list null, not
     * empty.
     */
    @SerializedName("categories")
    private List<Category> categories;
    @SerializedName("selected_package")
    private String selectedPackage;
    @SerializedName("know_it_all")
    private String knowItAll;
    @SerializedName("expert_verified")
    private String expertVerified;
    @SerializedName("active_location")
    private String activeLocation;
    @SerializedName("fa_expire_at")
    private String faExpireAt;
    @SerializedName("unique_code")
    private String uniqueCode;
    @SerializedName("is_expired")
    private String isExpired;
    @SerializedName("help_text")
    private String helpText;

    public String getType() {
        return type;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getSelectedPackage() {
        return selectedPackage;
    }

    public String getKnowItAll() {
        return knowItAll;
    }

    public String getExpertVerified() {
        return expertVerified;
    }

    public String getActiveLocation() {
        return activeLocation;
    }

    public String getFaExpireAt() {
        return faExpireAt;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getIsExpired() {
        return isExpired;
    }

    public String getHelpText() {
        return helpText;
    }

    /**
     * Static nested, so Gson can create one for each array element without an
     * ExampleProfileCategory instance.
     */
    public static class Category {

        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
