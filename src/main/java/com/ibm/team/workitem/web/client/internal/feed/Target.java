/*
 * Holds the target of a work item activity as a preview text and a URL. Both are read from a DTO
 * by fromDto, and together they define equality.
 */
package com.ibm.team.workitem.web.client.internal.feed;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.jdojox.util.JDojoX;

/**
 * Represents the target of a work item activity.
 */
public class Target extends DojoObject implements IEqualable {

    private String _preview;
    private String _url;

    public Target(String preview, String url) {
        super();
        this._preview = preview;
        this._url = url;
    }

    public String getPreview () {
        return this._preview;
    }

    public String getUrl () {
        return this._url;
    }

    /* (non-Javadoc)
     * @see com.ibm.jdojox.util.IEqualable#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Target) {
            // Both the preview and the URL must match. An object of another type always compares
            // unequal.
            if (JDojoX.isEqual(this._preview, ((Target)obj)._preview) && JDojoX.isEqual(this._url, ((Target)obj)._url)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static Target fromDto (Object dto) {
        // The preview text comes from the DTO's summary key, not from a key named preview.
        String preview = (String)Properties.getProperty(dto, "summary");
        String url     = (String)Properties.getProperty(dto, "url");
        return new Target(preview, url);
    }
}
