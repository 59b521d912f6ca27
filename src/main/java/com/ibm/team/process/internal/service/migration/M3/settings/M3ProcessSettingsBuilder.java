/*
 * Root SAX builder that recognises the process-settings element, creates an
 * M3ProcessSettingsElement for it and picks a sub-builder for each child element. childStart
 * offers every child to the development-line builder first, then to four single-use builders for
 * initialization, role definitions, static configurations and development lines. Each single-use
 * builder is set to null once it has been returned, so a second matching element falls through to
 * the inherited childStart. Because that state is consumed, an instance must not be reused for
 * another document.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3ProcessSettingsBuilder extends AbstractElementBuilder {
    
    /**
     * Kept for the builder's whole life and returned for every matching child, unlike the four
     * fields below, which are cleared after first use.
     */
    private AbstractElementBuilder fDevelopmentLineBuilder = new M3DevelopmentLineBuilder();
    private AbstractElementBuilder fInitializationBuilder = new M3InitializationBuilder();
    private AbstractElementBuilder fRolesBuilder = new M3RoleDefinitionsBuilder();
    private AbstractElementBuilder fDevelopmentLinesBuilder = new M3DevelopmentLinesConfigurationBuilder();
    private AbstractElementBuilder fStaticConfigurationsBuilder = new M3StaticConfigurationsBuilder();
    
    @Override
    public boolean handlesElement(String uri, String localName, String qName) {
        if (localName.equals("process-settings")) { //$NON-NLS-1$
            // Accepts the element when it has an empty namespace URI or is in the process
            // namespace URI.
            if (uri.equals("") || uri.equals("http://com.ibm.team.process")) {//$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
        }
        return false;
    }

    protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
        return new M3ProcessSettingsElement(current, uri, localName, attributes, context);
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
        // Checked before the one-time builders, so an element that this builder and one below both
        // match is always routed here.
        if (fDevelopmentLineBuilder.handlesElement(uri, localName, qName)) {
            return fDevelopmentLineBuilder;
        } else {
            if (fInitializationBuilder != null && fInitializationBuilder.handlesElement(uri, localName, qName)) {
                AbstractElementBuilder builder = fInitializationBuilder;
                fInitializationBuilder = null; // Don't read initialization element again
                return builder;
            } else if (fRolesBuilder != null && fRolesBuilder.handlesElement(uri, localName, qName)) {
                AbstractElementBuilder builder = fRolesBuilder;
                fRolesBuilder = null; // Don't read roles again
                return builder;
            } else if (fStaticConfigurationsBuilder != null && fStaticConfigurationsBuilder.handlesElement(uri, localName, qName)) {
                AbstractElementBuilder builder = fStaticConfigurationsBuilder;
                fStaticConfigurationsBuilder = null; // Don't read static configurations again
                return builder;
            } else if (fDevelopmentLinesBuilder != null && fDevelopmentLinesBuilder.handlesElement(uri, localName, qName)) {
                AbstractElementBuilder builder = fDevelopmentLinesBuilder;
                fDevelopmentLinesBuilder = null; // Don't read development lines again
                return builder;
            }
        }
        // Reached for unrecognised children and for a repeat of a one-time section, because that
        // section's builder is already null.
        return super.childStart(uri, localName, qName, attributes, context);
    }
}
