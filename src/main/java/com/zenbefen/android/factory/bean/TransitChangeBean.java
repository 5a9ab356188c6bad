/*
 * Serializable description of one transit step. It holds a type and position, start and end
 * points, a line name and distance, two stations, and three numbered line and distance slots.
 * Every value is a string that starts null and is set only through its setter.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

public class TransitChangeBean implements Serializable {
    /**
     * type is a string code. Which of the other fields get filled for a given type is left to the
     * code that builds the object.
     */
    private String type;
    private String position;
    /**
     * start and end are plain text, with no check on their format.
     */
    private String start;
    private String end;
    private String line_name;
    /**
     * All distances are strings, so adding legs together requires parsing them first.
     */
    private String distance;
    private String station1;
    private String station2;
    /**
     * The numbered lines and distances are fixed slots of three, not lists, so any unused slot
     * stays null.
     */
    private String line1;
    private String line2;
    private String line3;
    private String distance1;
    private String distance2;
    private String distance3;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getLine_name() {
        return line_name;
    }

    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStation1() {
        return station1;
    }

    public void setStation1(String station1) {
        this.station1 = station1;
    }

    public String getStation2() {
        return station2;
    }

    public void setStation2(String station2) {
        this.station2 = station2;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public String getDistance1() {
        return distance1;
    }

    public void setDistance1(String distance1) {
        this.distance1 = distance1;
    }

    public String getDistance2() {
        return distance2;
    }

    public void setDistance2(String distance2) {
        this.distance2 = distance2;
    }

    public String getDistance3() {
        return distance3;
    }

    public void setDistance3(String distance3) {
        this.distance3 = distance3;
    }
}
