/*
 * Category record with description, type and color; totalPaid is transient, so Java serialization
 * skips it.
 */
package com.zalratra.smartmoneyreminder.model;

public class Category {
    public String id;

    public String description;

    public String type;

    public String color;

    // parameters not in database
    public transient double totalPaid;
}
