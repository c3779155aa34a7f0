/*
 * Gson model of a support thread: reports holds its lines, each with id, description, send_type,
 * the sender's first and last name and fa_time. Report and Person are sibling static nested
 * classes, and a Person is reached only through Report.getPerson.
 */
package com.zenlebex.karpaye.Example.Report;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ExampleReport {

    @SerializedName("reports")
    private List<Report> reports;

    public List<Report> getReports() {
        return reports;
    }

    public static class Report {

        @SerializedName("id")
        private String id;
        @SerializedName("description")
        private String description;
        @SerializedName("send_type")
        private String sendType;
        /**
         * Null when a line carries no person object.
         */
        @SerializedName("person")
        private Person person;
        /**
         * The field and getter keep the JSON key's underscore, unlike sendType.
         */
        @SerializedName("fa_time")
        private String fa_time;

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getSendType() {
            return sendType;
        }

        public Person getPerson() {
            return person;
        }

        public String getFa_time() {
            return fa_time;
        }
    }

    public static class Person {

        @SerializedName("fname")
        private String fname;
        @SerializedName("lname")
        private String lname;

        public String getFname() {
            return fname;
        }

        public String getLname() {
            return lname;
        }
    }
}
