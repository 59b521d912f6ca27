/*
 * Creates a project area through a chain of asynchronous service calls, then saves its child
 * team-area and iteration builders under it. The setter methods record values under ValueKeys and
 * queue child builders, and doSave reads them later. doSave appends steps to one SyncRunner before
 * it runs it. In order, the steps resolve the process UUID, post the project area, keep the saved
 * DTO as "project", run one step per child builder in the order the children were added, then
 * fetch the project area again and pass the stored DTO on. Each step reads the previous result or
 * the value stored under "project", so the order of the steps matters.
 */
package com.ibm.team.workitem.web.internal.setup.process.builders;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.calm.foundation.web.client.ProcessClient.IterationDTO;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsPostProjectArea;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsUUID;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ProjectAreaDTO;
import com.ibm.team.rtc.foundation.web.util.JsonIO;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.BuildContext;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.web.internal.setup.process.InternalBuilderClient;
import com.ibm.team.workitem.web.internal.setup.process.InternalBuilderClient.ProcessDefinitionParams;
import com.ibm.team.workitem.web.util.async.AsyncCallback;
import com.ibm.team.workitem.web.util.async.CallArguments;
import com.ibm.team.workitem.web.util.async.IAsyncCall;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;
import com.ibm.team.workitem.web.util.async.SyncRunner;

public class ProjectAreaBuilder extends AbstractProcessAreaBuilder<ProjectAreaDTO> {

    /**
     * Process definition identifiers, exposed as public constants that callers can pass to
     * processDefinitionId.
     */
    public static class Processes extends DojoObject {
        public static String SCRUM = "scrum2.process.ibm.com"; //$depends-on-Process$
        public static String FORMAL = "formalpm.process.ibm.com"; //$depends-on-Process$
        public static String UNCONFIGURED = "unconfigured.process.ibm.com"; //$depends-on-Process$
    }

    /**
     * Sent as owningApplicationKey on every project area post made by _saveProjectArea.
     */
    private static final String JTS_SENTINEL_ID = "JTS-Sentinel-Id"; //$internalized$
    /**
     * Fallback process locale that _saveProjectArea uses when locale() was not called.
     */
    private static final String PROCESS_LOCALE = "en-us"; //$internalized$
    /**
     * Process definition id requested for a new project area when processDefinitionId() was not
     * called.
     */
    private static final String DEFAULT_PROCESS = "default.builder.process.ibm.com";

    /**
     * These keys are prefixed with this class name, so they are distinct from the inherited keys
     * such as NAME, SUMMARY or MEMBERS.
     */
    private static final ValueKey<String> LOCALE = new ValueKey<String>(
            ProjectAreaBuilder.class.getName() + ".locale");
    private static final ValueKey<String> PROJECT_TYPE = new ValueKey<String>(
            ProjectAreaBuilder.class.getName() + ".projectType");
    private static final ValueKey<String> DEFINITION_ID = new ValueKey<String>(
            ProjectAreaBuilder.class.getName() + ".definition");
    private static final ValueKey<String> DEFINITION_LOCATION = new ValueKey<String>(
            ProjectAreaBuilder.class.getName() + ".definitionLocation");

    /**
     * Iteration DTOs sent with the project area post, each serialized to its own JSON string.
     */
    private static final ValueKey<IterationDTO[]> ITERATIONS = new ValueKey<IterationDTO[]>(
            ProjectAreaBuilder.class.getName() + ".iterations");

    public ProjectAreaBuilder(IArtifactBuilderContext buildContext) {
        super(buildContext);

        // Starts with an empty array so that iterations() can push onto it and _saveProjectArea
        // can loop over it with no null check.
        setBuilderValue(ITERATIONS, JSArrays.<IterationDTO> create());
    }

    public ProjectAreaBuilder projectAreaName(String name) {
        setBuilderValue(NAME, name);
        return this;
    }

    public ProjectAreaBuilder projectAreaSummary(String summary) {
        setBuilderValue(SUMMARY, summary);
        return this;
    }

    public ProjectAreaBuilder projectAreaDescription(String description) {
        setBuilderValue(DESCRIPTION, description);
        return this;
    }

    public ProjectAreaBuilder processDefinitionId(String id) {
        setBuilderValue(DEFINITION_ID, id);
        return this;
    }

    public ProjectAreaBuilder processDefinitionLocation(String path) {
        setBuilderValue(DEFINITION_LOCATION, path);
        return this;
    }

    public ProjectAreaBuilder projectType(String projectType) {
        setBuilderValue(PROJECT_TYPE, projectType);
        return this;
    }

    public ProjectAreaBuilder locale(String locale) {
        setBuilderValue(LOCALE, locale);
        return this;
    }

    /**
     * Appends to the add list inside the MEMBERS value; the whole MEMBERS value is serialized as
     * one string at save time.
     */
    public ProjectAreaBuilder member(String contributor) {
        JSArrays.push(getBuilderValue(MEMBERS).add, contributor);
        return this;
    }

