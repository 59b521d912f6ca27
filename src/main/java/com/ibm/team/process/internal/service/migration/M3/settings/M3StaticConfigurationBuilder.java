/*
 * Builder for static configuration entries that wraps each one in an M3ProcessConfiguration and
 * hands all of its children to one shared generic element builder.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3StaticConfigurationBuilder extends AbstractElementBuilder {

    private final static M3ElementBuilder fgBuilder = new M3ElementBuilder();

    @Override
    public boolean handlesElement(String uri, String localName, String qName) {
        // Matches either of two local names alone and does not check the namespace, unlike the
        // other builders here.
        if ("static-configuration-data".equals(localName) || "static-operation".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
        return new M3ProcessConfiguration(current, uri, localName, attributes, context);
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
        // Every child goes to the shared generic builder, whatever its name; the inherited
        // childStart is never consulted.
        return fgBuilder;
    }
 }
