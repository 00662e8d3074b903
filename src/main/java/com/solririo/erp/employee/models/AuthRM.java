/*
 * Serializable bean for one permission entry.
 */
package com.solririo.erp.employee.models;

import java.io.Serializable;

/**
 * One permission of the logged-in user: the request path it opens, and its name.
 */
public class AuthRM implements Serializable {
    /**
     * Null when the reply omits it; nothing here normalises the path.
     */
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