    /**
     * The team area is not created here; doSave saves it as a child after the project area exists
     * and passes the project through the BuildContext.
     */
    public ProjectAreaBuilder teamArea(TeamAreaBuilder teamArea) {
        addChildBuilder(teamArea);
        return this;
    }

    /**
     * doSave also calls this for each IterationBuilder child, with the DTO that the child builds.
     */
    public ProjectAreaBuilder iterations(IterationDTO iteration) {
        JSArrays.push(getBuilderValue(ITERATIONS), iteration);
        return this;
    }

    /**
     * Queues an IterationBuilder child, which doSave builds only after the project area is saved,
     * because the child's context needs the project's timeline.
     */
    public ProjectAreaBuilder iterations2(IterationBuilder iteration) {
        addChildBuilder(iteration);
        return this;
    }

    /**
     * Nothing runs until execute at the end; the runAsync calls and the dojo.forEach only append
     * steps, so children run between the "project" store and the final reload.
     */
    @Override
    protected void doSave(final BuildContext saveContext, IAsyncCallback<ProjectAreaDTO> saveCallback)
            throws JavaScriptException {

        final SyncRunner<ProjectAreaDTO> syncRunner = new SyncRunner<ProjectAreaDTO>()
                .runAsync(new IAsyncCall<String>() {
                    @Override
                    public void invoke(CallArguments args, IAsyncCallback<String> stepNext) {
                        // An existing project reuses its current process id instead of fetching a
                        // definition.
                        if (artifactExists()) {
                            stepNext.next(((ProjectAreaDTO) getExistingArtifact()).processDTO.processId);
                        } else {
                            ProcessDefinitionParams parms = new ProcessDefinitionParams();
                            // With no processDefinitionId() call, the definition requested is
                            // DEFAULT_PROCESS.
                            parms.processDefinitionId = (String) chooseValue4(DEFINITION_ID, DEFAULT_PROCESS);

                            String definitionLocation = (String) chooseValue4(DEFINITION_LOCATION,
                                    (String) null);
                            // The location is set on the parameters only when one was given;
                            // otherwise the field stays unset.
                            if (definitionLocation != null) {
                                parms.processDefinitionLocation = definitionLocation;
                            }

                            // The service response becomes this step's result, which the next step
                            // reads as the process UUID.
                            InternalBuilderClient.getProcessDefinition(AsyncCallback.serviceResponseHandler(stepNext), parms);
                        }
                    }
                }).runAsync(new IAsyncCall<ProjectAreaDTO>() {
                    @Override
                    public void invoke(CallArguments args, IAsyncCallback<ProjectAreaDTO> stepNext) throws Exception {
                        args.terminateIfError();

                        // Whatever the first step produced, either the existing process id or the
                        // fetched definition response, is taken as the process UUID here.
                        final String processUuid = (String) args.getResult();
                        _saveProjectArea(processUuid, stepNext);
                    }
                }).runVoid(new SyncRunner.VoidCall() {
                    @Override
                    public void invoke(CallArguments args) throws Exception {
                        args.terminateIfError();
                        // Keeps the saved project area DTO under "project", so the child steps and
                        // the final steps can still read it after later steps replace the current
                        // result.
                        args.storeResult("project");
                    }
                });

        // Appends one step per child builder, in the order the children were queued; each of these
        // steps runs after the project area has been saved.
        dojo.forEach(getChildBuilders(), new dojo.Iterator<IArtifactBuilder<?>>() {
            @Override
            public void apply(final IArtifactBuilder<?> childBuilder, int index, IArtifactBuilder<?>[] array) {

                syncRunner.runAsync(new IAsyncCall() {
                    @Override
                    public void invoke(CallArguments args, IAsyncCallback stepNext) throws Exception {
                        args.terminateIfError();

                        ProjectAreaDTO projectAreaDTO = (ProjectAreaDTO) args.getStored("project");

                        // Each child gets its own copy of the context, so setting the project area
                        // and its timeline (as the development line) leaves saveContext unchanged.
                        BuildContext childContext = BuildContext.copy(saveContext)
                                .setProperty(BuildContext.PROJECT_AREA, projectAreaDTO)
                                .setProperty(BuildContext.DEVELOPMENT_LINE, projectAreaDTO.timeline);

                        // Chooses the branch by comparing the dojo declared class name with the
                        // Java class name.
                        if (_declaredClass((DojoObject) childBuilder) == IterationBuilder.class.getName()) {
                            // An iteration child is built synchronously and its DTO is pushed onto
                            // ITERATIONS; the step then continues with a null result.
                            IterationDTO iteration = ((IterationBuilder) childBuilder).build(childContext);
                            iterations(iteration);
                            stepNext.next(null);
                        } else if (_declaredClass((DojoObject) childBuilder) == TeamAreaBuilder.class.getName()) {
                            ((AbstractArtifactBuilder) childBuilder).save2(stepNext, childContext);
                        } else {
                            Console.error("There should be no other child builder types than TeamArea and Iteration builders.");
                            Console.log(childBuilder);
                        }
                    }
                });
            }
        });

        // Reloads the project area by its item id once every child step has run.
        syncRunner.runAsync(new IAsyncCall<ProjectAreaDTO>() {
            @Override
            public void invoke(CallArguments args, IAsyncCallback<ProjectAreaDTO> stepNext) throws Exception {
                args.terminateIfError();

                ProjectAreaDTO projectAreaDTO = (ProjectAreaDTO) args.getStored("project");
                _getProjectArea(projectAreaDTO.itemId, stepNext);
            }
        }).runAsync(new IAsyncCall<ProjectAreaDTO>() {
            @Override
            public void invoke(CallArguments args, IAsyncCallback<ProjectAreaDTO> stepNext) throws Exception {
                args.terminateIfError();

                // Hands the DTO stored under "project" to use() and returns it as the result of
                // the whole save.
                ProjectAreaDTO projectAreaDTO = (ProjectAreaDTO) args.getStored("project");
                use(projectAreaDTO);
                stepNext.next(projectAreaDTO);
            }
        });

        // Starts the chain; saveCallback receives the result of the last step.
        syncRunner.execute(saveCallback);
    }

