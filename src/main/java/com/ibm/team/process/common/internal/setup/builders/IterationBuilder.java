/*
 * Builds and saves an iteration process item from values that the fluent setters store under
 * ValueKey constants. doArtifactBuild reads them back through chooseValue, passing the item's
 * existing value and a default. It then links the iteration to its parent, its children and a
 * development line. On save, doArtifactSave first makes sure a development line exists, saving a
 * project area and adding both to the bulk save when neither the context nor the builder supplies
 * one, and then delegates to doArtifactBuild. contributeToContext publishes the built iteration as
 * the context's ITERATION, and postSaveChildren sets the development line's current iteration
 * after the children are saved.
 */
package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.Iteration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.IPostSaveHook;
import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class IterationBuilder extends AbstractProcessBuilder<IIteration> {

	protected static final ValueKey<String> NAME_KEY = new ValueKey<String>(IterationBuilder.class.getName() + ".name"); //$NON-NLS-1$
	protected static final ValueKey<Boolean> ARCHIVED_KEY = new ValueKey<Boolean>(IterationBuilder.class.getName() + ".archived");
	protected static final ValueKey<Date> START_DATE_KEY = new ValueKey<Date>(IterationBuilder.class.getName() + ".startDate"); //$NON-NLS-1$
	protected static final ValueKey<Date> END_DATE_KEY = new ValueKey<Date>(IterationBuilder.class.getName() + ".endDate"); //$NON-NLS-1$
	protected static final ValueKey<List<IIteration>> ITERATION_KEY = new ValueKey<List<IIteration>>(IterationBuilder.class.getName() + ".iteration"); //$NON-NLS-1$
	protected static final ValueKey<IIterationHandle> PARENT_KEY = new ValueKey<IIterationHandle>(IterationBuilder.class.getName() + ".parent"); //$NON-NLS-1$
	protected static final ValueKey<Boolean> HAS_DELIVERABLE_KEY = new ValueKey<Boolean>(IterationBuilder.class.getName() + ".hasDeliverable"); //$NON-NLS-1$
	protected static final ValueKey<String> ID_KEY = new ValueKey<String>(IterationBuilder.class.getName() + ".id"); //$NON-NLS-1$
	protected static final ValueKey<UUID> CONTEXT_ID = new ValueKey<UUID>(IterationBuilder.class.getName() + ".contextId"); //$NON-NLS-1$
	protected static final ValueKey<IIterationHandle> CURRENT_ITERATION_KEY = new ValueKey<IIterationHandle>(IterationBuilder.class.getName() + ".currentIteration"); //$NON-NLS-1$
	protected static final ValueKey<IDevelopmentLine> DEVELOPMENT_LINE_KEY = new ValueKey<IDevelopmentLine>(IterationBuilder.class.getName() + ".developmentLine"); //$NON-NLS-1$
	protected static final ValueKey<DevelopmentLineBuilder> DEVELOPMENT_LINE_BUILDER = new ValueKey<DevelopmentLineBuilder>(IterationBuilder.class.getName() + ".developmentLineBuilder"); //$NON-NLS-1$ 
	private static final ValueKey<ProjectAreaBuilder> PROJECT_AREA_BUILDER = new ValueKey<ProjectAreaBuilder>(IterationBuilder.class.getName() + ".projectAreaBuilder"); //$NON-NLS-1$

	public IterationBuilder(IProcessBuilderContext buildContext) {
		super(buildContext);
		// The list starts empty so that child(IIteration...) can addAll at once and the loop in
		// doArtifactBuild runs zero times when no children were given.
		setBuilderValue(ITERATION_KEY, new ArrayList<IIteration>());
	}

	public IterationBuilder id(String id) {
		setBuilderValue(ID_KEY, id);
		return this;
	}

	public IterationBuilder contextId(UUID contextId) {
		setBuilderValue(CONTEXT_ID, contextId);
		return this;
	}

	public IterationBuilder name(String name) {
		setBuilderValue(NAME_KEY, name);
		return this;
	}

	public IterationBuilder projectArea(ProjectAreaBuilder projectArea) {
		setBuilderValue(PROJECT_AREA_BUILDER, projectArea);
		return this;
	}

	public IterationBuilder developmentLine(IDevelopmentLine developmentLine) {
		setBuilderValue(DEVELOPMENT_LINE_KEY, developmentLine);
		return this;
	}

	public IterationBuilder developmentLine(DevelopmentLineBuilder developmentLine) {
		setBuilderValue(DEVELOPMENT_LINE_BUILDER, developmentLine);
		return this;
	}

	public IterationBuilder child(IIteration... iteration) {
		// Passing no arguments adds nothing. The children are only linked to this iteration later,
		// in doArtifactBuild.
		getBuilderValue(ITERATION_KEY).addAll(Arrays.asList(iteration));
		return this;
	}
	
	public IterationBuilder child(IterationBuilder... builder) {
		addChildBuilder(builder);
		return this;
	}
	public IterationBuilder archived(boolean isArchived) {
		setBuilderValue(ARCHIVED_KEY, isArchived);
		return this;
	}

	public IterationBuilder currentIteration(IterationBuilder currentIteration) {
		// The builder becomes a child, and a hook stores its saved iteration under
		// CURRENT_ITERATION_KEY. That value therefore exists only after the child has been saved,
		// which is before postSaveChildren reads it.
		addChildBuilder(currentIteration);
		currentIteration.addPostSaveHook(new IPostSaveHook<IIteration>() {
			@Override
			public void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<IIteration> saveEvent) {
				IterationBuilder.this.currentIteration(saveEvent.fArtifact);
			}
		});
		return this;
	}

	public IterationBuilder currentIteration(IIteration currentIteration) {
		setBuilderValue(CURRENT_ITERATION_KEY, currentIteration);
		return this;
	}

	public IterationBuilder startDate(Date date) {
		setBuilderValue(START_DATE_KEY, date);
		return this;
	}

	public IterationBuilder endDate(Date date) {
		setBuilderValue(END_DATE_KEY, date);
		return this;
	}

	public IterationBuilder parent(IIterationHandle iteration) {
		setBuilderValue(PARENT_KEY, iteration);
		return this;
	}

	public IterationBuilder parent(IterationBuilder iteration) {
		// The parent builder is built right away, when this method is called, and not when this
		// builder is saved.
		setBuilderValue(PARENT_KEY, iteration.build());
		return this;
	}

	public IterationBuilder hasDeliverable(boolean deliverable) {
		setBuilderValue(HAS_DELIVERABLE_KEY, deliverable);
		return this;
	}

	@Override
	protected BuildContext contributeToContext(IIteration artifact, BuildContext context) {
		BuildContext result = super.contributeToContext(artifact, context);
		// Child builders whose setParentIteration finds no PARENT_KEY value can fall back to this
		// ITERATION property.
		result.setProperty(BuildContext.ITERATION, artifact);
		return result;
	}

	@Override
	protected IIteration doArtifactBuild(BuildContext buildContext) {
		IIteration iteration = (IIteration) artifact(IIteration.ITEM_TYPE);

		// The defaults apply in these statements: a fresh UUID string for id and name, false for
		// archived, a new context UUID, the current time for the start date, null for the end date
		// and true for hasDeliverable.
		iteration.setId(chooseValue(ID_KEY, iteration.getId(), UUID.generate().getUuidValue()));
		((Iteration)iteration).setArchived(chooseValue(ARCHIVED_KEY, iteration.isArchived(), false));
		iteration.setContextId(chooseValue(CONTEXT_ID, iteration.getContextId(), UUID.generate()));
		iteration.setName(chooseValue(NAME_KEY, iteration.getName(), UUID.generate().getUuidValue()));
		iteration.setStartDate(chooseValue(START_DATE_KEY, iteration.getStartDate(), new GregorianCalendar().getTime()));
		iteration.setEndDate(chooseValue(END_DATE_KEY, iteration.getEndDate(), null));
		iteration.setHasDeliverable(chooseValue(HAS_DELIVERABLE_KEY, iteration.hasDeliverable(), true));

		// The parent must be set first. setParentIteration may put the parent's development line
		// into the context, and setDevelopmentLine uses getParent() to decide whether this
		// iteration is top-level.
		setParentIteration(iteration, buildContext);
		setDevelopmentLine(iteration, buildContext);

		// Each child is linked in both directions. When a bulk-save map is present, the child is
		// put into it with a null value so that it is saved along with the batch.
		for (IIteration child : getBuilderValue(ITERATION_KEY)) {
			iteration.addChild(child);
			child.setParent(iteration);
			if (buildContext.isPropertySet(BuildContext.BULK_PROCESS_SAVE)) {
				buildContext.getProperty(BuildContext.BULK_PROCESS_SAVE).put(child, null);
			}
		}

		return iteration;
	}

	private void setParentIteration(IIteration iteration, BuildContext buildContext) {
		// chooseValue consults the PARENT_KEY value, the context's ITERATION property and the
		// iteration's existing parent.
		IIterationHandle parentHandle = chooseValue(buildContext, PARENT_KEY, BuildContext.ITERATION, iteration.getParent());
		if (parentHandle != null) {
			// The handle object must itself be an IIteration, or this cast throws
			// ClassCastException.
			IIteration parent = (IIteration)parentHandle;
			parent.addChild(iteration);
			iteration.setParent(parent);
			try {
				// The parent's development line is placed in the context so that
				// setDevelopmentLine, called next, can use it. It is used only if no development
				// line or line builder was set on this builder.
				buildContext.setProperty(BuildContext.DEVELOPMENT_LINE, (IDevelopmentLine) resolve(((IIteration)resolve(parentHandle)).getDevelopmentLine()));
			} catch (TeamRepositoryException e) {
				// The checked exception is rethrown as unchecked, and only its message is kept.
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	private void setDevelopmentLine(IIteration iteration, BuildContext context) {
		// The order of precedence is the explicit line, then the line builder's build(), then the
		// context's DEVELOPMENT_LINE, and last a newly created line.
		IDevelopmentLine developmentLine = getBuilderValue(DEVELOPMENT_LINE_KEY);

		if (developmentLine == null && isBuilderValueSet(DEVELOPMENT_LINE_BUILDER)) {
			developmentLine = getBuilderValue(DEVELOPMENT_LINE_BUILDER).build();
		}

		if (developmentLine == null) {
			developmentLine = context.getProperty(BuildContext.DEVELOPMENT_LINE);
		}

		if (developmentLine == null) {
			// Create a development line to get at it
			developmentLine = (IDevelopmentLine) new DevelopmentLineBuilder(getContext()).createArtifact(context);
		}

		// Only top-level iterations are added to the line. A working copy is taken so that the
		// change can be recorded through context.updateItem, and the iteration then references
		// that working copy.
		if (iteration.getParent() == null) {
			developmentLine = (IDevelopmentLine) developmentLine.getWorkingCopy();
			// Add the top-level iteration to the developmentLine
			developmentLine.addIteration(iteration);
			context.updateItem(developmentLine);
		}

		iteration.setDevelopmentLine(developmentLine);
	}

	@Override
	protected IIteration doArtifactSave(BuildContext context) throws TeamRepositoryException {
		// create a development line and save the project area
		if (context.getProperty(BuildContext.DEVELOPMENT_LINE) == null && getBuilderValue(DEVELOPMENT_LINE_KEY) == null) {
			// This branch runs only when neither the context nor DEVELOPMENT_LINE_KEY supplies a
			// line. A configured DevelopmentLineBuilder is reused, and otherwise a default one is
			// created.
			DevelopmentLineBuilder builder = getBuilderValue(DEVELOPMENT_LINE_BUILDER);
			if (builder == null) {
				builder = new DevelopmentLineBuilder(getContext());
			}
			IProjectArea projectArea = saveProjectArea(context);
			IDevelopmentLine developmentLine = builder.projectArea(projectArea).build();
			// Storing the line here means setDevelopmentLine, reached through doArtifactBuild,
			// picks it up first and does not create another.
			setBuilderValue(DEVELOPMENT_LINE_KEY, developmentLine);
			//
			// project area was resolved in saveProjectArea, and we know it's the working copy,
			// so add the dev line and flag project area to save.
			// 
			if (projectArea.getProjectDevelopmentLine() == null) {
				// The first line added to a project area also becomes its project development
				// line. Later lines are only added.
				projectArea.setProjectDevelopmentLine(developmentLine);
			}
			projectArea.addDevelopmentLine(developmentLine);
			// The project area is queued together with its builder, which may be null if
			// projectArea(...) was never called.
			context.addToBulkSave(projectArea, getBuilderValue(PROJECT_AREA_BUILDER));
			context.addToBulkSave(developmentLine);
		}

		return doArtifactBuild(context);
	}

	private IProjectArea saveProjectArea(BuildContext context) throws TeamRepositoryException {
		// A project area already in the context is preferred. Otherwise the configured builder, or
		// a new default one, is saved. The working copy is returned so the caller can modify it.
		IProjectArea result = (IProjectArea) context.getProperty(BuildContext.PROJECT_AREA);
		if (result == null) {
			result = getBuilderValue(PROJECT_AREA_BUILDER, new ProjectAreaBuilder(getContext())).save();
		}
		return (IProjectArea) result.getWorkingCopy();
	}

	@Override
	protected void postSaveChildren(BuildContext saveContext, IIteration iteration) throws TeamRepositoryException {
		// If a current iteration was configured but the context has no development line, the code
		// throws instead of silently skipping the assignment.
		IDevelopmentLine devLine = saveContext.getProperty(BuildContext.DEVELOPMENT_LINE);
		// assertion - dev line will be registered if we got here
		if (devLine == null && isBuilderValueSet(CURRENT_ITERATION_KEY)) {
			throw new RuntimeException("Attempt to save current iteration with no DevelopmentLine in build context failed."); //$NON-NLS-1$
		}
		
		// set the current iteration, if configured
		if (devLine != null) {
			// When CURRENT_ITERATION_KEY is unset, the line's existing current iteration is passed
			// to chooseValue.
			devLine.setCurrentIteration(chooseValue(CURRENT_ITERATION_KEY, devLine.getCurrentIteration()));
		}
	}

	@Override
	protected IProcessItem getParentArtifact(IIteration iteration) {
		// For a top-level iteration this returns null.
		return (IProcessItem) iteration.getParent();
	}
}
