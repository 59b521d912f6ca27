package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubset2Parser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetParser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetSerializer;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.eclipse.core.runtime.Assert;

/**
 * Wraps JfsClientUtil for buildable subset storage. Current subsets live in
 * "team_enterprise_buildablesubset", old ones in "teamz_buildablesubset", transitory file lists
 * and slug mappings in their own areas.
 */
public class JfsBuildableSubsetClient {

	public static Log logger = LogFactory.getLog(JfsBuildableSubsetClient.class);
	
	private Resource _namespace = null;
	private String repositoryLocation;
	private JfsClientUtil jfsClientUtil;
	
	/**
	 * Both arguments must be non-null: the client is used at once and the location is tested with
	 * endsWith.
	 */
	public JfsBuildableSubsetClient(String repositoryLocation, JfsClientUtil jfsClientUtil) {
		this.jfsClientUtil = jfsClientUtil;
		this.jfsClientUtil.setClientLogger(logger);
		
		// Make sure repository location ends with a /
		if (!repositoryLocation.endsWith("/")) { //$NON-NLS-1$
			// For example "/ccm" becomes "/ccm/", so serializers can append paths directly.
			repositoryLocation = repositoryLocation + "/"; //$NON-NLS-1$
		}

		this.repositoryLocation = repositoryLocation;
	}

	public JfsClientUtil getJfsClientUtil() {
		return this.jfsClientUtil;
	}
	
	public String createNewBuildableSubset(IBuildableSubset buildableSubset) throws Exception {
		// Uses the subset's new slug and new storage form, unlike createOldNewBuildableSubset.
		String slug = buildableSubset.getNewSlug();
		String content = buildableSubset.getNewStorageRepresentation(this.repositoryLocation);
		String result = jfsClientUtil.createResourceTimestamp("team_enterprise_buildablesubset", slug, content); //$NON-NLS-1$
		return result;
	}
	
	public String createNewBuildableSubset2(IBuildableSubset2 buildableSubset) throws Exception {
		// The slug combines the label with the build definition UUID, so a subset without a build
		// definition fails here.
		String slug = BuildableSubsetUtil.getSlug(buildableSubset.getLabel(), buildableSubset.getBuildDefinition().getItemId().getUuidValue());
		String subsetXML = BuildableSubsetSerializer.serializeSubset(buildableSubset, this.repositoryLocation, true, true);
		String result = jfsClientUtil.createResourceTimestamp("team_enterprise_buildablesubset", slug, subsetXML); //$NON-NLS-1$
		return result;
	}
	
	public String createOldNewBuildableSubset(IBuildableSubset buildableSubset) throws Exception {
		String contentLocation = null;
		String slug = buildableSubset.getSlug();
		String content = buildableSubset.getStorageRepresentation(this.repositoryLocation);
		contentLocation = jfsClientUtil.createResourceContentLocation("team_enterprise_buildablesubset", slug, content); //$NON-NLS-1$
		String storageURI = this._namespace.getStorageURI();
		// Returns the location relative to the storage URI, e.g. storage URI "s/" and location
		// "s/x" give "x"; a location outside that URI gives "".
		if (contentLocation.startsWith(storageURI)) {
			return contentLocation.substring(storageURI.length());
		}
		return ""; //$NON-NLS-1$
	}

	public String updateBuildableSubset(IBuildableSubset buildableSubset, String slug) throws Exception {
		String lastModified= null;
		String content = buildableSubset.getNewStorageRepresentation(this.repositoryLocation);
		
		// A null or blank slug creates under the subset's new slug instead.
		if (slug == null || slug.trim().isEmpty()) {
			lastModified = jfsClientUtil.createResourceTimestamp("team_enterprise_buildablesubset", buildableSubset.getNewSlug(), content); //$NON-NLS-1$
		} else {
			try {
				// Any create failure, not only an existing resource, falls back to an update of
				// the same slug.
				lastModified = jfsClientUtil.createResourceTimestamp("team_enterprise_buildablesubset", slug, content); //$NON-NLS-1$
			} catch (Exception e) {
				lastModified = jfsClientUtil.updateResourceTimestamp("team_enterprise_buildablesubset", slug, content); //$NON-NLS-1$
			}
		}
		
		return lastModified;
	}
	
