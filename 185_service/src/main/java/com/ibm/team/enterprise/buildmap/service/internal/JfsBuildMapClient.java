package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.buildmap.service.internal.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageArea;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Stores build maps as JFS resources. A build map is one main resource under its slug plus
 * optional section resources under slug + "_inputs", "_outputs" and "_parserOutputs". Slugs
 * containing "_temporaryForPromotion=" go to the "enterprise_buildmap_temporaryPromotion" storage
 * area; all others go to "enterprise_buildmap".
 */
public class JfsBuildMapClient {

	private final static String INDEXING_RULES_RDF_RESOURCE_PATH = "/com/ibm/team/enterprise/buildmap/service/internal/indexing_rules.rdf"; //$NON-NLS-1$
	private final static String INDEXING_RULES_RDF = "indexing_rules.rdf"; //$NON-NLS-1$

	/** The UTF-8 encoding. */
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private static final String RDF_INDEX_XML_CONTENT_TYPE = "application/net.galbenia.foundation.indexer+xml"; //$NON-NLS-1$

	/**
	 * Static, so the indexing-rules check in initStorageArea runs once per loaded class and is
	 * shared by every instance.
	 */
	private static boolean checkedIndexForUpdate = false;

	public static Log logger = LogFactory.getLog(JfsBuildMapClient.class);

	/**
	 * Null means the "teamz_buildmap" area has not been checked yet. Once set, the answer is kept
	 * for every instance until something resets this public field.
	 */
	public static Boolean hasTeamzBuildmaps = null;

	private JfsClientUtil jfsClientUtil;

	public JfsBuildMapClient(JfsClientUtil jfsClientUtil) throws Exception {
		this.jfsClientUtil = jfsClientUtil;
		// The logger is set on the passed-in util, so it also applies to any other user of that
		// same util.
		this.jfsClientUtil.setClientLogger(logger);
	}

	public void createNewBuildMap(IBuildMap buildMap) throws Exception {
		throw new Exception("This method is obsoleted."); //$NON-NLS-1$
	}

	/**
	 * Upload a specific buildable file to the JFS server.
	 * 
	 * @param slug - the slug for the resource
	 * @param xml - the content for the resource
	 * @return the results of creating the resource
	 * @throws Exception if the resource cannot be created.
	 */
	public String[] createChangedFilesResource(String slug, String xml) throws Exception {
		// The area is created lazily on first upload, and only when it does not exist yet.
		if (!jfsClientUtil.existsStorageArea("temporary_changed_files")) { //$NON-NLS-1$
			jfsClientUtil.createStorageArea("temporary_changed_files", false); //$NON-NLS-1$
		}
		String[] results = jfsClientUtil.createResourceUriTimestamp("temporary_changed_files", slug, xml); //$NON-NLS-1$
		return results;
	}

	/**
	 * Delete a specific buildable file from the JFS server.
	 * 
	 * @param slug - the resource slug to be deleted
	 * @throws Exception if the resource cannot be deleted
	 */
	public void deleteChangedFilesResource(String slug) throws Exception {
		jfsClientUtil.deleteResource("temporary_changed_files", slug); //$NON-NLS-1$
	}

