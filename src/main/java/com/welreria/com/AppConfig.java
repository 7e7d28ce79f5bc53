/*
 * Supplies the fixed server base URL and the request id that the network code and the tests read.
 */
package com.welreria.com;

public class AppConfig {

    // the API replacement in stubs/api on this machine
    public String getServerurl() {
        return "http://127.0.0.1:8080/";
    }

    // the request id that the API expects with requestid
    public String getSecretId() {
        return "wlr-7f3a9c";
    }
}
