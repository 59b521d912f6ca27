/*
 * Reports "remoteFolderMetadataRenameRule" as the type name and RemoteFolderMetadataRule as its
 * class through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFolderMetadataRule;

public class RemoteFolderMetadataRenameRuleItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "remoteFolderMetadataRenameRule";
    /**
     * Shared with the export, report and plain rule items, so any change to
     * RemoteFolderMetadataRule affects all four names.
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
