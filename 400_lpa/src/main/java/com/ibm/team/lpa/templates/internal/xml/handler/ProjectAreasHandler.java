/*
 * Reads the project-area section of a template with SAX and then turns each collected project into
 * queued server tasks. startElement and endElement build ProjectArea models, using
 * fCurrentProjectArea, fCurrentMember and the two template flags as parse state. Values from the
 * template context take priority over text in the XML. endDocument queues three groups of tasks in
 * order: friend links between every pair of applications, a lookup that checks whether each
 * project already exists, and creation steps for each project that is not an update. Most work is
 * wrapped in ITask objects and run later; the current-user lookup is the one HTTP call made while
 * the tasks are being built.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.tasks.CreateProjectTask;
import com.ibm.team.lpa.common.tasks.DeployPredefinedProcessTemplatesTask;
import com.ibm.team.lpa.common.tasks.FullCreateFriendTask;
import com.ibm.team.lpa.common.tasks.GetPredefinedTemplatesUriTask;
import com.ibm.team.lpa.common.tasks.GetProcessUriTask;
import com.ibm.team.lpa.common.tasks.io.CreateProjectTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateProjectTaskOutput;
import com.ibm.team.lpa.common.tasks.io.DeployPredefinedProcessTemplatesTaskInput;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetPredefinedTemplatesUriTaskOutput;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetProcessUriTaskOutput;
import com.ibm.team.lpa.tasks.CreateProcessDefinitionTask;
import com.ibm.team.lpa.tasks.GetFriendsTask;
import com.ibm.team.lpa.tasks.GetProjectDataTask;
import com.ibm.team.lpa.tasks.SearchUserTask;
import com.ibm.team.lpa.tasks.SetAdminsTask;
import com.ibm.team.lpa.tasks.SetMembersTask;
import com.ibm.team.lpa.tasks.io.CreateProcessDefinitionTaskInput;
import com.ibm.team.lpa.tasks.io.GetFriendsTaskInput;
import com.ibm.team.lpa.tasks.io.GetFriendsTaskOutput;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskOutput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskOutput;
import com.ibm.team.lpa.tasks.io.SetAdminsTaskInput;
import com.ibm.team.lpa.tasks.io.SetMembersTaskInput;
import com.ibm.team.lpa.tasks.util.ConditionalTask;
import com.ibm.team.lpa.tasks.util.TaskCondition;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.Member;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.model.User;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for one namespace; models are collected during parsing, and no task is queued until
 * endDocument.
 */
public class ProjectAreasHandler extends AbstractTemplateHandler{
	
	/**
	 * Projects in document order; one is added each time a projectArea element closes with a
	 * current project set.
	 */
	private final List<ProjectArea> fProjectAreas = new ArrayList<ProjectArea>();
	/**
	 * Non-null only between a projectArea start and end tag; administrator and domain elements
	 * outside one are ignored.
	 */
	private ProjectArea fCurrentProjectArea;
	/**
	 * Non-null only inside a member element; while set, endElement applies no Dublin Core text to
	 * the project.
	 */
	private Member fCurrentMember;
	/**
	 * Makes sure the process-definition deployment tasks, which cover all projects, are added to
	 * only the first project that is created.
	 */
	private boolean fProcessTemplatesDeployed = false;
	/**
	 * These two flags decide whether a Dublin Core identifier names a process template, a project
	 * template or the project itself.
	 */
	private boolean fInProcessTemplateElement = false;
	private boolean fInProjectTemplateElement = false;
	
	/**
	 * A project name that contains this string stops the parse.
	 */
	private static final String INVALID_PROJECT_CHARACTER = "/"; //$NON-NLS-1$
	
