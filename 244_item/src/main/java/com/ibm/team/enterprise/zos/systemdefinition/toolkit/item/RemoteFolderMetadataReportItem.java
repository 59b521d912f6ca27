/*
 * Binds the name "remoteFolderMetadataReport" to RemoteFolderMetadataReportTask and returns both
 * through the IBuildExtensionsTaskItem accessors, with the same values for every instance.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.RemoteFolderMetadataReportTask;

public class RemoteFolderMetadataReportItem implements IBuildExtensionsTaskItem {
    final private static String itemName = "remoteFolderMetadataReport";
    /**
     * A class literal; this item creates no task object.
     */
    final private static Class<?> itemClass = RemoteFolderMetadataReportTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
