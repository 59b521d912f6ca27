package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScopedPropertyType;

/**
 * defines the tags for a scoped property: <code>scopedProperty</code>
 * 
 */
public class ScopedPropertyItem implements IBuildExtensionsTypeItem {
    
    /**
     * Both values are final static constants. Every instance names "scopedProperty" and returns
     * ScopedPropertyType, imported from the non-zos toolkit types package.
     */
    final private static String itemName = "scopedProperty";
    final private static Class<?> itemClass = ScopedPropertyType.class;
    
    /**
     * Gets the name associated with the build custom type
     * 
     * @return the type name
     */
    public String getName() {
        return itemName;
    }
    
    public Class<?> getItemClass() {
        return itemClass;
    }
}
