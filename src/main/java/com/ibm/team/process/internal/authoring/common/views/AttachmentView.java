package com.ibm.team.process.internal.authoring.common.views;

/**
 * Plain holder of a process attachment as its storage resource describes it: the URI of the
 * attachment resource, the URI of its content, the URI of the element that owns it, its path
 * (name), size, date, creator and the service it belongs to. Every field stays null until set.
 */
public class AttachmentView {

    private String uri;
    private String contentURI;
    private String ownerURI;
    private String path;
    private String size;
    private String date;
    private String creator;
    private String service;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getContentURI() {
        return contentURI;
    }

    public void setContentURI(String contentURI) {
        this.contentURI = contentURI;
    }

    public void setOwnerURI(String ownerURI) {
        this.ownerURI = ownerURI;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

}
