/*
 * Fills the template description in the shared context from the description section. It reads the
 * Dublin Core identifier, title, description and creator, plus the version element of the template
 * namespace, each as trimmed, wildcard-expanded text when its element closes.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.Map;

import org.xml.sax.SAXException;

public class DescriptionHandler extends AbstractTemplateHandler {
    
    public DescriptionHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
    	super("http://galbenia.net/xmlns/foundation/lpa/1.0/description", context, wildcards, compositeTask); //$NON-NLS-1$
    }

    /**
     * The inherited startElement empties the buffer at every opening tag, so each value is the
     * text read since the latest opening tag at or inside that element.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
    		throws SAXException {
    	if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
    		fContext.getTemplateDescription().setId(getText());
    	} else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
    		fContext.getTemplateDescription().setName(getText());
    	} else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
    		fContext.getTemplateDescription().setDescription(getText());
    	} else if ("http://purl.org/dc/terms/".equals(uri) && "creator".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
    		fContext.getTemplateDescription().setCreator(getText());
    	} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "version".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
    		fContext.getTemplateDescription().setVersion(getText());
    	}
    }
}
