/*
 * Reports "remoteFolderMetadataReportRule" as the type name and RemoteFolderMetadataRule as its
 * class through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFolderMetadataRule;

public class RemoteFolderMetadataReportRuleItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "remoteFolderMetadataReportRule";
    /**
     * The same class as the export, rename and plain rule items; this item differs from them only
     * in itemName.
     */
    final private static Class<?> itemClass = RemoteFolderMetadataRule.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
