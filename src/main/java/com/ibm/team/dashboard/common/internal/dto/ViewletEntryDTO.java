/*
 * Declares the accessor contract for a viewlet entry record. Each property has a getter plus unset
 * and isSet methods, and every property except preferences also has a setter. Preferences is
 * reached only as the raw List that getPreferences returns.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface ViewletEntryDTO {
    
    public String getAppliesTo();
    public void setAppliesTo(String newAppliesTo);
    public void unsetAppliesTo();
    public boolean isSetAppliesTo();
        
    public String getDescription();
    public void setDescription(String newDescription);
    public void unsetDescription();
    public boolean isSetDescription();
        
    public String getTitle();
    public void setTitle(String newTitle);
    public void unsetTitle();
    public boolean isSetTitle();
        
    public String getViewletDefId();
    public void setViewletDefId(String newViewletDefId);
    public void unsetViewletDefId();
    public boolean isSetViewletDefId();

    public String getCategory();
    public void setCategory(String newCategory);
    public void unsetCategory();
    public boolean isSetCategory();

    public String getIcon();
    public void setIcon(String newIcon);
    public void unsetIcon();
    public boolean isSetIcon();

    public String getPreview();
    public void setPreview(String newPreview);
    public void unsetPreview();
    public boolean isSetPreview();

    /**
     * Trim is the only int-valued property and showBackground the only boolean; the rest are
     * Strings or, for preferences, a List.
     */
    public int getTrim();
    public void setTrim(int trim);
    public void unsetTrim();
    public boolean isSetTrim();

    public boolean isShowBackground();
    public void setShowBackground(boolean showBackground);
    public void unsetShowBackground();
    public boolean isSetShowBackground();

    /**
     * With no setter declared, preferences can change only through the returned List or through
     * unsetPreferences.
     */
    public List getPreferences();
    public void unsetPreferences();
    public boolean isSetPreferences();
    
    public String getUrl();
    public void setUrl(String value);
    public void unsetUrl();
    public boolean isSetUrl();
}
