/*
 * Holds one country entry for a short link. Gson fills name from the JSON key "country" and date
 * from "date", an epoch-millisecond timestamp. toString renders that timestamp with the default
 * locale's date-time format.
 */
package it.mirko.sh_ort.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class Country implements Serializable {
    @SerializedName("country")
    private final String name;
    private final Long date;

    @Override
    public String toString() {
        return "{" +
                "\nname=" + name +
                "\ndate=" + DateFormat.getDateTimeInstance().format(new Date(date)) +
                "\n}";
    }

    public Country(String name, Long date) {
        this.name = name;
        this.date = date;
    }

    public Long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
