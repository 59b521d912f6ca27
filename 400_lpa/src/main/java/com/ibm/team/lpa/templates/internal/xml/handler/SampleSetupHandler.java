/*
 * Turns a scenario's asset list into queued automation tasks that ask each referenced project's
 * application to set up a sample. startElement records the project area named by each asset's ref
 * attribute, in document order with repeats kept, and endDocument turns that list into tasks. The
 * first time a project appears it gets its own monitored step that looks up the application's
 * functional user, adds that user to the project with domain-specific roles, and posts the sample
 * request. Repeats share one monitored links step that looks up the user and posts again without
 * adding members. One shared application-context JSON object carries each sample's returned
 * context into the requests built after it.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.tasks.CreateSampleTask;
import com.ibm.team.lpa.tasks.GetFunctionalUserTask;
import com.ibm.team.lpa.tasks.GetProjectDataTask;
import com.ibm.team.lpa.tasks.SearchUserTask;
import com.ibm.team.lpa.tasks.SetMembersTask;
import com.ibm.team.lpa.tasks.io.CreateSampleTaskInput;
import com.ibm.team.lpa.tasks.io.CreateSampleTaskOutput;
import com.ibm.team.lpa.tasks.io.GetFunctionalUserTaskInput;
import com.ibm.team.lpa.tasks.io.GetFunctionalUserTaskOutput;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskOutput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.tasks.io.SetMembersTaskInput;
import com.ibm.team.lpa.tasks.util.ConditionalTask;
import com.ibm.team.lpa.tasks.util.TaskCondition;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.model.TeamArea;
import com.ibm.team.lpa.templates.internal.model.TemplateDescription;
import com.ibm.team.lpa.templates.internal.model.User;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SampleSetupHandler extends AbstractTemplateHandler {
	
	/**
	 * Relative path resolved against the application's base URI to reach the sample setup service,
	 * whichever of the four known domains the project belongs to.
	 */
	public static final String SETUP_SERVICE = "clmSampleProject"; //$NON-NLS-1$

	private static final String URI_ID = "uri"; //$NON-NLS-1$
	private static final String LABEL = "label"; //$NON-NLS-1$
	private static final String CONTEXT = "context"; //$NON-NLS-1$

	private static final String VERSION = "version"; //$NON-NLS-1$

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String SAMPLE = "sample"; //$NON-NLS-1$

	/**
	 * Role names given to the functional user when it is added to a project, chosen by the
	 * project's domain: change management, quality management, requirements management or
	 * architecture management.
	 */
	private static final Set<String> CCM_ROLES = new HashSet<>(Arrays.asList("ScrumMaster")); //$NON-NLS-1$
	private static final Set<String> QM_ROLES = new HashSet<>(Arrays.asList("tester")); //$NON-NLS-1$
	private static final Set<String> RM_ROLES = new HashSet<>(Arrays.asList("Author", "Administrator")); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Set<String> AM_ROLES = new HashSet<>(Arrays.asList("architect")); //$NON-NLS-1$

	/**
	 * Project areas in the order their asset elements were read; the same project may appear more
	 * than once, and each later occurrence is routed to the shared links step.
	 */
	private List<ProjectArea> fSampleProjects;
	
	public SampleSetupHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/assets", context, wildcards, compositeTask); //$NON-NLS-1$
		fSampleProjects = new ArrayList<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, final Attributes attributes) throws SAXException {
		
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "asset".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
			
			// The ref must resolve to a ProjectArea, otherwise the cast throws ClassCastException.
			ProjectArea targetProjectArea = (ProjectArea)getResource(attributes.getValue("ref")); //$NON-NLS-1$
			fSampleProjects.add(targetProjectArea);
		}
	}
	
	/**
	 * URI.resolve replaces the last path segment unless the base ends with a slash, so a base path
	 * ending in /ccm resolves the service to /clmSampleProject, while /ccm/ gives
	 * /ccm/clmSampleProject.
	 */
	private URI ensureTrailingSlash(URI uri) {
		String uriStr = uri.toString();
		if (!uriStr.endsWith("/")) { //$NON-NLS-1$
			uriStr = uriStr + "/"; //$NON-NLS-1$
		}
		return URI.create(uriStr);
	}

	/**
	 * Closing tags need no handling; all task building waits for endDocument.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		// Mutated at run time by each sample's output task and read by every later request, so
		// samples queued later see what earlier ones returned.
		final JSONObject applicationContext = fContext.getSampleApplicationContext();
		
		CompositeTask sampleArtifactLinksTask = null;
		
		Set<ProjectArea> handledProjects = new HashSet<>();
		for(ProjectArea project : fSampleProjects) {
			boolean initial = !handledProjects.contains(project);
			
			// These defaults stay in place for the second and later repeats, which join the links
			// task without registering a new step.
			int stepPosition = -1;
			String stepName = null;
			String notFoundStepName = null;
			
			CompositeTask task;
			if (initial) {
				task = new CompositeTask();
				stepName = NLS.bind(Messages.getClientString("SampleSetupHandler.CREATING_SAMPLE", fContext.getLocales()), project.getApplication().getName()); //$NON-NLS-1$
				// Only initial steps get a not-found label, so only they are renamed when the
				// service is missing.
				notFoundStepName = "Nothing was done";
				stepPosition = addMonitoredTask(stepName, task);
			} else {
				// The links step is created and registered once, on the first repeat of any
				// project.
				if (sampleArtifactLinksTask == null) {
					sampleArtifactLinksTask = new CompositeTask(); 
					stepName = Messages.getClientString("SampleSetupHandler.CREATING_LINKS", fContext.getLocales()); //$NON-NLS-1$
					notFoundStepName = null;
					stepPosition = addMonitoredTask(stepName, sampleArtifactLinksTask);
				}
				task = sampleArtifactLinksTask;
			}
			
			// Example: assets A, B, A give a sample step for A, one for B, then the links step
			// holding A's second run.
			createSample(project, initial, applicationContext, task, stepName, notFoundStepName, stepPosition);
			handledProjects.add(project);
		}
	}
	
	private void createSample(final ProjectArea project, boolean initial, final JSONObject applicationContext, CompositeTask compositeTask, final String stepName, final String notFoundStepName, final int stepPosition) {
		getFunctionalUser(project, compositeTask);		
		if (initial) {
			// Only the first time a project is handled
			addFunctionalUser(project, compositeTask);
		}
		// One-element array so the input task can store the URI it computed and the output task, a
		// separate anonymous class, can read it later.
		final URI[] sampleSetupUri = new URI[1];
		compositeTask.addTask(new ITask() {
			
			@Override
			public void run(IExecutionContext c) throws TaskException {
				// Built when the task runs, not when it is queued, so it includes context merged
				// by samples that already finished.
				JSONObject context = new JSONObject();
				createInitialSampleContext(context, applicationContext);
				
				// The input is neither returned nor kept, so the values reach the CreateSampleTask
				// queued next only through the context it wraps.
				CreateSampleTaskInput input = new CreateSampleTaskInput(fContext);
				input.setPostSampleServiceUri(sampleSetupUri[0] = getSampleSetupUri(project));
				input.setHttpContext(fContext.getHttpContext());
				input.setSampleContext(context);
			}
		});
		compositeTask.addTask(new CreateSampleTask(fContext.getHttpClient()));
		
		compositeTask.addTask(new ITask() {
			
			@Override
			public void run(IExecutionContext context) throws TaskException {	
				CreateSampleTaskOutput output = new CreateSampleTaskOutput(fContext);
				
				// A missing service ends this project's sample without merging anything; the step
				// label gets the service URI appended so the monitor shows why.
				if (output.sampleServiceNotFound()) {
					// Sample service not found: note it in the step name
					if (notFoundStepName != null) {
						String updatedName = NLS.bind("{0} ({1}: Service {2} was not found)", new String[] { stepName, notFoundStepName,  sampleSetupUri[0].toString() }); //$NON-NLS-1$
						CompositeTask.getStore(getTaskStatusUri()).updateStepName(getTaskStatusUri(), stepPosition, updatedName);
					}
					return;
				} 
				
				if (output.getSampleContext() != null) {
					JSONObject additionalSampleContext = output.getSampleContext();
					
					// The reply may wrap its context as sample.context, the same shape the request
					// sends; otherwise the whole reply is taken as the context.
					JSONObject sample = (JSONObject)additionalSampleContext.get(SAMPLE);
					if (sample != null) {
						additionalSampleContext = (JSONObject)sample.get(CONTEXT);
					}
					
					if (isValidContext(additionalSampleContext)) {
						// putAll overwrites existing keys, so a later sample's values replace
						// earlier ones with the same key.
						applicationContext.putAll(additionalSampleContext);
					}
				}
			}
		});
	}
	
	/**
	 * Every known domain resolves to the same service path; any other domain yields null.
	 */
	private URI getSampleSetupUri(ProjectArea project) {
		URI baseUri = ensureTrailingSlash(project.getApplication().getBaseUri());
		if ("http://open-services.net/ns/cm#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);
		} else if ("http://open-services.net/ns/qm#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);
		} else if ("http://open-services.net/ns/rm#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);
		} else if ("http://open-services.net/ns/am#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);
		}
		return null;
	}
	
	/**
	 * Builds the request body {sample: {id, version, context}}, where context maps each template
	 * resource id to its label and URI.
	 */
	private void createInitialSampleContext(JSONObject dto, JSONObject applicationContext) {
		JSONObject sampleJson = new JSONObject();
		dto.put(SAMPLE, sampleJson);
		
		TemplateDescription sample = fContext.getTemplateDescription();
		sampleJson.put(ID, sample.getId());
		sampleJson.put(VERSION, sample.getVersion());
		
		JSONObject context = new JSONObject();
		sampleJson.put(CONTEXT, context);
		
		{
			List<ProjectArea> projects = fContext.getResources(ProjectArea.class);
			for (ProjectArea project : projects) {
				String id = fContext.getId(project);
				// Resources without a template id are left out of the context.
				if (id != null) {
					context.put(id, toJson(project.getProjectId(), project.getResourceUri()));
				}
			}
		}
		{								
			List<TeamArea> teams = fContext.getResources(TeamArea.class);
			for (TeamArea team : teams) {
				String id = fContext.getId(team);
				if (id != null) {
					context.put(id, toJson(team.getTeamAreaId(), team.getResourceUri()));
				}
			}
		}								

		{
			List<User> users = fContext.getResources(User.class);
			for (User user : users) {
				String id = fContext.getId(user);
				if (id != null) {
					context.put(id, toJson(user.getUserId(), user.getResourceUri()));
				}
			}
		}
		
		// Entries from earlier samples fill only keys still free, so template resources win on a
		// clash.
		final Set<Map.Entry<Object, Object>> entries = applicationContext.entrySet();
		for (Map.Entry<Object, Object> entry : entries) {
			if (!context.containsKey(entry.getKey())) {
				context.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Produces {label: name, uri: uri} for one resource.
	 */
	private JSONObject toJson(String name, URI uri) {
		JSONObject obj = new JSONObject();
		obj.put(LABEL, name);
		obj.put(URI_ID, uri.toString());
		return obj;
	}
	
	/**
	 * Only a null context is rejected; an empty object is still merged.
	 */
	private boolean isValidContext(JSONObject json) {
		if (json == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Queues the functional-user lookup for the project's application, then a user search that
	 * runs only when the condition below holds.
	 */
	private void getFunctionalUser(final ProjectArea project, CompositeTask compositeTask) {
		compositeTask.addTask(new ITask() {
			
			@Override
			public void run(IExecutionContext context) throws TaskException {
				GetFunctionalUserTaskInput input = new GetFunctionalUserTaskInput(fContext);
				input.setHttpContext(fContext.getHttpContext());
				input.setRootServicesUri(project.getApplication().getRootServices());
			}
		});

		compositeTask.addTask(new GetFunctionalUserTask(fContext.getHttpClient(), fContext));
		
		// One condition instance guards both search tasks and is evaluated when each runs, after
		// the lookup has produced its output.
		TaskCondition condition = getFunctionalUserCondition();
		
		compositeTask.addTask(new ConditionalTask(new ITask() {
			
			@Override
			public void run(IExecutionContext context) throws TaskException {
				GetFunctionalUserTaskOutput output = new GetFunctionalUserTaskOutput(fContext);
				SearchUserTaskInput input = new SearchUserTaskInput(context);
				input.setGetUserUri(project.getApplication().getInternalJTSUsersService());
				input.setUserId(output.getUserId());
				input.setHttpContext(fContext.getHttpContext());
			}
		}, condition));

		compositeTask.addTask(new ConditionalTask(new SearchUserTask(fContext.getHttpClient()), condition));	
	}
	
	/**
	 * Queued only on a project's first occurrence; each task here is skipped unless the
	 * functional-user condition holds.
	 */
	private void addFunctionalUser(final ProjectArea project, CompositeTask compositeTask) {
		
		TaskCondition condition = getFunctionalUserCondition();
		
		// Fetch the project's members and roles collection URLs
		compositeTask.addTask(new ConditionalTask(new ITask() {
			
			@Override
			public void run(IExecutionContext context) throws TaskException {
				GetProjectDataTaskInput input = new GetProjectDataTaskInput(fContext);
				input.setHttpContext(fContext.getHttpContext());
				input.setProjectName(project.getProjectId());
				input.setProjectResourcesUri(project.getApplication().getProjectService());
			}
		}, condition));
		
		compositeTask.addTask(new ConditionalTask(new GetProjectDataTask(fContext.getHttpClient()), condition));
		
		compositeTask.addTask(new ConditionalTask(new ITask() {
			
			@Override
			public void run(IExecutionContext context) throws TaskException {
				GetFunctionalUserTaskOutput userOutput = new GetFunctionalUserTaskOutput(context);
				GetProjectDataTaskOutput projectDataOutput = new GetProjectDataTaskOutput(context);
				
				SetMembersTaskInput setMembersTaskInput = new SetMembersTaskInput(context);
				setMembersTaskInput.setHttpContext(fContext.getHttpContext());
				// The members and roles collection URLs come from the GetProjectDataTask output
				// queued just before.
				setMembersTaskInput.setMembersCollectionUri(URI.create(projectDataOutput.getMembersUrl()));
				setMembersTaskInput.setRolesCollectionUri(URI.create(projectDataOutput.getRolesUrl()));
				
				URI userUri = userOutput.getUserUri();
				// Without a user URI no member or roles are set, though the SetMembersTask still
				// runs if the condition holds.
				if (userUri != null) {
					setMembersTaskInput.setAddedMembers(new HashSet<>(Arrays.asList(userUri)));
					final Map<URI, Set<String>> roles = new HashMap<>();
					
					if ("http://open-services.net/ns/cm#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, CCM_ROLES);
					} else if ("http://open-services.net/ns/qm#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, QM_ROLES);
					} else if ("http://open-services.net/ns/rm#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, RM_ROLES);
					} else if ("http://open-services.net/ns/am#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, AM_ROLES);
					}
					
					setMembersTaskInput.setRoles(roles);
				}
			}
		}, condition));

		compositeTask.addTask(new ConditionalTask(new SetMembersTask(fContext.getHttpClient(), fContext), condition));
	}
	
	/**
	 * Returns a fresh condition that is true only when a functional user id was found and it
	 * differs from the current user's id, so the current user is never re-added as its own
	 * functional user.
	 */
	private TaskCondition getFunctionalUserCondition() {
		TaskCondition condition = new TaskCondition() {
			
			@Override
			public boolean shouldRun(IExecutionContext context) {
				// check if there is an existing functional user
				GetFunctionalUserTaskOutput output = new GetFunctionalUserTaskOutput(fContext);
				if (output.getUserId() != null) {
					// check if that user is the same as the current user
					if (!fContext.getCurrentUserId().equals(output.getUserId())) {
						return true;
					}
				}
				return false;
			}
		};
		return condition;
	}

}
