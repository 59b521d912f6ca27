package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.calm.foundation.common.Namespaces;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IComplexResource;
import com.ibm.team.workitem.service.internal.oslc.Profile;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.resources.Resource;

/**
 * Abstract OSLC {@link IComplexResource} for a build domain resource
 */
public abstract class BuildResource extends Resource implements IComplexResource {
	/**
	 * Constructor.
	 * 
	 * @param context			The resource context.
	 * @param resourceType		The resource type.
	 */
	public BuildResource(ResourceContext context, String resourceType) {
		super(context, resourceType);
	}
	
	/**
	 * Default is no location; subclasses override it.
	 */
	public Location getLocation() throws TeamRepositoryException, BadRequestException {
		return null;
	}

	/**
	 * Default is no title. Subclasses return localized strings.
	 */
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return null;
	}
	
	public Profile getDefaultProfile() {
		// Default profile is a wildcard.
		return Profile.createWildcardProfile();
	}
	
	/**
	 * Parses the string as a Profile using the default namespace context.
	 * 
	 * @param 	profileString	string to be parsed as a profile
	 * @return	Profile			the parsed profile
	 * @throws	IllegalArgumentException	if the profile string is incorrectly formed
	 * 
	 * @see #getDefaultProfile()
	 */
	protected static Profile createProfile(String profileString) {
		// Parsing uses the default namespace context.
		try {
			return Profile.parse(profileString, Namespaces.createDefaultContext());
		} catch (Profile.ProfileParseException e) {
			// The checked parse failure becomes an IllegalArgumentException whose message contains
			// the offending string.
			throw new IllegalArgumentException(
					NLS.bind(Messages.getClientString("BuildResource.0"), profileString) //$NON-NLS-1$
			); 
		}
		
	}	

}
