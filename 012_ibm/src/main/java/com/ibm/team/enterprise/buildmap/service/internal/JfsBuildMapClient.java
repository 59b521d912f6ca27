package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMap.XmlType;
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

public class JfsBuildMapClient {

	private static final String INDEXING_RULES_RDF_RESOURCE_PATH = "/com/ibm/team/enterprise/buildmap/service/internal/indexing_rules.rdf"; //$NON-NLS-1$
	private static final String INDEXING_RULES_RDF = "indexing_rules.rdf"; //$NON-NLS-1$
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private static final String RDF_INDEX_XML_CONTENT_TYPE = "application/net.galbenia.foundation.indexer+xml"; //$NON-NLS-1$
	/**
	 * These flags are static, so each check below runs once per loaded class, not once per client.
	 */
	private static boolean checkedIndexForUpdate = false;
	private static boolean doneCheckBuildPathIndexForUpdate = false;
	public static Log logger = LogFactory.getLog(JfsBuildMapClient.class);
	/**
	 * Null means not yet checked. After the first lookup the answer is cached for every client.
	 */
	public static Boolean hasTeamzBuildmaps = null;
	private JfsClientUtil jfsClientUtil;


	public JfsBuildMapClient(JfsClientUtil jfsClientUtil) throws Exception
	{				
		this.jfsClientUtil = jfsClientUtil;
		this.jfsClientUtil.setClientLogger(logger);
	}

	public void createNewBuildMap(IBuildMap buildMap) throws Exception
	{
		// Always throws; build maps are written through updateBuildMap.
		throw new Exception("This method is obsoleted."); //$NON-NLS-1$
	}

	/**
	 * (1) create the temporary_changed_files storage area if it does not already exist (2) create the resource for the slug with the given content
	 * (3) return the results of the resource creation
	 */
	public String[] createChangedFilesResource(String slug, String xml) throws Exception
	{
		// The area is created only when missing; later calls reuse it.
		if (!jfsClientUtil.existsStorageArea("temporary_changed_files")) //$NON-NLS-1$
		{
			jfsClientUtil.createStorageArea("temporary_changed_files", false); //$NON-NLS-1$
		}

		String[] results = jfsClientUtil.createResourceUriTimestamp("temporary_changed_files", slug, xml); //$NON-NLS-1$
		return results;
	}

	public void deleteChangedFilesResource(String slug) throws Exception
	{
		jfsClientUtil.deleteResource("temporary_changed_files", slug); //$NON-NLS-1$
	}

	///////////////////////
	// BUILD MAP Methods //
	///////////////////////
	public Map<String, String> updateBuildMap(IBuildMap buildMap, String slug) throws Exception
	{	
		if (buildMap == null)
		{
			throw new IllegalArgumentException(NLS.bind(Messages.getClientString("JfsBuildMapClient_NULL_BUILD_MAP"), slug)); //$NON-NLS-1$
		}

		// the slug is used exactly as passed in; it does not need to match the build map id
		HashMap<XmlType, String> sections = new HashMap<XmlType, String>();
		String sectionSlug = slug;
		sections.put(XmlType.BUILD, sectionSlug);

		if (!buildMap.getInputs().isEmpty()) {
			sectionSlug = slug + "_inputs"; //$NON-NLS-1$
			sections.put(XmlType.INPUTS, sectionSlug);
		}

		if (!buildMap.getOutputs().isEmpty()) {
			sectionSlug = slug + "_outputs"; //$NON-NLS-1$
			sections.put(XmlType.OUTPUTS, sectionSlug);
		}

		Object parserOutputs = buildMap.getParserOutputs();
		// The instanceof test already rejects null; parser outputs that are not a Set never get a
		// resource.
		if (parserOutputs != null && parserOutputs instanceof Set) {
			Set<?> parserOutputSet = (Set<?>)parserOutputs;
			//skip creating a resource if the parser outputs set is empty
			if (!parserOutputSet.isEmpty()) {

				sectionSlug = slug + "_parserOutputs"; //$NON-NLS-1$
				sections.put(XmlType.PARSER_OUTPUTS, sectionSlug);
			}
		}


		//if there are any teamz buildmaps stored for this buildmap, we do not want them around now since we are generating a Jazz buildmap.
		try
		{
			if (needToDeleteTeamzBuildmap()) {
				StringBuffer slugBuffer = new StringBuffer ("_buildableFileUUID="); //$NON-NLS-1$
				slugBuffer.append(buildMap.getBuildableFile());
				slugBuffer.append("_buildDefinitionUUID="); //$NON-NLS-1$
				slugBuffer.append(buildMap.getBuildDefinitionUUID());
				deleteOldTeamzPersonalBuildMap(slugBuffer.toString());
				logger.debug("Deleted teamz buildmap for " + slugBuffer.toString()); //$NON-NLS-1$
			}
		}
		catch (ResourceGoneException e)
		{
			//do nothing, already deleted.
		}
		catch (ResourceNotFoundException rnfe)
		{
			//do nothing, already deleted or never was there anyway
		}
		catch (Exception e)
		{
			logger.debug("Error when deleting old teamz buildmap: " + e.getMessage()); //$NON-NLS-1$
		}
		Map<String, String> contentLocations = updateBuildMapResources(buildMap, slug, sections);
		return contentLocations;
	}

