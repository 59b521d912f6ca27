package com.ibm.team.enterprise.internal.systemdefinition.service;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionable;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Retrieves the language definition for a given file item.
 * The {@link LanguageDefinitionRetriever} caches all language definitions
 * it has looked up, by UUID and by file extension.  This means the backend
 * only needs to be used the first time the language definition is
 * used.  Subsequent usage will simply be cached.  
 * 
 */

public class LanguageDefinitionRetriever {

	/**
	 * Plain HashMaps with no locking. Entries stay until clearAllCache is called, so changes made
	 * on the server after the first lookup are not seen.
	 */
	private Map<UUID, ILanguageDefinition> uuidLanguageDefinitionCache;
	private Map<String, ILanguageDefinition> fileExtensionLanguageDefinitionCache;
	
	private IServerSideSystemDefinitionService serverSideSystemDefinitionService;
	
	public LanguageDefinitionRetriever(
			IServerSideSystemDefinitionService serverSideSystemDefinitionService) {
		this.serverSideSystemDefinitionService = serverSideSystemDefinitionService;
		uuidLanguageDefinitionCache= new HashMap<UUID, ILanguageDefinition>();
		fileExtensionLanguageDefinitionCache= new HashMap<String, ILanguageDefinition>();
	}

	/**
	 * Prefers the definition whose UUID is stored in the file's
	 * "team.enterprise.language.definition" user property. Without that property it falls back to
	 * the default for the file's extension.
	 */
	public ILanguageDefinition getLanguageDefinition(IVersionable fileItem)
			throws TeamRepositoryException {

		if (fileItem == null)
			return null;

		ILanguageDefinition languageDefinition = null;

		String languageDefinitionUuidValue = (String) fileItem
				.getUserProperties().get(
						"team.enterprise.language.definition");

		if (languageDefinitionUuidValue != null
				&& !languageDefinitionUuidValue.isEmpty()) {
			UUID languageDefinitionUUID = UUID
					.valueOf(languageDefinitionUuidValue);

			languageDefinition = uuidLanguageDefinitionCache.get(languageDefinitionUUID);
			
			// A null result is stored but reads back as null, so a UUID the service cannot resolve
			// is asked for again on every call.
			if (languageDefinition == null)
			{
				languageDefinition = serverSideSystemDefinitionService.getLanguageDefinition(languageDefinitionUUID);
				uuidLanguageDefinitionCache.put(languageDefinitionUUID, languageDefinition);
			}
		} else {
			// Assign a default language definition to the file
			// get default based on file type
			String fileExtension = FilenameUtils.getExtension(fileItem
					.getName());
			// containsKey is used so that a null default is cached too. Every file with the same
			// extension, including "" for names without one, gets the first result.
			if (fileExtensionLanguageDefinitionCache.containsKey(fileExtension))
				languageDefinition = fileExtensionLanguageDefinitionCache.get(fileExtension);
			else
			{
				// The service is given the full file name, but the result is cached by extension
				// alone.
				languageDefinition = serverSideSystemDefinitionService
						.getDefaultLanguageDefinition(fileItem.getName());
				fileExtensionLanguageDefinitionCache.put(fileExtension,languageDefinition);
			}
		}

		return languageDefinition;
	}
	
	public void clearAllCache()
	{
		if (uuidLanguageDefinitionCache != null)
			uuidLanguageDefinitionCache.clear();
		if (fileExtensionLanguageDefinitionCache !=null)
			fileExtensionLanguageDefinitionCache.clear();
	}
		
}