	public void createNewBuildableSubsetMappings(String xmlContent) throws TeamRepositoryException {
		try {
			String slug = "buildablesubset_slug_mappings"; //$NON-NLS-1$
			// Only an HttpException from create triggers the update; other failures are wrapped
			// into TeamRepositoryException. All mappings share one fixed slug, so each call
			// replaces the previous document.
			try {
				jfsClientUtil.createResourceTimestamp("enterprise_buildablesubset_mapping", slug, xmlContent); //$NON-NLS-1$
			} catch (HttpException e) {
				jfsClientUtil.updateResourceTimestamp("enterprise_buildablesubset_mapping", slug, xmlContent); //$NON-NLS-1$
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	public IBuildableSubset retrieveOldBuildableSubset(String slug) throws Exception {
		if (slug != null) {
			// Reads the old storage area; a null slug or missing resource yields null.
			String resourceContent = jfsClientUtil.getResourceContent("teamz_buildablesubset", slug); //$NON-NLS-1$
			if (resourceContent != null) {
				BuildableSubsetParser parser = new BuildableSubsetParser();
				return (IBuildableSubset) parser.parse(resourceContent, true);
			}
		}
		return null;
	}
	
	public String retrieveBuildableSubsetContent(String slug) throws Exception {
		// A null slug returns null without contacting storage.
		if (slug == null) {
			return null;
		}
		return jfsClientUtil.getResourceContent("team_enterprise_buildablesubset", slug); //$NON-NLS-1$
	}

	public IBuildableSubset retrieveBuildableSubset(String slug) throws Exception {
		if (slug != null) {
			String resourceContent = jfsClientUtil.getResourceContent("team_enterprise_buildablesubset", slug); //$NON-NLS-1$
			if (resourceContent != null) {
				BuildableSubsetParser parser = new BuildableSubsetParser();
				return (IBuildableSubset) parser.parse(resourceContent, true);
			}
		}
		return null;
	}

	/* Deletes the resource in the new storage area only */
	public String deleteBuildableSubset(String slug) throws Exception {
		// A null slug deletes nothing and returns null.
		if (slug != null) {
			String lastModifiedTimestamp = jfsClientUtil.deleteResource("team_enterprise_buildablesubset", slug); //$NON-NLS-1$
			log("deleted [" + slug + "]"); //$NON-NLS-1$//$NON-NLS-2$
			return lastModifiedTimestamp;
		}
		return null;
	}
	
	public void deleteOldBuildableSubset(String slug) throws Exception {
		if (slug != null) {
			jfsClientUtil.deleteResource("teamz_buildablesubset", slug); //$NON-NLS-1$
			log("deleted [" + slug + "]"); //$NON-NLS-1$//$NON-NLS-2$
		}
	}
	
	/**
	 * @param is incoming stream representing file content
	 * @return string representing the content read so far; a read error is printed and ends reading
	 */
	public String convertStreamToString(InputStream is) {
		// Convert stream to string by reading it line by line
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		try {
			// The reader uses the platform default charset.
			while ((line = reader.readLine()) != null) {
				// Every line gets "\n", so line endings become LF and a final newline is always
				// added, e.g. "a\r\nb" gives "a\nb\n".
				sb.append(line + "\n"); //$NON-NLS-1$
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is always closed here, even after a read error.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Log a debug message
	 * @param log a String value for logging
	 */
	private void log (String log) {
		logger.debug(log);
	}
	
	/** The revision query parameter constant */
	private final String REVISION = "?revision="; //$NON-NLS-1$

	/**
	 * Retrieves the revision of a build subset
	 * @param buildableSubsetSlug String name of resource being checked
	 * @return String revision of the given build subset
	 * @throws Exception if error occurs
	 */
	public String retrieveBuildableSubsetRevision(String buildableSubsetSlug) throws Exception {
		
		if (buildableSubsetSlug != null) {
			// Unlike the content lookups, a null slug yields "" here, not null.
			return jfsClientUtil.getResourceRevision("team_enterprise_buildablesubset", buildableSubsetSlug); //$NON-NLS-1$
		}
		
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Checks if the specified buildable subset exists
	 * 
	 * @param buildableSubsetSlug	the identifier of the buildable subset
	 * @return true if exists
	 * @throws Exception if error occurs
	 */
	public boolean exists(String buildableSubsetSlug) throws Exception{
		// A null slug counts as not existing, with no storage call.
		if (buildableSubsetSlug != null) {
			return jfsClientUtil.existsResource("team_enterprise_buildablesubset", buildableSubsetSlug); //$NON-NLS-1$
		}
		
		return false;
	}
	
	private static final String WORK_ITEM_MIGRATION_SLUG = "workItemsMigrated"; //$NON-NLS-1$
	
	/**
	 * Gets the work item migration indicator slug and returns the boolean associated with it.
	 * Returns false if the slug does not exist
	 * 
	 * @return true if the work items were migrated, false if they have not been migrated
	 * @throws Exception
	 */
	public boolean getWorkItemMigrationIndicator() throws Exception {
		String content = jfsClientUtil.getResourceContent("team_enterprise_buildablesubset", WORK_ITEM_MIGRATION_SLUG); //$NON-NLS-1$
		// parseBoolean(null) is false, so a missing indicator means not migrated; trim lets
		// "true\n" count, and any other text reads as false.
		return Boolean.parseBoolean(content == null ? null : content.trim());
	}
	
	public void setWorkItemMigrationIndicator(boolean wasMigrated) throws Exception {
		String content = String.valueOf(wasMigrated);
		String contentType = "plain/text"; //$NON-NLS-1$
		// Existence is checked up front here instead of falling back from a failed create; the
		// content type is passed explicitly.
		if (jfsClientUtil.existsResource("team_enterprise_buildablesubset", WORK_ITEM_MIGRATION_SLUG)) { //$NON-NLS-1$
			jfsClientUtil.updateResourceTimestamp("team_enterprise_buildablesubset", WORK_ITEM_MIGRATION_SLUG, content, contentType); //$NON-NLS-1$
		} else {
			jfsClientUtil.createResourceTimestamp("team_enterprise_buildablesubset", WORK_ITEM_MIGRATION_SLUG, content,  contentType); //$NON-NLS-1$
		}
	}
	
	public void deleteStorageArea() throws Exception {
		// This area also holds the work item migration indicator.
		jfsClientUtil.deleteStorageArea("team_enterprise_buildablesubset"); //$NON-NLS-1$
	}
	
	public void deleteTransitoryFileListStorageArea() throws Exception {
		jfsClientUtil.deleteStorageArea("team_enterprise_transitory_filelist"); //$NON-NLS-1$
	}

	/**
	 * Save/replace a Transitory File List for a BuildSubset
	 * If creating it fails, it is updated instead
	 * @param subset      BuildableSubset2
	 * @param id          identifier of the transitory file list
	 * @throws Exception
	 */
	public String saveTransitoryFileList(IBuildableSubset2 subset, String id) throws Exception {
		// A null id fails before any slug is built or storage is touched.
		Assert.isNotNull(id);

		String slug = BuildableSubsetUtil.createTransitoryFileListSlug(id);
		String resource = BuildableSubsetSerializer.serializeTransitoryFileList(subset, id, this.repositoryLocation);
		String sResource = null;

		try {
			// Any create failure falls back to an update, so an existing list is replaced.
			sResource = jfsClientUtil.createResourceTimestamp("team_enterprise_transitory_filelist", slug, resource); //$NON-NLS-1$
		}
		catch (Exception e) {
			sResource = jfsClientUtil.updateResourceTimestamp("team_enterprise_transitory_filelist", slug, resource); //$NON-NLS-1$
		}

		return sResource;
	}

	public IBuildableSubset2 getTransitoryFileList(String id) throws Exception {
		String xml = getTransitoryFileListXML(id);
		// A list that is not stored yields null.
		if (xml == null ) {
			return null;
		}

		BuildableSubset2Parser parser = new BuildableSubset2Parser();
		return (IBuildableSubset2) parser.parse(xml, false);
	}

	public String getTransitoryFileListXML(String id) throws Exception {
		Assert.isNotNull(id);

		String slug = BuildableSubsetUtil.createTransitoryFileListSlug(id);
		return jfsClientUtil.getResourceContent("team_enterprise_transitory_filelist", slug); //$NON-NLS-1$
	}

	public String deleteTransitoryFileList(String id) throws Exception {
		Assert.isNotNull(id);

		String slug = BuildableSubsetUtil.createTransitoryFileListSlug(id);
		return jfsClientUtil.deleteResource("team_enterprise_transitory_filelist", slug); //$NON-NLS-1$
	}
}
