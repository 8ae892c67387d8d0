/*
 * Plain serializable holder for an app entry; the constructor sets section, title, name and resId,
 * while url, processDefId, processKey and version stay null until assigned directly.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;

public class AppEntity implements Serializable{

    public int section;
    public String title;
    public String name;
    public int resId;
    public String url;
    public String processDefId;
    public String processKey;
    public String version;

    public AppEntity(int section, String title, String name, int resId) {
        this.section = section;
        this.title = title;
        this.name = name;
        this.resId = resId;
    }
}
