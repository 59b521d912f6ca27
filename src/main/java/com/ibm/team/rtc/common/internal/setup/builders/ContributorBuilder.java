/*
 * Builds test contributors from optional name, user id, email, context id and role values, filling
 * any unset field from the existing artifact or from generated ids. Saving stores the built
 * contributor through the contributor service, registers it as an external user with
 * DEFAULT_PASSWORD and the collected roles, then returns the resolved item.
 */
package com.ibm.team.rtc.common.internal.setup.builders;

import com.ibm.team.process.common.internal.setup.builders.IProcessBuilderContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ContributorBuilder extends AbstractArtifactBuilder<IContributor> {
    public static final String DEFAULT_PASSWORD = "password";
	protected static final ValueKey<String> NAME_KEY = new ValueKey<String>( ContributorBuilder.class.getName() + ".name" );
	protected static final ValueKey<UUID> CONTEXT_ID_KEY = new ValueKey<UUID>( ContributorBuilder.class.getName() + ".contextId" );
	protected static final ValueKey<String> USER_ID_KEY = new ValueKey<String>( ContributorBuilder.class.getName() + ".userId" );
	protected static final ValueKey<String> EMAIL_ADDRESS_KEY = new ValueKey<String>( ContributorBuilder.class.getName() + ".emailAddress" );
	protected static final ValueKey<List<String>> JAZZ_ROLES = new ValueKey<List<String>>( ContributorBuilder.class.getName() + ".jazzRoles" );

	public ContributorBuilder( IProcessBuilderContext buildContext ) {
		super(buildContext);
		// The roles list is created here so role() can add to it without a null check.
		setBuilderValue(JAZZ_ROLES, new LinkedList<String>());
	}	
	
	public ContributorBuilder contextId( UUID contextId ) {
		setBuilderValue(CONTEXT_ID_KEY, contextId);
		return this;
	}
	
	public ContributorBuilder name( String name ) {
		setBuilderValue(NAME_KEY, name);
		return this;
	}
	
	public ContributorBuilder userId( String userId ) {
		setBuilderValue(USER_ID_KEY, userId);
		return this;
	}
	
	public ContributorBuilder email( String emailAddress) {
		setBuilderValue(EMAIL_ADDRESS_KEY, emailAddress);
		return this;
	}

	public ContributorBuilder role( String ... roles ) {
		// Roles accumulate across calls, and duplicates are kept.
		getBuilderValue(JAZZ_ROLES).addAll(Arrays.asList(roles));
		return this;
	}
	

	@Override
	protected IProcessBuilderContext getContext() {
		return (IProcessBuilderContext) super.getContext();
	}

	// Unset values default to a freshly generated UUID, so each contributor is unique.
	@Override
	protected IContributor doBuild(BuildContext buildContext) {
		// Uses the working copy of an item passed to use(), or a fresh contributor when none was
		// given.
		IContributor contributor = artifact(IContributor.ITEM_TYPE);
        // One uuid feeds name, user id and email, so for a new contributor whose uuid string is u,
        // name and userId both become u and the email begins with u.
        String uuid = UUID.generate().toString();
        // The context id defaults to a second, separate UUID, not the one above.
        contributor.setContextId( chooseValue(CONTEXT_ID_KEY, contributor.getContextId(), UUID.generate()) );
		contributor.setName(chooseValue(NAME_KEY, contributor.getName(), uuid));
		contributor.setUserId(chooseValue(USER_ID_KEY, contributor.getUserId(), uuid));
		contributor.setEmailAddress(chooseValue(EMAIL_ADDRESS_KEY, contributor.getEmailAddress(), uuid + "@none.com"));
        return contributor;
	}

	@Override
	protected IContributor doSave(BuildContext context) throws TeamRepositoryException {
		// build(context) also runs the pre-save and post-save hooks on the unsaved contributor,
		// and save() fires the post-save hooks again with the returned one.
		IContributor contributor = getContext().getLibrary(IContributorService.class).saveContributor( build(context) );
        getContext().getLibrary(IExternalUserRegistryService.class).addExternalUser(
        		contributor.getUserId(), 
        		DEFAULT_PASSWORD, 
        		contributor.getName(), 
        		contributor.getEmailAddress(), 
        		getBuilderValue(JAZZ_ROLES).toArray(new String[]{}));
        return (IContributor) getContext().resolve( contributor );
    }
}
