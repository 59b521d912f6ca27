/*
 * Builder for role-definition elements that creates an M3RoleDefinition for each one, which parses
 * its cardinality while being constructed.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3RoleDefinitionBuilder extends AbstractElementBuilder {

    @Override
    public boolean handlesElement(String uri, String localName, String qName) {
        // Accepts the element unqualified or in the process namespace; the same local name in any
        // other namespace is rejected.
        if (localName.equals("role-definition")) { //$NON-NLS-1$
            if (uri.equals("") || uri.equals("http://com.ibm.team.process")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
        }
        return false;
    }

    protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
        return new M3RoleDefinition(current, uri, localName, attributes, context);
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {

        // Defines no child builders of its own, so every child of a role definition is left to the
        // base class handling.
        return super.childStart(uri, localName, qName, attributes, context);
    }
    
}
