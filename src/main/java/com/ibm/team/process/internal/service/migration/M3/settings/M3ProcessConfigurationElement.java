/*
 * Generic XML element node for the migration model that keeps its child elements and a text value
 * assigned from outside. getChildren turns the inherited child list into an array typed as this
 * class.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.List;

import org.xml.sax.Attributes;

public class M3ProcessConfigurationElement extends AbstractElement {

    /**
     * Null until setCharacterData is called; nothing in this class fills it while building.
     */
    private String fCharacterData;

    public M3ProcessConfigurationElement(AbstractElement parent, String namespaceURI, String localName, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, localName, attributes, context);

    }

    public M3ProcessConfigurationElement[] getChildren() {
        final List children = getChildElements();
        // Every child must be an instance of this class, or toArray throws ArrayStoreException.
        return (M3ProcessConfigurationElement[]) children.toArray(new M3ProcessConfigurationElement[children.size()]);
    }

    public Object getParent() {
        return getParentElement();
    }

    public String getCharacterData() {
        return fCharacterData;
    }

    public void setCharacterData(String characters) {
        fCharacterData = characters;
    }

    
}
