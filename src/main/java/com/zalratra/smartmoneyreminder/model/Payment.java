/*
 * Payment record with amount, due and paid dates, reminder id and comment. Fields marked
 * transient, such as payTo and amountDue, are skipped by Java serialization.
 */
package com.zalratra.smartmoneyreminder.model;

import java.util.Date;

public class Payment {

    public String id;

    public transient  String payTo;

    public double amount;

    public Date dueDate;

    public Date datePaid;

    public  transient  String type;

    public String reminderId;

    public String comment;

    // params not in the database
    public transient Date dueDateTime;
    public transient  String categoryId;
    public transient  String imageUri;
    public transient  double amountDue;
}
