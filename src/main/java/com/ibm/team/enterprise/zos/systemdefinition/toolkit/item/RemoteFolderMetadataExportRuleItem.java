/*
 * Reports the tag name "remoteFolderMetadataExportRule" with RemoteFolderMetadataRule as its type
 * class through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFolderMetadataRule;

public class RemoteFolderMetadataExportRuleItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "remoteFolderMetadataExportRule";
    /**
     * The same class backs the rename, report and plain rule items, so only the name sets this
     * item apart.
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
