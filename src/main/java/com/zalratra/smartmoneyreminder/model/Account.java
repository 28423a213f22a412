/*
 * Holds one account record: an id plus url, username, password and email strings.
 */
package com.zalratra.smartmoneyreminder.model;

public class Account {
    public String id;
    public String url;
    public String username;
    public String password;
    public String email;
}
