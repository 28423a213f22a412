/*
 * Single-method callback; OnError receives the error message as a string.
 */
package com.zalratra.smartmoneyreminder.interfaces;

public interface NotificationResponse {

    public void OnError(String strError);

}
