/*
 * Binds the tag name "translator" to TranslatorTask and hands both back unchanged from the
 * IBuildExtensionsTaskItem methods.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.TranslatorTask;

/**
 * defines the translator tag: <code>translator</code>
 */
public class TranslatorItem implements IBuildExtensionsTaskItem {
    
    final private static String itemName = "translator";
    /**
     * Only the task class is held; this item creates no TranslatorTask objects.
     */
    final private static Class<?> itemClass = TranslatorTask.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
