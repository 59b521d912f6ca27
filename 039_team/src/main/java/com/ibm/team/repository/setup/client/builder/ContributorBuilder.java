/*
 * Declares the fluent API for defining a repository contributor: the static factory returns the
 * internal implementation, and each abstract setter returns the builder so calls can be chained.
 * Building itself is inherited from AbstractItemBuilder.
 */
package com.ibm.team.repository.setup.client.builder;

import com.ibm.team.foundation.setup.client.builder.AbstractItemBuilder;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.setup.client.builder.internal.ContributorBuilderImpl;

import java.net.URL;

public abstract class ContributorBuilder extends AbstractItemBuilder<IContributor> {

    protected ContributorBuilder(ISetupContext projectSetupContext) {
        super(projectSetupContext);
    }

    /**
     * Create a {@link ContributorBuilder}
     *
     * @param context
     * @return {@link ContributorBuilder}
     */
    public static ContributorBuilder create(ISetupContext context) {
        return new ContributorBuilderImpl(context);
    }

    public abstract ContributorBuilder predefined(IPredefinedArtifact<IContributor> artifact);
    public abstract ContributorBuilder name(String name);
    public abstract ContributorBuilder email(String email);
    public abstract ContributorBuilder login(String login);
    public abstract ContributorBuilder permission(String permission);
    public abstract ContributorBuilder photo(URL photo);
    /**
     * Takes one of the fixed license types listed in RTCCAL.
     */
    public abstract ContributorBuilder cal(RTCCAL cal);
}
