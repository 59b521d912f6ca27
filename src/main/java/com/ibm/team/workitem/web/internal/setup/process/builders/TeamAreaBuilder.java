/*
 * Creates a team area under a parent process area, then saves the nested team-area builders
 * beneath it. The setter methods record values and queue child builders. doSave first checks that
 * a parent can be found, then chains steps on one SyncRunner. In order, the steps post the team
 * area, keep its item id as "teamAreaId", load it and keep the DTO as "teamAreaDTO", save each
 * child with that DTO as the context's team area, and finally reload the team area for the
 * callback. The parent comes from builder values before the context, and a team area is preferred
 * over a project area.
 */
package com.ibm.team.workitem.web.internal.setup.process.builders;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsPostTeamArea;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsUUID;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ProjectAreaDTO;
import com.ibm.team.calm.foundation.web.client.ProcessClient.TeamAreaDTO;
import com.ibm.team.rtc.foundation.web.util.JsonIO;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.BuildContext;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.web.util.async.AsyncCallback;
import com.ibm.team.workitem.web.util.async.CallArguments;
import com.ibm.team.workitem.web.util.async.IAsyncCall;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;
import com.ibm.team.workitem.web.util.async.SyncRunner;

public class TeamAreaBuilder extends AbstractProcessAreaBuilder<TeamAreaDTO> {

    /**
     * Shape of the JSON sent as jsonParentProcessArea; _getParentProcessArea fills it by chaining
     * the three setters, each of which returns the object.
     */
    private static class TeamAreaParentParams {
        public String name;
        public String itemId;
        public String type;

        public native TeamAreaParentParams name(String name);

        public native TeamAreaParentParams itemId(String itemId);

        public native TeamAreaParentParams type(String type);
    }

    /**
     * Type tags written into the parent JSON to say which kind of process area the itemId refers
     * to.
     */
    private static final String PROJECT_AREA_PARENT = "projectArea";
    private static final String TEAM_AREA_PARENT = "teamArea";

    private static final ValueKey<ProjectAreaDTO> PARENT_PROJECT_AREA = new ValueKey<ProjectAreaDTO>(
            TeamAreaBuilder.class.getName() + ".parentProjectArea");
    private static final ValueKey<TeamAreaDTO> PARENT_TEAM_AREA = new ValueKey<TeamAreaDTO>(
            TeamAreaBuilder.class.getName() + ".parentTeamArea");
    private static final ValueKey<String> DEVELOPMENT_LINE_KEY = new ValueKey<String>(
            TeamAreaBuilder.class.getName() + ".developmentLine");

    public TeamAreaBuilder(IArtifactBuilderContext buildContext) {
        super(buildContext);
    }

    public TeamAreaBuilder name(String name) {
        setBuilderValue(NAME, name);
        return this;
    }

    public TeamAreaBuilder summary(String summary) {
        setBuilderValue(SUMMARY, summary);
        return this;
    }

    public TeamAreaBuilder description(String description) {
        setBuilderValue(DESCRIPTION, description);
        return this;
    }

    public TeamAreaBuilder member(String contributor) {
        JSArrays.push(getBuilderValue(MEMBERS).add, contributor);
        return this;
    }

    /**
     * Sets an explicit parent, which takes priority over a parent from the BuildContext; a parent
     * team area set with parentTeamArea wins over this one.
     */
    public TeamAreaBuilder parentProjectArea(ProjectAreaDTO projectArea) {
        setBuilderValue(PARENT_PROJECT_AREA, projectArea);
        return this;
    }

    public TeamAreaBuilder parentTeamArea(TeamAreaDTO teamArea) {
        setBuilderValue(PARENT_TEAM_AREA, teamArea);
        return this;
    }

    /**
     * Nested team areas are saved after this one, with this team area set as TEAM_AREA in their
     * context, and that makes it their parent.
     */
    public TeamAreaBuilder teamArea(TeamAreaBuilder teamAreaBuilder) {
        addChildBuilder(teamAreaBuilder);
        return this;
    }

    public TeamAreaBuilder developmentLine(String developmentLine) {
        setBuilderValue(DEVELOPMENT_LINE_KEY, developmentLine);
        return this;
    }