    // Reads the JavaScript class name that dojo declared for the object
    @Inline("${dojoObject}.declaredClass")
    private native String _declaredClass(DojoObject dojoObject);
    
    /**
     * Returns null, because this builder produces its artifact only through doSave.
     */
    @Override
    protected ProjectAreaDTO doBuild(BuildContext context) {
        return null;
    }

    /**
     * Posts the project area, then reloads it by the item id that the post returns, and the loaded
     * DTO reaches saveCallback.
     */
    private void _saveProjectArea(final String processUuid, IAsyncCallback<ProjectAreaDTO> saveCallback) {
        new SyncRunner<ProjectAreaDTO>().runAsync(new IAsyncCall<String>() {

            @Override
            public void invoke(CallArguments args, IAsyncCallback<String> stepNext) {

                ParmsPostProjectArea params = new ParmsPostProjectArea();
                params.owningApplicationKey = JTS_SENTINEL_ID;

                // This is null when the project does not exist yet; each read below is guarded by
                // artifactExists().
                ProjectAreaDTO existingProject = (ProjectAreaDTO) getExistingArtifact();

                params.processUuid = processUuid;
                // An existing project is posted with an empty process UUID, so the process id read
                // in doSave's first step is not sent back.
                if (artifactExists()) {
                    params.processUuid = "";
                }

                // itemId "new" together with an empty stateId makes this a create; an existing
                // project sends its own ids.
                params.itemId = artifactExists() ? existingProject.itemId : "new";
                params.stateId = artifactExists() ? existingProject.stateId : "";

                // When creating with no name set, the name is "Project Area " followed by a random
                // UUID; an update with no name set keeps the existing name.
                params.name = (String) chooseValue4(NAME, artifactExists() ? existingProject.name : "Project Area " //$NON-NLS-1$
                        + uuid.generateRandomUuid());
                params.description = (String) chooseValue4(DESCRIPTION, artifactExists() ? existingProject.description
                        : ""); //$NON-NLS-1$
                params.summary = (String) chooseValue4(SUMMARY, artifactExists() ? existingProject.summary : ""); //$NON-NLS-1$
                // Uses PROCESS_LOCALE unless locale() set a value.
                params.processLocale = (String) chooseValue4(LOCALE, PROCESS_LOCALE);

                params.jsonMembers = JsonIO.stringify(getBuilderValue(MEMBERS));
                params.jsonAdmins = JsonIO.stringify(getBuilderValue(ADMINS));

                // Iterations are sent as an array of JSON strings, one per DTO, whereas members
                // and admins are each one JSON string; timelines are always sent as an empty
                // array.
                params.jsonIterations = JSArrays.<String>create();
                IterationDTO[] iterations = getBuilderValue(ITERATIONS);
                
                for (IterationDTO iteration : iterations) {
                    JSArrays.push(params.jsonIterations, JsonIO.stringify(iteration));
                }

                params.jsonTimelines = JSArrays.<String>create();

                // The service response is the project area's item id, which the next step reads.
                ProcessClient.postProjectArea(AsyncCallback.serviceResponseHandler(stepNext), params);
            }
        }).runAsync(new IAsyncCall<ProjectAreaDTO>() {
            @Override
            public void invoke(CallArguments args, IAsyncCallback<ProjectAreaDTO> stepNext) throws Exception {
                args.terminateIfError();

                final String itemId = (String) args.getResult();
                _getProjectArea(itemId, stepNext);
            }
        }).execute(saveCallback);
    }

    /**
     * Wraps the item id in ParmsUUID and loads the project area; the service response goes to
     * stepNext.
     */
    private void _getProjectArea(String itemId, IAsyncCallback<ProjectAreaDTO> stepNext) {
        ParmsUUID projectAreaId = new ParmsUUID();
        projectAreaId.uuid = itemId;
        ProcessClient.getProjectAreaByUUID(AsyncCallback.serviceResponseHandler(stepNext), projectAreaId);
    }

}
