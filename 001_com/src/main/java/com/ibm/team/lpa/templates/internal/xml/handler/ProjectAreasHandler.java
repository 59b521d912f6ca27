/*
 * Collects project areas from SAX events and, once the document ends, turns them into a queue of
 * server tasks. startElement and endElement build ProjectArea and Member objects in
 * fCurrentProjectArea and fCurrentMember, and two flags send nested property elements to either
 * the project template or the process template of the open area. Each finished area is appended to
 * fProjectAreas when its closing tag arrives. endDocument then queues, in this order, area
 * lookups, a member check, process definition deployment, friendship setup between every pair of
 * known applications, and the creation chain for each area.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.tasks.*;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.Member;
import com.ibm.team.lpa.templates.internal.model.ProcessDefinitionId;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProjectAreasHandler extends AbstractTemplateHandler {
	/**
	 * endElement splits this on commas, so each comma-separated entry is one forbidden substring;
	 * with the current value the list holds only the slash, and a name such as "Alpha/Beta" is
	 * rejected.
	 */
	private static final String INVALID_PROJECT_CHARACTER = "/";

	/**
	 * Areas whose closing tag has been seen, in document order; endDocument works only from this
	 * list.
	 */
	private List<ProjectArea>	fProjectAreas;
	/**
	 * Area between its opening and closing tags, null before the first one and after each close;
	 * name, member, template and role handling all assume an area is open.
	 */
	private ProjectArea			fCurrentProjectArea;
	/**
	 * Last member opened; the text of a role element is applied to it in endElement.
	 */
	private Member				fCurrentMember;
	private boolean				fProcessTemplatesDeployed;
	/**
	 * True from a processTemplate start tag until its end tag; property elements seen in between
	 * go to the area's process template.
	 */
	private boolean             fInProcessTemplateElement;
	/**
	 * True from a projectTemplate start tag until its end tag; this flag is tested before the
	 * process flag, so if both were set a property would go to the project template.
	 */
	private boolean             fInProjectTemplateElement;

	public ProjectAreasHandler(final TemplateContext context,
							   final Map<String, String> wildcards,
							   final CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/projectAreas", context, wildcards, compositeTask);
		fProjectAreas = new ArrayList<>();
		fProcessTemplatesDeployed = false;
	}

	@Override
	public void startElement(final String uri,
							 final String localName,
							 final String qName,
							 final Attributes attributes) throws SAXException {
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "projectArea".equals(localName)) {
			validateAttributes(qName,
					attributes,
					"id");
			// An area must be attached to an application, so an empty application set stops
			// parsing here with a localized SAXException.
			if (fContext.getApplications().isEmpty()) {
				throw new SAXException(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"ProjectAreasHandler.NO_JTS_SERVERS",
						fContext.getLocales()));
			}

			// Takes whatever the application iterator yields first; any other applications are not
			// used for this area.
			fCurrentProjectArea = new ProjectArea((Application) fContext.getApplications()
					.iterator()
					.next());
			registerElement(attributes.getValue("id"),
					fCurrentProjectArea);
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "member".equals(localName)) {
			validateAttributes(qName,
					attributes,
					"ref"); // $NON-NLS-1$

			// Each member is registered under a fresh random UUID rather than its ref, so the same
			// ref listed in several areas still gets distinct keys; the ref itself is stored on
			// the member and later gathered for validation.
			fCurrentMember = new Member();
			final String memberUUID = UUID.randomUUID()
					.toString();
			registerElement(memberUUID,
					fCurrentMember);

			fCurrentMember.setMemberRef(attributes.getValue("ref"));

			// Adds the member to the area currently open.
			fCurrentProjectArea.addMember(fCurrentMember);
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "projectTemplate".equals(localName)) {
			validateAttributes(qName,
					attributes,
					"ref"); // $NON-NLS-1$

			String value = attributes.getValue("ref"); //$NON-NLS-1$
			// The ref goes through parseText before computeUri turns it into the project template
			// URI.
			value = parseText(value);
			final URI projectTemplateUri = computeUri(value);
			fCurrentProjectArea.setProjectTemplateUri(projectTemplateUri);
			// Stays set until the matching end tag, so the property children that follow are
			// recorded as template properties.
			fInProjectTemplateElement = true;
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "processTemplate".equals(localName)) {
            // validateAttributes gets no required names here, and the URI is read from the uri
            // attribute in the scenario namespace rather than from an unqualified one.
            validateAttributes(qName, attributes);
		    String value = attributes.getValue("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/", "uri");
            value = parseText(value);
            final URI processTemplateUri = computeUri(value);
            fCurrentProjectArea.setProcessTemplateUri(processTemplateUri);
            fInProcessTemplateElement = true;
		} else if (fInProjectTemplateElement && "property".equals(localName)) {
            validateAttributes(qName, attributes, "id");
		    String name = attributes.getValue("id");
		    String value = attributes.getValue("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/", "value");
		    fCurrentProjectArea.addTemplateProperty(name, parseText(value));
		} else if (fInProcessTemplateElement && "property".equals(localName)) {
            validateAttributes(qName, attributes, "id");
            String name = attributes.getValue("id");
            String value = attributes.getValue("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/", "value");
            // Stored on the object returned by getProcessTemplate, not among the area's own
            // template properties.
            fCurrentProjectArea.getProcessTemplate().addProperty(name, parseText(value));
        }
	}

	@Override
	public void endElement(final String uri,
						   final String localName,
						   final String qName) throws SAXException {
		// The end-tag tests have no else, so each end event is checked against every case; at most
		// one matches because every namespace and name pair is different.
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "name".equals(localName)) {
			String name = getText();
			// Each forbidden substring is looked for in the raw text before parseText runs; the
			// parsed text then becomes the title.
			for (String invalidChar : INVALID_PROJECT_CHARACTER.split(",")) {
				if (name.contains(invalidChar)) {
					throw new SAXException(ClientMessages.getString(this,
							"com.ibm.team.lpa.templates.internal.xml.handler.messages",
							"ProjectAreasHandler.PARAMETER_INVALID_CHARACTER",
							name,
							invalidChar,
							fContext.getLocales()));
				}
			}
			fCurrentProjectArea.setTitle(parseText(getText()));
		}
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "description".equals(localName)) {
			// Description text goes through appendFormattedText first and then through parseText.
			fCurrentProjectArea.setDescription(parseText(appendFormattedText(getText())));
		}
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "logo".equals(localName)) {
			fCurrentProjectArea.setLogo(parseText(getText()));
		}
		// The identifier comes from the Dublin Core terms namespace, not from the scenario
		// namespace.
		if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) {
			fCurrentProjectArea.setIdentifier(parseText(getText()));
		}
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "projectArea".equals(localName)) {
			// This is the only place an area joins the list; an area whose end tag never arrives
			// is not deployed.
			fProjectAreas.add(fCurrentProjectArea);
			fCurrentProjectArea = null;
		}
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "role".equals(localName)) {
			// Applies to the most recently opened member, which belongs to the area that was open
			// when it started.
			fCurrentMember.setRole(parseText(getText()));
		}
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "projectTemplate".equals(localName)) {
		    // Clearing the flag ends property routing for that template.
		    fInProjectTemplateElement = false;
		}
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "processTemplate".equals(localName)) {
		    fInProcessTemplateElement = false;
		}


	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing is queued when the document held no project areas.
		if (!fProjectAreas.isEmpty()) {
			// Validate project areas
			CompositeTask validateTask = new CompositeTask();
			// Adds a monitored entry for the validation step, then validateProjectAreas queues one
			// data lookup per area directly on the handler.
			addMonitoredTask(ClientMessages.getString(this,
					"com.ibm.team.lpa.templates.internal.xml.handler.messages",
					"ProjectAreasHandler.VALIDATING_PROJECTS", // $NON-NLS-1$
					fContext.getLocales()),
					validateTask);
			validateProjectAreas();

			// Validate members
			Set<String> memberRefs = new HashSet<>();
			// Member refs from every area are merged into one set, so a ref shared by two areas is
			// validated only once.
			for (ProjectArea fProjectArea : fProjectAreas) {
				Set<String> members = fProjectArea.getMemberRefs();
				memberRefs.addAll(members);
			}
			validateMembers(memberRefs);

			// Create tasks to deploy the process definitions
			CompositeTask processDefinitionsDeploymentTask = new CompositeTask();
			// Deployment tasks are built inside their own composite, which is queued before the
			// friendship and creation tasks.
			deployProcessDefinitions(processDefinitionsDeploymentTask);
			addTask(processDefinitionsDeploymentTask);

			// Tasks to make all JTS apps friends
			makeFriends();

			// Tasks to create all project areas
			for (ProjectArea fProjectArea : fProjectAreas) {
				// Each area gets its own monitored composite, created in list order.
				createProjectArea(fProjectArea);
			}
		}
	}

	/**
	 * For every application A and every other application B, queues tasks that make A a friend of
	 * B unless A already reports being friends with B. With three applications this is up to six
	 * ordered pairs of two tasks each, and each A gets its own monitored composite even when all
	 * of its pairs are skipped.
	 */
	private void makeFriends() {
		Iterator<?> jtsLaunchpadIterator = fContext.getApplications().iterator();
		while (jtsLaunchpadIterator.hasNext()) {
			final Application newFriendApp = (Application) jtsLaunchpadIterator.next();
			final CompositeTask makeFriendsTask = new CompositeTask();
			addMonitoredTask(ClientMessages.getString(this,
					"com.ibm.team.lpa.templates.internal.xml.handler.messages",
					"ProjectAreasHandler.MAKE_FRIENDS", // $NON-NLS-1$
					newFriendApp.getName(),
					fContext.getLocales()),
					makeFriendsTask);

			Iterator<?> allJtsLaunchpadIterator = fContext.getApplications().iterator();
			while (allJtsLaunchpadIterator.hasNext()) {
				final Application appThatGetsNewFriend = (Application) allJtsLaunchpadIterator.next();
				if ((!appThatGetsNewFriend.equals(newFriendApp)) && (!newFriendApp.isFriendWith(appThatGetsNewFriend))) {
					makeFriends(newFriendApp,
							appThatGetsNewFriend,
							makeFriendsTask);
				}
			}
		}
	}

	private void makeFriends(final Application newFriendApp,
							 final Application appThatGetsNewFriend,
							 final CompositeTask makeFriendsTask) {
		// The lookup runs against the receiving application, which serves as both its id and its
		// environment id.
		final GetFriendsTask appThatGetsNewFriendGetFriendsTask = new GetFriendsTask(fClient, fContext.getHttpContext());
		appThatGetsNewFriendGetFriendsTask.setId(appThatGetsNewFriend)
										  .setEnvironmentId(appThatGetsNewFriend);
		makeFriendsTask.addTask(appThatGetsNewFriendGetFriendsTask);

		final FullCreateFriendTask appThatGetsNewFriendFullCreateFriendTask = new FullCreateFriendTask(fClient, fContext.getHttpContext());
		// The create-friend call goes to the receiving application's root services and names the
		// new friend by its name and by the URI from addTeamSuffix; it is created skipped and then
		// attached as a dependent of the lookup.
		appThatGetsNewFriendFullCreateFriendTask.setRootServicesUtil(appThatGetsNewFriend.getRootServicesUtil())
												.setFriendName(newFriendApp.getName())
												.setFriendUri(newFriendApp.addTeamSuffix())
												.setSkipped(true);
		makeFriendsTask.addTask(appThatGetsNewFriendFullCreateFriendTask);

		// Links the friend creation to the lookup on the same receiving application.
		appThatGetsNewFriendGetFriendsTask.addDependentTask(appThatGetsNewFriendFullCreateFriendTask);
	}

	/**
	 * Queues one project data lookup per collected area, labelled with the application name and
	 * the area name.
	 */
	private void validateProjectAreas() {
		for (final ProjectArea projectArea : fProjectAreas) {
			final GetProjectDataTask getProjectDataTask = new GetProjectDataTask(fClient, fContext.getHttpContext());
			getProjectDataTask.setId(projectArea)
					.setText(ClientMessages.getString(this,
							"com.ibm.team.lpa.templates.internal.xml.handler.messages",
							"ProjectAreasHandler.VALIDATE_PROJECT_AREA", // $NON-NLS-1$
							new Object[] {
									projectArea.getApplication().getName(), projectArea.getName()}, // $NON-NLS-1$
									fContext.getLocales()));
			addTask(getProjectDataTask);
		}
	}


	/**
	 * Adds two children to the given composite in order: a URI validation composite, then a
	 * composite for predefined process deployment. The validation composite always starts with
	 * process URI discovery and, when the repository supports local templates, adds template
	 * discovery. Every process definition of every area becomes one CreateProcessDefinitionTask,
	 * placed in the validation composite for areas that use local templates and in the deployment
	 * composite otherwise.
	 */
	private void deployProcessDefinitions(final CompositeTask processDefinitionsDeploymentTask) {
		// Composite task which will throw an exception listing all missing resources
		CompositeTask uriValidationTask = new CompositeTask(true);
		processDefinitionsDeploymentTask.addTask(uriValidationTask);

	     // find all installed process URIs
        GetProcessUriTask getProcessUriTask = new GetProcessUriTask(fClient, fContext.getHttpContext());
        getProcessUriTask.setText(ClientMessages.getString(this, "com.ibm.team.lpa.templates.internal.xml.handler.messages", "ProjectAreasHandler.DISCOVER_PROCESSES",
                fContext.getLocales()));
        uriValidationTask.addTask(getProcessUriTask);

        if (fContext.isTeamRepoSupportsLocalTemplates()) {
            // validate available templates and gather their URLs
            GetPredefinedTemplatesUriTask getPredefinedTempaltesUriTask = new GetPredefinedTemplatesUriTask(
                    fClient,
                    fContext.getHttpContext());
            getPredefinedTempaltesUriTask.setText(ClientMessages.getString(this, "com.ibm.team.lpa.templates.internal.xml.handler.messages", "ProjectAreasHandler.DISCOVER_TEMPLATES",
                    fContext.getLocales()));
            uriValidationTask.addTask(getPredefinedTempaltesUriTask);
        }

        final CompositeTask deployPredefinedProcessesTasks = new CompositeTask(); // tasks will be added later after URLs validation task completes
        processDefinitionsDeploymentTask.addTask(deployPredefinedProcessesTasks);

		for (ProjectArea project : fProjectAreas) {
			// Iterates over the map values, so each definition id stored for the area yields one
			// task.
			for (ProcessDefinitionId definitionId : project.getProcessDefinitionIds().values()) {
				final CreateProcessDefinitionTask createProcessDefinitionTask = new CreateProcessDefinitionTask(fClient, fContext.getHttpContext());
				createProcessDefinitionTask.setId(definitionId)
										   .setEnvironmentId(definitionId.getApplication())
										   .setText(ClientMessages.getString(this,
												   									 "com.ibm.team.lpa.templates.internal.xml.handler.messages",
												   									 "ProjectAreasHandler.CREATE_PROCESS_DEFINITON", // $NON-NLS-1$
												   									 new Object[] {
												   											 definitionId.getProcessId(),
												   											 definitionId.getVersion()},
												   										fContext.getLocales()));

				// For example, on a repository that supports local templates, an area with a
				// project template URI has its definitions created inside the validation
				// composite; the same area on a repository without that support has them created
				// in the deployment composite.
				if (usesLocalTemplate(project)) {
					uriValidationTask.addTask(createProcessDefinitionTask);
				}
				else {
				    deployPredefinedProcessesTasks.addTask(createProcessDefinitionTask);
				}
			}
		}
		// initial data might have no projects which use project templates,
		// no tasks to deploy project templates in this case
		if (uriValidationTask.hasTasks()) {
		    // Inserted at index zero, so it comes before every create-definition task already
		    // added to the deployment composite.
		    deployPredefinedProcessesTasks.addTask(0, new DeployPredefinedProcessTemplatesTask(fClient, fContext.getHttpContext()));
		}
	}

	/**
	 * Returns true only when the repository supports local templates and the area has either a
	 * project template URI or a process template that is enabled; an area with a disabled process
	 * template and no project template URI gives false.
	 */
	private boolean usesLocalTemplate(ProjectArea project) {
        //if project areas use local process templates, and the repository supports them
	    //that urls to templates have to be verified and the definition specifies which template to use.
        return fContext.isTeamRepoSupportsLocalTemplates() &&
            (project.getProjectTemplateUri() != null || (project.getProcessTemplate() != null && project.getProcessTemplate().isEnabled()));
    }

    /**
     * Queues one monitored composite per area holding a five-step chain in which each step depends
     * on the one before: look up the admin user, create the area, read back its data without
     * feedback, set members, then set admins.
     */
    private void createProjectArea(final ProjectArea project) {
		final CompositeTask projectAreaTask = new CompositeTask();
		addMonitoredTask(ClientMessages.getString(this,
				"com.ibm.team.lpa.templates.internal.xml.handler.messages",
				"ProjectAreasHandler.CREATE_PROJECT_AREA", // $NON-NLS-1$
				new Object[] {
						project.getApplication().getName(),
						project.getName()
				},
				fContext.getLocales()),
				projectAreaTask);

		// The pretty name, built from the application title and the area name, is set on the area
		// now, while its tasks are only being queued.
		project.setPrettyName(ClientMessages.getString(this,
				"com.ibm.team.lpa.templates.internal.xml.handler.messages",
				"ProjectAreasHandler.PROJECT_AREA_PRETTY_NAME", // $NON-NLS-1$
				new Object[] {
						project.getApplication().getTitle(),
						project.getName()
				},
				fContext.getLocales()));

		final SearchUserTask searchUserTask = new SearchUserTask(fClient, fContext.getHttpContext());
		// The admin id from the context is the search pattern, and the area serves as the task's
		// id.
		searchUserTask.setPattern(fContext.getAdminId())
					  .setId(project)
					  .setText(ClientMessages.getString(this,
							  "com.ibm.team.lpa.templates.internal.xml.handler.messages",
							  "GENERIC.SEARCH_USER", // $NON-NLS-1$
							  new Object[] {
									  project.getApplication().getName(),
									  fContext.getAdminId(),
									  project.getName()
							  },
							  fContext.getLocales()));
		projectAreaTask.addTask(searchUserTask);

		final CreateProjectTask createProjectTask = new CreateProjectTask(fClient, fContext.getHttpContext());
		createProjectTask.setId(project)
						 .setDependsOn(searchUserTask)
						 .setText(ClientMessages.getString(this,
								 "com.ibm.team.lpa.templates.internal.xml.handler.messages",
								 "ProjectAreasHandler.CREATING_PROJECT_AREA", // $NON-NLS-1$
								 new Object[] {
										 project.getApplication().getName(),
										 project.getName()
								 },
								 fContext.getLocales()));
		projectAreaTask.addTask(createProjectTask);

		final GetProjectDataTask getProjectDataTask = new GetProjectDataTask(fClient, fContext.getHttpContext());
		getProjectDataTask.setId(project)
						  .setShowFeedback(false)
						  .setDependsOn(createProjectTask)
						  .setText(ClientMessages.getString(this,
								  "com.ibm.team.lpa.templates.internal.xml.handler.messages",
								  "ProjectAreasHandler.GETTING_PROJECT_AREA_DATA", // $NON-NLS-1$
								  new Object[] {
										  project.getApplication().getName(),
										  project.getName()
								  },
								  fContext.getLocales()));
		projectAreaTask.addTask(getProjectDataTask);

		final SetMembersTask setMembersTask = new SetMembersTask(fClient, fContext.getHttpContext(), fContext);
		setMembersTask.setId(project)
					  .setDependsOn(getProjectDataTask)
					  .setText(ClientMessages.getString(this,
							  "com.ibm.team.lpa.templates.internal.xml.handler.messages",
							  "ProjectAreasHandler.SETTING_PROJECT_AREA_MEMBERS", // $NON-NLS-1$
							  new Object[] {
									  project.getApplication().getName(),
									  project.getName()
							  },
							  fContext.getLocales()));
		projectAreaTask.addTask(setMembersTask);

		final SetAdminsTask setAdminsTask = new SetAdminsTask(fClient, fContext.getHttpContext());
		// The admin step reuses the message key of the members step.
		setAdminsTask.setId(project)
					 .setDependsOn(setMembersTask)
					 .setText(ClientMessages.getString(this,
							 "com.ibm.team.lpa.templates.internal.xml.handler.messages",
							 "ProjectAreasHandler.SETTING_PROJECT_AREA_MEMBERS", // $NON-NLS-1$
							 new Object[] {
									 project.getApplication().getName(),
									 project.getName()
							 },
							 fContext.getLocales()));
		projectAreaTask.addTask(setAdminsTask);
	}
}
