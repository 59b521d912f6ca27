/*
 * Gathers project area associations from a template and, at the end of the document, queues one
 * monitored composite task that creates a link for each. startElement opens an association and
 * resolves its sourceDomain and targetDomain refs to project areas. endElement takes the link type
 * from the linkType text and commits the association. Each committed link becomes a pair of tasks:
 * one fills a link-creation input from both endpoints' applications, project ids and domains, and
 * the next runs FullCreateProjectLinkTask.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.FullCreateProjectLinkTask;
import com.ibm.team.lpa.common.tasks.io.FullCreateProjectLinkTaskInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProjectAreaLinksHandler extends AbstractTemplateHandler
{
	/**
	 * Committed associations, in document order.
	 */
	private final List<ProjectLink>	fProjectLinks;
	/**
	 * The open association, or null between associations. Child elements are read only while it is
	 * set.
	 */
	private ProjectLink				fCurrentProjectLink;

	/**
	 * Plain holder for one association. Each field stays null until its matching element is seen.
	 */
	private static class ProjectLink
	{
		ProjectArea	linkStartPoint;
		ProjectArea	linkEndPoint;
		String		linkType;
	}

	public ProjectAreaLinksHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask)
	{
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/projectAreaAssociations", context, wildcards, compositeTask); //$NON-NLS-1$
		fProjectLinks = new ArrayList<ProjectAreaLinksHandler.ProjectLink>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectAreaAssociation".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fCurrentProjectLink = new ProjectLink();
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && fCurrentProjectLink != null) //$NON-NLS-1$
		{
			if ("sourceDomain".equals(localName)) //$NON-NLS-1$
			{
				// The ref is resolved and cast to ProjectArea. A later sourceDomain in the same
				// association replaces the earlier one.
				fCurrentProjectLink.linkStartPoint = (ProjectArea) getResource(attributes.getValue("ref")); //$NON-NLS-1$
			}
			else if ("targetDomain".equals(localName)) //$NON-NLS-1$
			{
				fCurrentProjectLink.linkEndPoint = (ProjectArea) getResource(attributes.getValue("ref")); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectAreaAssociation".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (fCurrentProjectLink != null)
			{
				fProjectLinks.add(fCurrentProjectLink);
			}
			fCurrentProjectLink = null;
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && fCurrentProjectLink != null && "linkType".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fCurrentProjectLink.linkType = getText();
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		makeLinks();
	}

	private void makeLinks()
	{
		final CompositeTask makeLinksTask = new CompositeTask();
		// The composite is registered before it is filled. With no associations it is still added,
		// just empty.
		addMonitoredTask(Messages.getClientString("ProjectAreaLinksHandler.SETUP_PROJECT_LINKS", fContext.getLocales()), makeLinksTask); //$NON-NLS-1$

		for (final ProjectLink link : fProjectLinks)
		{
			// Both endpoints are dereferenced when this task runs, so each association needs a
			// sourceDomain and a targetDomain that resolved. Every link gets its own input task
			// and its own creation task.
			makeLinksTask.addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException
				{
					final FullCreateProjectLinkTaskInput input = new FullCreateProjectLinkTaskInput(fContext);
					input.setLinkType(link.linkType);

					input.setSourceRootServicesUri(link.linkStartPoint.getApplication().getRootServices());
					input.setTargetRootServicesUri(link.linkEndPoint.getApplication().getRootServices());
					input.setSourceProjectName(link.linkStartPoint.getProjectId());
					input.setTargetProjectName(link.linkEndPoint.getProjectId());

					input.setSourceDomain(link.linkStartPoint.getDomain());
					input.setTargetDomain(link.linkEndPoint.getDomain());
				}
			});
			makeLinksTask.addTask(new FullCreateProjectLinkTask());
		}
	}
}
