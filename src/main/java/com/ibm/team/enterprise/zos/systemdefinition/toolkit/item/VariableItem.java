/*
 * Implements IBuildExtensionsTypeItem by returning two static constants: the name "variable" and
 * the VariableType class.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.VariableType;

/**
 * defines an <i>variable</i> tag
 */
public class VariableItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "variable";
    final private static Class<?> itemClass = VariableType.class;
    
    /**
     * Both values are fixed when the class loads, so getName and getItemClass return the same
     * result on every call.
     */
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
