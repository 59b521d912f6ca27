/*
 * Builder for the role-definitions section: it creates the M3RoleDefinitions container, sends each
 * role-definition child to a shared definition builder and leaves other children to the base
 * class.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3RoleDefinitionsBuilder extends AbstractElementBuilder {
    
    /**
     * One static instance serves every section, which works because M3RoleDefinitionBuilder
     * declares no fields.
     */
    private static final AbstractElementBuilder fgRoleDefinitionBuilder = new M3RoleDefinitionBuilder();

    
    @Override
    public boolean handlesElement(String uri, String localName, String qName) {
        if (localName.equals("role-definitions")) { //$NON-NLS-1$
            if (uri.equals("") || uri.equals("http://com.ibm.team.process")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
        }
        return false;
    }

    protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
        return new M3RoleDefinitions(current, uri, localName, attributes, context);
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
        // Matching uses the child's namespace URI and local name, so a role-definition in another
        // namespace is not routed here.
        if (fgRoleDefinitionBuilder.handlesElement(uri, localName, qName)) {
            return fgRoleDefinitionBuilder;
        }
        return super.childStart(uri, localName, qName, attributes, context);
    }
}