	/**
	 * Update a build map
	 * 
	 * @param buildMap
	 *            - the build map
	 * @param slug
	 *            - the slug for the build map
	 * @return content location
	 * @throws Exception
	 */
	public Map<String, String> updateBuildMap(IBuildMap buildMap, String slug) throws Exception {
		if (buildMap == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getClientString("JfsBuildMapClient_NULL_BUILD_MAP"), slug)); //$NON-NLS-1$
		}

		// BUILD is always present. Other sections are added only when they hold entries, so for
		// slug "abc" with only inputs the map holds BUILD to "abc" and INPUTS to "abc_inputs".
		HashMap<IBuildMap.XmlType, String> sections = new HashMap<IBuildMap.XmlType, String>();// sections that need to be serialized
		String sectionSlug = slug;
		sections.put(IBuildMap.XmlType.BUILD, sectionSlug);
		if (!buildMap.getInputs().isEmpty()) {
			sectionSlug = slug + "_inputs"; //$NON-NLS-1$
			sections.put(IBuildMap.XmlType.INPUTS, sectionSlug);
		}

		if (!buildMap.getOutputs().isEmpty()) {
			sectionSlug = slug + "_outputs"; //$NON-NLS-1$
			sections.put(IBuildMap.XmlType.OUTPUTS, sectionSlug);
		}

		Object parserOutputs = buildMap.getParserOutputs();
		// Parser outputs are typed Object. Only a non-empty Set gets its own section; any other
		// type is not written as a section.
		if (parserOutputs != null && parserOutputs instanceof Set && !((Set<?>) parserOutputs).isEmpty()) {
			sectionSlug = slug + "_parserOutputs"; //$NON-NLS-1$
			sections.put(IBuildMap.XmlType.PARSER_OUTPUTS, sectionSlug);
		}

		// delete teamz build map based on build definition uuid and buildable uuid
		try {
			if (needToDeleteTeamzBuildmap()) {
				StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID="); //$NON-NLS-1$					
				slugBuffer.append(buildMap.getBuildableFile());
				slugBuffer.append("_buildDefinitionUUID="); //$NON-NLS-1$
				slugBuffer.append(buildMap.getBuildDefinitionUUID());
				this.deleteOldTeamzPersonalBuildMap(slugBuffer.toString());
				logger.debug("Deleted teamz buildmap for "+ slugBuffer.toString());
			}
		} catch (ResourceGoneException e) {// do nothing
		} catch (ResourceNotFoundException e) {// do nothing
		} catch (Exception e) {
			// if there is an unexpected exception when deleting old buildmaps, print out the reason, but do not disturb updating the new buildmap
			logger.debug("Error when deleting old teamz buildmap: " + e.getMessage());
		}
		Map<String, String> contentLocations = updateBuildMapResources(buildMap, slug, sections);

		return contentLocations;
	}

	/**
	 * A new area is created together with its indexing rules. For an existing area, once per
	 * process, the rules resource is recreated if it is missing or deleted, and rewritten if its
	 * content type differs. Rules content is never compared, only the content type.
	 */
	private void initStorageArea() throws Exception {
		if (!jfsClientUtil.existsStorageArea("enterprise_buildmap")) { //$NON-NLS-1$
			// Create the storage area
			jfsClientUtil.createStorageArea("enterprise_buildmap", true, 1); //$NON-NLS-1$

			// Setup Indexing Rules
			String content = Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false);
			jfsClientUtil.createResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, content, RDF_INDEX_XML_CONTENT_TYPE); //$NON-NLS-1$
		} else if (!checkedIndexForUpdate) {
			// double check to see if the index rules should be updated
			IResource indexingRules = jfsClientUtil.getResource("enterprise_buildmap", INDEXING_RULES_RDF); //$NON-NLS-1$
			// create the indexing rules in case they do not exist
			if (indexingRules == null || indexingRules.isDeleted()) {
				// Setup Indexing Rules
				jfsClientUtil.createResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, //$NON-NLS-1$
						Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false), RDF_INDEX_XML_CONTENT_TYPE);
				log("No Indexing Rules found... creating them."); //$NON-NLS-1$
			} else if (!RDF_INDEX_XML_CONTENT_TYPE.equals(indexingRules.getContentType())) {
				// Update Indexing Rules
				jfsClientUtil.updateResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, //$NON-NLS-1$
						Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false), RDF_INDEX_XML_CONTENT_TYPE);
				log("Old Indexing Rules found... updated them."); //$NON-NLS-1$
			}
			// Set only after the check completes, so an exception above makes the next call repeat
			// the check.
			checkedIndexForUpdate = true;
		}
	}

	/**
	 * Optional sections are written first. Their trimmed content locations are passed into the
	 * main resource's storage representation, so the main resource can refer to the section
	 * revisions that were just written. The main resource is written last.
	 */
	private Map<String, String> updateBuildMapResources(IBuildMap buildMap, String slug, Map<IBuildMap.XmlType, String> sections) throws Exception {
		logger.debug("starting updating build map " + slug); //$NON-NLS-1$
		if (slug == null || slug.trim().equals("")) { //$NON-NLS-1$
			throw new IllegalArgumentException(Messages.getClientString("JfsBuildMapClient_EMPTY_SLUG")); //$NON-NLS-1$
		}

		String namespace = null;
		if (!isTemporaryPromotionSlug(slug)) {
			namespace = "enterprise_buildmap"; //$NON-NLS-1$
			initStorageArea();
		} else {
			namespace = "enterprise_buildmap_temporaryPromotion"; //$NON-NLS-1$
			if (!jfsClientUtil.existsStorageArea(namespace)) {
				jfsClientUtil.createStorageArea(namespace, false, false);
			}
		}
		ArrayList<String> mainResourceSlug = null;
		IBuildMap.XmlType mainResourceType = null;
		ArrayList<String> optionalSlugs = new ArrayList<String>(sections.size());
		ArrayList<String> optionalContent = new ArrayList<String>(sections.size());
		for (IBuildMap.XmlType t : sections.keySet()) {
			if (!IBuildMap.XmlType.BUILD.equals(t)) {
				optionalSlugs.add(sections.get(t));
				optionalContent.add(buildMap.getStorageRepresentation(t));
			} else {
				mainResourceSlug = new ArrayList<String>(1);
				mainResourceSlug.add(sections.get(t));
				mainResourceType = t;
			}
		}

		Map<String, String> result = null;
		// The namespace is used as a relative URI, so its path is the namespace itself. Locations
		// are cut to the text after it; for example, ".../enterprise_buildmap/abc?revision=3"
		// becomes "/abc?revision=3". A location that does not contain the path becomes "".
		String path = new URI(namespace).getPath();
		if (!optionalSlugs.isEmpty()) {
			result = jfsClientUtil.createUpdateResourcesContentLocation(namespace,
					optionalSlugs, optionalContent);
			// filter out JFS Server path in the content location and return slug only
			for (String key : result.keySet()) {
				String location = result.get(key);
				int pos = location.indexOf(path);
				if (pos != -1) {// if can find the JFS server path, filter it out
					location = location.substring(pos + path.length());
				} else {
					location = ""; //$NON-NLS-1$
				}
				result.put(key, location);
			}
		}
		if (mainResourceType != null && mainResourceSlug != null) {
			ArrayList<String> content = new ArrayList<String>(1);
			// result is still null here when the build map has no optional sections.
			content.add(buildMap.getStorageRepresentation(mainResourceType, result));
			Map<String, String> mainResourceResult = jfsClientUtil.createUpdateResourcesContentLocation(namespace,
					mainResourceSlug, content);
			// Without sections, the returned map is the main result map itself, and its values are
			// rewritten in place below.
			if (result == null) {
				result = mainResourceResult;
			}
			// filter out JFS Server path in the content location and return slug only
			for (String key : mainResourceResult.keySet()) {
				String location = mainResourceResult.get(key);
				int pos = location.indexOf(path);
				if (pos != -1) {// if can find the JFS server path, filter it out
					location = location.substring(pos + path.length());
				} else {
					location = ""; //$NON-NLS-1$
				}
				result.put(key, location);
			}
		}
		return result;
	}

	/**
	 * Retrieve the build map from the JFS server. It initially retrieves the content corresponding to the slug (build definition). After that it gets
	 * the content corresponding to all the other hidden resources that come into existence for the build definition ID.
	 * 
	 * @param slug
	 *            - the slug for the index files
	 * @return - the retrieved build map
	 * 
	 * @throws Exception
	 */
	public IBuildMap retrieveBuildMap(String slug) throws Exception {
		// The slug may carry a query of revisions. For example, "abc?revision=5&revision_inputs=2"
		// fetches "abc?revision=5" and then "abc_inputs?revision=2". A '?' at index 0 counts as no
		// query. When a query is present, "revision" and "revision_<section>" must be in it for
		// the main resource and for each section the map has.
		int pos = slug.indexOf('?');
		boolean hasRevisions = pos > 0;
		String bareSlug = hasRevisions ? slug.substring(0, pos) : slug;
		HashMap<String, String> rMap = parseParameters(slug);
		String revision = hasRevisions ? rMap.get("revision") : ""; //$NON-NLS-1$//$NON-NLS-2$
		// Get the slug
		String slugTemp = bareSlug
				+ ((revision.length() > 0) ? "?revision=" + revision : ""); //$NON-NLS-1$ //$NON-NLS-2$

		// A null result means the main resource has no content.
		IBuildMap buildMap = retrieveBuildMapBuild(slugTemp);
		if (buildMap == null) {
			return null;
		}

		// Now by slug, get the other files of the buildmap if it contains some entities
		Set<IInput> inputs = buildMap.getInputs();
		// A non-empty input set in the main resource marks that an inputs section exists. The full
		// set is then loaded from the section resource and replaces what the main resource held.
		if (!inputs.isEmpty()) {
			revision = hasRevisions ? rMap.get("revision_inputs") : ""; //$NON-NLS-1$//$NON-NLS-2$
			slugTemp = bareSlug + "_inputs" //$NON-NLS-1$
					+ ((revision.length() > 0) ? "?revision=" + revision : ""); //$NON-NLS-1$ //$NON-NLS-2$
			inputs.clear();// release the memory of the previous object
			inputs = retrieveBuildMapInputs(slugTemp);
			if (inputs != null) {
				buildMap.getInputs().clear();
				buildMap.getInputs().addAll(inputs);
			}
		}
		Set<IOutput> outputs = buildMap.getOutputs();
		if (!outputs.isEmpty()) {
			revision = hasRevisions ? rMap.get("revision_outputs") : ""; //$NON-NLS-1$ //$NON-NLS-2$
			slugTemp = bareSlug + "_outputs" //$NON-NLS-1$
					+ ((revision.length() > 0) ? "?revision=" + revision : ""); //$NON-NLS-1$ //$NON-NLS-2$
			outputs.clear();
			outputs = retrieveBuildMapOutputs(slugTemp);
			if (outputs != null) {
				buildMap.getOutputs().clear();
				buildMap.getOutputs().addAll(outputs);
			}
		}
		// Any non-null parser outputs value triggers a fetch. The fetched value, which may be
		// null, replaces it.
		if (buildMap.getParserOutputs() != null) {
			revision = hasRevisions ? rMap.get("revision_parserOutputs") : ""; //$NON-NLS-1$ //$NON-NLS-2$
			slugTemp = bareSlug + "_parserOutputs" //$NON-NLS-1$
					+ ((revision.length() > 0) ? "?revision=" + revision : ""); //$NON-NLS-1$ //$NON-NLS-2$
			Object parserOutputs = retrieveBuildMapParserOutputs(slugTemp);
			buildMap.setParserOutputs(parserOutputs);
		}
		return buildMap;
	}

	/**
	 * Retrieve the build map Build with the given slug
	 * 
	 * @param slug - the slug of the build map
	 * @return the build map
	 * @throws Exception
	 */
	public IBuildMap retrieveBuildMapBuild(String slug) throws Exception {
		// A null slug, or a resource with no content, yields null. The storage area is chosen from
		// the promotion marker in the slug.
		if (slug != null) {
			String content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null) {
				return BuildMapUtil.createBuildMapBuildFromRDFXML(content);
			}
		}
		return null;
	}

	/**
	 * Retrieve the build map inputs with the given slug
	 * 
	 * @param slug - the slug of the build map
	 * @return the inputs
	 * @throws Exception
	 */
	public Set<IInput> retrieveBuildMapInputs(String slug) throws Exception {
		if (slug != null) {
			String content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null) {
				return BuildMapUtil.createBuildMapInputsFromRDFXML(content);
			}
		}
		return null;
	}

	/**
	 * Retrieve the build map outputs with the given slug
	 * 
	 * @param slug - the slug of the build map
	 * @return the outputs
	 * @throws Exception
	 */
	public Set<IOutput> retrieveBuildMapOutputs(String slug) throws Exception {
		if (slug != null) {
			String content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null) {
				return BuildMapUtil.createBuildMapOutputsFromRDFXML(content);
			}
		}
		return null;
	}

	/**
	 * Retrieve the build map parserOutputs with the given slug
	 * 
	 * @param slug
	 *            - the slug of the build map
	 * @return the parserOutputs
	 * @throws Exception
	 */
	public Object retrieveBuildMapParserOutputs(String slug) throws Exception {
		if (slug != null) {
			String content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null) {
				return BuildMapUtil.createBuildMapParserOutputsFromRDFXML(content);
			}
		}
		return null;
	}

	/**
	 * Retrieve the content of BuildMap with the given slug
	 * 
	 * @param slug
	 *            - the slug of the build map
	 * @return - the content of build map
	 * @throws Exception
	 */
	public String retriveBuildMapContent(String slug)
			throws Exception {
		if (slug != null) {
			return jfsClientUtil.getResourceContent(getNamepace(slug), slug);
		}
		return null;
	}

	/**
	 * Check the existence of a BuildMap with the given slug
	 * 
	 * @param slug
	 *            - slug of the build map
	 * @return true if the build map exists, false otherwise
	 * @throws Exception
	 */
	public boolean exists(String slug) throws Exception {
		if (slug != null) {
			if (isTemporaryPromotionSlug(slug)) {
				return jfsClientUtil.existsResource(
						"enterprise_buildmap_temporaryPromotion", slug); //$NON-NLS-1$
			} else {
				return jfsClientUtil.existsResource("enterprise_buildmap", slug); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Delete the build map with the given slug and all of its hidden files
	 * 
	 * @param slug
	 *            - slug of the build map
	 * @throws Exception
	 *             thrown if the deletion of the build map resource fails
	 */
	public void deleteBuildMap(String slug) throws Exception {
		deleteBuildMap(slug, false);
	}

	/**
	 * Delete the build map with the given slug and its hidden resources.
	 * 
	 * @param slug
	 *            - slug of the build map
	 * @param deleteFromHistory
	 *            - whether the resources should also be deleted from history
	 * @throws Exception
	 *             - if an error occurred deleting the build map resource
	 */
	public void deleteBuildMap(String slug, boolean deleteFromHistory) throws Exception {
		// Failure to delete the main resource propagates. Section deletions are only logged,
		// because a build map need not have every section.
		logger.debug("delete Build map " + slug); //$NON-NLS-1$
		if (slug != null) {

			deleteBuildMapResource(slug, deleteFromHistory);
			String sectionSlug = null;
			try {
				sectionSlug = slug + "_inputs"; //$NON-NLS-1$
				deleteBuildMapResource(sectionSlug, deleteFromHistory);
			} catch (Exception e) {
				logger.debug("failed to delete build map inputs", e);
			}
			try {
				sectionSlug = slug + "_outputs"; //$NON-NLS-1$
				deleteBuildMapResource(sectionSlug, deleteFromHistory);
			} catch (Exception e) {
				logger.debug("failed to delete build map outputs", e);
			}
			try {
				sectionSlug = slug + "_parserOutputs"; //$NON-NLS-1$
				deleteBuildMapResource(sectionSlug, deleteFromHistory);
			} catch (Exception e) {
				logger.debug("failed to delete build map parser outputs", e);
			}
		}
	}

	/**
	 * Targets the "teamz_buildmap" area. updateBuildMap builds the slug.
	 */
	public void deleteOldTeamzPersonalBuildMap(String slug) throws Exception {
		if (slug != null) {
			jfsClientUtil.deleteResource("teamz_buildmap", slug); //$NON-NLS-1$
		}

	}

	/**
	 * Each line is followed by "\n", including the last one, so "a\r\nb" becomes "a\nb\n". On a
	 * read error the text read so far is returned. The given stream is always closed. Null is
	 * returned only when UTF-8 is unsupported.
	 */
	public String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the BufferedReader.readLine()
		 * method. We iterate until the BufferedReader return null which means
		 * there's no more data to read. Each line will appended to a StringBuilder
		 * and returned as String.
		 */
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(is, UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();		
			return null;
		}
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n"); //$NON-NLS-1$
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	private void log(String log) {
		logger.debug(log);
	}

	private final String REVISION = "?revision="; //$NON-NLS-1$

	/**
	 * Retrieve the build map revision with the given slug
	 * 
	 * @param buildMapSlug
	 *            - the slug of the build map
	 * @return the revision
	 * @throws Exception
	 */
	public String retrieveBuildMapRevision(String buildMapSlug) throws Exception {
		// Always looks in "enterprise_buildmap", even for promotion slugs. The result is the text
		// after "?revision=", so ".../abc?revision=7" gives "7". It is "" when there is no
		// location or no revision, and never null.
		if (buildMapSlug != null) {
			String contentLocation = jfsClientUtil.getResourceContentLocation("enterprise_buildmap", buildMapSlug); //$NON-NLS-1$
			if (contentLocation != null) {
				if (contentLocation.contains(REVISION)) {
					return contentLocation.substring(contentLocation.indexOf(REVISION) + REVISION.length());
				} else {
					return ""; //$NON-NLS-1$
				}
			}
			return ""; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Splits "?k=v&k2=v2" into a map. A pair without exactly one '=' is dropped: "a=b=c" is
	 * dropped, and so is "a=", since split drops the trailing empty string. A repeated key keeps
	 * its last value.
	 */
	private static HashMap<String, String> parseParameters(String slug) {
		HashMap<String, String> parms = new HashMap<String, String>();
		if (slug != null) {
			int pos = slug.indexOf('?');
			if (pos != -1) {
				String parameter = slug.substring(pos + 1);
				String[] parameters = parameter.split("&");//$NON-NLS-1$
				if (parameters != null) {
					for (String pair : parameters) {
						String keyAndValue[] = pair.split("="); //$NON-NLS-1$
						if (keyAndValue != null && keyAndValue.length == 2) {
							parms.put(keyAndValue[0], keyAndValue[1]);
						}
					}
				}
			}
		}
		return parms;
	}

	/**
	 * Returns the revisions for a given slug. The map returned contains keys for the build, inputs, outputs and parser outputs
	 * 
	 * @param slug
	 *            - the build map slug
	 * @return the revisions for the build map body
	 * 
	 * @throws Exception
	 */
	public Map<String, String> getContentLocations(String slug) throws Exception {
		// Keys are the section slugs, and values are bare revisions such as "7", or "". A failure
		// on the main slug propagates. A failure on a section stops the remaining sections, so
		// later keys are absent.
		HashMap<String, String> contentLocations = new HashMap<String, String>();
		String sectionSlug = slug;
		String revision = this.retrieveBuildMapRevision(sectionSlug);
		if (revision != null) {
			contentLocations.put(sectionSlug, revision);
		}

		try {
			sectionSlug = slug + "_inputs"; //$NON-NLS-1$
			revision = this.retrieveBuildMapRevision(sectionSlug);
			if (revision != null) {
				contentLocations.put(sectionSlug, revision);
			}

			sectionSlug = slug + "_outputs"; //$NON-NLS-1$
			revision = this.retrieveBuildMapRevision(sectionSlug);
			if (revision != null) {
				contentLocations.put(sectionSlug, revision);
			}

			sectionSlug = slug + "_parserOutputs"; //$NON-NLS-1$
			revision = this.retrieveBuildMapRevision(sectionSlug);
			if (revision != null) {
				contentLocations.put(sectionSlug, revision);
			}
		} catch (Exception e) {
			// failures on the section resources are ignored
		}
		return contentLocations;
	}

	private boolean isTemporaryPromotionSlug(String slug) {
		if (slug != null) {
			return slug.contains("_temporaryForPromotion="); //$NON-NLS-1$
		} else {
			return false;
		}
	}

	private String getNamepace(String slug) {
		if (isTemporaryPromotionSlug(slug)) {
			return "enterprise_buildmap_temporaryPromotion"; //$NON-NLS-1$
		} else {
			return "enterprise_buildmap"; //$NON-NLS-1$
		}
	}

	/**
	 * Delete the build map resource with the given slug
	 * 
	 * @param slug - slug of the build map resource
	 * @param deleteFromHistory - whether the resource should also be deleted from history
	 * @return the result of the deletion
	 * @throws Exception
	 */
	public String deleteBuildMapResource(String slug, boolean deleteFromHistory)
			throws Exception {
		if (isTemporaryPromotionSlug(slug)) {
			return jfsClientUtil.deleteResource("enterprise_buildmap_temporaryPromotion", //$NON-NLS-1$
					slug, deleteFromHistory);
		} else {
			return jfsClientUtil.deleteResource("enterprise_buildmap", slug, //$NON-NLS-1$
					deleteFromHistory);
		}
	}

	/**
	 * Used to determine if it needs to delete Teamz buildmap.
	 * 
	 * @return true, if storage area in the Server exists as "teamz_buildmap", otherwise return false.
	 * @throws Exception
	 */
	public boolean needToDeleteTeamzBuildmap() throws Exception {
		// An exception from the existence check leaves the field null, so the check is retried on
		// the next call.
		if (hasTeamzBuildmaps == null) {// if hasn't been checked yet, check it once

			logger.debug("Checking to see if teamz buildmap storage area exists"); //$NON-NLS-1$
			if (jfsClientUtil.existsStorageArea("teamz_buildmap")) { //$NON-NLS-1$
				logger.debug("Teamz buildmap storage area exists"); //$NON-NLS-1$
				hasTeamzBuildmaps = Boolean.TRUE;
			} else {
				logger.debug("Teamz buildmap storage area does not exist exists"); //$NON-NLS-1$
				hasTeamzBuildmaps = Boolean.FALSE;
			}
		}
		return hasTeamzBuildmaps;
	}

	/**
	 * Delete the storage and all subresources
	 * 
	 * @param namespace
	 *            - the namespace
	 * @throws Exception
	 */
	public void deleteStorageArea(String namespace) throws Exception {
		jfsClientUtil.deleteStorageArea(namespace);
	}

	/**
	 * get storage area by namespace
	 * 
	 * @param namespace - the namespace
	 * @return the storage area
	 * @throws Exception
	 */
	public IStorageArea getStorageArea(String namespace) throws Exception {
		return jfsClientUtil.getStorageArea(namespace);
	}

	/**
	 * Save the resource
	 * 
	 * @param resource - resource
	 * @throws Exception
	 */
	public void saveResource(IResource resource) throws Exception {
		jfsClientUtil.saveResource(resource);
	}

	/**
	 * Check if the storage areas exists
	 * 
	 * @param namespace - storage area namespace
	 * @return true if the storage areas exist
	 * @throws Exception
	 */
	public boolean existsStorageArea(String namespace) throws Exception {
		return jfsClientUtil.existsStorageArea(namespace);
	}

}
