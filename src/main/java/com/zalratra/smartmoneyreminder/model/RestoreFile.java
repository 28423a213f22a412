/*
 * Describes one file that can be restored. The constructor derives the name from the URL and
 * starts with progress 0 and the file not yet restored.
 */
package com.zalratra.smartmoneyreminder.model;

import java.util.Date;

public class RestoreFile {
    public String id;
    public String accountsId;
    public String name;
    public String fileUrl;
    public int progress;
    public boolean hasBeenRestored;
    public Date created;
    public long size;

    public RestoreFile(String id,String accountsId, String fileUrl, Date created,long size) {
        this.id=id;
        this.accountsId=accountsId;
        this.fileUrl = fileUrl;
        this.created = created;
        this.size = size;
        this.progress = 0;
        this.hasBeenRestored = false;

        // name is the text after the last '/', so a/b/c.db gives c.db. With no slash, -1 + 1 keeps
        // the whole URL, and a null fileUrl throws NullPointerException.
        int i=fileUrl.lastIndexOf('/');
        name=fileUrl.substring(i+1);
    }
}
