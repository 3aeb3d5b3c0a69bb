/*
 * Declares two setters through which an implementer receives a username and a password.
 */
package com.obraro.appgame;

public interface FromAppLinkApi {

    void setUsername(String username);

    void setPassword(String password);
}
