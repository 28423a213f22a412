/*
 * Plain record for one backup: its directory, creation time, size, owning account id and label.
 */
package com.zalratra.smartmoneyreminder.model;

import java.util.Date;

public class Backup {
    public String id;
    public String directory;
    public Date created;
    public long size;
    public String accountsId;
    public String label;
}
