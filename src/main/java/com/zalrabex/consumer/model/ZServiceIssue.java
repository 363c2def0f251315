/*
 * Holds one service issue as an id and a description, both null until their setters are called.
 */
package com.zalrabex.consumer.model;

public class ZServiceIssue {

    private String id;
    private String description;

    public ZServiceIssue() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
