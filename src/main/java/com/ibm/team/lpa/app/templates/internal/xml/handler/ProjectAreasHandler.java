/*
 * Reads the project-area section of a template XML document with SAX and turns it into a list of
 * ProjectArea models, then queues the tasks that build those areas on their servers. startElement
 * and endElement share the current project area, the current member and two template-element
 * flags, so a child element is applied only to the enclosing area or member. Values from the
 * TemplateContext are set when a projectArea element opens, and Dublin Core children fill only the
 * fields still unset. endDocument runs once parsing is done and queues tasks in this order: friend
 * links between every pair of applications, a check that new areas don't already exist, then one
 * monitored composite task per new area. No task runs while the document is parsed; each reads and
 * writes staged inputs and outputs through the execution context when the task chain runs later.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.CreateProcessDefinitionTask;
import com.ibm.team.lpa.app.tasks.GetFriendsTask;
import com.ibm.team.lpa.app.tasks.GetProjectDataTask;
import com.ibm.team.lpa.app.tasks.SearchUserTask;
import com.ibm.team.lpa.app.tasks.SetAdminsTask;
import com.ibm.team.lpa.app.tasks.SetMembersTask;
import com.ibm.team.lpa.app.tasks.io.CreateProcessDefinitionTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetFriendsTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetFriendsTaskOutput;
import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskOutput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskOutput;
import com.ibm.team.lpa.app.tasks.io.SetAdminsTaskInput;
import com.ibm.team.lpa.app.tasks.io.SetMembersTaskInput;
import com.ibm.team.lpa.app.tasks.util.ConditionalTask;
import com.ibm.team.lpa.app.tasks.util.TaskCondition;
import com.ibm.team.lpa.app.templates.internal.model.Application;
import com.ibm.team.lpa.app.templates.internal.model.Member;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.model.User;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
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
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LaunchConfigModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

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
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for the project areas namespace; it keeps state between element callbacks and only
 * adds tasks, so all server calls happen when the queued task chain runs.
 */
public class ProjectAreasHandler extends AbstractTemplateHandler {
    /**
     * A project name from the context that contains this character is rejected in startElement;
     * for example "team/alpha" throws a SAXException before any task is queued.
     */
    private static final String INVALID_PROJECT_CHARACTER = "/";
    
	/**
	 * Filled in document order as each projectArea element closes. endDocument reads it, and the
	 * task conditions read it again at run time, after earlier tasks have set process URIs.
	 */
	private final List<ProjectArea> fProjectAreas = new ArrayList<ProjectArea>();
	/**
	 * Null outside a projectArea element; the administrator, domain and Dublin Core branches do
	 * nothing while it is null.
	 */
	private ProjectArea fCurrentProjectArea;
    /**
     * Non-null between a member start and end tag; while it is set, Dublin Core elements are not
     * applied to the project area.
     */
    private Member fCurrentMember;
	/**
	 * Makes the process definition tasks go into the first created area's composite task only, so
	 * they run once before any CreateProjectTask.
	 */
	private boolean fProcessTemplatesDeployed = false;
    /**
     * Set between processTemplate tags so a dc identifier inside them becomes the process id
     * rather than the project id.
     */
    private boolean fInProcessTemplateElement = false;
    /**
     * Set between projectTemplate tags so a dc identifier inside them becomes the project template
     * id.
     */
    private boolean fInProjectTemplateElement = false;
    /**
     * When isLaunchConfig is true, predefined template deployment and every step from project
     * creation onward are left out of the queued tasks.
     */
    private LaunchConfigModel fLaunchConfig = new LaunchConfigModel(getClass().getSimpleName());
    
