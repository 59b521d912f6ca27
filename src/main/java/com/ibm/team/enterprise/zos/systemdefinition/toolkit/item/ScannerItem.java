/*
 * Implements IBuildExtensionsTypeItem by returning two static constants: the name "scanner" and
 * the ScannerType class.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScannerType;

/**
 * defines an <i>scanner</i> tag
 *
 */
public class ScannerItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "scanner";
    /**
     * Static and final, so every instance reports the same class and holds no state of its own.
     */
    final private static Class<?> itemClass = ScannerType.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
