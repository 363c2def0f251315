/*
 * Holds one home screen tile as plain fields: an id, a title, the name of the next screen, a
 * priority and an image URL. The empty constructor leaves the strings null and priority 0, and the
 * setters fill them in one at a time.
 */
package com.zalrabex.consumer.model;

public class ZHomeGrid {

    private String id;
    private String title;
    private String nextScreenName;
    private int priority;
    private String imageURL;

    public ZHomeGrid() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNextScreenName() {
        return nextScreenName;
    }

    public void setNextScreenName(String nextScreenName) {
        this.nextScreenName = nextScreenName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