	/**
	 * Binds this handler to the project areas namespace; the context, wildcards and composite task
	 * are kept by the superclass and used as fContext and by addTask.
	 */
	public ProjectAreasHandler(TemplateContext context, Map<String, String> wildcards,
							   CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/projectAreas", context, wildcards, compositeTask); //$NON-NLS-1$
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {

		// The id attribute must name an application known to the context, or parsing stops with a
		// SAXException. Context values for that id are applied here, before any child element is
		// read.
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectArea".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			validateAttributes(qName, attributes, "id"); //$NON-NLS-1$
			String id = attributes.getValue("id"); //$NON-NLS-1$
			Application application = fContext.getApplication(id);
			if (application == null) {
				throw new SAXException(NLS.bind(Messages.getClientString("ProjectAreasHandler.APPLICATION_UNRESOLVED", fContext.getLocales()), id)); //$NON-NLS-1$
			}
			fCurrentProjectArea = new ProjectArea(application);
            
            // Registered under its id so other elements can refer to this area as a resource.
            registerElement(id, fCurrentProjectArea);

            // The locale from the context is applied only when a template description is present;
            // a later dc language element still overwrites it in endElement.
            if (fContext.getTemplateDescription() != null) {
                String language = fContext.getLocale(id);
                if (language != null) {
                    fCurrentProjectArea.setLanguage(language);
                }

            }
            
            // The context name becomes both project id and summary, so a later dc identifier for
            // the project is ignored because the project id is no longer null.
            String name = fContext.getName(id);
            if (name != null) {
                if (name.contains(INVALID_PROJECT_CHARACTER)) {
                    throw new SAXException(Messages.getClientString("ProjectAreasHandler.INVALID_PROJECT_NAME", fContext.getLocales())); //$NON-NLS-1$
                }
                fCurrentProjectArea.setProjectId(name);
                fCurrentProjectArea.setSummary(name);
            }
            
            String processTemplate = fContext.getProcessTemplate(id);
            if (processTemplate != null) {
                fCurrentProjectArea.setProcessId(processTemplate);
            }

            String projectTemplate = fContext.getProjectTemplate(id);
            if (projectTemplate != null) {
                fCurrentProjectArea.setProjectTemplateId(projectTemplate);
            }

            // A project id from the context marks the area as an update of an existing project.
            // Such areas are looked up but not created, and finding them on the server is not an
            // error.
            String projectId = fContext.getProjectId(id);
            if (projectId != null) {
                fCurrentProjectArea.setUpdate(true);
                fCurrentProjectArea.setProjectId(projectId);
            }
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "member".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
		    validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
            fCurrentMember = new Member();
            
            String ref = attributes.getValue("ref"); //$NON-NLS-1$
            // A ref starting with "#" names a resource declared in this document; any other ref is
            // taken as the id of a user that already exists in the area's application.
            if (ref.startsWith("#")) { //$NON-NLS-1$
                fCurrentMember.setUser((User) getResource(ref));
            }else {
                fCurrentMember.setUser(User.getExisting(fCurrentProjectArea.getApplication(), ref));
            }
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "role".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            // Roles are kept only inside a member element; a role outside one is skipped.
            if (fCurrentMember != null) {
                validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
                fCurrentMember.addRole(attributes.getValue("ref")); //$NON-NLS-1$
            }
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "administrator".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            // Administrators use the same ref rules as members: "#" refers to a document resource,
            // anything else to an existing user of the area's application.
            if (fCurrentProjectArea != null) {
                validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
                
                String ref = attributes.getValue("ref"); //$NON-NLS-1$
                if (ref.startsWith("#")) { //$NON-NLS-1$
                    fCurrentProjectArea.addAdministrator((User) getResource(ref));
                }else {
                    fCurrentProjectArea.addAdministrator(User.getExisting(fCurrentProjectArea.getApplication(), ref));
                }
            }
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "domain".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            if (fCurrentProjectArea != null) {
                validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
                fCurrentProjectArea.setDomain(attributes.getValue("ref")); //$NON-NLS-1$
            }
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "processTemplate".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            // Only the flag changes here; the template id itself comes from the dc identifier
            // child, handled in endElement.
            fInProcessTemplateElement = true;
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectTemplate".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            fInProjectTemplateElement = true;
        }
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// The finished area is added to the list and the current pointer cleared, so elements
		// after it are not applied to it.
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectArea".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentProjectArea != null)
				fProjectAreas.add(fCurrentProjectArea);
			fCurrentProjectArea = null;
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "member".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
		    // A member is kept only inside a project area; the pointer is cleared either way so
		    // later roles are skipped.
		    if (fCurrentMember != null && fCurrentProjectArea != null)
		        fCurrentProjectArea.addMember(fCurrentMember);
            fCurrentMember = null;
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "processTemplate".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            fInProcessTemplateElement = false;
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectTemplate".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            fInProjectTemplateElement = false;
        } else if (fCurrentProjectArea != null && fCurrentMember == null) {
			if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                // The identifier goes to the process id inside processTemplate, to the project
                // template id inside projectTemplate, and to the project id elsewhere, each only
                // if that field is still null. For example, a process id from the context keeps a
                // processTemplate identifier from replacing it.
                if (fInProcessTemplateElement && fCurrentProjectArea.getProcessId() == null) {
                    fCurrentProjectArea.setProcessId(getText());
                } else if (fInProjectTemplateElement && fCurrentProjectArea.getProjectTemplateId() == null) {
                    fCurrentProjectArea.setProjectTemplateId(getText());
                } else if (!fInProcessTemplateElement && !fInProjectTemplateElement && fCurrentProjectArea.getProjectId() == null) {
                    fCurrentProjectArea.setProjectId(getText());
                }
			} else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName) && !fInProcessTemplateElement && !fInProjectTemplateElement) { //$NON-NLS-1$ //$NON-NLS-2$
                if (fCurrentProjectArea.getName() == null)
                    fCurrentProjectArea.setSummary(getText());
            } else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                // Description and language are set without a null check, so the last such element
                // in the area wins.
                fCurrentProjectArea.setDescription(getText());
            } else if ("http://purl.org/dc/terms/".equals(uri) && "language".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                fCurrentProjectArea.setLanguage(getText());
            }
		}
	}

	@Override
	public void endDocument() throws SAXException {
	    // Friend tasks are queued first so cross-server links exist before areas are validated and
	    // created; only areas not marked as updates get creation tasks.
	    makeFriends();
        validateProjectAreas();
		for (ProjectArea projectArea : fProjectAreas) {
			if (!projectArea.isUpdate())
				createProjectArea(projectArea);
		}
	}
	
	/**
	 * Visits every ordered pair of distinct applications, so three applications give six friend
	 * chains. The composite task is created on the first pair only, so a single application adds
	 * no monitored step.
	 */
	private void makeFriends() {
		Collection<Application> applications = fContext.getApplications();
		CompositeTask crossServerCommunicationTask = null;
		for (Application startPointApplication : applications) {
			for (Application endPointApplication : applications) {
				if (startPointApplication.equals(endPointApplication)) 
					continue;
				
				if (crossServerCommunicationTask == null) {
					crossServerCommunicationTask = new CompositeTask();
					addMonitoredTask(Messages.getClientString("ProjectAreasHandler.SETUP_CROSS_COM", fContext.getLocales()), crossServerCommunicationTask); //$NON-NLS-1$
				}
				
				makeFriends(startPointApplication, endPointApplication, crossServerCommunicationTask);
			}
		}
	}

    /**
     * Queues four tasks for one direction of a link: stage the friends query, run GetFriendsTask,
     * stage the friend input, then create the friend under a condition.
     */
    private void makeFriends(final Application newFriendApp, final Application appThatGetsNewFriend,
            CompositeTask makeFriendsTask) {
        // Evaluated at run time after GetFriendsTask has run; it skips creation when the receiving
        // application already lists the new friend's root services.
        TaskCondition condition = new TaskCondition() {
            @Override
            public boolean shouldRun(IExecutionContext context) {
                GetFriendsTaskOutput output = new GetFriendsTaskOutput(context);
                Map<URI, Set<URI>> map = output.getFriendsRootservice();
                // No friends data in the output means the friend is created.
                if (map == null) {
                    return true;
                }
                Set<URI> existingFriends = map.get(appThatGetsNewFriend.getRootServices());
                if (existingFriends != null && existingFriends.contains(newFriendApp.getRootServices()))
                    return false;
                return true;
            }
        };

        makeFriendsTask.addTask(new ITask() {

            @Override
            public void run(IExecutionContext context) throws TaskException {
                // Stages the friends service and root services of the receiving application for
                // the GetFriendsTask that follows.
                GetFriendsTaskInput getFriendsInput = new GetFriendsTaskInput(fContext);
                getFriendsInput.setGetFriendsUri(appThatGetsNewFriend.getInternalFriendsService());
                getFriendsInput.setRootServicesUri(appThatGetsNewFriend.getRootServices());
            }
        });
        makeFriendsTask.addTask(new GetFriendsTask());
        makeFriendsTask.addTask(new ITask() {

            @Override
            public void run(IExecutionContext context) throws TaskException {
                // The receiving application is the consumer; the source URL is its friends base
                // URI and the target is the new friend's consumers base URI, so the link points
                // from the receiver to the friend.
                FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
                input.setConsumerName(appThatGetsNewFriend.getBaseUri().toString());
                input.setFriendRootServices(newFriendApp.getRootServices().toString());
                input.setInternal(false);

                input.setSourceBaseUrl(appThatGetsNewFriend.getFriendsBaseUri().toString());
                input.setTargetBaseUrl(newFriendApp.getConsumersBaseUri().toString());

                // Create friend path
                final RootServicesUtil newFriendRsu = newFriendApp.getRootServicesUtil();
                String friendPath = FullCreateFriendTask.getFriendPath(appThatGetsNewFriend.getRootServices(),
                        newFriendApp.getRootServices());
                
                // With a loadable root services document that has a title, the name becomes "Title
                // (path)"; otherwise it is the friend path alone.
                if (newFriendRsu.initRootServicesDoc().isOK() && newFriendRsu.getTitle() != null) {
                    input.setFriendName(MessageFormat.format("{0} ({1})", newFriendRsu.getTitle(), friendPath)); //$NON-NLS-1$
                }else {
                    input.setFriendName(friendPath);
                }
            }
        });
        makeFriendsTask.addTask(new ConditionalTask(new FullCreateFriendTask(), condition));
	}

    /**
     * Queues three tasks per area: stage a lookup by project id, run GetProjectDataTask, then
     * check the result. Update areas get their resource URI here, and a new area that already
     * exists stops the chain with a TaskException.
     */
    private void validateProjectAreas() {
        for (final ProjectArea project : fProjectAreas) {
            addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetProjectDataTaskInput input = new GetProjectDataTaskInput(fContext);
                    input.setProjectName(project.getProjectId());
                    input.setProjectResourcesUri(project.getApplication().getProjectService());
                }
            });
            addTask(new GetProjectDataTask());
            addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetProjectDataTaskOutput output = new GetProjectDataTaskOutput(fContext);
                    if (output.getResourceUrl() != null) {
                        project.setResourceUri(URI.create(output.getResourceUrl()));
                        if (!project.isUpdate())
                            if (fContext.isSample()) { 
                                TaskException e = new TaskException(NLS.bind(Messages.getClientString("ProjectAreasHandler.SAMPLE_EXISTS", fContext.getLocales()), new Object[] {project.getProjectId(), project.getApplication().getName()})); //$NON-NLS-1$                            
                                e.setResponse(Messages.getClientString("ProjectAreasHandler.SAMPLE_EXISTS_ADVISE", fContext.getLocales())); //$NON-NLS-1$
                                e.setStackTrace(new StackTraceElement[0]);
                                throw e;                          
                            } else
                                throw new TaskException(NLS.bind(Messages.getClientString("ProjectAreasHandler.PROJECT_EXISTS", fContext.getLocales()), project.getProjectId(), project.getApplication().getName())); //$NON-NLS-1$
                    }
                }
            });
        }
    }

	/**
	 * Queues three phases into the given composite task: look up whether each new area's process
	 * template is already on its server, deploy predefined templates for applications that still
	 * need them, then deploy process templates bundled on the class path.
	 */
	private void deployProcessDefinitions(CompositeTask processDefinitionsDeploymentTask) {
		// Check if process templates are already deployed and deploy missing ones
		for (final ProjectArea project : fProjectAreas) {
			// Update areas and areas in a fronting application get no process lookup.
			if (!project.isUpdate() && !project.inFrontingApplication()) {
	            processDefinitionsDeploymentTask.addTask(new ITask() {
					@Override
					public void run(IExecutionContext context) throws TaskException {
						GetProcessUriTaskInput input = new GetProcessUriTaskInput(fContext);
						input.setProcessId(project.getProcessId());
						input.setAllProcessDefinitionsUri(project.getApplication()
								.getProcessTemplatesService());
					}
				});
				processDefinitionsDeploymentTask.addTask(new GetProcessUriTask());
				processDefinitionsDeploymentTask.addTask(new ITask() {
					@Override
					public void run(IExecutionContext context) throws TaskException {
						GetProcessUriTaskOutput output = new GetProcessUriTaskOutput(fContext);
						// A found process URI marks the template as deployed; the later phases
						// look for areas whose process URI is still null.
						if (output.getProcessUri() != null)
							project.setProcessUri(output.getProcessUri());
					}
				});
			}
		}
		
		// Next, load predefined templates for all apps
		if (!fProjectAreas.isEmpty()) {
			// A set so each application gets the predefined-template tasks once, however many of
			// its areas are new.
			Set<Application> applications = new HashSet<Application>();
			for (ProjectArea projectArea : fProjectAreas) {
				if (!projectArea.isUpdate() && !projectArea.inFrontingApplication())
					applications.add(projectArea.getApplication());				
			}
			
			for (final Application application : applications) {
				// Evaluated at run time after the lookup tasks, so it is true only when some new
				// area of this application still has no process URI.
				final TaskCondition condition = new TaskCondition() {
					@Override
                    public boolean shouldRun(IExecutionContext context) {
						for (ProjectArea projectArea : fProjectAreas) {
							if (!projectArea.isUpdate() && projectArea.getApplication().equals(application) && projectArea.getProcessUri() == null)
								return true;
						}
						return false;
					}
				};
				
				// The three staged steps share one condition, so the staging, the lookup and the
				// hand-off to the deploy input all run together or are all skipped.
				processDefinitionsDeploymentTask.addTask(new ConditionalTask(new ITask() {
					@Override
					public void run(IExecutionContext context) throws TaskException {
						GetPredefinedTemplatesUriTaskInput input = new GetPredefinedTemplatesUriTaskInput(fContext);
						input.setAllProcessDefinitionsUri(application.getProcessTemplatesService());
					}
				}, condition));
				
				processDefinitionsDeploymentTask.addTask(new ConditionalTask(new GetPredefinedTemplatesUriTask(), condition));
				
				processDefinitionsDeploymentTask.addTask(new ConditionalTask(new ITask() {
					@Override
					public void run(IExecutionContext context) throws TaskException {
						GetPredefinedTemplatesUriTaskOutput output = new GetPredefinedTemplatesUriTaskOutput(fContext);
						DeployPredefinedProcessTemplatesTaskInput input = new DeployPredefinedProcessTemplatesTaskInput(fContext);
						input.setDeployPredefinedProcessDefsUri(output.getPredefinedTemplatesUri());
					}
				}, condition));
                if (fLaunchConfig.isLaunchConfig())
                    return;
                processDefinitionsDeploymentTask.addTask(new ConditionalTask(new DeployPredefinedProcessTemplatesTask(), condition));
			}
		}
		
		// Deploy local process templates
		if (!fProjectAreas.isEmpty()) {
			// A single task that, at run time, groups distinct process ids per application for new
			// areas still lacking a process URI and backed by a bundled zip. The sets drop
			// duplicates, so two areas with the same process id deploy it once.
			processDefinitionsDeploymentTask.addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException {
					Map<Application, Set<String>> deployedProcessDefinitions = new HashMap<Application, Set<String>>();
					for (ProjectArea projectArea : fProjectAreas) {
						if (projectArea.isUpdate() || projectArea.getProcessUri() != null) 
							continue;
						
						if (usesLocalTemplate(projectArea)) {
							Set<String> set = deployedProcessDefinitions.get(projectArea.getApplication());
							if (set == null) {
								set = new HashSet<String>();
								deployedProcessDefinitions.put(projectArea.getApplication(), set);
							}
							set.add(projectArea.getProcessId());
						}
					}
					Set<Map.Entry<Application, Set<String>>> entries = deployedProcessDefinitions.entrySet();
					for (Map.Entry<Application, Set<String>> entry : entries) {
						Application app = entry.getKey();
						Set<String> processDefinitions = entry.getValue();
						for (String definition : processDefinitions) {
							URL processDefinition = getClass().getResource("/templates/process/" + definition + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
							// Bundled archives are looked up again by name, and ids without one
							// are skipped.
							if (processDefinition != null)
								deployProcessDefinition(app, processDefinition);
						}
					}
				}
				
				// Stages the archive and target service, then runs CreateProcessDefinitionTask at
				// once inside this task instead of queueing it.
				private void deployProcessDefinition(Application app, URL processDefinition) throws TaskException {
					CreateProcessDefinitionTaskInput input = new CreateProcessDefinitionTaskInput(fContext);
					input.setPostProcessDefinitionUri(app.getProcessTemplatesService());
					input.setProcessDefinitionUrl(processDefinition);
					new CreateProcessDefinitionTask().run(fContext);
				}
			});
		}
    }

    /**
     * True when the class path holds "/templates/process/<processId>.zip"; for process id "agile"
     * that is "/templates/process/agile.zip".
     */
    private boolean usesLocalTemplate(ProjectArea project) {
        if (getClass().getResource("/templates/process/" + project.getProcessId() + ".zip") != null) //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        
        return false;
    }
	
	/**
	 * Builds one monitored composite task per new area. Members and admins are staged first,
	 * process definitions are deployed once, then the project is created, and members and admins
	 * are applied through its collection URIs.
	 */
	private void createProjectArea(final ProjectArea project) {
		CompositeTask createProjectCompositeTask = new CompositeTask();
        // The user id only decorates the step label; if the lookup fails it stays null and the
        // label is shown without it.
        String userId = null;
        try {
            userId = getCurrentUserForApp(project.getApplication());
        }catch(Exception e) {
        }
        String stepDescription = NLS.bind(Messages.getClientString("ProjectAreasHandler.CREATING_PROJECT", fContext.getLocales()), project.getSummary(), project.getApplication().getName()); //$NON-NLS-1$
        if (userId != null) {
            // For a user "user1" the label becomes "<creating message> (user1)".
            stepDescription = MessageFormat.format("{0} ({1})", stepDescription, userId); //$NON-NLS-1$
        }
		addMonitoredTask(stepDescription, createProjectCompositeTask);

		// These tasks only stage member URIs and roles in the SetMembersTaskInput; the members are
		// applied by SetMembersTask once the project exists. The set and map are created only when
		// the input does not already hold them, so each member's task adds to what earlier ones
		// staged.
		for (final Member member : project.getMembers()) {
            createProjectCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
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

        // Each administrator is searched by user id on the users service, and only a user that is
        // found is staged as an admin.
        for (final User user : project.getAdministators()) {
            createProjectCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    SearchUserTaskInput input = new SearchUserTaskInput(context);
                    input.setGetUserUri(user.getApplication().getInternalJTSUsersService());
                    input.setUserId(user.getUserId());
                }
            });
            createProjectCompositeTask.addTask(new SearchUserTask(LPAServiceContext.getCurrent().getInternalHttpClient()));
            createProjectCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    SearchUserTaskOutput output = new SearchUserTaskOutput(context);
                    String userUuid = output.getUserUuid();
                    if (userUuid != null) {
                        SetAdminsTaskInput setAdminsInput = new SetAdminsTaskInput(context);
                        Set<URI> admins = setAdminsInput.getAddedAdmins();
                        if (admins == null) {
                            admins = new HashSet<URI>();
                            setAdminsInput.setAddedAdmins(admins);
                        }
                        admins.add(user.getResourceUri());
                    }
                }
            });
        }

        // Deployment tasks go into this composite ahead of its CreateProjectTask, so the templates
        // exist before the first area is created.
        if (!fProcessTemplatesDeployed) {
			deployProcessDefinitions(createProjectCompositeTask);
			fProcessTemplatesDeployed = true;
		}
        // In launch configuration mode, creation and the member and admin steps are left out.
        if (fLaunchConfig.isLaunchConfig())
            return;
        
        createProjectCompositeTask.addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {
				CreateProjectTaskInput input = new CreateProjectTaskInput(fContext);
				
				input.setProcessId(project.getProcessId());
				
				if (project.getProjectTemplateId() != null)
				    input.setProjectTemplateId(project.getProjectTemplateId());
				
				input.setProjectName(project.getProjectId());
				input.setProjectSummary(project.getSummary());
				
				if (project.getDescription() != null)
				    input.setProjectDescription(project.getDescription());
								
				input.setProcessLocale(project.getLanguage());
				
				// Sample projects are public; others are visible within the project hierarchy.
				input.setVisibility(fContext.isSample() ? "PUBLIC" : "PROJECT_HIERARCHY");  //$NON-NLS-1$//$NON-NLS-2$
				input.setProjectAreasCollectionUri(project.getApplication().getProjectCreationService());
			}    		
    	});
		createProjectCompositeTask.addTask(new CreateProjectTask());
		
		createProjectCompositeTask.addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {
				CreateProjectTaskOutput output = new CreateProjectTaskOutput(fContext);
				String projectUri = output.getProjectUri();
				// The UUID is the last path segment of the created project's URI; for
				// ".../projects/_p1" it is "_p1".
				String projectUuid = projectUri.substring(projectUri.lastIndexOf("/") + 1); //$NON-NLS-1$
				project.setResourceUri(URI.create(projectUri));
				project.setProjectUuid(projectUuid);
			}    		
    	});
       
		// The project is fetched again after creation to get its members and roles collection
		// URIs, which SetMembersTask needs along with the staged members.
		if (!project.getMembers().isEmpty()) {
			createProjectCompositeTask.addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskInput input = new GetProjectDataTaskInput(fContext);
					input.setProjectName(project.getProjectId());
					input.setProjectResourcesUri(project.getApplication().getProjectService());
				}
			});
			createProjectCompositeTask.addTask(new GetProjectDataTask());
			createProjectCompositeTask.addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskOutput projectDataOutput = new GetProjectDataTaskOutput(fContext);
					
					SetMembersTaskInput membersTaskInput = new SetMembersTaskInput(context);
					membersTaskInput.setMembersCollectionUri(URI.create(projectDataOutput.getMembersUrl()));
					membersTaskInput.setRolesCollectionUri(URI.create(projectDataOutput.getRolesUrl()));
				}
			});
			createProjectCompositeTask.addTask(new SetMembersTask(fContext));
		}
			
		// The admins collection URI comes from the project data output in the context; areas in a
		// fronting application get no admin tasks.
		if (!project.getAdministators().isEmpty() && !project.inFrontingApplication()) {
			createProjectCompositeTask.addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetProjectDataTaskOutput projectDataOutput = new GetProjectDataTaskOutput(fContext);

					SetAdminsTaskInput adminsTaskInput = new SetAdminsTaskInput(context);
					adminsTaskInput.setAdminsCollectionUri(URI.create(projectDataOutput.getAdminsUrl()));
				}
			});
			createProjectCompositeTask.addTask(new SetAdminsTask());
		}
	}
	
    /**
     * Asks the application's current-user service who the caller is and returns the last path
     * segment of the response body, URL-decoded, so ".../users/a%20b" gives "a b". A one-element
     * array lets the anonymous response processor hand back the result. Returns null when root
     * services can't be loaded, no current-user service is listed, the status is not 200, or
     * sending throws.
     */
    private String getCurrentUserForApp(Application app) throws IOException {
        final String userIds[] = new String[1];
        
        RootServicesUtil rsu = app.getRootServicesUtil();
        if (rsu != null && rsu.initRootServicesDoc().isOK() && rsu.getCurrentUserService() != null) {
            URI currentUserUri = URI.create(rsu.getCurrentUserService());
            final HttpRequest whoamiReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), currentUserUri.toString(), HttpVersion.HTTP_1_1);
            // The host, port and scheme come from the service URI, so the request goes to the
            // server that listed it.
            final HttpHost whoamiHost = new HttpHost(currentUserUri.getHost(), currentUserUri.getPort(), currentUserUri.getScheme());

            LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
            final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
            try {
                authenticatingClientService.send(whoamiHost, whoamiReq, false, new IResponseProcessor() {
                    @Override
                    public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String userUrl = EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
                            String userId = URLDecoder.decode(userUrl.substring(userUrl.lastIndexOf("/") + 1), "UTF-8"); //$NON-NLS-1$
                            userIds[0] = userId;
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
        return userIds[0];
    }
	
}
