/*
 * Builds or saves a development line from values set through fluent methods, plus child builders
 * for iterations and team areas that the base class processes after the line itself. In the build
 * path createArtifact makes the line, links any project area and attaches the already built
 * iterations at once. In the save path the line is saved immediately through performSave, the
 * project area's working copy is pointed at the saved line and queued in the bulk map, and
 * iterations are attached only in postSaveChildren, after the children have been saved.
 */
package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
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

public class DevelopmentLineBuilder extends AbstractProcessBuilder<IDevelopmentLine> {

    /**
     * The fluent setters store their values under these keys, each named with this class's name as
     * prefix; createArtifact reads them back through chooseValue.
     */
    private static final ValueKey<String> NAME_KEY =
      new ValueKey<String>(DevelopmentLineBuilder.class.getName() + ".name");
    private static final ValueKey<Date> START_DATE_KEY =
      new ValueKey<Date>(DevelopmentLineBuilder.class.getName() + ".startDate");
    private static final ValueKey<UUID> CONTEXT_ID =
      new ValueKey<UUID>(DevelopmentLineBuilder.class.getName() + ".contextId");
    private static final ValueKey<Date> END_DATE_KEY =
      new ValueKey<Date>(DevelopmentLineBuilder.class.getName() + ".endDate");
    private static final ValueKey<IIterationHandle> CURRENT_ITERATION_KEY =
    new ValueKey<IIterationHandle>(DevelopmentLineBuilder.class.getName() + ".currentIteration");
    private static final ValueKey<List<IIteration>> ITERATION_KEY =
    new ValueKey<List<IIteration>>(DevelopmentLineBuilder.class.getName() + ".iteration");
    private static final ValueKey<IProjectArea> PROJECT_AREA_KEY =
    new ValueKey<IProjectArea>(DevelopmentLineBuilder.class.getName() + ".projectArea");
    private static final ValueKey<String> ID_KEY = new ValueKey<String>(DevelopmentLineBuilder.class.getName() + ".id");

    public DevelopmentLineBuilder(IProcessBuilderContext buildContext) {
        super(buildContext);
        // Starting with an empty list lets iteration(IIteration...) append without a null check
        // and lets addIterations loop even when none were given.
        setBuilderValue(ITERATION_KEY, new ArrayList<IIteration>());
    }

    public DevelopmentLineBuilder name(String name) {
        setBuilderValue(NAME_KEY, name);
        return this;
    }

    /**
     * These are finished items linked directly in addIterations, not child builders run by the
     * base class.
     */
    public DevelopmentLineBuilder iteration(IIteration... iteration) {
        getBuilderValue(ITERATION_KEY).addAll(Arrays.asList(iteration));
        return this;
    }

    public DevelopmentLineBuilder iteration(IterationBuilder... iterations) {
        addChildBuilder(iterations);
        return this;
    }

    public DevelopmentLineBuilder currentIteration(IIterationHandle currentIteration) {
        setBuilderValue(CURRENT_ITERATION_KEY, currentIteration);
        return this;
    }

