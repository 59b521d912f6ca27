/*
 * Builder for development-line elements. It creates a Beta1DevelopmentLineConfigurationElement for
 * each one. Children that the project-phase builder accepts are routed to it, and any other child
 * falls through to the inherited childStart.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.service.migration.beta1.model.Beta1ModelElements;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class Beta1DevelopmentLineBuilder extends AbstractElementBuilder
{

    /**
     * A single static instance is shared by every development-line builder.
     */
    private final static AbstractElementBuilder fgProjectPhaseBuilder = new Beta1ProjectPhaseBuilder();

    public boolean handlesElement(String uri, String localName, String qName) {
        // The local name must match, and the element must be either unqualified (empty URI) or in
        // the process namespace. For example, a development-line tag in any other namespace is
        // rejected. equals is called on both arguments, so neither may be null.
        if (localName.equals(Beta1ModelElements.DEVELOPMENT_LINE_ELEMENT) && (uri.equals("") || uri.equals(Beta1ModelElements.NAMESPACE_URI))) //$NON-NLS-1$
            return true;
        return false;
    }

    protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
        return new Beta1DevelopmentLineConfigurationElement(current, uri, localName, attributes, context);
    }

    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
        // The phase builder is asked first. Whatever it rejects goes to the base behaviour.
        if (fgProjectPhaseBuilder.handlesElement(uri, localName, qName))
            return fgProjectPhaseBuilder;
        return super.childStart(uri, localName, qName, attributes, context);
    }

}
