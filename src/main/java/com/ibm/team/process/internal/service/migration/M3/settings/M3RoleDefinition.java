/*
 * Role definition element whose getters read attributes; the cardinality attribute is parsed once,
 * at construction, into an int.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

public class M3RoleDefinition extends AbstractElement {
    
    /**
     * 1 when cardinality is single in any letter case, 0 for any other value, and 0 by default
     * when the attribute is absent.
     */
    private int fCardinality;

    protected M3RoleDefinition(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, name, attributes, context);
        processAttributes();    
    }

    
    /**
     * Called from the constructor only; the stored value is not recomputed afterwards.
     */
    protected void processAttributes() {
        String cardinality = getAttribute("cardinality");
        if (cardinality != null) {
            if (cardinality.equalsIgnoreCase("single")) {
                fCardinality = 1;
            } else {
                fCardinality = 0;
            }
        }

    }
    
    public int getCardinality() {
        return fCardinality;
    }
    
    public String getDescription() {
        return getAttribute("description");
    }
    
    public String getId() {
        return getAttribute("role-id");
    }
}
