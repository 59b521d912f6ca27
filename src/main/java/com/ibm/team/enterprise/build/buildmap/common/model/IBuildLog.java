/*
 * Declares the public build log item interface and registers its repository item type, looked up
 * by the model class name under the build map namespace.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

public interface IBuildLog extends IBuildLogHandle, ISimpleItem {
    static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(BuildmapPackage.eINSTANCE.getBuildLog().getName(), "com.ibm.team.enterprise.build.buildmap");
}
