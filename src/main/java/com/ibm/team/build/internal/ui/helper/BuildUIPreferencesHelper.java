package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * The purpose of this helper class is to provide preference utilities for the
 * Build UI plug-in
 */
public class BuildUIPreferencesHelper {

	/**
	 * The serialization separator string
	 */
	protected static final String SERIALIZATION_SEPARATOR = System
			.getProperty("line.separator", "\n");//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Store the build definition ids and their origins to the Build UI plugin's preference store
	 * @param buildDefinitions The array of build definitions to store
	 * @param preferenceKey The preference key to store the build definitions under
	 */
	public static void storeBuildDefinitionPreferences(IBuildDefinition[] buildDefinitions, String preferenceKey) {

		// A null array is rejected, but an empty one stores an empty string, which
		// getBuildDefinitionPreferences reads back as an empty list.
		ValidationHelper.validateNotNull("definitions", buildDefinitions); //$NON-NLS-1$
		
		StringBuffer serializedDefBuffer = new StringBuffer();
		
		for (int i=0; i<buildDefinitions.length; i++) {
			IBuildDefinition buildDef = buildDefinitions[i];
			
			// Each definition becomes three separator-joined tokens (id, repository UUID, item
			// URI), and definitions are joined with the same separator. The stored value is
			// therefore one flat token stream that the reader consumes three tokens at a time.
			serializedDefBuffer.append(serializeBuildDefinition(buildDef,buildDef.getId()));

			// If we aren't on the last element, print out a separator
			if (i < (buildDefinitions.length-1)) {
				serializedDefBuffer.append(SERIALIZATION_SEPARATOR);
			}
		}
		
		// Set the preference
		BuildUIPlugin.getDefault().getPreferenceStore().setValue(preferenceKey, serializedDefBuffer.toString());
		// Writes the store out so the list is kept beyond this session, not only held in memory.
		BuildUIPlugin.getDefault().savePluginPreferences();
	}	
	
	/**
	 * Store the build definition ids and their origins to the Build UI plugin's preference store
	 * @param buildDefinitionHandleHelpers The array of BuildDefinitionHandleHelper items to store
	 * @param preferenceKey The preference key to store the build definitions under
	 */
	public static void storeBuildDefinitionPreferences(BuildDefinitionHandleHelper[] buildDefinitionHandleHelpers, String preferenceKey) {

		ValidationHelper.validateNotNull("helpers", buildDefinitionHandleHelpers); //$NON-NLS-1$
		
		StringBuffer serializedDefBuffer = new StringBuffer();
		
		for (int i=0; i<buildDefinitionHandleHelpers.length; i++) {
			IBuildDefinitionHandle buildDefHandle = buildDefinitionHandleHelpers[i].getBuildDefinitionHandle();
			// The id comes from the helper rather than the handle, because a handle does not carry
			// the definition's id.
			serializedDefBuffer.append(serializeBuildDefinition(buildDefHandle,buildDefinitionHandleHelpers[i].getBuildDefinitionId()));

			// If we aren't on the last element, print out a separator
			if (i < (buildDefinitionHandleHelpers.length-1)) {
				serializedDefBuffer.append(SERIALIZATION_SEPARATOR);
			}

		}
		
		// Set the preference
		BuildUIPlugin.getDefault().getPreferenceStore().setValue(preferenceKey, serializedDefBuffer.toString());
		BuildUIPlugin.getDefault().savePluginPreferences();
	}		
	
	/**
	 * Serialize the build definition into a string separated by SERIALIZATION_SEPARATOR
	 * @param buildDef The build definition to serialize
	 * @param buildDefId The id of the build definition
	 * @return The serialized build definition
	 * @throws IllegalArgumentException If the build definition's origin is not set
	 */
	protected static String serializeBuildDefinition(IBuildDefinitionHandle buildDef,
													 String buildDefId) {

		// The origin must be the ITeamRepository the handle came from; without it neither the UUID
		// nor the item URI can be written.
		ITeamRepository teamRepository = (ITeamRepository) buildDef.getOrigin();
		if (teamRepository == null) {
			throw new IllegalArgumentException(NLS.bind(BuildUIHelperMessages.BuildUIPreferencesHelper_ORIGIN_NOT_SET,buildDefId));
		}
		
		// The id is read back as a single token, so it must be non-empty and free of line-break
		// characters. An empty token is skipped on reading and would shift every later field.
		StringBuffer serializedBuffer = new StringBuffer(buildDefId + SERIALIZATION_SEPARATOR);

		serializedBuffer.append(teamRepository.getId().getUuidValue() + SERIALIZATION_SEPARATOR);
		Location itemLocation = Location.itemLocation(buildDef, teamRepository.getRepositoryURI());
		
		serializedBuffer.append(itemLocation.toAbsoluteUri().toString());
		
		return serializedBuffer.toString(); 
	}
	
