/*
 * Reports "remoteFolderMetadataRule" as the type name, paired with RemoteFolderMetadataRule,
 * through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFolderMetadataRule;

public class RemoteFolderMetadataRuleItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "remoteFolderMetadataRule";
    /**
     * The export, rename and report rule items also return this class, each under its own name.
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