    public DevelopmentLineBuilder currentIteration(IterationBuilder currentIteration) {
        addChildBuilder(currentIteration);
        // After the child iteration is saved, the hook overwrites the current iteration key with
        // the saved item, so addIterations, run after the children, sees a real handle.
        currentIteration.addPostSaveHook(new IPostSaveHook<IIteration>() {
            public void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<IIteration> saveEvent) {
                currentIteration(saveEvent.fArtifact);
            }
        });
        return this;
    }

    public DevelopmentLineBuilder startDate(Date date) {
        setBuilderValue(START_DATE_KEY, date);
        return this;
    }

    public DevelopmentLineBuilder endDate(Date date) {
        setBuilderValue(END_DATE_KEY, date);
        return this;
    }

    public DevelopmentLineBuilder projectArea(IProjectArea projectArea) {
        setBuilderValue(PROJECT_AREA_KEY, projectArea);
        return this;
    }

    public DevelopmentLineBuilder projectArea(ProjectAreaBuilder projectArea) {
        // The project area is built right here, when this method is called, not when the
        // development line is built.
        setBuilderValue(PROJECT_AREA_KEY, (IProjectArea) projectArea.build());
        return this;
    }

    public DevelopmentLineBuilder id(String id) {
        setBuilderValue(ID_KEY, id);
        return this;
    }

    public DevelopmentLineBuilder teamArea(TeamAreaBuilder teamAreaBuilder) {
        addChildBuilder(teamAreaBuilder);
        return this;
    }

    @Override
    protected void postSaveChildren(BuildContext saveContext, IDevelopmentLine devLine) throws TeamRepositoryException {
        // doSave calls this after the child builders have run, so iterations attach to the newest
        // copy of the line.
        addIterations(saveContext, devLine);
    }

    @Override
    protected BuildContext contributeToContext(IDevelopmentLine artifact, BuildContext context) {
        BuildContext result = super.contributeToContext(artifact, context);
        // Child builders get contexts carrying this line under DEVELOPMENT_LINE, which is how they
        // find their parent.
        result.setProperty(BuildContext.DEVELOPMENT_LINE, artifact);
        return result;
    }

    @Override
    protected IDevelopmentLine doArtifactSave(BuildContext context) throws TeamRepositoryException {
        // For an existing line with no project area in context, its own project area is resolved
        // and a working copy placed in context, so createArtifact links the line to it.
        if (artifactExists() && !(context.isPropertySet(BuildContext.PROJECT_AREA))) {
            context.setProperty(BuildContext.PROJECT_AREA,
                                (IProjectArea) ((IProjectArea)getContext().resolve(getExistingArtifact().getProjectArea()))
                                                                                                            .getWorkingCopy());
        }

        IDevelopmentLine devLine = createArtifact(context);

        // The line is queued and saved immediately rather than left to the base class's final bulk
        // save, so a saved line exists before the project area points at it and before the
        // children run.
        context.getProperty(BuildContext.BULK_PROCESS_SAVE).put(devLine, this);
        devLine = performSave(devLine, context);

        // The context's project area is passed as the fallback when no project area was set on
        // this builder.
        IProjectArea projectArea = getBuilderValue(PROJECT_AREA_KEY, context.getProperty(BuildContext.PROJECT_AREA));
        if (projectArea != null) {
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
            projectArea.setProjectDevelopmentLine(devLine);
        }

        BuildContext.ProcessItemMap property = context.getProperty(BuildContext.BULK_PROCESS_SAVE);
        // The project area is queued with no builder so the next bulk save persists its link to
        // the line.
        property.put(projectArea, null);

        return devLine;
    }

    @Override
    protected IDevelopmentLine doArtifactBuild(BuildContext context) {
        IDevelopmentLine devLine = createArtifact(context);
        addIterations(context, devLine);

        IProjectArea projectArea = getBuilderValue(PROJECT_AREA_KEY, context.getProperty(BuildContext.PROJECT_AREA));
        if (projectArea != null) {
            projectArea.setProjectDevelopmentLine(devLine);
        }

        return devLine;
    }

    public IDevelopmentLine createArtifact(BuildContext context) {
        IDevelopmentLine devLine = artifact(IDevelopmentLine.ITEM_TYPE);
        // chooseValue gets each key, the item's current value and a default: a new UUID string for
        // id and name, a new UUID for context id, the current time for start date and null for end
        // date.
        devLine.setId(chooseValue(ID_KEY, devLine.getId(), UUID.generate().getUuidValue()));
        devLine.setName(chooseValue(NAME_KEY, devLine.getName(), UUID.generate().getUuidValue()));
        devLine.setContextId(chooseValue(CONTEXT_ID, devLine.getContextId(), UUID.generate()));
        devLine.setStartDate(chooseValue(START_DATE_KEY, devLine.getStartDate(), new GregorianCalendar().getTime()));
        devLine.setEndDate(chooseValue(END_DATE_KEY, devLine.getEndDate(), null));

        IProjectArea projectArea = getBuilderValue(PROJECT_AREA_KEY, context.getProperty(BuildContext.PROJECT_AREA));
        if (projectArea != null) {
            // A working copy is linked both ways and recorded with updateItem, so later
            // getUpdatedItem calls return this copy.
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
            devLine.setProjectArea(projectArea);
            projectArea.addDevelopmentLine(devLine);
            context.updateItem(projectArea);
        }

        return devLine;
    }

    private void addIterations(BuildContext buildContext, IDevelopmentLine devLine) {
        // The context may hold a newer copy of the line than the one passed in, for example after
        // a save replaced it.
        devLine = buildContext.getUpdatedItem(devLine);
        for (IIteration iteration : getBuilderValue(ITERATION_KEY)) {
            devLine.addIteration(iteration);
            iteration.setDevelopmentLine(devLine);
            if (buildContext.isPropertySet(BuildContext.BULK_PROCESS_SAVE)) {
                // A null builder marks the iteration as an item to persist in the bulk save with
                // nothing to update afterwards.
                buildContext.getProperty(BuildContext.BULK_PROCESS_SAVE).put(iteration, null);
            }
        }

        IIterationHandle[] iterations = devLine.getIterations();
        IIterationHandle first = iterations.length != 0 ? iterations[0] : null;
        IIterationHandle current = devLine.getCurrentIteration();

        // The current iteration comes from the builder key, else the line's existing current one,
        // else the first iteration; for iterations [A, B] with neither set, A becomes current, and
        // with no iterations it is null.
        devLine.setCurrentIteration(chooseValue(CURRENT_ITERATION_KEY, current != null ? current : first));
    }

    @Override
    protected IProcessItem getParentArtifact(IDevelopmentLine devLine) {
        // The instanceof check is false for null and for a handle without full state, so a parent
        // is returned only when a full project area item is attached.
        if (devLine.getProjectArea() instanceof IProjectArea) {
            return (IProcessItem) devLine.getProjectArea();
        }
        return null;
    }
}
