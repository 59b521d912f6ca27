/*
 * Role element holding the process configurations assigned to one role id; they can be read out,
 * replaced or added.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class M3RoleElement extends AbstractElement {

    protected M3RoleElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, name, attributes, context);
    }

    /**
     * Only direct children of type M3ProcessConfiguration, in child order; other children are
     * skipped.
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
    
    public String getRoleId() {
        return getAttribute("id"); //$NON-NLS-1$
    }

    public void forceAddProcessConfiguration(M3ProcessConfiguration configuration) {
        // Replace a configuration for the same configuration point, otherwise append it
        List childElements = getChildElements();
        for (int i = 0; i < childElements.size(); i++) {
            Object element = childElements.get(i);
            if (element instanceof M3ProcessConfiguration) {
                M3ProcessConfiguration current = (M3ProcessConfiguration)element;
                // Both id and type must match; for example, an entry with the same id but another
                // type is kept and the new one is appended. The existing entry's id must be
                // non-null, or equals throws.
                if (current.getConfigurationPointId().equals(configuration.getConfigurationPointId()) && current.getConfigurationPointType() == configuration.getConfigurationPointType()) {
                    // Replacing at index i keeps the configuration's position among the children.
                    childElements.set(i, configuration);
                    return;
                }
            }
        }
        // No entry matched, so the configuration goes at the end of the child list.
        childElements.add(configuration);
    }
    
}
