/*
 * Copies the template's descriptive metadata into the template description held by the shared
 * context as the parser closes each element. Four Dublin Core terms (identifier, title,
 * description and creator) and one version element from the template's own namespace each go to
 * one setter. All other elements are ignored.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;

import java.util.Map;

import org.xml.sax.SAXException;

public class DescriptionHandler extends AbstractTemplateHandler
{

	public DescriptionHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask)
	{
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/description", context, wildcards, compositeTask); //$NON-NLS-1$
	}

	/**
	 * Acts only on closing tags and reads getText() there. If an element is repeated, the same
	 * setter is called again with the later text.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fContext.getTemplateDescription().setId(getText());
		}
		else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fContext.getTemplateDescription().setName(getText());
		}
		else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fContext.getTemplateDescription().setDescription(getText());
		}
		else if ("http://purl.org/dc/terms/".equals(uri) && "creator".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fContext.getTemplateDescription().setCreator(getText());
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "version".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fContext.getTemplateDescription().setVersion(getText());
		}
	}

}
