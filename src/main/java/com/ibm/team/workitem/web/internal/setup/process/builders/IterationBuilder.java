/*
 * Assembles an iteration from values set through chained setters, falling back to an existing
 * iteration or to defaults, and saves it on the server. doBuild turns the stored values into an
 * IterationDTO. doSave checks that a parent project area and a development line are known, then
 * runs three steps in order through a SyncRunner: save the parent project area with the iteration
 * attached, fetch the development line's iterations, and pass on the one whose id matches. Setters
 * store values under keys prefixed with this class name and return the builder.
 */
package com.ibm.team.workitem.web.internal.setup.process.builders;

import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.calm.foundation.web.client.ProcessClient.DevelopmentLineDTO;
import com.ibm.team.calm.foundation.web.client.ProcessClient.IterationDTO;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsGetIterations;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ProjectAreaDTO;
import com.ibm.team.workitem.web.internal.model.types.TimestampAttributeType;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.BuildContext;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.web.util.async.AsyncCallback;
import com.ibm.team.workitem.web.util.async.CallArguments;
import com.ibm.team.workitem.web.util.async.IAsyncCall;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;
import com.ibm.team.workitem.web.util.async.SyncRunner;

public class IterationBuilder extends AbstractArtifactBuilder<IterationDTO> {
	
	/**
	 * Iteration type id that doBuild assigns to every built iteration.
	 */
	private static final String NONE = "com.ibm.team.process.internal.iteration.type.none";

	private static final ValueKey<String> NAME = new ValueKey<String>(IterationBuilder.class.getName()+".name");
	private static final ValueKey<String> START_DATE = new ValueKey<String>(IterationBuilder.class.getName()+".startDate");
	private static final ValueKey<String> END_DATE = new ValueKey<String>(IterationBuilder.class.getName()+".endDate");
	private static final ValueKey<IterationDTO[]> ITERATION = new ValueKey<IterationDTO[]>(IterationBuilder.class.getName()+".iteration");
	private static final ValueKey<ProjectAreaDTO> PARENT_PROJECT = new ValueKey<ProjectAreaDTO>(IterationBuilder.class.getName()+".parentProjectArea");
	private static final ValueKey<IterationDTO> PARENT_ITERATION = new ValueKey<IterationDTO>(IterationBuilder.class.getName()+".parentIteration");
	private static final ValueKey<DevelopmentLineDTO> PARENT_DEVELOPMENT_LINE = new ValueKey<DevelopmentLineDTO>(IterationBuilder.class.getName()+".parentDevelopmentLine");
	private static final ValueKey<Boolean> HAS_DELIVERABLE = new ValueKey<Boolean>(IterationBuilder.class.getName()+".hasDeliverable");
	private static final ValueKey<Boolean> ARCHIVED = new ValueKey<Boolean>(IterationBuilder.class.getName()+".archived");
	private static final ValueKey<Boolean> CURRENT = new ValueKey<Boolean>(IterationBuilder.class.getName()+".current");
	private static final ValueKey<String> ID = new ValueKey<String>(IterationBuilder.class.getName()+".id");
	private static final ValueKey<String> CURRENT_ITERATION = new ValueKey<String>(IterationBuilder.class.getName()+".currentIteration");
	
	public IterationBuilder(IArtifactBuilderContext buildContext) {
		super(buildContext);
		setBuilderValue(ITERATION, JSArrays.<IterationDTO>create());
	}
	
	public IterationBuilder id(String id) {
		setBuilderValue(ID, id);
		return this;
	}

	public IterationBuilder name(String name) {
		setBuilderValue(NAME, name);
		return this;
	}
	
	/**
	 * Registers another iteration builder as a child through addChildBuilder from the base class;
	 * doBuild itself leaves the built iterations array empty.
	 */
	public IterationBuilder child(IterationBuilder builder) {
		addChildBuilder(builder);
		return this;
	}
	
	public IterationBuilder currentIteration(String currentIteration) {
		setBuilderValue(CURRENT_ITERATION, currentIteration);
		return this;
	}
	
	/**
	 * The date is converted to an ISO string when set, so the builder keeps a string rather than
	 * the date object.
	 */
	public IterationBuilder startDate(JSDate date) {
		setBuilderValue(START_DATE, TimestampAttributeType.toIsoString(date));
		return this;
	}
	
