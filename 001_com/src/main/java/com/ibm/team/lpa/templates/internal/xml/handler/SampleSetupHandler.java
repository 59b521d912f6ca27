/*
 * Reads sample project entries and, at document end, queues one sample creation per entry. Every
 * start element, whatever its name or namespace, must carry uri and version attributes and becomes
 * a ProjectArea bound to the configuration application, with its URI made to end in a slash.
 * endDocument builds a JSON payload from the context, makes sure one of its contexts is marked
 * initial, and passes it to createSample inside a monitored composite for each sample.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.tasks.*;
import com.ibm.team.lpa.tasks.util.ProjectContextCondition;
import com.ibm.team.lpa.tasks.util.TaskCondition;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SampleSetupHandler extends AbstractTemplateHandler {
	/**
	 * SETUP_SERVICE is both the handler's section name and the relative path resolved against each
	 * sample URI; the other constants are JSON keys and attribute names.
	 */
	private static final String SETUP_SERVICE = "clmSampleProject", URI_ID = "uri", LABEL = "label", CONTEXT = "context", VERSION = "version", ID = "id", SAMPLE = "sample";
	private static Set<String> CCM_ROLES;

	private static Set<String> QM_ROLES;

	private static Set<String> RM_ROLES;

	/**
	 * Filled in document order; the first entry supplies the fallback context.
	 */
	private List<ProjectArea> fSampleProjects;

	public SampleSetupHandler(final TemplateContext context,
							  final Map<String, String> wildcards,
							  final CompositeTask compositeTask) {
		super(SETUP_SERVICE,
				context,
				wildcards,
				compositeTask);
		this.fSampleProjects = new ArrayList<>();
	}

	@Override
	public void startElement(final String uri,
							 final String localName,
							 final String qName,
							 final Attributes attributes) throws SAXException {
		// No element filter is applied, so any element in this section that lacks uri or version
		// fails validation.
		validateAttributes(qName,
				attributes,
				URI_ID,
				VERSION);
		fSampleProjects.add(new ProjectArea(fContext.getConfigurationApplication(),
				attributes.getValue(VERSION),
				ensureTrailingSlash(computeUri(attributes.getValue(URI_ID)))));
	}

	/**
	 * Appends a slash only when it is missing, so "/samples/demo" becomes "/samples/demo/" while
	 * "/samples/demo/" stays unchanged.
	 */
	private URI ensureTrailingSlash(URI value) {
		String valueStr = value.toString();
		return URI.create(valueStr.endsWith("/") ? valueStr : valueStr.concat("/"));
	}

	@Override
	public void endElement(final String uri,
						   final String localName,
						   final String qName) throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		// Each sample gets a freshly built payload, so the initial-context check below runs once
		// per sample.
		if (!fSampleProjects.isEmpty()) {
			for (ProjectArea project : fSampleProjects) {
				CompositeTask sampleCompositeTask = new CompositeTask();
				addMonitoredTask(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"SampleSetupHandler.TASK_FEEDBACK",
						project.getApplication().getName(),
						project.getName(), fContext.getLocales()),
						sampleCompositeTask);

				JSONObject dto = new JSONObject();
				JSONObject applicationContext = new JSONObject();
				fContext.augment(dto);
				createInitialSampleContext(dto, applicationContext);
				// The augmented payload is passed on as the application context, and this caller
				// always sets initial to true.
				createSample(project, true, dto, sampleCompositeTask);
			}
		}
	}

	/**
	 * With initial true, the task carries the application's initial data under its id with the
	 * "_initial" suffix and keeps the background data; with false, both background fields are
	 * cleared and no initial data is set.
	 */
	private void createSample(final ProjectArea project,
							  final boolean initial,
							  final JSONObject applicationContext,
							  final CompositeTask sampleCompositeTask) {
		CreateSampleTask createSampleTask = new CreateSampleTask(fClient, fContext.getHttpContext());
		createSampleTask.setSampleUri(getSampleSetupUri(project))
				.setFunctionalUserId(project.getApplication().getSampleFunctionUser())
				.setBackgroundLoadDataId(project.getApplication().getId() + "_background")
				.setBackgroundLoadData(project.getApplication().getData());
		if (initial) {
			createSampleTask.setDataId(project.getApplication()
					.getId() + "_initial");
			createSampleTask.setInitialData(project.getApplication()
					.getInitialData());
		} else {
			createSampleTask.setBackgroundLoadData(null);
			createSampleTask.setBackgroundLoadDataId(null);
		}
		// The initial flag is also stored as the task's data.
		createSampleTask.setDependsOn(sampleCompositeTask)
				.setText(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"SampleSetupHandler.TASK_CREATE",
						project.getApplication().getName(),
						project.getName(), fContext.getLocales()))
				.setData(initial);
		sampleCompositeTask.addTask(createSampleTask);
	}

	/**
	 * URI resolution drops the last path segment unless the base ends in a slash: a base of
	 * /samples/demo would resolve to /samples/ followed by SETUP_SERVICE, while /samples/demo/
	 * gives /samples/demo/ followed by SETUP_SERVICE.
	 */
	private URI getSampleSetupUri(final ProjectArea project) {
		// The setup service is addressed relative to the sample's base URI
		return ensureTrailingSlash(project.getUri()).resolve(SETUP_SERVICE);
	}

	/**
	 * Leaves the payload unchanged when any entry in its context array has initial set to true.
	 * Otherwise it builds an entry from the first sample, with id and label set to that sample's
	 * identifier plus "-context", appends it when it is valid, and records its uri-to-label pair
	 * in applicationContext. endDocument calls this only with a non-empty sample list, so index
	 * zero exists.
	 */
	private void createInitialSampleContext(final JSONObject dto,
											final JSONObject applicationContext) {
		// Make sure at least one Context is set to initial
		for (int j = 0; j < dto.getJSONArray(CONTEXT).length(); j++) {
			if (dto.getJSONArray(CONTEXT).getJSONObject(j).getBoolean("initial")) {
				return;
			}
		}

		// Fallback context built from the first sample project
		JSONObject context = toJson(fSampleProjects.get(0).getIdentifier() + "-context", fSampleProjects.get(0).getUri());
		context.put("initial", true);

		if (isValidContext(context)) {
			dto.append(CONTEXT, context);
			applicationContext.put(context.getString(URI_ID),
					context.getString(LABEL));
		}
	}

	private JSONObject toJson(final String name,
							  final URI uri) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(ID, name);
		jsonObject.put(LABEL, name);
		jsonObject.put(URI_ID, uri.toString());
		return jsonObject;
	}

	/**
	 * A context is rejected when its uri string or its label string is empty.
	 */
	private boolean isValidContext(final JSONObject json) {
		if (json.getString(URI_ID).isEmpty()) {
			return false;
		}

		if (json.getString(LABEL).isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Queues a functional user lookup for the sample's project URI, then an alternate admin search
	 * that depends on it; both go into the given composite.
	 */
	private void getFunctionalUser(final ProjectArea project,
								   final CompositeTask task) {
		GetFunctionalUserTask getUserTask = new GetFunctionalUserTask(fClient, fContext.getHttpContext(), fContext);
		getUserTask.setProjectURI(project.getUri())
				.setText(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"SampleSetupHandler.TASK_USER",
						project.getName(),
						project.getApplication().getName(),
						fContext.getLocales()))
				.setData(project);
		task.addTask(getUserTask);

		SearchUserTask userTask = new SearchUserTask(fClient, fContext.getHttpContext());
		userTask.setProjectURI(project.getUri())
				.setPattern(fContext.getAdminId())
				.setAlternate(true)
				.setId(project)
				.setDependsOn(getUserTask)
				.setText(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"SampleSetupHandler.TASK_USER",
						fContext.getAdminId(),
						project.getApplication().getName(),
						fContext.getLocales()));
		task.addTask(userTask);
	}

	/**
	 * Queues a project data read followed by a member update that depends on it, reusing the
	 * project-area message keys.
	 */
	private void addFunctionalUser(final ProjectArea project,
								   final CompositeTask task) {
		GetProjectDataTask getProjectDataTask = new GetProjectDataTask(fClient, fContext.getHttpContext());
		getProjectDataTask.setId(project)
				.setText(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"ProjectAreasHandler.GETTING_PROJECT_AREA_DATA", // $NON-NLS-1$
						new Object[] {
								project.getApplication().getName(),
								project.getName()
						},
						fContext.getLocales()));
		task.addTask(getProjectDataTask);

		SetMembersTask setMembersTask = new SetMembersTask(fClient, fContext.getHttpContext(), fContext);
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
		task.addTask(setMembersTask);
	}

	/**
	 * Returns a new ProjectContextCondition on each call.
	 */
	private TaskCondition getFunctionalUserCondition() {
		return new ProjectContextCondition();
	}
}
