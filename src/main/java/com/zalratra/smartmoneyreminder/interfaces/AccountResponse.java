/*
 * Single-method callback; OnError receives the error message as a string.
 */
package com.zalratra.smartmoneyreminder.interfaces;

public interface AccountResponse {

    public void OnError(String strError);

}