	public IterationBuilder endDate(JSDate date) {
		setBuilderValue(END_DATE, TimestampAttributeType.toIsoString(date));
		return this;
	}
	
	public IterationBuilder parentIteration(IterationDTO iteration) {
		setBuilderValue(PARENT_ITERATION, iteration);
		return this;
	}
	
	public IterationBuilder parentProjectArea(ProjectAreaDTO projectArea) {
		setBuilderValue(PARENT_PROJECT, projectArea);
		return this;
	}

	public IterationBuilder parentDevelopmentLine(DevelopmentLineDTO developmentLine) {
		setBuilderValue(PARENT_DEVELOPMENT_LINE, developmentLine);
		return this;
	}

	public IterationBuilder hasDeliverable(boolean deliverable) {
		setBuilderValue(HAS_DELIVERABLE, deliverable);
		return this;
	}
	
	/**
	 * Throws a JavaScriptException before any server call when the parent project area is missing,
	 * or when neither this builder nor the save context supplies a development line; saveCallback
	 * receives the iteration as found on the server, not the locally built DTO.
	 */
	@Override
	protected void doSave(final BuildContext saveContext,
			final IAsyncCallback<IterationDTO> saveCallback) throws JavaScriptException {

		// required properties that must be set on this builder
		if (!isBuilderValueSet(PARENT_PROJECT)) {
			throw new JavaScriptException("Cannot create an iteration without " +
					"specifying the parent project area via builders");
		}
		
		// Only the builder and the context are checked here; an existing iteration's parent line,
		// which _getParentDevelopmentLine can also fall back to, does not satisfy this check.
		if (!isBuilderValueSet(PARENT_DEVELOPMENT_LINE) &&
				!saveContext.isPropertySet(BuildContext.DEVELOPMENT_LINE)) {
			// No development line specified
			throw new JavaScriptException("Cannot create an iteration without " +
					"specifying the parent development line via builders or context");
		}
		
		// Build the JSON representation of this iteration
		final IterationDTO iterationDTO = doBuild(saveContext);
		
		// The steps run in order, each receiving the previous step's outcome in args; the runner's
		// final result or failure goes to saveCallback.
		SyncRunner<IterationDTO> syncRunner = new SyncRunner<IterationDTO>();
		syncRunner
			.runAsync(new IAsyncCall<ProjectAreaDTO>() {
				@Override
				public void invoke(CallArguments args,
						IAsyncCallback<ProjectAreaDTO> stepNext) {
					// The iteration is saved through its parent: a new ProjectAreaBuilder over the
					// given project area with this iteration attached, whose save result feeds the
					// next step.
					ProjectAreaBuilder projectAreaBuilder = new ProjectAreaBuilder(_buildContext);
					projectAreaBuilder.use(getBuilderValue(PARENT_PROJECT));
					projectAreaBuilder.iterations(iterationDTO);
					projectAreaBuilder.save(stepNext);
				}
			})
			.runAsync(new IAsyncCall<IterationDTO[]>() {
				@Override
				public void invoke(CallArguments args,
						IAsyncCallback<IterationDTO[]> stepNext) throws Exception {
					
					// Stops the chain if saving the project area failed, so no lookup runs after a
					// failed save.
					args.terminateIfError();
					
					// Retrieve iterations for the saved development line
					ParmsGetIterations parms = new ParmsGetIterations();
					// Resolves the development line with the same order used in doBuild, so the
					// lookup targets the line the iteration was attached to.
					parms.uuid = _getParentDevelopmentLine(saveContext, getExistingArtifact()).itemId;
					// Archived iterations are included so the match still succeeds when the saved
					// iteration is archived.
					parms.includeArchived = true;
					ProcessClient.getIterations(parms, AsyncCallback.serviceResponseHandler(stepNext));
				}
			})
			.runAsync(new IAsyncCall<IterationDTO>() {
				@Override
				public void invoke(CallArguments args,
						IAsyncCallback<IterationDTO> stepNext)
						throws Exception {
					
					args.terminateIfError();
					
					IterationDTO[] iterations = (IterationDTO[]) args.getResult();
					
					boolean found = false;
					for (IterationDTO iteration : iterations) {
						// Matches on the id set in doBuild rather than on itemId, since a new
						// iteration was built with itemId "new".
						if (iteration.id == iterationDTO.id) {
							found = true;
							stepNext.next(iteration);
						}
					}
					// An iteration missing from the list ends the chain with a failure rather than
					// a null result.
					if (!found) {
						stepNext.fail(new JavaScriptException("Saved iteration, but could not " +
								"find it on server. Something is wrong!"));
					}
				}
			});
	
		syncRunner.execute(saveCallback);
	}

