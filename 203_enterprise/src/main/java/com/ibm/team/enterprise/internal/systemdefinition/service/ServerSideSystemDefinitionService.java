/*
 * Serves system definitions (language definitions, resource definitions, search paths and
 * translators) on the server by delegating storage and queries to ISystemDefinitionService.
 * Fetched XML is turned into objects with a parser from SystemDefinitionParserFactory. Single
 * definitions, revisions and UUID lists are memoized in EnterpriseThreadCache under the
 * interface's class name, with keys built by concatenating the call's arguments into one string.
 * When a lookup yields null XML or no parser, it returns null without caching anything, so the
 * next call fetches again. UUID lists come from a select query whose "uuid" bindings are
 * collected, and handle lists come back as a JSON array parsed into handle objects.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service;

import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.internal.systemdefinition.service.nls.Messages;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandleParser;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionHandleParser;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionParserFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * IServerSideSystemDefinitionService implementation
 */
public class ServerSideSystemDefinitionService extends AbstractService implements IServerSideSystemDefinitionService {

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#saveSystemDefinition
	 */
	public void saveSystemDefinition(ISystemDefinition systemDefinition) throws TeamRepositoryException {
		
		// The slug is derived from the definition itself, and the parser is chosen to match its
		// kind. The definition is then written as XML through the storage service's update call.
		String slug = SystemDefinitionUtil.createSystemDefinitionSlug(systemDefinition) ;
		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(systemDefinition);
		String xmlContent = parser.convertToXml(systemDefinition) ;
		getService(ISystemDefinitionService.class).updateSystemDefinition(slug, xmlContent);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#deleteSystemDefinition
	 */
	public void deleteSystemDefinition(String systemDefinitionSlug) throws TeamRepositoryException {
		
		getService(ISystemDefinitionService.class).deleteSystemDefinition(systemDefinitionSlug);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getLanguageDefinition
	 */
	public ILanguageDefinition getLanguageDefinition(UUID languageDefinitionId) throws TeamRepositoryException {
		
		// A null revision is passed through unchanged. Because null concatenates as the text
		// "null", the cache key for the no-revision lookup differs from the key for any named
		// revision.
		return getLanguageDefinitionWithRevision(languageDefinitionId, null);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getLanguageDefinitionWithRevision
	 */
	public ILanguageDefinition getLanguageDefinitionWithRevision(UUID languageDefinitionId, String revision) throws TeamRepositoryException {
		
		// The type string selects which kind of stored definition to fetch. The cast throws
		// ClassCastException if the XML parses to some other ISystemDefinition kind.
		return (ILanguageDefinition) getSystemDefinition(languageDefinitionId, revision, "languagedefinition");
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getLanguageDefinitionRevision
	 */
	public String getLanguageDefinitionRevision(UUID languageDefinitionId) throws TeamRepositoryException {
		
		// Same lookup as the other *Revision methods: the key is only the UUID, so one cached
		// revision is shared whatever the definition kind.
		return getSystemDefinitionRevision(languageDefinitionId);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getLanguageDefinitionUuids
	 */
	public String[] getLanguageDefinitionUuids(UUID projectAreaUuid, ISystemDefinition.Platform platform) throws TeamRepositoryException {
		
		return getSystemDefinitionUuids(projectAreaUuid, "languagedefinition", platform);
	}
	
	/**
	 * Keyed by the file path alone, in the same cache region as the UUID-based keys.
	 */
	public ILanguageDefinition getDefaultLanguageDefinition(String filePath) throws TeamRepositoryException {
		
		String key = filePath;
		ILanguageDefinition result = (ILanguageDefinition) EnterpriseThreadCache.get(IServerSideSystemDefinitionService.class.getName(), key);
		if (result == null) {
			String xmlContent = getService(ISystemDefinitionService.class).getDefaultLanguageDefinition(filePath);
			// A null result is returned without being cached, so a later call for the same path
			// asks the service again.
			if (xmlContent == null) {
				return null;
			}
			ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(xmlContent);
			if (parser == null) {
				return null;
			}
			result = (ILanguageDefinition) parser.parse(xmlContent) ;
			EnterpriseThreadCache.put(IServerSideSystemDefinitionService.class.getName(), key, result);
		}
		return result;
	}
	
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getFileExtensionMap
	 */
	public String getFileExtensionMap() throws TeamRepositoryException {
		
		return getService(ISystemDefinitionService.class).getFileExtensionMap() ;
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getResourceDefinition
	 */
	public IResourceDefinition getResourceDefinition(UUID resourceDefinitionId) throws TeamRepositoryException {
		
		return getResourceDefinitionWithRevision(resourceDefinitionId, null);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getResourceDefinitionWithRevision
	 */
	public IResourceDefinition getResourceDefinitionWithRevision(UUID resourceDefinitionId, String revision) throws TeamRepositoryException {
		
		// Unlike getSystemDefinition, the key has no type part. For a null revision it is the
		// UUID's string form followed by "null".
		String key = resourceDefinitionId + revision;
		IResourceDefinition result = (IResourceDefinition) EnterpriseThreadCache.get(IServerSideSystemDefinitionService.class.getName(), key);
		if (result == null) {
			String xmlContent = getService(ISystemDefinitionService.class).getSystemDefinitionWithRevision(resourceDefinitionId.getUuidValue(), revision, "resourcedefinition");
			if (xmlContent == null) {
				return null;
			}
			// Resource definitions get their own parser from the factory rather than the general
			// system definition parser.
			ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getResourceDefinitionParser(xmlContent); 
			if (parser == null) {
				return null;
			}
			result = (IResourceDefinition) parser.parse(xmlContent) ;
			EnterpriseThreadCache.put(IServerSideSystemDefinitionService.class.getName(), key, result);
		}
		return result;
	}
	
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getResourceDefinitionRevision
	 */
	public String getResourceDefinitionRevision(UUID resourceDefinitionId) throws TeamRepositoryException {
		
		return getSystemDefinitionRevision(resourceDefinitionId);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getResourceDefinitionUuids
	 */
	public String[] getResourceDefinitionUuids(UUID projectAreaUuid, ISystemDefinition.Platform platform) throws TeamRepositoryException {
		
		return getSystemDefinitionUuids(projectAreaUuid, "resourcedefinition", platform);
	}
	
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getSearchPath
	 */
	public ISearchPath getSearchPath(UUID searchPathId) throws TeamRepositoryException {
		
		return getSearchPathWithRevision(searchPathId, null);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getSearchPathWithRevision
	 */
	public ISearchPath getSearchPathWithRevision(UUID searchPathId, String revision) throws TeamRepositoryException {
		
		return (ISearchPath) getSystemDefinition(searchPathId, revision, "searchpath");
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getSearchPathRevision
	 */
	public String getSearchPathRevision(UUID searchPathId) throws TeamRepositoryException {
		
		return getSystemDefinitionRevision(searchPathId);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getSearchPathUuids
	 */
	public String[] getSearchPathUuids(UUID projectAreaUuid, ISystemDefinition.Platform platform) throws TeamRepositoryException {
		
		return getSystemDefinitionUuids(projectAreaUuid, "searchpath", platform);
	}
		
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getTranslator
	 */
	public ITranslator getTranslator(UUID translatorId) throws TeamRepositoryException {
		
		return getTranslatorWithRevision(translatorId, null);
	}
	
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getTranslatorWithRevision
	 */
	public ITranslator getTranslatorWithRevision(UUID translatorId, String revision) throws TeamRepositoryException {
		
		return (ITranslator) getSystemDefinition(translatorId, revision, "translator");
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getTranslatorRevision
	 */
	public String getTranslatorRevision(UUID translatorId) throws TeamRepositoryException {
		
		return getSystemDefinitionRevision(translatorId);
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService#getTranslatorUuids
	 */
	public String[] getTranslatorUuids(UUID projectAreaUuid, ISystemDefinition.Platform platform) throws TeamRepositoryException {
		
		return getSystemDefinitionUuids(projectAreaUuid, "translator", platform);
	}

	private ISystemDefinition getSystemDefinition(UUID uuid, String revision, String type) throws TeamRepositoryException {
		
		// Example: for UUID u, a null revision and type "translator", the key is u's string form +
		// "null" + "translator". So the same UUID fetched as two types is cached twice.
		String key = uuid + revision + type;
		ISystemDefinition result = (ISystemDefinition) EnterpriseThreadCache.get(IServerSideSystemDefinitionService.class.getName(), key);
		if (result == null) {
			String xmlContent = getService(ISystemDefinitionService.class).getSystemDefinitionWithRevision(uuid.getUuidValue(), revision, type);
			if (xmlContent == null) {
				return null;
			}
			ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(xmlContent);
			if (parser == null) {
				return null;
			}
			// Only a successfully parsed result reaches the cache put. Missing XML and unparseable
			// XML both leave the cache untouched.
			result = parser.parse(xmlContent) ;
			EnterpriseThreadCache.put(IServerSideSystemDefinitionService.class.getName(), key, result);
		}
		return result;
	}
	
	/**
	 * The key joins the project area UUID, type and platform. The platform must be non-null when
	 * the query is built, because platform.name() is called on it.
	 */
	public String[] getSystemDefinitionUuids(UUID projectAreaUuid, String type, ISystemDefinition.Platform platform) throws TeamRepositoryException {

		String key = projectAreaUuid + type + platform;
		String[] result = (String[]) EnterpriseThreadCache.get(IServerSideSystemDefinitionService.class.getName(), key);
		if (result == null) {
			String query = SystemDefinitionUtil.getSystemDefinitionUuidsForProjectAreaQuery(projectAreaUuid.getUuidValue(), type, platform.name());
			List<SelectResult> results = runSelectQuery(query);
			// Gathers the "uuid" binding of each result row into the returned array, which is also
			// what gets cached.
			result = getBindingValues(results, "uuid");
			EnterpriseThreadCache.put(IServerSideSystemDefinitionService.class.getName(), key, result);
		}
		return result;
	}

	/**
	 * Result rows with no binding of the given name add nothing, so the array can be shorter than
	 * the list of rows. An empty list yields an empty array.
	 */
	private String[] getBindingValues(List<SelectResult> selectResults, String bindingName) throws TeamRepositoryException {

		List<String> resultStringsList = new ArrayList<String>();
		for (SelectResult selectResult : selectResults) {
			for (Binding binding : selectResult.getBindings()) {
				if (binding.getName().equals(bindingName)) {
					// only the first matching binding of each result is taken
					resultStringsList.add(binding.getValue());
					break;
				}
			}
		}
		// Converts to an array sized exactly to the collected values.
		return (String[]) resultStringsList.toArray(new String[resultStringsList.size()]);
	}

	private List<SelectResult> runSelectQuery(String sparql) throws TeamRepositoryException {

		List<SelectResult> selectResults = null;
		try{
			IQueryResults results = getService(ISystemDefinitionService.class).runQuery(sparql);
			selectResults = results.getResults();
		}
		catch (Exception e) {
			// Any failure from running the query, checked or unchecked, is rethrown as a
			// TeamRepositoryException whose message includes the query text.
			throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_QUERY, sparql), e);  
		}
		return selectResults;
	}
	
	private String getSystemDefinitionRevision(UUID uuid) throws TeamRepositoryException {
		
		// The key is only the UUID's string form, shared by language definitions, resource
		// definitions, search paths and translators.
		String key = String.valueOf(uuid);
		String result = (String) EnterpriseThreadCache.get(IServerSideSystemDefinitionService.class.getName(), key);
		if (result == null) {
			// The slug built from the UUID is what the storage service uses to look up the current
			// revision.
			String slug = SystemDefinitionUtil.createSystemDefinitionSlug(uuid.getUuidValue());
			result = getService(ISystemDefinitionService.class).getSystemDefinitionRevision(slug);
			EnterpriseThreadCache.put(IServerSideSystemDefinitionService.class.getName(), key, result);
		}
		return result;
	}

	@Override
	public List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(IProjectAreaHandle projectArea, ISystemDefinition.Platform platform, String type, int usageType, boolean includeArchived, String ifModifiedSince) throws TeamRepositoryException {

		// A null platform is sent as a null value rather than causing an error, unlike
		// getSystemDefinitionUuids.
		String platformValue = (platform == null) ? null : platform.name();
		String result = getService(ISystemDefinitionService.class).getAllSystemDefinitionHandles(projectArea.getItemId(), platformValue, type, usageType, includeArchived, ifModifiedSince);
		try {
			// The service's answer must be a JSON array text. A parse failure surfaces as
			// IOException and is wrapped as a TeamRepositoryException.
			JSONArray jsonArray = JSONArray.parse(new StringReader(result));
			List<ISystemDefinitionHandle> handles = new ArrayList<ISystemDefinitionHandle>(jsonArray.size());
			Iterator<JSONObject> iterator = jsonArray.iterator();
			ISystemDefinitionHandleParser parser = new SystemDefinitionHandleParser();
			while (iterator.hasNext()) {
				// Each array element is treated as a JSON object and turned into a handle by one
				// shared parser, keeping the order of the array.
				handles.add(parser.parseJSON(iterator.next()));
			}
			return handles;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public void deleteQueryCache(String type) {
		// Clearing is left entirely to the storage service and does not touch entries held in
		// EnterpriseThreadCache.
		ISystemDefinitionService sysDefService = getService(ISystemDefinitionService.class);
	    sysDefService.deleteQueryCache(type);
	}
}
