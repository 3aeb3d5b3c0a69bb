/*
 * Exception that carries an HTTP status code and a separate obraroStatusCode; the message-only
 * constructor leaves both at 0.
 */
package com.obraro.asynchttpclient;

public class MyRxException extends Exception {
    private int statusCode;
    private int obraroStatusCode;

    public MyRxException(String detailMessage) {
        super(detailMessage);
    }

    public MyRxException(int statusCode, int obraroStatusCode) {
        // For example, codes 200 and 5 give the message "statusCode = 200 ,  obraroStatusCode :
        // 5".
        super("statusCode = " + statusCode + " ,  obraroStatusCode : " + obraroStatusCode);
        this.statusCode = statusCode;
        this.obraroStatusCode = obraroStatusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getObraroStatusCode() {
        return obraroStatusCode;
    }

    public void setObraroStatusCode(int obraroStatusCode) {
        this.obraroStatusCode = obraroStatusCode;
    }
}
