/*
 * Plain holder for one reminder row plus a selection flag; MessageStore's list queries fill it
 * through setters, and callers read it back through getters.
 */
package com.quanorix.wareminderscheduler.model;

import android.graphics.Bitmap;

/**
 * One userlist row as MessageStore reads it; image holds the reminder's id. number, mstatus and
 * bitmap can be set or read only one way.
 */
public class UserStatus {

    /**
     * Package-private, so classes in this package can read or write these fields directly; each
     * starts null until its setter runs.
     */
    String name, number, image, datetime,message,alert,mstatus,userId;
    Bitmap bitmap;
    /**
     * Boxed and initialised to false, so getSelected returns false until setSelected is called,
     * and returns null only if null is passed in.
     */
    Boolean selected = false;

    public String getAlert() {
        return alert;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setMstatus(String mstatus) {
        this.mstatus = mstatus;
    }

    public String getImage() {
        return image;
    }
    public void setNumber(String number) {
        this.number = number;
    }

    public String getDatetime() {
        return datetime;
    }
    public void setAlert(String alert) {
        this.alert = alert;
    }
    public String getMessage() {
        return message;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
    public String getUserId() {
        return userId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    public Boolean getSelected() {
        return selected;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
