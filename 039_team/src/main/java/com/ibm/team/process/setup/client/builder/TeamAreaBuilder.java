/*
 * Declares a chained builder for a team area that belongs to a given project area; each setter
 * returns the builder. Two factories exist: one takes the project area itself, and the other first
 * looks up a predefined project area through the setup context and then delegates to the first.
 * Development lines and members can be given either as concrete items or handles, or as predefined
 * artifacts that are looked up later.
 */
package com.ibm.team.process.setup.client.builder;

import com.ibm.team.foundation.setup.client.builder.AbstractItemBuilder;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.setup.client.builder.internal.TeamAreaBuilderImpl;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;

public abstract class TeamAreaBuilder extends AbstractItemBuilder<ITeamArea> {

    protected TeamAreaBuilder(ISetupContext projectSetupContext) {
        super(projectSetupContext);
    }

    public static TeamAreaBuilder create(ISetupContext context, IPredefinedArtifact<IProjectArea> projectArea) {
        // The context's artifact is cast to IProjectArea, so an artifact of another item type
        // fails here with a ClassCastException.
        return create(context, (IProjectArea) context.getArtifact(projectArea));
    }

    public static TeamAreaBuilder create(ISetupContext context, IProjectArea projectArea) {
        // Every team area builder is a TeamAreaBuilderImpl holding both the context and the owning
        // project area.
        return new TeamAreaBuilderImpl(context, projectArea);
    }

    public abstract TeamAreaBuilder predefined(IPredefinedArtifact<ITeamArea> artifact);
    
    public abstract TeamAreaBuilder name(String name);

    /**
     * @return This builder
     */
    public abstract TeamAreaBuilder summary(String summary);

    public abstract TeamAreaBuilder description(String description);

    /**
     * This overload takes an existing handle; the next one takes a predefined artifact instead.
     */
    public abstract TeamAreaBuilder developmentLine(IDevelopmentLineHandle developmentLine);

    public abstract TeamAreaBuilder developmentLine(IPredefinedArtifact<IDevelopmentLine> developmentLine);

    /**
     * Unlike the other overloads, the roles here are concrete IRole instances rather than
     * predefined artifacts.
     */
    public abstract TeamAreaBuilder teamMember(IContributorHandle contributor, IRole... roles);

    public abstract TeamAreaBuilder teamMember(IPredefinedArtifact<IContributor> contributor, IPredefinedArtifact<IRole>... roles);

    /**
     * Add a member to the team area. Call this method only for auditable contributors that can not be represented by a predefined artifact. Otherwise, use
     * {@link #teamMember(IPredefinedArtifact, IPredefinedArtifact...)}.
     */
    public abstract TeamAreaBuilder teamMember(IContributor contributor, IPredefinedArtifact<IRole>... roles);
    
    /**
     * Declared as a pair with subTeamAreaDone; both return a TeamAreaBuilder, so they can sit in
     * the same call chain.
     */
    public abstract TeamAreaBuilder subTeamArea();
    
    public abstract TeamAreaBuilder subTeamAreaDone();

}
