package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

/**
 * Wrapper for a widget instance. Used when persisting changes to the data.
 */
public class WidgetImpl extends Widget {
    
    /**
     * Each field backs one overridden Widget getter. An unset field returns null; there is no
     * fallback to a document, since node is null.
     */
    private String definition;
    private String icon;
    /**
     * Holds the value that Widget.getId reads from rdf:nodeID. It is stored unchecked, with no
     * test for format or uniqueness.
     */
    private String id;
    private String memento;
    /**
     * Kept by reference. Later changes to the caller's list appear in getPreferences.
     */
    private List<Preference> preferences;
    private String title;
    private String trim;
    private String type;

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getDefinition()
     */
    public String getDefinition() {
        return definition;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getIcon()
     */
    public String getIcon() {
        return icon;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getId()
     */
    public String getId() {
        return id;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getMemento()
     */
    public String getMemento() {
        return memento;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getPreferences()
     */
    public List<Preference> getPreferences() {
        return preferences;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getTitle()
     */
    public String getTitle() {
        return title;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getTrim()
     */
    public String getTrim() {
        return trim;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Widget#getType()
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the definition for the widget. 
     * 
     * @param definition the definition
     */
    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * Sets the icon for the widget.
     * 
     * @param icon the icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Sets the ID of the widget. 
     * 
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the memento for the widget. 
     * 
     * @param memento the memento
     */
    public void setMemento(String memento) {
        this.memento = memento;
    }

    /**
     * Sets the list of preferences for the widget. 
     * 
     * @param preferences the list of preferences
     */
    public void setPreferences(List<Preference> preferences) {
        // No copy is made, so the widget and the caller share one list.
        this.preferences = preferences;
    }

    /**
     * Sets the title of the widget.
     * 
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the trim data for the widget.
     * 
     * @param trim the trim data
     */
    public void setTrim(String trim) {
        this.trim = trim;
    }

    /**
     * Sets the type of the widget.
     * 
     * @param type the type of widget
     */
    public void setType(String type) {
        this.type = type;
    }

}
