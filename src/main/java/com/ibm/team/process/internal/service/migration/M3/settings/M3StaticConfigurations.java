/*
 * Static configurations section that can hold process configurations and role elements side by
 * side as direct children. Each getter filters the children by type and keeps their order.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class M3StaticConfigurations extends AbstractElement {

    protected M3StaticConfigurations(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, name, attributes, context);
    }
    
    /**
     * Returns only configurations placed directly in this section; those inside its role elements
     * are reached through getRoleElements and then each role's getProcessConfigurations.
     */
    public M3ProcessConfiguration[] getProcessConfigurations() {
        List configs = new ArrayList();
        
        // Find M3ProcessConfiguration and add it to result list
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3ProcessConfiguration) {
                configs.add(element);
            }
        }
        
        return (M3ProcessConfiguration[])configs.toArray(new M3ProcessConfiguration[configs.size()]);
    }
    
    /**
     * Role elements in child order; the result is an empty array when there are none, so callers
     * can loop without a null check.
     */
    public M3RoleElement[] getRoleElements() {
        List roleElements = new ArrayList();
        
        // Find M3RoleElement and add it to result list
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3RoleElement) {
                roleElements.add(element);
            }
        }
        
        return (M3RoleElement[])roleElements.toArray(new M3RoleElement[roleElements.size()]);
    }
}
