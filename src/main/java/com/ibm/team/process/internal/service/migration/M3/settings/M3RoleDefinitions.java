/*
 * Container element for role definitions that filters its direct children down to the
 * M3RoleDefinition entries.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class M3RoleDefinitions extends AbstractElement {

    protected M3RoleDefinitions(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, name, attributes, context);
    }

    /**
     * Keeps child order and skips children of any other type, so a section without definitions
     * yields an empty array, never null.
     */
    public M3RoleDefinition[] getRoleDefinitions() {
        List configs = new ArrayList();
        
        // Find M3RoleDefinition and add it to result list
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3RoleDefinition) {
                configs.add(element);
            }
        }
        
        return (M3RoleDefinition[])configs.toArray(new M3RoleDefinition[configs.size()]);
    }
}
