/*
 * Immutable pair of a sender ID and its status string, both set once in the constructor.
 */
package com.welreria.com;

class SenderId {
    private String senderid;
    private String idstatus;

    SenderId(String senderid, String idstatus) {
        this.senderid = senderid;
        this.idstatus = idstatus;
    }

    public String getSenderid() {
        return senderid;
    }

    public String getIdstatus() {
        return idstatus;
    }
}
