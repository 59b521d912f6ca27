/*
 * Model element for the development-lines container. It offers two typed views over the same child
 * list: development lines and role elements. Each getter scans getChildElements again and returns
 * a freshly built array, so the results reflect the children present at the time of the call.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class Beta1DevelopmentLinesConfiguration extends AbstractElement {

    protected Beta1DevelopmentLinesConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, name, attributes, context);
    }

    /**
     * Keeps only the development-line children, in child order. Roles and any other children are
     * ignored. If nothing matches, the result is an empty array.
     */
    public Beta1DevelopmentLineConfigurationElement[] getDevelopmentLines() {
        List lineConfigs = new ArrayList();
        Iterator iter = getChildElements().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof Beta1DevelopmentLineConfigurationElement)
                lineConfigs.add(element);
        }
        return (Beta1DevelopmentLineConfigurationElement[]) lineConfigs.toArray(new Beta1DevelopmentLineConfigurationElement[lineConfigs.size()]);
    }

    /**
     * The same scan as getDevelopmentLines, but it keeps the Beta1RoleElement children instead. It
     * is empty when the container holds no roles.
     */
    public Beta1RoleElement[] getRoleElements() {
        List roleElements = new ArrayList();
        Iterator iter = getChildElements().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof Beta1RoleElement)
                roleElements.add(element);
        }
        return (Beta1RoleElement[]) roleElements.toArray(new Beta1RoleElement[roleElements.size()]);
    }

}
