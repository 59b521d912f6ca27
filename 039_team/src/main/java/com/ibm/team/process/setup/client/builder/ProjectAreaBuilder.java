/*
 * Declares a chained builder for a project area: each setter returns the builder, and the static
 * factory hands back a ProjectAreaBuilderImpl bound to the given setup context.
 */
package com.ibm.team.process.setup.client.builder;

import com.ibm.team.foundation.setup.client.builder.AbstractItemBuilder;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.setup.client.builder.internal.ProjectAreaBuilderImpl;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;

public abstract class ProjectAreaBuilder extends AbstractItemBuilder<IProjectArea> {

    protected ProjectAreaBuilder(ISetupContext projectSetupContext) {
        super(projectSetupContext);
    }

    /**
     * Callers get the one concrete implementation without naming it; the context is passed
     * straight to its constructor.
     */
    public static ProjectAreaBuilder create(ISetupContext context) {
        return new ProjectAreaBuilderImpl(context);
    }

    /**
     * ProjectAreaBuilderImpl also copies the artifact's name into the project area name, so a
     * later projectAreaName call replaces it.
     */
    public abstract ProjectAreaBuilder predefined(IPredefinedArtifact<IProjectArea> artifact);

    public abstract ProjectAreaBuilder projectAreaName(String name);

    public abstract ProjectAreaBuilder projectAreaSummary(String summary);

    public abstract ProjectAreaBuilder projectAreaDescription(String description);

    public abstract ProjectAreaBuilder processDefinitionId(String id);

    public abstract ProjectAreaBuilder processDefinitionName(String name);

    public abstract ProjectAreaBuilder processDefinitionDescription(String description);

    /**
     * The specification and state contents are written into the process definition's data when the
     * implementation builds.
     */
    public abstract ProjectAreaBuilder processSpecification(IContent specification);

    public abstract ProjectAreaBuilder processState(IContent state);

    public abstract ProjectAreaBuilder locale(String locale);

    /**
     * The roles are kept as predefined artifacts and matched to actual roles only at build time;
     * passing no roles adds the member without a role cast.
     */
    public abstract ProjectAreaBuilder teamMember(IPredefinedArtifact<IContributor> contributor, IPredefinedArtifact<IRole>... roles);

    /**
     * Add a member to the project area. Call this method only for auditable contributors that can not be represented by a predefined artifact. Otherwise, use
     * {@link #teamMember(IPredefinedArtifact, IPredefinedArtifact...)}.
     */
    public abstract ProjectAreaBuilder teamMember(IContributor contributor, IPredefinedArtifact<IRole>... roles);

    /**
     * The implementation makes this the project development line only if one of the project area's
     * existing development lines matches the artifact.
     */
    public abstract ProjectAreaBuilder developmentLine(IPredefinedArtifact<IDevelopmentLine> developmentLine);

}
