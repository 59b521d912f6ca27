package com.ibm.team.workitem.web.internal.model;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Immutable label and URL pair. Values are stored as given, nulls included.
 */
public class Artifact extends DojoObject {
    private final String _url;
    private final String _label;
    
    /** Creates a new Artifact
     * @param label The Label
     * @param url The URL
     */
    public Artifact(final String label, final String url) {
        _label = label;
        _url = url;
    }

    /** Retrieves the URL
     * @return The URL
     */
    public String getUrl() {
        return _url;
    }
    
    /** Retrieves the Label
     * @return The Label
     */
    public String getLabel() {
        return _label;
    }
}
