/*
 * Record of one update entry: id, creation date and description.
 */
package com.zalratra.smartmoneyreminder.model;

import java.util.Date;

public class Update {
    public String id;

    public Date dateCreated;

    public String description;
}
