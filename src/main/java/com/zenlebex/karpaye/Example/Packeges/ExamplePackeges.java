/*
 * Gson model of a package list: the top-level packages array becomes a list of Packege objects,
 * each with id, name, description, price, a default value, a category count and a type. Packege is
 * a static nested class, so Gson can build it without an outer instance; a missing packages key
 * leaves the list null.
 */
package com.zenlebex.karpaye.Example.Packeges;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ExamplePackeges {

    @SerializedName("packages")
    private List<Packege> packages;

    public List<Packege> getPackages() {
        return packages;
    }

    public static class Packege {

        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;
        @SerializedName("price")
        private String price;
        /**
         * default is a Java keyword, so the field takes another name and SerializedName maps the
         * JSON key onto it.
         */
        @SerializedName("default")
        private String _default;
        @SerializedName("number_category")
        private Integer numberCategory;
        @SerializedName("type")
        private String type;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getDefault() {
            return _default;
        }

        public Integer getNumberCategory() {
            return numberCategory;
        }

        public String getType() {
            return type;
        }
    }
}