	/**
	 * Each field passes its key and a fallback to chooseValue4: the existing iteration's value
	 * when one exists, otherwise a default for a new iteration.
	 */
	@Override
	protected IterationDTO doBuild(BuildContext buildContext) {
		IterationDTO iterationDto = new IterationDTO();
		IterationDTO existingIteration = getExistingArtifact();
		
		// One random uuid serves as both the default id and the default name, so a new iteration
		// with neither set gets the same string for both.
		String randomUuid = uuid.generateRandomUuid();
		
		iterationDto.id = chooseValue4(ID, artifactExists() ? existingIteration.id : randomUuid);
		// A new iteration gets the literal "new" as stateId and itemId, while an existing one
		// keeps its own.
		iterationDto.stateId = artifactExists() ? existingIteration.stateId : "new";
		iterationDto.itemId = artifactExists() ? existingIteration.itemId : "new";
		iterationDto.name = chooseValue4(NAME, artifactExists() ? existingIteration.name : randomUuid);
		// By default a new iteration starts at the current time, as an ISO string like the
		// setter's, and has no end date.
		iterationDto.startDate = chooseValue4(START_DATE, artifactExists() ? existingIteration.startDate : TimestampAttributeType.toIsoString(new JSDate()));
		iterationDto.endDate = chooseValue4(END_DATE, artifactExists() ? existingIteration.endDate : null);
		// Flags default to false for a new iteration; ARCHIVED and CURRENT have no setter in this
		// class.
		iterationDto.hasDeliverable = chooseValue4(HAS_DELIVERABLE, (artifactExists()? existingIteration.hasDeliverable : false));
		iterationDto.archived = chooseValue4(ARCHIVED, (artifactExists()? existingIteration.archived : false));
		iterationDto.current = chooseValue4(CURRENT, (artifactExists()? existingIteration.current : false));
		iterationDto.id = chooseValue4(ID, artifactExists() ? existingIteration.id : randomUuid);
		iterationDto.iterations = JSArrays.<IterationDTO>create();
		
		// Set the development line as the intended parent item of this iteration
		// NOTE - when setting new development lines, we need to set the
		//        parentItemId and parentStateId too
		DevelopmentLineDTO parentDevLine = _getParentDevelopmentLine(buildContext, existingIteration);
		// Both the timeline ids and the parent ids point at the development line's item and state
		// ids.
		if (parentDevLine != null) {
			iterationDto.timelineItemId = parentDevLine.itemId;
			iterationDto.timelineStateId = parentDevLine.stateId;
			iterationDto.parentItemId = parentDevLine.itemId;
			iterationDto.parentStateId = parentDevLine.stateId;
		}
		
		// Set the iteration type for this iteration
		iterationDto.iterationTypeItemId = NONE;
		
		return iterationDto;
	}
	
	/**
	 * Gets the parent development line that is to be used for this iteration.
	 * This resolved in the following order:
	 * 1 - development line specified from this builder
	 * 2 - development line specified from the build context
	 * 3 - development line of existing iteration
	 * 
	 * @param buildContext
	 * @param existingIteration
	 * 
	 * @return	the development line to be used for this iteration
	 */
	private DevelopmentLineDTO _getParentDevelopmentLine(BuildContext buildContext, IterationDTO existingIteration) {
		// The last-resort line is built from the existing iteration's parentItemId and
		// parentStateId, or from empty strings when there is no existing artifact, and
		// chooseValue3 weighs it after the builder and context values.
		DevelopmentLineDTO existingParentDevLine = new DevelopmentLineDTO();
		existingParentDevLine.itemId = artifactExists()? existingIteration.parentItemId : "";
		existingParentDevLine.stateId = artifactExists()? existingIteration.parentStateId : "";
		DevelopmentLineDTO parentDevLine = chooseValue3(buildContext, PARENT_DEVELOPMENT_LINE, BuildContext.DEVELOPMENT_LINE, existingParentDevLine);
		return parentDevLine;
	}

}
