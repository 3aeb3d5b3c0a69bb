/*
 * Failure callback that takes the HTTP status, the app status code and the raw response text.
 */
package com.obraro.asynchttpclient;

public interface BaseCallBack {
    void onFailure(int statusCode, int obraroStatusCode, String responseStr);
}
