/*
 * Holds only an integer notification id.
 */
package com.zalratra.smartmoneyreminder.model;

public class Notification {
    public int id;
}
