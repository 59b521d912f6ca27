/*
 * Hands out new builders for project areas, contributors, development lines, team areas and
 * iterations, each bound to the shared build context cast to IProcessBuilderContext. Each named
 * variant creates its builder through the matching unnamed method and passes it with the id to the
 * inherited register method; the project area variant also passes the persists flag. A project
 * area builder starts with the contributor stored under "ADMIN" as its admin when the store holds
 * one.
 */
package com.ibm.team.process.common.internal.setup;

import com.ibm.team.process.common.internal.setup.builders.DevelopmentLineBuilder;
import com.ibm.team.process.common.internal.setup.builders.IProcessBuilderContext;
import com.ibm.team.process.common.internal.setup.builders.IterationBuilder;
import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;
import com.ibm.team.process.common.internal.setup.builders.TeamAreaBuilder;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.rtc.common.internal.setup.SetupStore;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractSetup;
import com.ibm.team.rtc.common.internal.setup.builders.ContributorBuilder;

public class ProcessSetup extends AbstractSetup
                          implements IProcessSetup {

    public ProcessSetup(IProcessBuilderContext buildContext,
                        SetupStore setupStore) {
        super(buildContext, setupStore);
    }

    @Override
    public ProjectAreaBuilder projectArea() {
        // The cast assumes anything stored under "ADMIN" is a contributor handle; when nothing is
        // stored, the builder is returned without an admin.
        IContributorHandle defaultUser = (IContributorHandle)fStore.get("ADMIN");
        // The inherited context field is cast back to the process context type that all these
        // builders take.
        ProjectAreaBuilder result = new ProjectAreaBuilder((IProcessBuilderContext)fBuildContext);
        if (null != defaultUser) {
          // admin returns the builder, so its result replaces result to keep the chain.
          result = result.admin(defaultUser);
        }
        return result;
    }

    @Override
    public ContributorBuilder contributor() {
        return new ContributorBuilder((IProcessBuilderContext)fBuildContext);
    }

    @Override
    public DevelopmentLineBuilder developmentLine() {
        return new DevelopmentLineBuilder((IProcessBuilderContext)fBuildContext);
    }


    @Override
    public TeamAreaBuilder teamArea() {
        return new TeamAreaBuilder((IProcessBuilderContext)fBuildContext);
    }


    @Override
    public IterationBuilder iteration() {
        return new IterationBuilder((IProcessBuilderContext)fBuildContext);
    }

    @Override
    public ProjectAreaBuilder projectArea(String id) {
        return projectArea(id, false);
    }

    @Override
    public ProjectAreaBuilder projectArea(String id, boolean persists) {
        // Going through projectArea() means a named project area also receives the ADMIN default
        // before it is registered.
        return register(id, projectArea(), persists);
    }

    @Override
    public ContributorBuilder contributor(String id) {
        return register(id, contributor());
    }

    @Override
    public DevelopmentLineBuilder developmentLine(String id) {
        return register(id, developmentLine());
    }

    @Override
    public TeamAreaBuilder teamArea(String id) {
        return register(id, teamArea());
    }

    @Override
    public IterationBuilder iteration(String id) {
        return register(id, iteration());
    }
}