	public ProjectAreasHandler(TemplateContext context, Map<String, String> userMap, CompositeTask registerTask) {
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/projectAreas", context, userMap, registerTask); //$NON-NLS-1$
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Everything about a projectArea comes first from the context keyed by its id attribute;
		// nested XML elements can later fill only the fields still unset.
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectArea".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			validateAttributes(name, attributes, "id"); //$NON-NLS-1$
			String elementId = attributes.getValue("id"); //$NON-NLS-1$
			Application application = fContext.getApplication(elementId);
			// An id with no application in the context ends the parse with a localized
			// SAXException.
			if (application == null) {
				throw new SAXException(NLS.bind(Messages.getClientString("ProjectAreasHandler.APPLICATION_UNRESOLVED", fContext.getLocales()), //$NON-NLS-1$
						elementId));
			}
			fCurrentProjectArea = new ProjectArea(application);
			registerElement(elementId, fCurrentProjectArea);
			
			// The context locale is used only when the template has a description; a language
			// element in the XML can still replace it later.
			if ( fContext.getTemplateDescription() != null ) {
				String locale = fContext.getLocale(elementId);
				if ( locale != null )
					fCurrentProjectArea.setLanguage(locale);
			}
			
			// A context name becomes both the project id and the summary; for example, "Team/A" is
			// rejected because it contains a slash.
			String name2 = fContext.getName(elementId);
			if (name2 != null) {
				if (name2.contains(INVALID_PROJECT_CHARACTER)) {
					throw new SAXException(Messages.getClientString("ProjectAreasHandler.INVALID_PROJECT_NAME", fContext.getLocales())); //$NON-NLS-1$
				}
				fCurrentProjectArea.setProjectId(name2);
				fCurrentProjectArea.setSummary(name2);
			}
			
			String newTemplate = fContext.getProcessTemplate(elementId);
			if ( newTemplate != null ) {
				fCurrentProjectArea.setProcessId(newTemplate);
			}
			
			String projectTemplate = fContext.getProjectTemplate(elementId);
			if (projectTemplate != null ) {
				fCurrentProjectArea.setProjectTemplateId(projectTemplate);
			}
			
			// A known real project id marks the area as an update and replaces any name set above,
			// so endDocument checks the project but never creates it.
			String realProject = fContext.getProjectId(elementId);
			if ( realProject != null ) {
				fCurrentProjectArea.setUpdate(true);
				fCurrentProjectArea.setProjectId(realProject);
			}
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "member".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			validateAttributes(name, attributes, "ref"); //$NON-NLS-1$
			fCurrentMember = new Member();
			
			String ref = attributes.getValue("ref"); //$NON-NLS-1$
			// A ref that starts with "#" points to a resource declared earlier in the document;
			// any other ref is looked up as an existing user id in the current project's
			// application.
			if ( ref.startsWith("#") ) { //$NON-NLS-1$
				fCurrentMember.setUser((User)getResource(ref));
			} else {
				fCurrentMember.setUser(User.getExisting(fCurrentProjectArea.getApplication(), ref));
			}
		} else if ( "http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "role".equals(localName) && fCurrentMember != null ) { //$NON-NLS-1$ //$NON-NLS-2$
			validateAttributes(name, attributes, "ref"); //$NON-NLS-1$
			fCurrentMember.addRole(attributes.getValue("ref")); //$NON-NLS-1$
		} else if ( "http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "administrator".equals(localName) && fCurrentProjectArea != null ) { //$NON-NLS-1$ //$NON-NLS-2$
			validateAttributes(name, attributes, "ref"); //$NON-NLS-1$
			String ref = attributes.getValue("ref"); //$NON-NLS-1$
			if ( ref.startsWith("#") ) { //$NON-NLS-1$
				fCurrentProjectArea.addAdministrator((User)getResource(ref));
			} else {
				fCurrentProjectArea.addAdministrator(User.getExisting(fCurrentProjectArea.getApplication(), ref));
			}
		} else if ( "http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "domain".equals(localName) && fCurrentProjectArea != null ) { //$NON-NLS-1$ //$NON-NLS-2$
			validateAttributes(name, attributes, "ref"); //$NON-NLS-1$
			fCurrentProjectArea.setDomain(attributes.getValue("ref")); //$NON-NLS-1$
		} else if ( "http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "processTemplate".equals(localName) ) { //$NON-NLS-1$ //$NON-NLS-2$
			fInProcessTemplateElement = true;
		} else if ( "http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "projectTemplate".equals(localName) ) { //$NON-NLS-1$ //$NON-NLS-2$
			fInProjectTemplateElement = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// The project is added to the list only at its end tag, so an unclosed projectArea is
		// never processed.
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "projectArea".equals(localName) ) { //$NON-NLS-1$ //$NON-NLS-2$
			if ( fCurrentProjectArea != null ) {
				fProjectAreas.add(fCurrentProjectArea);
			}
			fCurrentProjectArea = null;
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "member".equals(localName) ) { //$NON-NLS-1$ //$NON-NLS-2$
			// A member is kept only if it closes inside a project; fCurrentMember is cleared in
			// either case.
			if ( fCurrentMember != null && fCurrentProjectArea != null ) {
				fCurrentProjectArea.addMember(fCurrentMember);
			}
			fCurrentMember = null;
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "processTemplate".equals(localName) ) { //$NON-NLS-1$ //$NON-NLS-2$
			fInProcessTemplateElement = false;
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals( uri ) && "projectTemplate".equals(localName) ) { //$NON-NLS-1$ //$NON-NLS-2$
			fInProjectTemplateElement = false;
		} else if ( fCurrentProjectArea != null  && fCurrentMember == null) {
			if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
				// The first value wins: a process id already set from the context stays. For
				// example, if the context gives "X" and the XML identifier is "Y", the id stays
				// "X".
				if (fInProcessTemplateElement && fCurrentProjectArea.getProcessId() == null) {
					fCurrentProjectArea.setProcessId(getText());
				} else if (fInProjectTemplateElement && fCurrentProjectArea.getProjectTemplateId() == null) {
					fCurrentProjectArea.setProjectTemplateId(getText());
				} else if ( !fInProcessTemplateElement && !fInProjectTemplateElement && fCurrentProjectArea.getProjectId() == null ) {
					fCurrentProjectArea.setProjectId(getText());
				}
			} else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
				// The test is on getName, but the value is written to the summary.
				if (!fInProcessTemplateElement && !fInProjectTemplateElement && fCurrentProjectArea.getName() == null) {
					fCurrentProjectArea.setSummary(getText());
				}
			} else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
				// Description and language are written over each time they appear, so the last one
				// wins; language here replaces the locale taken from the context.
				fCurrentProjectArea.setDescription(getText());
			} else if ("http://purl.org/dc/terms/".equals(uri) && "language".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
				fCurrentProjectArea.setLanguage(getText());
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		makeFriends();
		validateProjectAreas();
		for (final ProjectArea project : fProjectAreas) {
			if (!project.isUpdate()) {
				createProjectArea(project);
			}
		}
	}
	
	/**
	 * Goes through every ordered pair of distinct applications, so 3 applications give 6 friend
	 * sequences. The composite is created lazily, so a single application adds no monitored step.
	 */
	private void makeFriends() {
		Collection<Application> applications = fContext.getApplications();
		
		CompositeTask crossServerCommunicationTask = null;
		
		for (Application startPointApplication : applications) {
			for (Application endPointApplication : applications) {
				if (startPointApplication.equals(endPointApplication)) {
					continue;
				}
				if (crossServerCommunicationTask == null) {
					crossServerCommunicationTask = new CompositeTask();
					addMonitoredTask(Messages.getClientString("ProjectAreasHandler.SETUP_CROSS_COM", fContext.getLocales()), crossServerCommunicationTask); //$NON-NLS-1$
				}
				makeFriends(startPointApplication, endPointApplication, crossServerCommunicationTask);
			}
		}		
	}
	
	/**
	 * Adds four steps to the composite: prepare the input, read the current friends of
	 * appThatGetsNewFriend, prepare the create input, and create the friend only if the condition
	 * allows it.
	 */
	private void makeFriends(final Application newFriendApp, final Application appThatGetsNewFriend, CompositeTask makeFriendsTask) {
		
		// The condition is checked at run time against the friends read by GetFriendsTask; if
		// there is no friends map, it allows the create.
		TaskCondition condition = new TaskCondition(){

			@Override
			public boolean shouldRun(IExecutionContext context) {
				GetFriendsTaskOutput output = new GetFriendsTaskOutput(context);
				Map<URI, Set<URI>> friendsMap = output.getFriendsRootservice();
				if(friendsMap==null){
					return true;
				}
				Set<URI> friends = friendsMap.get(appThatGetsNewFriend.getRootServices());
				// The friend is skipped only when the friend set stored under the target's root
				// services URI already holds the new friend's root services URI.
				if (friends != null && friends.contains(newFriendApp.getRootServices())) {
					return false;
				}
				return true;
			}
			
		};
		
		
		makeFriendsTask.addTask(new ITask(){

			@Override
			public void run(IExecutionContext context) throws TaskException {
				// Points the friends lookup at the target application, using the admin HTTP
				// context built from the shared one.
				GetFriendsTaskInput getFriendsInput = new GetFriendsTaskInput(fContext);
				getFriendsInput.setGetFriendsUri(appThatGetsNewFriend.getInternalFriendsService());
				getFriendsInput.setRootServicesUri(appThatGetsNewFriend.getRootServices());
				getFriendsInput.setHttpContext(CommonContextUtil.getAdminContext(fContext.getHttpContext()));
			}
			
		});
		
		makeFriendsTask.addTask(new GetFriendsTask(fContext.getHttpClient()));

		makeFriendsTask.addTask(new ITask(){

			@Override
			public void run(IExecutionContext context) throws TaskException {
				// The friend entry is registered on the target application and points at the new
				// friend's root services and consumer base URI.
				FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
				input.setHttpContext(fContext.getHttpContext());
				input.setConsumerName(appThatGetsNewFriend.getBaseUri().toString());
				input.setFriendRootServices(newFriendApp.getRootServices().toString());
				input.setInternal(false);
				input.setSourceBaseUrl(appThatGetsNewFriend.getFriendsBaseUri().toString());
				input.setTargetBaseUrl(newFriendApp.getConsumersBaseUri().toString());

				//Determine friend name
				//Get new title
				RootServicesUtil newFriendRsu = newFriendApp.getRootServicesUtil();
				String friendPath = FullCreateFriendTask.getFriendPath(appThatGetsNewFriend.getRootServices(), newFriendApp.getRootServices());
				// The friend is named "Title (path)" when the new friend's root services document
				// loads and has a title; otherwise it uses the path alone.
				if(newFriendRsu.initRootServicesDoc().isOK() && newFriendRsu.getTitle() !=null){
					input.setFriendName(MessageFormat.format("{0} ({1})", newFriendRsu.getTitle(), friendPath)); //$NON-NLS-1$
				} else {
					input.setFriendName(friendPath);
				}
			}
			
		});
		
		// The ConditionalTask wrapper lets the same sequence run again without creating a
		// duplicate friend.
		makeFriendsTask.addTask(new ConditionalTask(new FullCreateFriendTask(fContext.getHttpClient()), condition));
		
	}
	
	/**
	 * For every project, updates included, three tasks are queued: set up the project lookup by
	 * id, run GetProjectDataTask, then check the result.
	 */
	private void validateProjectAreas() {
		for (final ProjectArea project : fProjectAreas ) {
			addTask(new ITask() {

				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskInput input = new GetProjectDataTaskInput(fContext);
					input.setHttpContext(fContext.getHttpContext());
					input.setProjectName(project.getProjectId());
					input.setProjectResourcesUri(project.getApplication().getProjectService());
				}

			});

			addTask(new GetProjectDataTask(fContext.getHttpClient()));

			addTask( new ITask() {

				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskOutput output = new GetProjectDataTaskOutput(fContext);
					// A found resource URL is stored on the project. For a project that is not an
					// update, finding it is an error, because creation would clash with the
					// existing one.
					if (output.getResourceUrl() != null) {
						project.setResourceUri(URI.create(output.getResourceUrl()));
						if (!project.isUpdate()) {
							// Sample templates fail with a separate message and advice text. The
							// empty stack trace keeps the failure to the message alone.
							if (fContext.isSample()) {
								TaskException e = new TaskException(NLS.bind(Messages.getClientString("ProjectAreasHandler.SAMPLE_EXISTS", fContext.getLocales()), //$NON-NLS-1$
										new Object[] {project.getProjectId(), project.getApplication().getName()}));
								e.setResponse(Messages.getClientString("ProjectAreasHandler.SAMPLE_EXISTS_ADVISE", fContext.getLocales())); //$NON-NLS-1$
								e.setStackTrace(new StackTraceElement[0]);
								throw e;
							} else {
								throw new TaskException(NLS.bind(Messages.getClientString("ProjectAreasHandler.PROJECT_EXISTS", fContext.getLocales()), //$NON-NLS-1$
										project.getProjectId(), project.getApplication().getName()));
							}
						}
					}
				}

			});
		}
		
	}

	/**
	 * Works in three phases for new projects outside a fronting application: look up each
	 * project's process URI by id, deploy predefined templates where needed, and deploy bundled
	 * process zips.
	 */
	private void deployProcessDefinitions(CompositeTask processDefinitionsDeploymentTask) {
		for (final ProjectArea project : fProjectAreas) {
			if (!project.isUpdate() && !project.inFrontingApplication()) {
				processDefinitionsDeploymentTask.addTask(new ITask() {

					@Override
					public void run(IExecutionContext context)
							throws TaskException {
						GetProcessUriTaskInput input = new GetProcessUriTaskInput(fContext);
						input.setHttpContext(fContext.getHttpContext());
						input.setProcessId(project.getProcessId());
						input.setAllProcessDefinitionsUri(project.getApplication().getProcessTemplatesService());
					}

				});

				processDefinitionsDeploymentTask
				.addTask(new GetProcessUriTask(fContext.getHttpClient()));

				processDefinitionsDeploymentTask.addTask(new ITask() {

					@Override
					public void run(IExecutionContext context) throws TaskException {
						GetProcessUriTaskOutput output = new GetProcessUriTaskOutput(fContext);
						// A null URI is left unset; the later conditions and the final task use
						// that to decide what still needs deploying.
						if (output.getProcessUri() != null) {
							project.setProcessUri(output.getProcessUri());
						}
					}

				});
			}
		}
		// Each application that has at least one new, non-fronting project gets its own condition
		// and is handled once, because the HashSet removes duplicates.
		if (!fProjectAreas.isEmpty()) {
			Set<Application> applications = new HashSet<Application>();
			for (ProjectArea projectArea : fProjectAreas) {
				if (!projectArea.isUpdate() && !projectArea.inFrontingApplication()) {
					applications.add(projectArea.getApplication());
				}
			}

			for (final Application application : applications) {
				// The condition is checked at run time, after the lookups above. It passes only
				// while some new project in this application still has no process URI.
				TaskCondition condition = new TaskCondition() {

					@Override
					public boolean shouldRun(IExecutionContext context) {
						for (ProjectArea projectArea : fProjectAreas) {
							if (!projectArea.isUpdate() && projectArea.getApplication().equals(application)) {
								if (projectArea.getProcessUri() == null) {
									return true;
								}
							}
						}
						return false;
					}
				};

				// All four predefined-template steps share the same condition, so they either all
				// run or are all skipped for this application.
				processDefinitionsDeploymentTask.addTask(new ConditionalTask(new ITask() {

					@Override
					public void run(IExecutionContext context) throws TaskException {
						GetPredefinedTemplatesUriTaskInput input = new GetPredefinedTemplatesUriTaskInput(fContext);
						input.setHttpContext(fContext.getHttpContext());
						input.setAllProcessDefinitionsUri(application.getProcessTemplatesService());
					}

				}, condition));

				processDefinitionsDeploymentTask.addTask(new ConditionalTask(new GetPredefinedTemplatesUriTask(fContext.getHttpClient()), condition));
				// Passes the predefined-templates URI found by the previous task on to the
				// deployment input.
				processDefinitionsDeploymentTask.addTask(new ConditionalTask(new ITask() {

					@Override
					public void run(IExecutionContext context) throws TaskException {
						GetPredefinedTemplatesUriTaskOutput output = new GetPredefinedTemplatesUriTaskOutput(fContext);
						DeployPredefinedProcessTemplatesTaskInput input = new DeployPredefinedProcessTemplatesTaskInput(fContext);
						input.setHttpContext(fContext.getHttpContext());
						input.setDeployPredefinedProcessDefsUri(output.getPredefinedTemplatesUri());
					}

				}, condition));

				processDefinitionsDeploymentTask.addTask(new ConditionalTask(
						new DeployPredefinedProcessTemplatesTask(fContext.getHttpClient()), condition));
			}
		}

		// The last step deploys bundled process zips for new projects that still have no process
		// URI after the predefined templates were tried.
		if (!fProjectAreas.isEmpty()) {
			processDefinitionsDeploymentTask.addTask(new ITask() {

				// Fills the input and runs CreateProcessDefinitionTask at once, in the middle of
				// this task, using fContext as its execution context.
				private void deployProcessDefinition(Application application, URL url) throws TaskException {
					CreateProcessDefinitionTaskInput input = new CreateProcessDefinitionTaskInput(fContext);
					input.setHttpContext(fContext.getHttpContext());
					input.setPostProcessDefinitionUri(application.getProcessTemplatesService());
					input.setProcessDefinitionUrl(url);

					new CreateProcessDefinitionTask(fContext.getHttpClient()).run(fContext);
				}

				@Override
				public void run(IExecutionContext context) throws TaskException {
					// Groups process ids by application in sets, so two projects in one
					// application that use process "p" cause a single deployment of p.zip.
					Map<Application, Set<String>> deployedProcessDefinitions = new HashMap<Application, Set<String>>();
					for (ProjectArea projectArea : fProjectAreas) {
						if (!projectArea.isUpdate()) {
							if (projectArea.getProcessUri() == null) {
								if (usesLocalTemplate(projectArea)) {
									Set<String> set = deployedProcessDefinitions.get(projectArea.getApplication());
									if (set == null) {
										set = new HashSet<String>();
										deployedProcessDefinitions.put(projectArea.getApplication(), set);
									}
									set.add(projectArea.getProcessId());
								}
							}
						}
					}

					Set<Map.Entry<Application, Set<String>>> entries = deployedProcessDefinitions.entrySet();
					for (Map.Entry<Application, Set<String>> entry : entries) {
						Application app = entry.getKey();
						Set<String> processDefinitions = entry.getValue();
						for (String definition : processDefinitions) {
							// The classpath lookup matches usesLocalTemplate; a definition with no
							// zip is passed over without error.
							URL processDefinition = getClass().getResource("/templates/process/" + definition + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
							if (processDefinition != null) {
								deployProcessDefinition(app, processDefinition);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * True exactly when a zip named after the project's process id exists under the classpath
	 * folder /templates/process/.
	 */
	private boolean usesLocalTemplate(ProjectArea project) {
		URL processDefinition = getClass().getResource("/templates/process/" + project.getProcessId() + ".zip");//$NON-NLS-1$ //$NON-NLS-2$

		if (processDefinition != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds one monitored composite per new project. Member and admin data is collected into task
	 * inputs first, then the project is created, its URI is read back, and members and admins are
	 * set using collection URLs from a fresh project lookup.
	 */
	private void createProjectArea(final ProjectArea project) {
		CompositeTask createProjectCompositeTask = new CompositeTask();
		String currentUser = null;
		try {
			// This makes a real HTTP request while tasks are still being built, not when they run.
			currentUser = getCurrentUserForApp(project.getApplication());
		} catch (Exception e) {
			//The current user is optional; without it the step label is shown without a user id.
		}
		
		String label = NLS.bind(Messages.getClientString("ProjectAreasHandler.CREATING_PROJECT", fContext.getLocales()), project.getSummary(), project.getApplication().getName()); //$NON-NLS-1$
		if (currentUser != null) {
			// The label gets the user id in brackets, for example "<creating label> (user1)".
			label = MessageFormat.format("{0} ({1})", label, currentUser); //$NON-NLS-1$
		}
		addMonitoredTask(label, createProjectCompositeTask);

		// Each member task adds the user's URI to the shared added-members set and unions its
		// roles. Two entries for one user with roles {a,b} and {c} end up as {a,b,c}.
		for (final Member member : project.getMembers()) {
			createProjectCompositeTask.addTask(new ITask() {

				@Override
				public void run(IExecutionContext context)
						throws TaskException {
					SetMembersTaskInput setMemberRolesInput = new SetMembersTaskInput(context);
					URI userUri = member.getUser().getResourceUri();

					Set<URI> addedMembers = setMemberRolesInput.getAddedMembers();
					if (addedMembers == null) {
						addedMembers = new HashSet<URI>();
						setMemberRolesInput.setAddedMembers(addedMembers);
					}
					addedMembers.add(userUri);

					Map<URI, Set<String>> rolesMap = setMemberRolesInput.getRoles();
					if (rolesMap == null) {
						rolesMap = new HashMap<URI, Set<String>>();
						setMemberRolesInput.setRoles(rolesMap);
					}

					Set<String> roles = rolesMap.get(userUri);
					if (roles == null) {
						roles = new HashSet<String>();
						rolesMap.put(userUri, roles);
					}
					roles.addAll(member.getRoles());
				}

			});
		}
		// For each administrator, the user is searched by id on its application's internal users
		// service; only a match adds that user's resource URI to the admins input.
		for (final User user: project.getAdministators()) {
			createProjectCompositeTask.addTask(new ITask() {

				@Override
				public void run(IExecutionContext context) throws TaskException {
					SearchUserTaskInput input = new SearchUserTaskInput(context);
					input.setGetUserUri(user.getApplication().getInternalJTSUsersService());
					input.setUserId(user.getUserId());
					input.setHttpContext(fContext.getHttpContext());
				}
				
			});
			
			createProjectCompositeTask.addTask(new SearchUserTask(fContext.getHttpClient()));
			
			createProjectCompositeTask.addTask(new ITask(){

				@Override
				public void run(IExecutionContext context) throws TaskException {
					SearchUserTaskOutput output = new SearchUserTaskOutput(context);
					String userUuid = output.getUserUuid();
					if ( userUuid != null ) {
						SetAdminsTaskInput setAdminsInput = new SetAdminsTaskInput(context);

						Set<URI> admins = setAdminsInput.getAddedAdmins();
						if (admins == null) {
							admins = new HashSet<URI>();
							setAdminsInput.setAddedAdmins(admins);
						}
						admins.add(user.getResourceUri());

					}
				}});

		}

		// The deployment tasks cover every project in fProjectAreas, so they are placed in the
		// first new project's composite, before its create task.
		if (!fProcessTemplatesDeployed) {
			deployProcessDefinitions(createProjectCompositeTask);
			fProcessTemplatesDeployed = true;
		}

		createProjectCompositeTask.addTask(new ITask() {

			@Override
			public void run(IExecutionContext context)
					throws TaskException {
				CreateProjectTaskInput input = new CreateProjectTaskInput(fContext);
				input.setProcessId(project.getProcessId());
				if (project.getProjectTemplateId() != null )
					input.setProjectTemplateId(project.getProjectTemplateId());
				input.setProjectName(project.getProjectId());
				input.setProjectSummary(project.getSummary());
				if (project.getDescription() != null) {
					input.setProjectDescription(project.getDescription());
				}
				input.setProcessLocale(project.getLanguage());
				input.setHttpContext(fContext.getHttpContext());
				// Sample projects are created with public visibility; all others use the
				// project-hierarchy visibility.
				input.setVisibility(fContext.isSample() ? "PUBLIC" : "PROJECT_HIERARCHY"); //$NON-NLS-1$ //$NON-NLS-2$
				input.setProjectAreasCollectionUri(project.getApplication().getProjectCreationService());
			}

		});

		createProjectCompositeTask
		.addTask(new CreateProjectTask(fContext.getHttpClient()));

		createProjectCompositeTask.addTask(new ITask() {

			@Override
			public void run(IExecutionContext context) throws TaskException {
				CreateProjectTaskOutput output = new CreateProjectTaskOutput(fContext);

				String projectUri = output.getProjectUri();
				// The UUID is the last path segment of the returned URI; for example,
				// ".../project-areas/_abc" gives "_abc".
				String uuid = projectUri.substring(projectUri.lastIndexOf("/") + 1); //$NON-NLS-1$

				project.setResourceUri(URI.create(projectUri));
				project.setProjectUuid(uuid);
			}

		});

		// Members are set only after a second project lookup, which supplies the members and roles
		// collection URLs of the new project.
		if (!project.getMembers().isEmpty()) {
			createProjectCompositeTask.addTask(new ITask() {

				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskInput input = new GetProjectDataTaskInput(fContext);
					input.setHttpContext(fContext.getHttpContext());
					input.setProjectName(project.getProjectId());
					input.setProjectResourcesUri(project.getApplication().getProjectService());
				}

			});

			createProjectCompositeTask.addTask(new GetProjectDataTask(fContext.getHttpClient()));

			createProjectCompositeTask.addTask(new ITask() {

				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskOutput projectDataOutput = new GetProjectDataTaskOutput(fContext);
					SetMembersTaskInput membersTaskInput = new SetMembersTaskInput(context);
					membersTaskInput.setHttpContext(fContext.getHttpContext());
					membersTaskInput.setMembersCollectionUri(URI.create(projectDataOutput.getMembersUrl()));
					membersTaskInput.setRolesCollectionUri(URI.create(projectDataOutput.getRolesUrl()));
				}

			});
			createProjectCompositeTask.addTask(new SetMembersTask(fContext.getHttpClient(), fContext));
		}

		// Admins are skipped for projects in a fronting application. The admins URL is taken from
		// the latest project data output in the execution context.
		if (!project.getAdministators().isEmpty() && !project.inFrontingApplication()) {
			createProjectCompositeTask.addTask(new ITask(){

				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskOutput projectDataOutput = new GetProjectDataTaskOutput(fContext);
					SetAdminsTaskInput adminsTaskInput = new SetAdminsTaskInput(context);
					adminsTaskInput.setHttpContext(fContext.getHttpContext());
					adminsTaskInput.setAdminsCollectionUri(URI.create(projectDataOutput.getAdminsUrl()));
				}
			});
			createProjectCompositeTask.addTask(new SetAdminsTask(fContext.getHttpClient()));
		}
		
	}
	
	/**
	 * Sends a GET to the current-user service from root services; a 200 body is read as the user's
	 * URL and its last segment is URL-decoded. For example, ".../users/j%20doe" gives "j doe". It
	 * returns null when root services fail to load, no service is given, or the status is not 200.
	 */
	private String getCurrentUserForApp(Application app) throws IOException {
		String userId = null;
		RootServicesUtil rsu = app.getRootServicesUtil();
		if (rsu != null && rsu.initRootServicesDoc().isOK()) {
			if (rsu.getCurrentUserService() != null) {
				URI currentUserUri = URI.create(rsu.getCurrentUserService());

				HttpRequest whoamiReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(),
						currentUserUri.toString(), HttpVersion.HTTP_1_1);
				HttpHost whoamiHost = new HttpHost(currentUserUri.getHost(), currentUserUri.getPort(), currentUserUri.getScheme());
				HttpResponse whoamiResponse = null;
				String userUrl = null;
				try {
					whoamiResponse = fContext.getHttpClient().execute(whoamiHost, whoamiReq, fContext.getHttpContext());

					if (whoamiResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						userUrl = EntityUtils.toString(whoamiResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
						userId = URLDecoder.decode(userUrl.substring(userUrl.lastIndexOf("/") + 1), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
					}

				} finally {
					// The response is released even if reading or decoding the body throws.
					HttpResponseUtil.finalize(whoamiResponse);
				}
			}
		}
		return userId;
	}
}
