/*
 * Builder for role elements that creates M3RoleElement nodes and routes their children. When the
 * build context carries the iteration-structure-only directive, every child goes to a no-element
 * builder. Otherwise configuration children go to a shared configuration builder and the rest to
 * the inherited handling.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.NoElementBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3RoleBuilder extends AbstractElementBuilder {

    /**
     * Static and shared by all role builders, so one configuration builder instance serves every
     * role in every document.
     */
    private static final AbstractElementBuilder fgConfigurationBuilder = new M3ConfigurationBuilder();
    private static final AbstractElementBuilder fgNoElementBuilder = new NoElementBuilder();

    @Override
    public boolean handlesElement(String uri, String localName, String qName) {
        if (localName.equals("role")) { //$NON-NLS-1$
            if (uri.equals("") || uri.equals("http://com.ibm.team.process")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
        }
        return false;
    }

    protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
        return new M3RoleElement(current, uri, localName, attributes, context);
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
        // Only presence is tested: any non-null directive value, even Boolean.FALSE, skips all
        // children.
        Object skip = context.getDirective(ElementBuilderDirectives.ITERATION_STRUCTURE_ONLY);   
        if (skip != null) {
            return fgNoElementBuilder;
        }
        if (fgConfigurationBuilder.handlesElement(uri, localName, qName)) {
            return fgConfigurationBuilder;
        }
        return super.childStart(uri, localName, qName, attributes, context);
    }
    
}
