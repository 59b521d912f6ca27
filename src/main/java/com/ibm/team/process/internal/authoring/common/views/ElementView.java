package com.ibm.team.process.internal.authoring.common.views;

/**
 * Plain holder of a process authoring element as a query finds it: its URI, title, description
 * and language. Every field stays null until set.
 */
public class ElementView {

    private String uri;
    private String title;
    private String description;
    private String language;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
