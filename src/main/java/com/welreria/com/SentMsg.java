/*
 * Holds one sent message: sender ID, recipient number, date and text, all kept as plain strings
 * with no checks or parsing. Each field stays null until its setter is called.
 */
package com.welreria.com;

public class SentMsg {

    private String senderid;
    private String mobileno;
    private String date;
    private String message;

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
