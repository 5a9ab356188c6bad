/*
 * A name-and-hint pair that is Serializable so it can travel in an Intent or Bundle. It declares
 * no serialVersionUID, so one is derived from the shape of the class.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

public class WeatherIndexBean implements Serializable {
    private String name;
    private String hint;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
