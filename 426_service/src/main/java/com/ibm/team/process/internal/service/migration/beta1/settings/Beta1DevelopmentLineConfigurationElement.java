/*
 * Model element for one development line. It reads its id and name from its own attributes and
 * collects its project-phase children into a typed array.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.service.migration.beta1.model.Beta1ModelElements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class Beta1DevelopmentLineConfigurationElement extends AbstractElement {
    
    protected Beta1DevelopmentLineConfigurationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, name, attributes, context);
    }

    /**
     * Returns whatever getAttribute yields for the generic id key, which
     * DEVELOPMENT_LINE_ID_ATTRIBUTE aliases.
     */
    public String getId() {
        return getAttribute(Beta1ModelElements.DEVELOPMENT_LINE_ID_ATTRIBUTE);
    }

    public String getDevelopmentLineName() {
        return getAttribute(Beta1ModelElements.DEVELOPMENT_LINE_NAME_ATTRIBUTE);
    }

    /**
     * Filters the child elements by type and keeps their order. Children of any other type are
     * skipped. A line with no phases gives an empty array, not null, and each call builds a new
     * array.
     */
    public Beta1ProjectPhaseConfiguration[] getProjectPhases() {
        List phases = new ArrayList();
        Iterator iter = getChildElements().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof Beta1ProjectPhaseConfiguration)
                phases.add(element);
        }
        return (Beta1ProjectPhaseConfiguration[]) phases.toArray(new Beta1ProjectPhaseConfiguration[phases.size()]);
    }

}