	private void initStorageArea() throws Exception {
		//if build map storage area does not exists, create it

		if (!jfsClientUtil.existsStorageArea("enterprise_buildmap")) {
			jfsClientUtil.createStorageArea("enterprise_buildmap", true, 1); //$NON-NLS-1$		

			//add index rule into the storage area
			jfsClientUtil.createResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, //$NON-NLS-1$
					Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false), RDF_INDEX_XML_CONTENT_TYPE);
		} else {
			//look into the enterprise_buildmap storage area to add indexing_rules.rdf if not there.
			if (!checkedIndexForUpdate) {
				IResource indexingRules = jfsClientUtil.getResource("enterprise_buildmap", INDEXING_RULES_RDF); //$NON-NLS-1$
				// A missing or deleted rules resource is recreated. One with a different content
				// type is replaced with the bundled copy.
				if (indexingRules != null && !indexingRules.isDeleted()) {
					//replace the rules if they were stored with an outdated content type.
					if (!RDF_INDEX_XML_CONTENT_TYPE.equals(indexingRules.getContentType())) {
						jfsClientUtil.updateResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false), RDF_INDEX_XML_CONTENT_TYPE);
						log("Old Indexing Rules found... updated them."); //$NON-NLS-1$
					}
				} else {
					jfsClientUtil.createResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false), RDF_INDEX_XML_CONTENT_TYPE);
					log("No Indexing Rules found... creating them."); //$NON-NLS-1$

				}
				checkedIndexForUpdate = true;
			}
			if (!doneCheckBuildPathIndexForUpdate) {
				//check to see if the buildpath indexed rule is on.
				InputStream indexingRuleContents = jfsClientUtil.getResourceStream("enterprise_buildmap", INDEXING_RULES_RDF); //$NON-NLS-1$
				if (indexingRuleContents == null) {
					jfsClientUtil.createResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false), RDF_INDEX_XML_CONTENT_TYPE);
					log("No Indexing Rules found... creating them."); //$NON-NLS-1$
				} else {
					IndexingRuleValueFinder finder = new IndexingRuleValueFinder();
					// Stays true when parsing fails, so a read error leaves the stored rules
					// alone.
					boolean isBuildPathIndexed = true;
					try {
						String buildPathIndexValue = finder.getIndexValue(indexingRuleContents, IndexingRuleValueFinder.BUILD_PATH_QNAME);
						// Only an explicit "none" counts as not indexed. A missing indexer value
						// comes back as "all" and is left as is.
						isBuildPathIndexed = !"none".equals(buildPathIndexValue); //$NON-NLS-1$
					} catch (Exception e) {
						logger.error("An error occurred while trying to determine if buildPath is indexed.  The actual error is " + e.getMessage(),e); //$NON-NLS-1$
					}
					if (isBuildPathIndexed) {
						log("buildPath has been indexed to be indexed.. do nothing"); //$NON-NLS-1$
					} else {
						jfsClientUtil.updateResourceTimestamp("enterprise_buildmap", INDEXING_RULES_RDF, Utils.getStringFromResource(INDEXING_RULES_RDF_RESOURCE_PATH, false), RDF_INDEX_XML_CONTENT_TYPE);
						log("buildPath is not set to be indexed so update the indexing rule."); //$NON-NLS-1$
					}
				}
				doneCheckBuildPathIndexForUpdate = true;
			}
		}
	}

	private Map<String, String> updateBuildMapResources(IBuildMap buildMap,
			String slug, Map<XmlType, String> sections) throws Exception {		
		logger.debug("starting updating build map " + slug); //$NON-NLS-1$

		if (slug != null && !slug.trim().equals("")) {
			String namespace = null;
			//detect if this is temporary build map, use a different storage area
			if (!isTemporaryPromotionSlug(slug)) {
				namespace = "enterprise_buildmap"; //$NON-NLS-1$			

				//if build map storage area does not exists, create it
				initStorageArea();
			} else {
				namespace = "enterprise_buildmap_temporaryPromotion"; //$NON-NLS-1$  
				if (!jfsClientUtil.existsStorageArea(namespace)) {
					jfsClientUtil.createStorageArea(namespace, false, false); 
				}
			}

			ArrayList<String> mainResourceSlug = null;
			XmlType mainResourceType = null;

			ArrayList<String> optionalSlugs = new ArrayList<String>(sections.size());
			ArrayList<String> optionalContent = new ArrayList<String>(sections.size());


			// Non-BUILD sections are collected first so they can be written before the main
			// resource.
			for (XmlType t : sections.keySet()) {
				if (!XmlType.BUILD.equals(t)) {
					optionalSlugs.add(sections.get(t));
					optionalContent.add(buildMap.getStorageRepresentation(t));
				} else {
					mainResourceSlug = new ArrayList<String>(1);
					mainResourceSlug.add(sections.get(t));
					mainResourceType = t;
				}
			}
			Map<String, String> result = null;
			// The storage area name is parsed as a relative URI, so its path is the name itself.
			String path = new URI(namespace).getPath();
			// Section resources are written before the main one because the main resource's
			// content is built from their locations.
			if (!optionalSlugs.isEmpty()) {
				result = jfsClientUtil.createUpdateResourcesContentLocation(namespace, optionalSlugs, optionalContent);	
				for (String key : result.keySet()) {
					String location = result.get(key);
					// Locations are cut to the part after the area path. For example,
					// ".../enterprise_buildmap/abc_inputs?revision=12" becomes
					// "/abc_inputs?revision=12". A location without the path becomes "".
					int pos = location.indexOf(path);
					if (pos != -1) {
						location = location.substring(pos + path.length());
					} else {
						location = ""; //$NON-NLS-1$
					}
					result.put(key, location);					
				}

			}
			if (mainResourceType != null && mainResourceSlug != null) {
				ArrayList<String> content = new ArrayList<String>(1);
				content.add(buildMap.getStorageRepresentation(mainResourceType, result));
				Map<String, String> mainResourceResult = jfsClientUtil.createUpdateResourcesContentLocation(namespace, mainResourceSlug, content);
				// With no sections written, the main resource's map is the result. Otherwise its
				// entries are added to the section map.
				if (result == null) {
					result = mainResourceResult;
				}
				for (String key : mainResourceResult.keySet()) {
					String location = mainResourceResult.get(key);
					int pos = location.indexOf(path);
					if (pos != -1) {
						location = location.substring(pos + path.length());
					} else {
						location = ""; //$NON-NLS-1$
					}
					result.put(key, location);						
				}
			}

			return result;
		} else {
			throw new IllegalArgumentException(Messages.getClientString("JfsBuildMapClient_EMPTY_SLUG")); //$NON-NLS-1$
		}
	}	

	/////////////////////////////////////////////////////////////////////////////////	
	/////////////////////////////////////////////////////////////////////////////////
	// Retrieving the Build Map is separated into several steps to be able to access the separated build map resources
	// (inputs, outputs, and parser outputs) directly using the storage access API.
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * based on passed in revision create a version of IBuildMap, filled with its inputs, outputs and parser outputs
	 * @param slug -  if only the slug is specified, will get the current version of this buildmap.  If the slug is specified with ?revision=revision_UUID, will get that version of this buildmap.
	 *               The parameters revision_inputs, revision_outputs and revision_parserOutputs select the revisions of the related resources.
	 *               example.  slug?revision=5678&revision_inputs=1234
	 */
	public IBuildMap retrieveBuildMap(String slug) throws Exception
	{		
		String bareSlug;
		String revision;
		String slugTemp;

		// check if this URI with revision, i.e. its slug is something like "SlugOfBuildMap?revision=433"
		int pos = slug.indexOf('?');
		// Requiring pos > 0 means a '?' at the start is not read as a parameter list.
		boolean hasRevisions = (pos > 0);
		bareSlug = (hasRevisions) ? slug.substring(0, pos) : slug;

		// For "abc?revision=5678&revision_inputs=1234", the main resource is read as
		// "abc?revision=5678" and the inputs as "abc_inputs?revision=1234". Outputs without a
		// parameter are read as "abc_outputs", the current revision.
		HashMap<String, String> revisions = parseParameters(slug);

		// handle build map - get default revision
		revision = (hasRevisions) ? revisions.get("revision") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		slugTemp = bareSlug + ((revision != null && revision.length() > 0) ? ("?revision=" + revision) : "");		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IBuildMap buildMap = retrieveBuildMapBuild(slugTemp);
		if (buildMap == null)
		{
			return null;
		}

		// search for inputs, outputs, and parserOutputs

		// handle input
		Set<IInput> inputs = buildMap.getInputs();
		// Sections are fetched only when the main resource lists any entries; those entries are
		// then replaced by the stored section.
		if (!inputs.isEmpty()) {			
			revision = (hasRevisions) ? revisions.get("revision_inputs") : ""; //$NON-NLS-1$ //$NON-NLS-2$
			slugTemp = bareSlug + "_inputs" + ((revision != null && revision.length() > 0) ? ("?revision=" + revision) : ""); //$NON-NLS-1$ //$NON-NLS-2$			
			inputs.clear();
			inputs = retrieveBuildMapInputs(slugTemp);
			if (inputs != null)
			{
				buildMap.getInputs().clear();
				buildMap.getInputs().addAll(inputs);
			}
		}

		// handle output
		Set<IOutput> outputs = buildMap.getOutputs();
		if (!outputs.isEmpty()) {			
			revision = (hasRevisions) ? revisions.get("revision_outputs") : ""; //$NON-NLS-1$ //$NON-NLS-2$
			slugTemp = bareSlug + "_outputs" + ((revision != null && revision.length() > 0) ? ("?revision=" + revision) : ""); //$NON-NLS-1$ //$NON-NLS-2$			
			outputs.clear();
			outputs = retrieveBuildMapOutputs(slugTemp);
			if (outputs != null)
			{
				buildMap.getOutputs().clear();
				buildMap.getOutputs().addAll(outputs);
			}
		}

		// handle parserOutputs
		if (buildMap.getParserOutputs() != null) {
			revision = (hasRevisions) ? revisions.get("revision_parserOutputs") : ""; //$NON-NLS-1$ //$NON-NLS-2$
			slugTemp = bareSlug + "_parserOutputs" + ((revision != null && revision.length() > 0) ? ("?revision=" + revision) : ""); //$NON-NLS-1$ //$NON-NLS-2$
			Object parserOutputs = retrieveBuildMapParserOutputs(slugTemp);
			buildMap.setParserOutputs(parserOutputs);
		}

		return buildMap;
	}	

	public IBuildMap retrieveBuildMapBuild(String slug) throws Exception
	{
		String content;
		if (slug != null)
		{					
			content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null)
			{
				return BuildMapUtil.createBuildMapBuildFromRDFXML(content);
			}
		}
		return null;
	}

	public Set<IInput> retrieveBuildMapInputs(String slug) throws Exception
	{
		String content;
		if (slug != null)
		{					
			content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null)
			{
				return BuildMapUtil.createBuildMapInputsFromRDFXML(content);
			}
		}
		return null;
	}

	public Set<IOutput> retrieveBuildMapOutputs(String slug) throws Exception
	{
		String content;
		if (slug != null)
		{					
			content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null)
			{
				return BuildMapUtil.createBuildMapOutputsFromRDFXML(content);
			}
		}
		return null;
	}

	public Object retrieveBuildMapParserOutputs(String slug) throws Exception
	{
		String content;
		if (slug != null)
		{					
			content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			if (content != null)
			{
				return BuildMapUtil.createBuildMapParserOutputsFromRDFXML(content);
			}
		}
		return null;
	}

	public String retriveBuildMapContent(String slug) throws Exception
	{
		String content;
		if (slug != null)
		{					
			content = jfsClientUtil.getResourceContent(getNamepace(slug), slug);
			return content;
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////	
	// utility method
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////		
	/**
	 * determine whether this build map exists in persistent storage
	 */
	public boolean exists(String slug) throws Exception
	{
		if (slug != null)
		{
			if (isTemporaryPromotionSlug(slug)) {
				return jfsClientUtil.existsResource("enterprise_buildmap_temporaryPromotion", slug); //$NON-NLS-1$
			} else {
				return jfsClientUtil.existsResource("enterprise_buildmap", slug); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * delete build map from persistent storage plus its associated resources
	 */
	public void deleteBuildMap(String slug) throws Exception
	{		
		// Deletes the current resources without removing them from history.
		deleteBuildMap(slug, false);
	}

	public void deleteBuildMap(String slug, boolean deleteFromHistory) throws Exception
	{
		logger.debug("delete Build map " + slug); //$NON-NLS-1$
		if (slug != null)
		{
			//delete build map
			deleteBuildMapResource(slug, deleteFromHistory);

			String sectionSlug = null;
			try {
				// delete input if any
				sectionSlug = slug + "_inputs"; //$NON-NLS-1$
				deleteBuildMapResource(sectionSlug, deleteFromHistory);
			} catch (Exception e) { 
				logger.debug("failed to delete build map inputs", e); //$NON-NLS-1$
			}
			try {
				// delete outputs if any
				sectionSlug = slug + "_outputs"; //$NON-NLS-1$
				deleteBuildMapResource(sectionSlug, deleteFromHistory);
			} catch (Exception e) { 
				logger.debug("failed to delete build map outputs", e); //$NON-NLS-1$
			}
			try {
				sectionSlug = slug + "_parserOutputs"; //$NON-NLS-1$
				deleteBuildMapResource(sectionSlug, deleteFromHistory);
			} catch (Exception e) { 
				logger.debug("failed to delete build map parser outputs", e); //$NON-NLS-1$
			}
		}
	}
	
	public void deleteOldTeamzPersonalBuildMap(String slug) throws Exception {
		if (slug != null)
		{
			jfsClientUtil.deleteResource("teamz_buildmap", slug); //$NON-NLS-1$			
		}		
	}

	/**
	 * convert InputStream of XML into String
	 */
	public String convertStreamToString(InputStream is)
	{
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			// Lines are rejoined with "\n", so "\r\n" becomes "\n" and the text always ends with a
			// newline. After a read error the text read so far is returned, and the stream is
			// closed in every case.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private void log(String log)
	{
		logger.debug(log);
	}

	private final String REVISION = "?revision="; //$NON-NLS-1$

	/**
	 * if there is a revision parameter on the contentLocation, then extract the revision parameter and return it as the value of revision. This method can never return null.
	 * Should return an Empty string if their is no revision information available.
	 * */
	public String retrieveBuildMapRevision(String buildMapSlug) throws Exception {
		if (buildMapSlug != null) {
			// Only the enterprise_buildmap area is queried. Everything after the first
			// "?revision=" is returned, including any later parameters.
			String contentLocation = jfsClientUtil.getResourceContentLocation("enterprise_buildmap", buildMapSlug); //$NON-NLS-1$
			if (contentLocation != null && contentLocation.contains(REVISION))
			{
				return contentLocation.substring(contentLocation.indexOf(REVISION) + REVISION.length());
			}
			//return an empty string as the buildMapSlug does not have a revision identifier
			return ""; //$NON-NLS-1$
		} else {
			//no slug: return an empty string as well
			return ""; //$NON-NLS-1$
		}
	}

	private static HashMap<String, String> parseParameters(String slug)
	{
		HashMap<String, String> parms = new HashMap<String, String>();

		if (slug != null)
		{
			int pos = slug.indexOf('?');
			if (pos != -1)
			{
				String parameter = slug.substring(pos + 1);

				String[] parameters = parameter.split("&"); //$NON-NLS-1$
				if (parameters != null)
				{
					for (String param : parameters)
					{
						// Only pairs that split into exactly two parts are kept, so "flag", "a="
						// and "a=b=c" are dropped. A repeated key keeps its last value.
						String[] keyAndValue = param.split("="); //$NON-NLS-1$
						if (keyAndValue != null && keyAndValue.length == 2)
						{
							parms.put(keyAndValue[0], keyAndValue[1]);
						}
					}
				}
			}
		}
		return parms;

	}
	/**
	 * get the revisions for all resources of build map whose slug is 'slug', including inputs, outputs, and parser outputs
	 */
	public Map<String, String> getContentLocations(String slug) throws Exception {

		HashMap<String, String> contentLocations = new HashMap<String, String>();

		String sectionSlug = slug;
		// retrieveBuildMapRevision never returns null, so each section looked up gets an entry,
		// possibly "". A failure on the main slug propagates. A failure on a section stops the
		// remaining sections but still returns what was collected.
		String revision = retrieveBuildMapRevision(sectionSlug);
		if (revision != null) {
			contentLocations.put(sectionSlug, revision);
		}

		try {

			sectionSlug = slug + "_inputs"; //$NON-NLS-1$
			revision = retrieveBuildMapRevision(sectionSlug);
			if (revision != null)
			{
				contentLocations.put(sectionSlug, revision);
			}

			sectionSlug = slug + "_outputs"; //$NON-NLS-1$
			revision = retrieveBuildMapRevision(sectionSlug);
			if (revision != null)
			{
				contentLocations.put(sectionSlug, revision);
			}

			sectionSlug = slug + "_parserOutputs"; //$NON-NLS-1$

			revision = retrieveBuildMapRevision(sectionSlug);
			if (revision != null)
			{
				contentLocations.put(sectionSlug, revision);
			}
		}
		catch (Exception e) { 
			//ignore, in this case, we still want to return the main section so we can give out some info
		}

		return contentLocations;
	}

	private boolean isTemporaryPromotionSlug(String slug) {
		if (slug!= null) {
			// The marker may appear anywhere in the slug; reads, deletes and existence checks all
			// choose the area by this test.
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

	public String deleteBuildMapResource(String slug, boolean deleteFromHistory) throws Exception {
		if (isTemporaryPromotionSlug(slug)) {
			return jfsClientUtil.deleteResource("enterprise_buildmap_temporaryPromotion", slug, deleteFromHistory); //$NON-NLS-1$
		} else {
			return jfsClientUtil.deleteResource("enterprise_buildmap", slug, deleteFromHistory); //$NON-NLS-1$
		}
	}	

	public boolean needToDeleteTeamzBuildmap() throws Exception{
		// Cached in a static field, so an area created after the first check is not seen.
		if (hasTeamzBuildmaps == null) {
			logger.debug("Checking to see if teamz buildmap storage area exists"); //$NON-NLS-1$			
			if (jfsClientUtil.existsStorageArea("teamz_buildmap")) //$NON-NLS-1$
			{
				logger.debug("Teamz buildmap storage area exists"); //$NON-NLS-1$
				hasTeamzBuildmaps = true;	
			} else {
				logger.debug("Teamz buildmap storage area does not exist exists"); //$NON-NLS-1$
				hasTeamzBuildmaps = false;
			}
		}
		return hasTeamzBuildmaps;
	}

	public void deleteStorageArea(String namespace)
	throws Exception {
			jfsClientUtil.deleteStorageArea(namespace);
	}
	public IStorageArea getStorageArea(String namespace)
	throws Exception {
			return jfsClientUtil.getStorageArea(namespace);			
	}
	
	public void saveResource(IResource resource)
	throws Exception {
			jfsClientUtil.saveResource(resource);			
	}
	
	public boolean existsStorageArea(String namespace)
	throws Exception {
			return jfsClientUtil.existsStorageArea(namespace);			
	}
}
