/*
 * Represents one message (direction, id, other side, subject, body, creation date text and status)
 * and converts it to and from a JSONObject with the same seven keys. Both field-based constructors
 * build createDate from PersianDate year, month and day followed by an HH:mm time, and both start
 * status at NEW. The JSON constructor copies createDate and status as stored. The subject, body
 * and createDate getters pass their text through StringUtils.convertNumberToPersian, while toJSON
 * reads the fields directly and so writes the raw values.
 */
package com.syvelio.mobileapp.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import leo.component.datepicker.PersianDate;
import leo.utils.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel {
    /**
     * Pattern for the date argument of the six-argument constructor: year/month/day, then 24-hour
     * time with seconds.
     */
    private static final SimpleDateFormat SDF_GREGORIAN = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Formats only hour and minute for the time part, so seconds never reach createDate.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    String id;
    int direction = 0;
    String subject;
    String otherSide;
    String body;
    String createDate;
    String status;

    public MessageModel(int direction, String id, String otherSide, String subject, String body) {
        this.direction = direction;
        this.id = id;
        this.otherSide = otherSide;
        this.subject = subject;
        this.body = body;
        PersianDate pdate = new PersianDate();
        // The date parts come from a no-argument PersianDate, and the time part comes from new
        // Date(), the current clock time.
        createDate = pdate.getYear()+"/"+pdate.getMonth()+"/"+pdate.getDay()+" "+sdf.format(new Date());
        this.status = Status.NEW;
    }

    public MessageModel(int direction, String id, String otherSide, String subject, String body, String date) {
        this.direction = direction;
        this.id = id;
        this.otherSide = otherSide;
        this.subject = subject;
        this.body = body;
        try {
            // A null date falls back to the current time, the same as the five-argument
            // constructor.
            if (date != null) {
                Date gregorianDate = SDF_GREGORIAN.parse(date);
                // The PersianDate and the HH:mm part are both derived from the same parsed
                // instant.
                PersianDate pdate = new PersianDate(gregorianDate);
                createDate = pdate.getYear()+"/"+pdate.getMonth()+"/"+pdate.getDay()+" "+sdf.format(gregorianDate);
            }
            else {
                PersianDate pdate = new PersianDate();
                createDate = pdate.getYear()+"/"+pdate.getMonth()+"/"+pdate.getDay()+" "+sdf.format(new Date());
            }
        } catch (ParseException e) {
            PersianDate pdate = new PersianDate();
            createDate = pdate.getYear()+"/"+pdate.getMonth()+"/"+pdate.getDay()+" "+sdf.format(new Date());
            e.printStackTrace();
        }
        this.status = Status.NEW;
    }

    /**
     * Reads the keys that toJSON writes, in order. The first missing or mistyped key throws a
     * JSONException, which is caught here. Fields read before that key stay set, and the rest keep
     * their defaults: direction 0 and null for the others.
     */
    public MessageModel(JSONObject jsonObject) {
        try {
            this.direction = jsonObject.getInt("direction");
            this.id = jsonObject.getString("id");
            this.otherSide = jsonObject.getString("otherSide");
            this.subject = jsonObject.getString("subject");
            this.body = jsonObject.getString("body");
            this.createDate = jsonObject.getString("createDate");
            this.status = jsonObject.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Writes the raw fields, not the converted getter output. With org.json, putting a null value
     * removes that key.
     */
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("direction", direction);
            jo.put("id", id);
            jo.put("otherSide", otherSide);
            jo.put("subject", subject);
            jo.put("body", body);
            jo.put("createDate", createDate);
            jo.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOtherSide() {
        return otherSide;
    }

    public void setOtherSide(String otherSide) {
        this.otherSide = otherSide;
    }

    public String getSubject() {
        return StringUtils.convertNumberToPersian(subject);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return StringUtils.convertNumberToPersian(body);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreateDate() {
        return StringUtils.convertNumberToPersian(createDate);
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Status values are plain strings. setStatus and the JSON constructor accept any string, not
     * only these two.
     */
    public static class Status {
        public static final String NEW = "NEW";
        public static final String SEEN = "SEEN";
    }
}
