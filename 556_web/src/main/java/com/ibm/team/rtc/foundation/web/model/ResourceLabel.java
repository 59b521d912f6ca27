/*
 * Adds a fixed resource URL to a Label's name and icon, returned by getUrl.
 */
package com.ibm.team.rtc.foundation.web.model;

public class ResourceLabel extends Label implements ILabelProvider.IResourceLabel {
    
    private final String _url;
    
    public ResourceLabel(String name, String iconUrl, String url) {
        super(name, iconUrl);
        // No null check, so getUrl returns exactly what was passed.
        _url = url;
    }

    @Override
    public String getUrl() {
        return _url;
    }
}
