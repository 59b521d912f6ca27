/*
 * Builds a team area and places it in its project area's team area hierarchy. doArtifactSave makes
 * sure the PROJECT_AREA context property is set, taking it from an existing team area's project
 * area or from the projectArea value, and then calls doArtifactBuild. doArtifactBuild fills in the
 * name and members, adds the area as a hierarchy root or, when a parent team area is in the
 * context, as that parent's child, and passes the changed project area to the context.
 * contributeToContext publishes this area as TEAM_AREA, so nested team area builders attach under
 * it.
 */
package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;

import java.util.HashMap;
import java.util.Map;

/**
 * A builder for team areas.
 */
public class TeamAreaBuilder extends AbstractProcessBuilder<ITeamArea> {

    private static final ValueKey<String> NAME_KEY                  = new ValueKey<String>(TeamAreaBuilder.class.getName() + ".name"); //$NON-NLS-1$
    private static final ValueKey<IProjectArea> PROJECT_AREA_KEY    = new ValueKey<IProjectArea>(TeamAreaBuilder.class.getName() + ".projectArea"); //$NON-NLS-1$
    private static final ValueKey<Map<IContributorHandle, IRole[]>>  MEMBERS_KEY = new ValueKey<Map<IContributorHandle, IRole[]>>(ProjectAreaBuilder.class.getName()+".member"); //$NON-NLS-1$
    /**
     * The development line used when this area becomes a root of the hierarchy.
     */
    private static final ValueKey<IDevelopmentLine> DEVELOPMENT_LINE_KEY           = new ValueKey<IDevelopmentLine>(TeamAreaBuilder.class.getName() + ".developmentLine"); //$NON-NLS-1$
    
    public TeamAreaBuilder(IProcessBuilderContext buildContext) {
        super(buildContext);
        // Created here so that member can put entries into it directly.
        setBuilderValue(MEMBERS_KEY, new HashMap<IContributorHandle, IRole[]>());
    }

    public TeamAreaBuilder name(String name) {
        setBuilderValue(NAME_KEY, name);
        return this;
    }

    public TeamAreaBuilder member(IContributorHandle contributor, IRole...roles) {
        // Calling member again for the same contributor replaces the earlier roles.
        getBuilderValue(MEMBERS_KEY).put(contributor, roles);
        return this;
    }

    public TeamAreaBuilder projectArea(IProjectArea projectArea) {
        setBuilderValue(PROJECT_AREA_KEY, projectArea);
        return this;
    }

    public TeamAreaBuilder teamArea(TeamAreaBuilder teamAreaBuilder) {
        addChildBuilder(teamAreaBuilder);
        return this;
    }
    
    public TeamAreaBuilder developmentLine(IDevelopmentLine developmentLine) {
        setBuilderValue(DEVELOPMENT_LINE_KEY, developmentLine);
        return this;
    }
    
    @Override
    protected BuildContext contributeToContext(ITeamArea artifact, BuildContext context) {
        BuildContext result = super.contributeToContext(artifact, context);
        result.setProperty(BuildContext.TEAM_AREA, artifact);
        return result;
    }

    @Override
    protected ITeamArea doArtifactSave(BuildContext context) throws TeamRepositoryException {
        // A PROJECT_AREA property already in the context is left as it is.
        if (!context.isPropertySet(BuildContext.PROJECT_AREA)) {
            if (artifactExists()) {
                // For an existing team area, its project area is resolved and a working copy is
                // used, so the hierarchy can be changed.
                context.setProperty(BuildContext.PROJECT_AREA, (IProjectArea) ((IProjectArea)getContext().resolve(getExistingArtifact().getProjectArea())).getWorkingCopy());
            } else if (isBuilderValueSet(PROJECT_AREA_KEY)) {
                context.setProperty(BuildContext.PROJECT_AREA, getBuilderValue(PROJECT_AREA_KEY));
            }
        }
        return doArtifactBuild(context);
    }

    @Override
    protected ITeamArea doArtifactBuild(BuildContext context) {
        ITeamArea teamArea = artifact(ITeamArea.ITEM_TYPE);
        
        // A project area given through projectArea takes precedence over the context property.
        IProjectArea projectArea = getBuilderValue(PROJECT_AREA_KEY, (IProjectArea)context.getProperty(BuildContext.PROJECT_AREA));
        // With neither one, the team area keeps its current project area.
        teamArea.setProjectArea(projectArea != null ? projectArea : teamArea.getProjectArea());
        // An unnamed team area falls back to a freshly generated UUID string as its name.
        teamArea.setName(chooseValue(NAME_KEY, teamArea.getName(), UUID.generate().getUuidValue()));
        
        for (Map.Entry<IContributorHandle, IRole[]> member : getBuilderValue(MEMBERS_KEY).entrySet()) {
            teamArea.addMember(member.getKey());
            teamArea.addRoleAssignments(member.getKey(), member.getValue());
        }
        
        // Without a project area, the hierarchy is left untouched.
        if (projectArea != null) {
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
            // A TEAM_AREA property, set by an enclosing team area builder's contributeToContext,
            // makes this area a child instead of a root.
            ITeamArea parent = context.getProperty(BuildContext.TEAM_AREA);
            ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
            if (parent == null) {
                IDevelopmentLine devLine = getBuilderValue(DEVELOPMENT_LINE_KEY, (IDevelopmentLine)context.getProperty(BuildContext.DEVELOPMENT_LINE));
                // A root takes the builder's development line, then the context's
                // DEVELOPMENT_LINE, then the project's first development line, and otherwise null.
                IDevelopmentLineHandle fallback = projectArea.getDevelopmentLines().length > 0? projectArea.getDevelopmentLines()[0] : null;
                hierarchy.addRoot(teamArea, devLine != null ? devLine : fallback);
            }
            else hierarchy.addChild(parent, teamArea);
            // The modified project area copy is handed to the context so the hierarchy change is
            // kept with the save.
            context.updateItem(projectArea);
        }
        
        return teamArea;
    }

    @Override
    protected IProcessItem getParentArtifact(ITeamArea teamArea) {
        // The project area is the parent artifact of every team area, whether it is nested or not.
        return (IProcessItem) teamArea.getProjectArea();
    }

}