	/**
	 * Find the build definitions in the Build UI plugin's preference store
	 * @param preferenceKey The preference key the build definitions are stored under
	 * @return The list of build definition handle helpers
	 */
	public static List<BuildDefinitionHandleHelper> getBuildDefinitionPreferences(String preferenceKey) {

		String buildDefPrefStr = BuildUIPlugin.getDefault().getPreferenceStore().getString(preferenceKey);
		
		if (buildDefPrefStr.length() == 0) {
			return new LinkedList<BuildDefinitionHandleHelper>();
		}

		List<BuildDefinitionHandleHelper> buildDefinitionHandleHelpers = new LinkedList<BuildDefinitionHandleHelper>();
		// StringTokenizer splits on each character of the separator, so "\r\n" separators split as
		// well, and runs of delimiters never yield empty tokens.
		StringTokenizer tokenizer = new StringTokenizer(buildDefPrefStr, SERIALIZATION_SEPARATOR);

		try {
			while(tokenizer.hasMoreTokens()) {
				// Get the next serialized build definition token
				String buildDefinitionStr = tokenizer.nextToken();

				// Find the repository id token and repository location and then the item location
				String uriStr;
				UUID repoId =null;
				Location repoLocation = null;
				
				// This token is either the repository UUID or, when it does not parse as one, the
				// item URI of an entry written without a repository id.
				String repoIdOrUriToken = tokenizer.nextToken();
				try {
					repoId = UUID.valueOf(repoIdOrUriToken);
				} catch (IllegalArgumentException e) {
					repoLocation = Location.location(new URI(repoIdOrUriToken));
				}

				// if token was a repository id, then this next token will be the uri
				if (repoLocation == null) {
					uriStr = tokenizer.nextToken();
					repoLocation = Location.location(new URI(uriStr));
				}
				
				// create an item handle from the information
				IBuildDefinitionHandle buildDefHandle = (IBuildDefinitionHandle) repoLocation.getItemHandle();
				// The repository is looked up by id first, then by URI.
				ITeamRepository teamRepository = findRepository(repoLocation.getRepoUri(), repoId);
				// When no repository matches, the handle is returned without an origin rather than
				// being dropped.
				if (teamRepository != null) {
					((ItemHandle)buildDefHandle).setOrigin(teamRepository);
				}
				BuildDefinitionHandleHelper bdhHelper = new BuildDefinitionHandleHelper(buildDefinitionStr,buildDefHandle);
				buildDefinitionHandleHelpers.add(bdhHelper);
			}
		} catch (Exception e) {
			// An exception occurred trying to deserialize the build definitions.
			// Just clear the preferences and get out of here.
			BuildDefinitionHandleHelper[] emptyHelpers = new BuildDefinitionHandleHelper[0];
			// Overwrites the key with an empty string, so a corrupt value is discarded instead of
			// failing on every read. Entries parsed before the failure are still returned below.
			storeBuildDefinitionPreferences(emptyHelpers,preferenceKey);
			
			String msg = BuildUIHelperMessages.BuildUIPreferencesHelper_BUILD_DEFINITIONS_PREFERENCES_CORRUPT;
			BuildUIPlugin.log(new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), msg, e));
		}
		
		return buildDefinitionHandleHelpers;
		
	}
	
	/**
	 * Find the repository by id, falling back to the repository uri with and
	 * without a trailing slash.
	 */
	protected static ITeamRepository findRepository(String repoUri, UUID uuid) {
		ITeamRepository teamRepository = null;
		// With a null uuid only the URI lookups run, so repoUri must then be non-null.
		if (uuid != null) {
			teamRepository =  TeamPlatform.getTeamRepositoryService().getTeamRepository(uuid);
		}
		if (teamRepository == null) {
			teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri, 4);
			if (teamRepository == null) {
				// Toggles a trailing slash and tries again, so "x/" also matches a repository
				// registered as "x", and "x" also matches "x/".
				if (repoUri.endsWith("/")) { //$NON-NLS-1$
					repoUri = repoUri.substring(0, repoUri.length() - 1);
				} else {
					repoUri = repoUri + "/"; //$NON-NLS-1$
				}
				teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri, 4);
			}
		}
		return teamRepository;
	}

}
