/*
 * Holds the logged-in user's profile, one string property per field. MainActivity fills it from
 * the server's JSON, and LocalDatabase writes and reads it column by column under the same field
 * names. Other code reads the mobile number and password from it to sign requests. Nothing is
 * checked or converted: balance, registration date and date of birth stay as text, and a field
 * that is never set stays null, which LocalDatabase writes as SQL NULL.
 */
package com.welreria.com;

public class User {

    private String firstname;
    private String lastname;
    private String mobile;
    /**
     * Sent as a form field with every API call made through AddSenderidFragment.post, so it has to
     * match the server's copy for those calls to be accepted.
     */
    private String password;
    private String email;
    private String city;
    private String dob;
    private String premium;
    private String regdate;
    private String ip;
    private String token;
    /**
     * Text such as "500.00", kept as received rather than as a number.
     */
    private String balance;
    private String status;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
