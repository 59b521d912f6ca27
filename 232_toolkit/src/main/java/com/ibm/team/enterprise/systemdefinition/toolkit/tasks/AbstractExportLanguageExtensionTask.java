package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtension;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for export tasks that write one language extension's XML into a langdef element of the
 * exported document.
 */
public abstract class AbstractExportLanguageExtensionTask extends AbstractSystemDefinitionTask {
    /** Constants for sysdef XML */
    protected static final String PROJECT_TAG = "project";
    protected static final String XMLNS_ATTR = "xmlns:";
    protected static final String XML_NS = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$

    /** language extension details  */
    protected ILanguageExtension languageExtension;

    /**
     * Add the language extension XML definition to the language definition
     * element.
     *
     * @param document
     *            the XML definition document
     * @param langdef
     *            the Language Definition that might contain a language extension
     */
    protected abstract void addLanguageExtension(Document document, ILanguageDefinition langdef);

    /**
     * Declares xmlns:<prefix> on the first project element. For example, prefix "x" gives
     * xmlns:x="<nameSpace>". The document must already contain a project element. An existing
     * declaration with the same prefix is replaced.
     */
    public void addXmlNsToProject(Document doc, String prefix, String nameSpace) {
        NodeList nList = doc.getElementsByTagName(PROJECT_TAG);
        Node nNode = nList.item(0);
        Element projectElement = (Element) nNode;

        Attr attr = doc.createAttributeNS(XML_NS, XMLNS_ATTR + prefix);
        attr.setValue(nameSpace);
        projectElement.setAttributeNode(attr);
    }
}
