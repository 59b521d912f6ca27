/*
 * Implements IBuildExtensionsTypeItem by returning two static constants: the name
 * "translatorNameRule" and the ResourceNameRule class.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;

/**
 * defines an <i>translatorNameRule</i> tag
 */
public class TranslatorNameRuleItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "translatorNameRule";
    /**
     * The class is ResourceNameRule, which does not match the "translatorNameRule" name, so the
     * class cannot be inferred from the name alone.
     */
    final private static Class<?> itemClass = ResourceNameRule.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
