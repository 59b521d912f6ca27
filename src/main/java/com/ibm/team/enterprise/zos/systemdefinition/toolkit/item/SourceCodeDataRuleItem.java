/*
 * Implements IBuildExtensionsTypeItem by returning two static constants: the name
 * "sourceCodeDataRule" and the SourceCodeDataRule class.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.SourceCodeDataRule;

public class SourceCodeDataRuleItem implements IBuildExtensionsTypeItem {
    final private static String itemName = "sourceCodeDataRule";
    /**
     * Unlike the scanner and variable items, the class given is the rule type SourceCodeDataRule
     * itself rather than a class named with a Type suffix.
     */
    final private static Class<?> itemClass = SourceCodeDataRule.class;
    
    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public Class<?> getItemClass() {
        return itemClass;
    }
}
