/*
 * Entry builder for a process specification document, returned by
 * ProcessSpecificationModel.getRootBuilder. handlesElement accepts the process-specification
 * element, createElement makes the ProcessSpecificationElement root, and childStart hands each
 * section to a matching builder. The typed builders offered there create the nodes that the
 * getters of ProcessSpecificationElement later find by class, so a section built without a typed
 * builder is not returned by those getters.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitionsBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the root of a process specification, &lt;process-specification&gt;. Its
 * &lt;role-definitions&gt;, &lt;project-configuration&gt; and &lt;team-configuration&gt; are typed; the other sections are
 * built as generic configuration elements.
 */
public class ProcessSpecificationBuilder extends AbstractElementBuilder {

	public static final String PROCESS_SPECIFICATION_ELEMENT = "process-specification"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(PROCESS_SPECIFICATION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new ProcessSpecificationElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// The role definitions, project configuration and team configuration builders are created
		// anew on each call.
		return typedOrGeneric(uri, localName, qName, new RoleDefinitionsBuilder(), new ProjectConfigurationBuilder(), new TeamConfigurationBuilder());
	}
}
