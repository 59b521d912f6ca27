/*
 * Collects associations between project areas and turns them into link tasks when the document
 * ends. Each projectAreaAssociation opens a ProjectLink whose two ends come from the "ref"
 * attributes of sourceDomain and targetDomain, and whose type is the text of linkType. For every
 * link, one CreateProjectLinkTask is made per application kind (RM, CCM and QM) where both ends
 * have that sub-area. All of these go into one composite wrapped in a single queued task, after
 * which the context's created project areas are cleared.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProjectAreaLinksHandler extends AbstractTemplateHandler {
	
	private static class ProjectLink {
		ProjectArea linkStartPoint;
		ProjectArea linkEndPoint;
		String linkType;
	}
	
	/**
	 * Completed associations in closing order.
	 */
	private final List<ProjectLink> fProjectLinks;
	private ProjectLink fCurrentProjectLink;

	public ProjectAreaLinksHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/projectAreaAssociations", context, wildcards, compositeTask); //$NON-NLS-1$
		fProjectLinks = new ArrayList<ProjectLink>();
	}
	
	@Override
	public void startElement(
			String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectAreaAssociation".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			fCurrentProjectLink = new ProjectLink();
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && fCurrentProjectLink != null) { //$NON-NLS-1$
			if ("sourceDomain".equals(localName)) { //$NON-NLS-1$
				fCurrentProjectLink.linkStartPoint = (ProjectArea) getResource(attributes.getValue("ref")); //$NON-NLS-1$
			} else if ("targetDomain".equals(localName)) { //$NON-NLS-1$
				fCurrentProjectLink.linkEndPoint = (ProjectArea) getResource(attributes.getValue("ref")); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectAreaAssociation".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentProjectLink != null) {
				fProjectLinks.add(fCurrentProjectLink);
			}
			fCurrentProjectLink = null;
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && fCurrentProjectLink != null) { //$NON-NLS-1$
			if ("linkType".equals(localName)) { //$NON-NLS-1$
				fCurrentProjectLink.linkType = getText();
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		makeLinks();
	}

	private void makeLinks() {
		// A private composite, so every link of the document ends up under the one
		// FullCreateProjectLinkTask queued below.
		CompositeTask compositeTask = new CompositeTask();
		for(ProjectLink projectLink : fProjectLinks) {
			ProjectAreaContext rmProjectArea = projectLink.linkStartPoint.getRmProjectArea();
			ProjectAreaContext rmProjectArea2 = projectLink.linkEndPoint.getRmProjectArea();
			
			// A link is made for a kind only when both ends have it: with RM and CCM on both ends
			// and QM on the source only, two tasks are added.
			if (rmProjectArea != null && rmProjectArea2 != null) {
				CreateProjectLinkTask linkTask = new CreateProjectLinkTask(fContext.getHttpContext(), projectLink.linkType, rmProjectArea, rmProjectArea2); 
				compositeTask.add(linkTask);
			}
			
			ProjectAreaContext ccmProjectArea = projectLink.linkStartPoint.getCcmProjectArea();
			ProjectAreaContext ccmProjectArea2 = projectLink.linkEndPoint.getCcmProjectArea();
			
			if (ccmProjectArea != null && ccmProjectArea2 != null) {
				CreateProjectLinkTask linkTask = new CreateProjectLinkTask(fContext.getHttpContext(), projectLink.linkType, ccmProjectArea, ccmProjectArea2); 
				compositeTask.add(linkTask);
			}
			
			ProjectAreaContext qmProjectArea = projectLink.linkStartPoint.getQmProjectArea();
			ProjectAreaContext qmProjectArea2 = projectLink.linkEndPoint.getQmProjectArea();
			
			if (qmProjectArea != null && qmProjectArea2 != null) {
				CreateProjectLinkTask linkTask = new CreateProjectLinkTask(fContext.getHttpContext(), projectLink.linkType, qmProjectArea, qmProjectArea2); 
				compositeTask.add(linkTask);
			}
		}
		
		// Queued even when no link qualifies, in which case it holds an empty composite.
		FullCreateProjectLinkTask task = new FullCreateProjectLinkTask(fContext.getHttpContext(), compositeTask);
		addTask(task);
		
		// DashboardsHandler's constructor reads the created project areas, so it has to run before
		// this clear.
		fContext.clearCreatedProjectAreas();
	}
}
