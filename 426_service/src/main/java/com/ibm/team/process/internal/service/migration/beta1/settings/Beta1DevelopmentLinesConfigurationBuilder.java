/*
 * Builder for the development-lines container. It accepts that element when it is unqualified or
 * in the process namespace, and it creates a Beta1DevelopmentLinesConfiguration for it. Each child
 * is offered first to the development-line builder, then to the role builder, and otherwise falls
 * through to the inherited childStart.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.service.migration.beta1.model.Beta1ModelElements;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class Beta1DevelopmentLinesConfigurationBuilder extends AbstractElementBuilder
{

    /**
     * Static delegates, one for each kind of child this container recognises, shared by all
     * instances.
     */
    private final static AbstractElementBuilder fgDevelopmentLineBuilder = new Beta1DevelopmentLineBuilder();
    private final static AbstractElementBuilder fgRoleBuilder = new Beta1RoleBuilder();

    public boolean handlesElement(String uri, String localName, String qName) {
        if (localName.equals(Beta1ModelElements.DEVELOPMENT_LINES_ELEMENT) && (uri.equals("") || uri.equals(Beta1ModelElements.NAMESPACE_URI))) //$NON-NLS-1$
            return true;
        return false;
    }

    protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
        return new Beta1DevelopmentLinesConfiguration(current, uri, localName, attributes, context);
    }

    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
        // The order of the checks decides which builder wins. For example, a development-line
        // child in the process namespace goes to fgDevelopmentLineBuilder before the role builder
        // is ever asked.
        if (fgDevelopmentLineBuilder.handlesElement(uri, localName, qName))
            return fgDevelopmentLineBuilder;
        if (fgRoleBuilder.handlesElement(uri, localName, qName))
            return fgRoleBuilder;
        return super.childStart(uri, localName, qName, attributes, context);
    }

}
