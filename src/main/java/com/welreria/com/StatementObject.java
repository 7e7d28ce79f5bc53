/*
 * Holds one account statement line: transaction id, narration, credit, debit and date. All values
 * are strings exactly as set, so amounts are not parsed, checked or summed here. Each field stays
 * null until set, and nothing here requires exactly one of credit and debit to be filled.
 */
package com.welreria.com;

public class StatementObject {

    private String transactionId;
    private String narration;
    private String credit;
    private String debit;
    private String date;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