    @Override
    protected void doSave(final BuildContext saveContext, IAsyncCallback<TeamAreaDTO> saveCallback) throws JavaScriptException {
        // A TeamAreaBuilder saved directly, with no parent setter called and an empty context,
        // throws here before any service call. Saved as a child of ProjectAreaBuilder, it passes
        // because the context carries PROJECT_AREA.
        if (!artifactExists() && !isBuilderValueSet(PARENT_TEAM_AREA) && !isBuilderValueSet(PARENT_PROJECT_AREA)
                && !saveContext.isPropertySet(BuildContext.PROJECT_AREA)
                && !saveContext.isPropertySet(BuildContext.TEAM_AREA)) {
            throw new JavaScriptException(
                    "Cannot create a team area without specifying the parent process area via builders or context");
        }

        final SyncRunner<TeamAreaDTO> syncRunner = new SyncRunner<TeamAreaDTO>()
                .runAsync(new IAsyncCall<String>() {
                    @Override
                    public void invoke(final CallArguments args, final IAsyncCallback<String> stepNext) {
                        // The post's response is the new team area's item id.
                        _createTeamArea(stepNext, saveContext);
                    }

                }).runAsync(new IAsyncCall<TeamAreaDTO>() {
                    @Override
                    public void invoke(CallArguments args, IAsyncCallback<TeamAreaDTO> stepNext) throws Exception {
                        args.terminateIfError();

                        // storeResult keeps the item id under "teamAreaId" and also returns it for
                        // the load below.
                        String teamAreaId = (String) args.storeResult("teamAreaId");
                        _getTeamArea(teamAreaId, stepNext);
                    }
                }).runVoid(new SyncRunner.VoidCall() {
                    @Override
                    public void invoke(CallArguments args) throws Exception {
                        args.terminateIfError();
                        // Keeps the loaded DTO so that each child step can read it.
                        args.storeResult("teamAreaDTO");
                    }
                });

        dojo.forEach(getChildBuilders(), new dojo.Iterator<IArtifactBuilder<?>>() {
            @Override
            public void apply(final IArtifactBuilder<?> childBuilder, int index, IArtifactBuilder<?>[] array) {

                syncRunner.runAsync(new IAsyncCall<Object>() {
                    @Override
                    public void invoke(CallArguments args, IAsyncCallback<Object> stepNext) throws Exception {
                        args.terminateIfError();

                        TeamAreaDTO teamAreaDTO = (TeamAreaDTO) args.getStored("teamAreaDTO");

                        // The copy of saveContext may still carry PROJECT_AREA, but the child's
                        // parent lookup checks TEAM_AREA first, so the child is attached to this
                        // team area.
                        BuildContext childContext = BuildContext.copy(saveContext).setProperty(BuildContext.TEAM_AREA, teamAreaDTO);
                        ((AbstractArtifactBuilder) childBuilder).save2(stepNext, childContext);
                    }
                });
            }
        });

        // Reloads by the stored id after every child is saved; this DTO is what saveCallback
        // receives.
        syncRunner.runAsync(new IAsyncCall<TeamAreaDTO>() {

            @Override
            public void invoke(CallArguments args, IAsyncCallback<TeamAreaDTO> stepNext) throws Exception {
                args.terminateIfError();
                String teamAreaId = (String) args.getStored("teamAreaId");
                _getTeamArea(teamAreaId, stepNext);
            }
        });

        syncRunner.execute(saveCallback);
    }
    
    /**
     * Returns null, because the team area is made only through doSave.
     */
    @Override
    protected TeamAreaDTO doBuild(BuildContext context) {
        return null;
    }

    /**
     * Posts with itemId "new"; with no name set, the name becomes "Team Area " followed by a
     * random UUID, and the description and summary default to empty.
     */
    private void _createTeamArea(IAsyncCallback<String> stepNext, BuildContext saveContext) {
        ParmsPostTeamArea params = new ParmsPostTeamArea();

        params.itemId = "new";

        params.name = (String) (chooseValue4(NAME, "Team Area " + uuid.generateRandomUuid()));

        params.description = (String) chooseValue4(DESCRIPTION, ""); //$NON-NLS-1$
        params.summary = (String) chooseValue4(SUMMARY, ""); //$NON-NLS-1$

        // Members and admins are each sent as one JSON string built from the builder value.
        params.jsonMembers = JsonIO.stringify(getBuilderValue(MEMBERS));
        params.jsonAdmins = JsonIO.stringify(getBuilderValue(ADMINS));
        params.jsonParentProcessArea = _getParentProcessArea(saveContext);

        ProcessClient.postTeamArea(AsyncCallback.serviceResponseHandler(stepNext), params);
    }

    private void _getTeamArea(final String itemId, final IAsyncCallback<TeamAreaDTO> stepNext) {
        ParmsUUID teamAreaId = new ParmsUUID();
        teamAreaId.uuid = itemId;
        ProcessClient.getTeamAreaByUUID(AsyncCallback.serviceResponseHandler(stepNext), teamAreaId);
    }

    /**
     * Precedence is: builder parent team area, context team area, builder parent project area,
     * then context project area. If none of these is set, itemId and type stay null and name stays
     * empty; doSave's check prevents that for a new team area. For example, a child of
     * ProjectAreaBuilder with no setters called gets the project's itemId and name with type
     * "projectArea".
     */
    private String _getParentProcessArea(BuildContext saveContext) {

        String itemId = null;
        String name = "";
        String type = null;

        if (isBuilderValueSet(PARENT_TEAM_AREA)) {
            TeamAreaDTO teamAreaDTO = getBuilderValue(PARENT_TEAM_AREA);
            itemId = teamAreaDTO.itemId;
            name = teamAreaDTO.name;
            type = TEAM_AREA_PARENT;
        } else if (saveContext.isPropertySet(BuildContext.TEAM_AREA)) {
            TeamAreaDTO teamAreaDTO = (TeamAreaDTO) saveContext.getProperty(BuildContext.TEAM_AREA);
            itemId = teamAreaDTO.itemId;
            name = teamAreaDTO.name;
            type = TEAM_AREA_PARENT;
        } else if (isBuilderValueSet(PARENT_PROJECT_AREA)) {
            ProjectAreaDTO projectAreaDTO = getBuilderValue(PARENT_PROJECT_AREA);
            itemId = projectAreaDTO.itemId;
            name = projectAreaDTO.name;
            type = PROJECT_AREA_PARENT;
        } else if (saveContext.isPropertySet(BuildContext.PROJECT_AREA)) {
            ProjectAreaDTO projectAreaDTO = (ProjectAreaDTO) saveContext.getProperty(BuildContext.PROJECT_AREA);
            itemId = projectAreaDTO.itemId;
            name = projectAreaDTO.name;
            type = PROJECT_AREA_PARENT;
        }

        // Serialized to a string, because the post parameters carry the parent as JSON text.
        return JsonIO.stringify(new TeamAreaParentParams().itemId(itemId).name(name).type(type));
    }
}
