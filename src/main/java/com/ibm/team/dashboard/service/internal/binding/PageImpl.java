package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

/**
 * Implementation of a dashboard page. Instances can be created to persist into the dashboard document.
 */
public class PageImpl extends Page {
    
    /**
     * Held in memory for a page built to be persisted. The inherited node stays null.
     */
    private Layout layout;
    private String title;
    private List<Widget> widgets;

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Page#getLayout()
     */
    public Layout getLayout() {
        return layout;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Page#getTitle()
     */
    public String getTitle() {
        return title;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Page#getWidgets()
     */
    public List<Widget> getWidgets() {
        return widgets;
    }

    /**
     * Sets the layout for the page.
     * 
     * @param layout the layout
     */
    public void setLayout(Layout layout) {
        // Accepts either a LayoutImpl or a Layout bound to a document node.
        this.layout = layout;
    }

    /**
     * Sets the title of the page.
     * 
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the widget elements used on this page.
     * 
     * @param widgets the widget elements used
     */
    public void setWidgets(List<Widget> widgets) {
        // The list is kept by reference. Changes the caller makes afterwards change this page's
        // widgets too.
        this.widgets = widgets;
    }

}
