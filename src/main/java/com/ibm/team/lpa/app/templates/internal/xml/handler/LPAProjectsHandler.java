/*
 * Collects lifecycle project definitions while a template is parsed and, once the document ends,
 * queues the task chain that creates each project. startElement and endElement share two cursors,
 * the project and the role rule currently open. Role rules and context references therefore count
 * only inside an open project, and each is attached when its closing tag arrives. Finished
 * projects gather in a list. endDocument turns each one into tasks that pass data through the
 * execution context: clear the contexts, resolve each referenced project area, set name,
 * description and config, create the project, then record its URL.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.CreateLPAProjectTask;
import com.ibm.team.lpa.app.tasks.GetProjectDataTask;
import com.ibm.team.lpa.app.tasks.io.CreateLocalLPAProjectTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateLocalLPAProjectTaskOutput;
import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskOutput;
import com.ibm.team.lpa.app.templates.internal.model.LPAProject;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.model.Role;
import com.ibm.team.lpa.app.templates.internal.model.RoleRule;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.util.LaunchConfigModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LPAProjectsHandler extends AbstractTemplateHandler
{
	/**
	 * Projects whose closing tag has been seen, in document order. endDocument queues them in that
	 * same order.
	 */
	private final List<LPAProject>	fLPAProjects;
	/**
	 * The open project, or null outside a lifeCycleProject element. The nested branches check it,
	 * so stray child elements are dropped.
	 */
	private LPAProject				fCurrentLPAProject;
	/**
	 * The open role rule, or null outside roleRule, so sourceRole and targetRole elements anywhere
	 * else are ignored.
	 */
	private RoleRule				fCurrentRoleRule;

	/**
	 * Named after the runtime class. createLPAProject asks it whether this is a launch
	 * configuration and, if so, queues nothing.
	 */
	private LaunchConfigModel fLaunchConfig = new LaunchConfigModel(this.getClass().getSimpleName());

	public LPAProjectsHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask)
	{
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/lifeCycleProjects", context, wildcards, compositeTask); //$NON-NLS-1$

		fLPAProjects = new ArrayList<LPAProject>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProject".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fCurrentLPAProject = new LPAProject();
			// Registers the new project under the value of its id attribute.
			registerElement(attributes.getValue("id"), fCurrentLPAProject); //$NON-NLS-1$
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProjectContext".equals(localName) && fCurrentLPAProject != null) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// The object getResource returns for the ref is cast to ProjectArea and stored in the
			// project's contexts keyed by that same ref.
			validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
			final String refId = attributes.getValue("ref"); //$NON-NLS-1$
			fCurrentLPAProject.addContext(refId, (ProjectArea) getResource(refId));
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "roleRule".equals(localName) && fCurrentLPAProject != null) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fCurrentRoleRule = new RoleRule();
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "sourceRole".equals(localName) && fCurrentLPAProject != null && fCurrentRoleRule != null) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// A source role records the role id and the id of the context it belongs to. The
			// targetRole branch below builds the same pair for the other side of the rule.
			validateAttributes(qName, attributes, "id", "context"); //$NON-NLS-1$ //$NON-NLS-2$
			final Role role = new Role();
			role.setRoleId(attributes.getValue("id")); //$NON-NLS-1$
			role.setContextId(attributes.getValue("context")); //$NON-NLS-1$
			fCurrentRoleRule.addSourceRole(role);
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "targetRole".equals(localName) && fCurrentLPAProject != null && fCurrentRoleRule != null) //$NON-NLS-1$ //$NON-NLS-2$
		{
			validateAttributes(qName, attributes, "id", "context"); //$NON-NLS-1$ //$NON-NLS-2$
			final Role role = new Role();
			role.setRoleId(attributes.getValue("id")); //$NON-NLS-1$
			role.setContextId(attributes.getValue("context")); //$NON-NLS-1$
			fCurrentRoleRule.addTargetRole(role);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Closing lifeCycleProject commits the open project and clears the cursor, so the next
		// project starts from nothing.
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProject".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (fCurrentLPAProject != null)
			{
				fLPAProjects.add(fCurrentLPAProject);
			}
			fCurrentLPAProject = null;
		}
		else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "roleRule".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// The rule joins the project's config only if both the project and the rule are still
			// open. The rule cursor is cleared either way.
			if (fCurrentLPAProject != null && fCurrentRoleRule != null)
			{
				fCurrentLPAProject.getConfig().addRoleRule(fCurrentRoleRule);
			}
			fCurrentRoleRule = null;
		}
		else
		{
			// Title and description apply only inside a project, so the same Dublin Core elements
			// outside one are ignored here.
			if (fCurrentLPAProject != null)
			{
				if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
				{
					fCurrentLPAProject.setName(getText());
				}
				else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
				{
					fCurrentLPAProject.setDescription(getText());
				}
			}
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		// Creation is deferred to the end of the document, so every project and its context
		// references are complete before any task is queued.
		for (final LPAProject lpaProject : fLPAProjects)
		{
			createLPAProject(lpaProject);
		}
	}

	private void createLPAProject(final LPAProject lpaProject)
	{
		// For a launch configuration no tasks are queued for this project, and this handler leaves
		// its URL unset.
		if(fLaunchConfig.isLaunchConfig())
			return;
		
		// Each project's chain starts by clearing the contexts in the shared creation input, so
		// contexts gathered for a previously queued project do not carry over.
		addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException
			{
               final CreateLocalLPAProjectTaskInput lpaInput = new CreateLocalLPAProjectTaskInput(context);
				lpaInput.clearContexts();
			}
		});

		// Three tasks are added per context, in order: fill the project-data input from the
		// project area, run GetProjectDataTask, then copy its ref id and resource URL into the
		// creation input. curContext is captured per iteration, so each task keeps its own entry.
		for (final Map.Entry<String, ProjectArea> curContext : lpaProject.getContexts().entrySet())
		{
			addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException
				{
					final GetProjectDataTaskInput input = new GetProjectDataTaskInput(context);
					input.setRefId(curContext.getKey());
					input.setProjectName(curContext.getValue().getProjectId());
					input.setProjectResourcesUri(curContext.getValue().getApplication().getProjectService());
				}
			});
			addTask(new GetProjectDataTask());
			addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException
				{
					final GetProjectDataTaskOutput output = new GetProjectDataTaskOutput(context);
					final CreateLocalLPAProjectTaskInput lpaInput = new CreateLocalLPAProjectTaskInput(context);
					lpaInput.addContext(output.getRefId(), output.getResourceUrl());
				}
			});
		}
		addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException
			{
				final CreateLocalLPAProjectTaskInput lpaInput = new CreateLocalLPAProjectTaskInput(context);
				lpaInput.setProjectName(lpaProject.getName());
				final String description = lpaProject.getDescription();
				// A missing description is sent as an empty string rather than null.
				lpaInput.setDescription(description == null ? "" : description); //$NON-NLS-1$
				lpaInput.setProjectConfig(lpaProject.getConfig());
			}
		});
		// The creation step is monitored under a localized label built from the context's locales.
		addMonitoredTask(Messages.getClientString("LPAProjectsHandler.CREATING_LPA_PROJECT", fContext.getLocales()), new CreateLPAProjectTask()); //$NON-NLS-1$
		// Runs after creation to store the new project's URL on the model object.
		addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException
			{
				final CreateLocalLPAProjectTaskOutput output = new CreateLocalLPAProjectTaskOutput(fContext);
				lpaProject.setProjectUrl(output.getProjectUrl());
			}
		});
	}
}
