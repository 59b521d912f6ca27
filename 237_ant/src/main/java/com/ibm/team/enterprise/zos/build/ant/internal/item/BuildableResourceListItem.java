/*
 * Pairs the fixed name "buildableList" with the BuildableResourceList class and returns both
 * unchanged through getName and getItemClass.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemZ;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResourceList;

public class BuildableResourceListItem implements IBuildExtensionsTypeItemZ {
    private static final String      itemName  = "buildableList"; //$NON-NLS-1$
    /**
     * Both fields are static constants, so every instance reports the same name and class.
     */
    private static final Class<?> itemClass = BuildableResourceList.class;

    public String getName() {
        return itemName;
    }

    public Class<?> getItemClass() {
        return itemClass;
    }

}
