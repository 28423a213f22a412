/*
 * Reminder record that links a recurrence, a category and an account by id strings, and holds
 * payee, amount, due time and notification settings. The last three fields are transient and carry
 * category color, description and paid total in memory.
 */
package com.zalratra.smartmoneyreminder.model;

import java.util.Date;

public class Reminder {

    public String id;
    public Date dueDateTime;

    public Date timeOfReminder;

    public String type;
    public boolean active;
    public String accountID;
    public String recurrenceId; // recurrence ID
    public String payTo;
    public double amount;
    public String notificationTitle;
    public String categoryId; // category ID
    public String imageUri;
    public int notifyReminder;
    public Date reminderDate;
    public int notificationID;
    public String comment;

    public transient String categoryColor;
    public transient String categoryDescription;
    public transient  double totalPaid;

}
