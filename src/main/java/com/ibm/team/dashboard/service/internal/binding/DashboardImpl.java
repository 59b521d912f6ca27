package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

/**
 * Implementation of a dashboard. Instances can be created to persist into the dashboard document.
 */
public class DashboardImpl extends Dashboard {

    /**
     * Values are held in memory instead of being read from a document. The inherited document and
     * root element stay null.
     */
    private String url;
    private String context;
    private String relation;
    private List<Page> pages;
    private String source;
    private String templateId;
    private String title;
    private String type;

    public String getUrl() {
        return url;
    }

    public String getContext() {
        return context;
    }

    public String getRelation() {
        return relation;
    }

    public List<Page> getPages() {
        return pages;
    }

    public String getSource() {
        return source;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Sets the URL (rdf:about) of the dashboard.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * Sets the dc:relation resource of the dashboard.
     */
    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Stores the caller's list as given, without copying.
     */
    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
