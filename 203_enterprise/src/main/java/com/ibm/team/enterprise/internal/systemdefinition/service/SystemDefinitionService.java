package com.ibm.team.enterprise.internal.systemdefinition.service;

import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiTranslator;
import com.ibm.team.enterprise.internal.systemdefinition.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.QueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionQueryCache;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionQueryCache;
import com.ibm.team.enterprise.systemdefinition.common.dto.ChangeLogDTO;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingService;
import com.ibm.team.enterprise.systemdefinition.common.parsers.AbstractResourceDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionHandleParser;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionParserFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionQueryGenerator;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Server service reading and writing system definitions and their per-type query caches in the
 * JFS. Saves and deletes run as process operations, and some content is adjusted for older
 * clients.
 */
public class SystemDefinitionService extends OAuthAbstractService implements ISystemDefinitionService {

    public static EnterpriseLog logger = new EnterpriseLog
                                         (SystemDefinitionService.class);

    /**
     * Get JfsSystemDefinitionClient object
     * @return
     * @throws Exception
     */
    private JfsSystemDefinitionClient makeJfsClient() throws Exception {
        final JfsClientUtil jfsClient = JfsClientUtil.makeDefaultClient(this, getComponentId());
        return new JfsSystemDefinitionClient(jfsClient);
    }

    /**
     * Get JfsQueryUtil object
     * @return
     * @throws Exception
     */
    private JfsQueryUtil makeJfsQueryUtil() throws Exception {
        return JfsQueryUtil.makeDefaultClient(this, getComponentId());
    }

    /**
     * It is used to perform SPARQL select query.
     */
    public String runSelectQuery(String sparql) throws TeamRepositoryException {
        return runSelectQuery2(sparql, null);
    }

    /**
     * It is used to perform SPARQL select query.
     */
    public String runSelectQuery2(String sparql, String ifModifiedSince) throws TeamRepositoryException {
        String resultFeed = null;
        try {
            JfsQueryUtil queryUtil = makeJfsQueryUtil();
            resultFeed = queryUtil.performSELECTQuery(sparql, null, ifModifiedSince);
        } catch (Exception e) {
            // Every failure, including client creation, is wrapped with the localized query error
            // message.
            throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_QUERY, e.getLocalizedMessage()), e);
        }
        return resultFeed;
    }

	/**
	 * It is used to perform SPARQL select query.
	 */
	@Override
	public IQueryResults runQuery(String sparql) {
		return runQuery2(sparql, null);
	}

	/**
	 * It is used to perform SPARQL select query.
	 */
	public IQueryResults runQuery2(String sparql, String ifModifiedSince) {
    	logger.debug("SystemDefinitionService.runQuery2 - sparql[" + sparql +"] ifModifiedSince[" + ifModifiedSince +"]"); //$NON-NLS-1$ //$NON-NLS-2$
		QueryResults results = null;
        try {
            JfsQueryUtil queryUtil = makeJfsQueryUtil();
            // Failures are logged and turned into a null return, not an exception. Callers must
            // handle null.
            results = queryUtil.query(sparql, null, ifModifiedSince, -1);
        } catch (Exception e) {
        	logger.error(e.getMessage());
        	return null;
        }
    	logger.debug("SystemDefinitionService.runQuery2 done."); //$NON-NLS-1$
		return (IQueryResults) results;
	}

    /**
     * Delete system definition resource
     * @param   systemDefinitionSlug
     * @returns the result of the JFS delete
     * @throws  TeamRepositoryException
     */
    @Override
    public String deleteSystemDefinition(String systemDefinitionSlug) throws TeamRepositoryException {
        //create jfs client
        JfsSystemDefinitionClient client = null;
        try {
            client = makeJfsClient();
            return client.deleteSystemDefinition(systemDefinitionSlug);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_DELETE, e.getMessage()), e);
        }
    }

    /**
     * Delete Language Definition from JFS.
     * 
     * @param slug
     * @param projectAreaUUID
     * @return
     * @throws TeamRepositoryException
     */
    public String deleteLanguageDefinition(String slug, String projectAreaUUID) throws TeamRepositoryException {
        // The cache is dropped only after the delete returns normally. If the operation throws,
        // the cached handles are kept.
        String lastModified = deleteSystemDefinition(slug, projectAreaUUID, "com.ibm.teamz.langdef.server.deleteLanguageDefinition", ProcessConstants.DELETE_LANGUAGE_DEFINITION_OPERATION_DELETE_ACTION); //$NON-NLS-1$
        // Delete query cache because of modification
        deleteQueryCache("languagedefinition"); //$NON-NLS-1$
        return lastModified;
    }

    /**
     * Delete Resource Definition from JFS.
     * 
     * @param slug
     * @param projectAreaUUID
     * @return
     * @throws TeamRepositoryException
     */
    public String deleteResourceDefinition(String slug, String projectAreaUUID) throws TeamRepositoryException {
        String lastModified = deleteSystemDefinition(slug, projectAreaUUID, "com.ibm.teamz.dsdef.server.deleteDataSetDefinition", ProcessConstants.DELETE_DATA_SET_DEFINITION_OPERATION_DELETE_ACTION); //$NON-NLS-1$
        // Delete query cache because of modification
        deleteQueryCache("resourcedefinition"); //$NON-NLS-1$
        return lastModified;
    }

    /**
     * Delete Search Path from JFS.
     * 
     * @param slug
     * @param projectAreaUUID
     * @return
     * @throws TeamRepositoryException
     */
    public String deleteSearchPath(String slug, String projectAreaUUID) throws TeamRepositoryException {
        String lastModified = deleteSystemDefinition(slug, projectAreaUUID, "com.ibm.team.enterprise.systemdefinition.searchPath.deleteSearchPath", ProcessConstants.DELETE_SEARCH_PATH_OPERATION_DELETE_ACTION); //$NON-NLS-1$
        // Delete query cache because of modification
        deleteQueryCache("searchpath"); //$NON-NLS-1$
        return lastModified;
    }

    /**
     * Delete Translator from JFS.
     * 
     * @param slug
     * @param projectAreaUUID
     * @return
     * @throws TeamRepositoryException
     */
    public String deleteTranslator(String slug, String projectAreaUUID) throws TeamRepositoryException {
        String lastModified = deleteSystemDefinition(slug, projectAreaUUID, "com.ibm.teamz.langdef.server.deleteTranslator", ProcessConstants.DELETE_TRANSLATOR_OPERATION_DELETE_ACTION); //$NON-NLS-1$
        // Delete query cache because of modification
        deleteQueryCache("translator"); //$NON-NLS-1$
        return lastModified;
    }

    /**
     * Delete the system definition from JFS.
     * 
     * @param slug
     * @param projectAreaUUID
     * @param operationId
     * @param deleteActionIds
     * @return
     * @throws TeamRepositoryException
     */
    private String deleteSystemDefinition(final String slug,
            String projectAreaUUID, String operationId, final String[] deleteActionIds)
    		throws TeamRepositoryException {
        final IProjectArea projectArea = getProjectArea(projectAreaUUID);
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        IServerProcess serverProcess = processService.getServerProcess(projectArea); 
        
        // The change runs inside a project operation, so process advisors for the given operation
        // and action IDs are consulted before run performs the JFS delete.
        AdvisableOperation op = new ProjectOperation(operationId, null, projectArea)
        {
            @Override
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
            		throws TeamRepositoryException {
                String lastModified = SystemDefinitionService.this.deleteSystemDefinition(slug);
                if (lastModified != null) {
                    // The JFS result travels back to the caller through the operation's report
                    // data, because run itself must return an IOperationReport.
                    this.setReportData(new String[] {lastModified});
                }
                return null;
            }
            @Override
            public String[] getActions() throws TeamRepositoryException {
            	return deleteActionIds;
            }
        }; 

        serverProcess.adviseAndExecute(op);       
        String[] data = op.getReportData();
        // Null when run never set report data, for example when the JFS delete returned null.
        if (data == null || data.length == 0) {
        	return null;
        }
        return data[0].toString();
    }

    /**
     * Retrieve system definition resource from JFS, given the UUID of the
     * resource.
     * @param   uuid
     * @param   type
     * @returns the system definition content
     * @throws  TeamRepositoryException
     */
	public String getSystemDefinition(String uuid, String type)
			throws TeamRepositoryException {
		return getSystemDefinitionWithRevision(uuid, null, type);
	}

	/**
	 * Retrieves a version of a system definition from the JFS, given the UUID
	 * of the latest system definition and a revision ID.
	 * 
	 * @param uuid
	 * @param revision
	 * @param type
	 * @return String
	 * @throws TeamRepositoryException
	 */
	@Override
	public String getSystemDefinitionWithRevision(String uuid, String revision,
			String type) throws TeamRepositoryException {
	    // Resolve the mapped UUID for the given type
	    String targetUuid = ((ISystemDefinitionMappingService)getService(ISystemDefinitionMappingService.class)).
	                                                                                getMappedUuid(uuid, type);
	    // getSystemDefinition passes a null revision. The UUID is first mapped for the given type,
	    // and that mapped UUID names the slug.
	    final String systemDefinitionSlug = SystemDefinitionUtil.createSystemDefinitionSlug(targetUuid, revision);

		// Create jfs client
		try {
			JfsSystemDefinitionClient client = makeJfsClient();
			String sysdef = client.retrieveSystemDefinition(systemDefinitionSlug);

			// For clients older than 4.0.3, the Search Path must be provided in its property format.
			if ((getRequestingConfigurationVersions() != null) && !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 4, 0, 3 })) { //$NON-NLS-1$
			    ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(sysdef);
			    if (parser != null) {
			        ISystemDefinition def = parser.parse(sysdef);
			        if (def instanceof IIBMiTranslator) {
			            logger.debug("Need to save search path in a property, since this request is coming from legacy client"); //$NON-NLS-1$
			            preserveSearchPathProperty((IIBMiTranslator)def);
			            sysdef = parser.convertToXml(def);
			        }
			    }
			}

			return sysdef;
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_RETRIEVE, e
					.getMessage()), e);
		}
	}

    /**
     * Updates the latest revision of the system definition 
     * @param   systemDefinitionSlug
     * @param   systemDefinitionXML
     * @returns the result of the JFS update
     * @throws  TeamRepositoryException
     */
    @Override
    public String updateSystemDefinition(String systemDefinitionSlug,
    		String systemDefinitionXML) throws TeamRepositoryException {
        // Create jfs client
        try {
            JfsSystemDefinitionClient client = makeJfsClient();
            return client.updateSystemDefinition(systemDefinitionXML, systemDefinitionSlug);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_UPDATE, e.getMessage()), e);
        }
    }

    /**
     * Retrieve system definition revision from JFS, given the slug of the system definition resource
     * @param   systemDefinitionSlug
     * @returns the revision
     * @throws  TeamRepositoryException
     */
    @Override
    public String getSystemDefinitionRevision(String systemDefinitionSlug) throws TeamRepositoryException {
        //create jfs client
        try {
            JfsSystemDefinitionClient client = makeJfsClient();
            return client.retrieveSystemDefinitionRevision(systemDefinitionSlug);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_REVISION, e.getMessage()), e);
        }
    }

    /**
     * Saves a resource definition to the JFS.
     * 
     * @param slug
     * @param xmlContent
     * @param projectAreaUUID
     * @param isNew
     * @return
     * @throws TeamRepositoryException
     */
    public String saveResourceDefinition(String slug, String xmlContent,
            String projectAreaUUID, boolean isNew) throws TeamRepositoryException { 
    	// The cache is cleared only after a successful save, so the next handle lookup re-runs the
    	// query for this type.
    	String lastModified = saveSystemDefinition(slug, xmlContent, projectAreaUUID, isNew, "com.ibm.teamz.dsdef.server.saveDataSetDefinition", ProcessConstants.SAVE_DATA_SET_DEFINITION_OPERATION_CREATE_ACTION, ProcessConstants.SAVE_DATA_SET_DEFINITION_OPERATION_MODIFY_ACTION); //$NON-NLS-1$
        // Delete query cache because of modification
        deleteQueryCache("resourcedefinition"); //$NON-NLS-1$
        return lastModified;
    }

    /**
     * Saves a search path to the JFS.
     * 
     * @param slug
     * @param xmlContent
     * @param projectAreaUUID
     * @param isNew
     * @return
     * @throws TeamRepositoryException
     */
    public String saveSearchPath(String slug, String xmlContent,
            String projectAreaUUID, boolean isNew) throws TeamRepositoryException {
    	String lastModified = saveSystemDefinition(slug, xmlContent, projectAreaUUID, isNew, "com.ibm.team.enterprise.systemdefinition.searchPath.saveSearchPath", ProcessConstants.SAVE_SEARCH_PATH_OPERATION_CREATE_ACTION, ProcessConstants.SAVE_SEARCH_PATH_OPERATION_MODIFY_ACTION); //$NON-NLS-1$
        // Delete query cache because of modification
        deleteQueryCache("searchpath"); //$NON-NLS-1$
        return lastModified;
    }

    /**
     * Saves a translator to the JFS.
     * 
     * @param slug
     * @param xmlContent
     * @param projectAreaUUID
     * @param isNew
     * @return
     * @throws TeamRepositoryException
     */
    public String saveTranslator(String slug, String xmlContent,
            String projectAreaUUID, boolean isNew) throws TeamRepositoryException {
    	enter("saveTranslator"); //$NON-NLS-1$
    	
        String inputXML = xmlContent;
        
    	// For updates from legacy clients and clients older than 5.0.1, adjust the incoming Translator
    	// using the Translator's last-saved state before storing it.

       	if (!isNew && (isLegacyClient() ||
   				       (getRequestingConfigurationVersions() != null) && 
   					   !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] {5, 0, 1}))) { //$NON-NLS-1$
            ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(xmlContent);
            if (parser != null) {
            	// The cast assumes xmlContent describes a translator. Another definition type
            	// would throw ClassCastException here.
            	ITranslator translator = (ITranslator)parser.parse(xmlContent);

                if (ISystemDefinition.Platform.zos.name().equals(translator.getPlatform())) {
                    // If we are saving a z/OS translator, remove its use of the translation-specific property called
                    // "ignoreOnceForBuild".
                	logger.debug("Need to remove property 'ignoreOnceForBuild' from z/OS translator: " + translator.getName()); //$NON-NLS-1$
                	translator.setIgnoredOnceForBuild(false);
                }
                
                // The stored state is fetched by the incoming translator's UUID and parsed with
                // the parser chosen for the incoming XML.
                String currentXMLContent = getSystemDefinition(translator.getUuid(), "translator"); //$NON-NLS-1$
                ITranslator currentTranslator = (ITranslator)parser.parse(currentXMLContent);

                if (isLegacyClient()) {
                    logger.debug("Need to retrieve pattern information of output name from previous state, since this request is coming from legacy client"); //$NON-NLS-1$
                    translator.copyOutputNameInfo(currentTranslator);
                }
 
                if ((getRequestingConfigurationVersions() != null) && !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 4, 0, 3 })) { //$NON-NLS-1$
                	if (translator instanceof IIBMiTranslator) {
                        logger.debug("Need to retrieve search path from saved property, since this request is coming from a legacy client"); //$NON-NLS-1$
                        restoreSearchPathProperty((IIBMiTranslator)translator);
                	}
                }
                
                // Saving the old client's copy replaces the stored translator. The save is refused
                // when the stored z/OS translator has a non-empty condition on any concatenation
                // or DD allocation.
                if ((currentTranslator instanceof IZosTranslator) && (getRequestingConfigurationVersions() != null) && !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] {5, 0, 1})) { //$NON-NLS-1$
                	// For clients older than 5.0.1, throw an exception if the Translator currently has
                	// either concatenation or DD allocation conditions.
                	
                	for (IConcatenation concat : ((IZosTranslator)currentTranslator).getConcatenations()) {
                		if ((concat.getCondition() != null) && !concat.getCondition().isEmpty()) {
                	        throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_SaveTranslatorNewerClientRequired, translator.getName()));
                		}
                	}
                	
                	for (IDDAllocation alloc : ((IZosTranslator)currentTranslator).getDDAllocations()) {
                		if ((alloc.getCondition() != null) && !alloc.getCondition().isEmpty()) {
                	        throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_SaveTranslatorNewerClientRequired, translator.getName()));
                		}
                	}
                }
            	
            	// The rewritten XML is used only when a parser was found. Otherwise the client's
            	// XML is stored unchanged.
            	inputXML = parser.convertToXml(translator);
            }
        }

    	String lastModified = saveSystemDefinition(slug, inputXML, projectAreaUUID, isNew, 
    			"com.ibm.teamz.langdef.server.saveTranslator", //$NON-NLS-1$
    			ProcessConstants.SAVE_TRANSLATOR_OPERATION_CREATE_ACTION, 
    			ProcessConstants.SAVE_TRANSLATOR_OPERATION_MODIFY_ACTION);

        // Delete query cache because of modification
        deleteQueryCache("translator"); //$NON-NLS-1$
        
        exit("saveTranslator"); //$NON-NLS-1$
        
        return lastModified;
    }
    
	/**
	 * Property key under which a ${...} search path pattern is carried to and from clients older
	 * than 4.0.3.
	 */
	private final String LEGACY_CLIENT_SEARCH_PATH_PROPERTY_KEY = "legacy.client.search.path.property.key";
    
    /**
     * If the Translator's search path contains a pattern, save it in a
     * property and set the search path to null so it is not transmitted.
     */
	private void preserveSearchPathProperty(IIBMiTranslator translator) {
		String target = translator.getSearchPath();
		// Only a value wrapped as ${...} is moved. For example, a search path "${path}" goes into
		// the properties under the legacy key and the search path becomes null. Any other value is
		// left as is.
		if ((target != null) && target.startsWith("${") && target.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
			translator.getProperties().put(LEGACY_CLIENT_SEARCH_PATH_PROPERTY_KEY, target);
			translator.setSearchPath(null);
		}
	}
    
	/**
	 * Reverses preserveSearchPathProperty: if the search path is empty and the stored
	 * property holds a pattern, the pattern becomes the search path again. The stored
	 * property is always removed.
	 */
	private void restoreSearchPathProperty(IIBMiTranslator translator) {
		String target = translator.getSearchPath();
		// The search path is restored only when it is an empty string, not when it is null. Even
		// then, the stored value is used only if it has the ${...} form.
		if ((target != null) && target.isEmpty()) {
			if (translator.getProperties().containsKey(LEGACY_CLIENT_SEARCH_PATH_PROPERTY_KEY)) {
				String stored = (String)translator.getProperties().get(LEGACY_CLIENT_SEARCH_PATH_PROPERTY_KEY);
				if ((stored != null) && stored.startsWith("${") && stored.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
					translator.setSearchPath(stored);
				}
			}
		}
		// The key is removed in every case, so the helper property is never persisted with the
		// translator.
		translator.getProperties().remove(LEGACY_CLIENT_SEARCH_PATH_PROPERTY_KEY);
	}

	/**
     * Saves a language definition to the JFS.
     * 
     * @param slug
     * @param xmlContent
     * @param projectAreaUUID
     * @param isNew
     * @return
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("nls")
    public String saveLanguageDefinition(String slug, String xmlContent,
            String projectAreaUUID, boolean isNew) throws TeamRepositoryException {
    	// For updates from clients older than 5.0.1, translator entry conditions and scoped
    	// properties of the existing language definition are retained.

    	String lastModified = null;
    	boolean useNewContent = false;
    	String newXmlContent = null;
    	
    	if (!isNew && !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] {5, 0, 1})) {
            ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(xmlContent);
        	ILanguageDefinition langDef = (ILanguageDefinition)parser.parse(xmlContent);
        	
        	// Compare the client's Language Definition with the current Language Definition,
        	// looking for translators with conditions on them. If they have conditions on them,
        	// retain that value in the Language Definition being saved.
        	
            String currentXMLContent = getSystemDefinition(langDef.getUuid(), "languagedefinition");
            ILanguageDefinition currentLangDef = (ILanguageDefinition)parser.parse(currentXMLContent);

            // A client entry without a condition takes the condition of the first stored entry
            // with equal kind and value. Entries that already carry a condition are only logged
            // and kept as sent.
            for (ITranslatorEntry existingTE : langDef.getTranslators()) {
            	if (existingTE.getCondition() == null) {
	            	for(ITranslatorEntry currentTE : currentLangDef.getTranslators()) {
	            		if (existingTE.getKind().equals(currentTE.getKind()) &&
	            			existingTE.getValue().equals(currentTE.getValue()) &&
            				(currentTE.getCondition() != null)) {
	                		existingTE.setCondition(currentTE.getCondition());
	                		useNewContent = true;
	                		logger.debug("Client is pre-501, retaining condition '" + currentTE.getCondition() + "' on translator entry " + existingTE.getValue());
	                		break;
	            		}
	            	}
            	}
            	else {
                	logger.debug("Client is pre-501 but has a translator entry " + existingTE.getValue() +
                				 " with an unexpected existing condition: '" + existingTE.getCondition() +"'");
            	}
            }
            
            // Compare the Language Definitions for scoped properties. If the old Language
            // Definition has scoped properties and the client's has none, preserve them
            // and return the new Language Definition XML.
            
            if ((currentLangDef.getScopedProperties() != null) && !currentLangDef.getScopedProperties().isEmpty()) {
            	// Scoped properties are copied from the stored definition only when the client
            	// sent none. A client's own scoped properties are never merged with the stored
            	// ones.
            	if ((langDef.getScopedProperties() != null) && !langDef.getScopedProperties().isEmpty()) {
                	logger.debug("Client is pre-501 but has unexpected scoped properties on Language Definition '" + currentLangDef.getName() + "'");
            	}
            	else {
            		useNewContent = true;
                	logger.debug("Client is pre-501, retaining scoped properties on Language Definition '" + currentLangDef.getName() + "'");
                	langDef.getScopedProperties().addAll(currentLangDef.getScopedProperties());
            	}
            }
            
            
            // The definition is re-serialized only if something was retained. Otherwise the
            // client's original XML is saved byte for byte.
            if (useNewContent) {
            	newXmlContent = parser.convertToXml(langDef);
            }
        }
    	
    	// The cache type string must match the type used for handle lookups, or the stale cache
    	// survives.
    	lastModified = saveSystemDefinition(slug, (useNewContent ? newXmlContent : xmlContent), projectAreaUUID, isNew, "com.ibm.teamz.langdef.server.saveLanguageDefinition", ProcessConstants.SAVE_LANGUAGE_DEFINITION_OPERATION_CREATE_ACTION, ProcessConstants.SAVE_LANGUAGE_DEFINITION_OPERATION_MODIFY_ACTION);
        // Delete query cache because of modification
        deleteQueryCache("languagedefinition");
        return lastModified;
    }

    /**
     * Saves the system definition to the JFS through an advisable
     * process operation.
     * 
     * @param slug
     * @param xmlContent
     * @param projectAreaUUID
     * @param isNew
     * @param operationId
     * @param createActionIds
     * @param modifyActionIds
     * @return
     * @throws TeamRepositoryException
     */
    private String saveSystemDefinition(final String slug, final String xmlContent, String projectAreaUUID,
            final boolean isNew, String operationId,
            final String[] createActionIds, final String[] modifyActionIds) throws TeamRepositoryException {
        final IProjectArea projectArea = getProjectArea(projectAreaUUID);
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        IServerProcess serverProcess = processService.getServerProcess(projectArea); 

        // Same pattern as the delete: process advice for the operation is applied before run
        // writes the XML to the JFS.
        AdvisableOperation op = new ProjectOperation(operationId, null, projectArea)
        {
            @Override
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
            		throws TeamRepositoryException {
                // Create and modify both go through updateSystemDefinition. isNew only selects
                // which action IDs the process sees.
                String lastModified = SystemDefinitionService.this.updateSystemDefinition(slug, xmlContent);
                if (lastModified != null) {
                    this.setReportData(new String[] {lastModified});
                }
                return null;
            }
            @Override
            public String[] getActions() throws TeamRepositoryException {
                if (isNew)
                    return(createActionIds);
                else
                    return(modifyActionIds);
            }
        };

        serverProcess.adviseAndExecute(op); 
        String[] data = op.getReportData();
        // Null when run never set report data, for example when the JFS update returned null.
        if (data == null || data.length == 0) {
        	return null;
        }
        return data[0].toString();
    }

    private IProjectArea getProjectArea(String projectAreaUUID) throws TeamRepositoryException {
    	IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // UUID.valueOf parses the given string, and the project area is fetched as a complete
        // item.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
        return (IProjectArea)repoService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
    }

    @Override
    public String getDefaultLanguageDefinition(String filePath)
            throws TeamRepositoryException {
        //get the extension
        String ext = null;
        // Extension derivation: "prog.CBL" gives "cbl". "Makefile", with no dot, uses the whole
        // path, so "src/Makefile" gives "src/makefile". "prog." gives no extension, and null is
        // returned.
        int index = filePath.lastIndexOf(".");
        if (index == -1)
        {
            ext = filePath;
        }
        else if (index+1 < filePath.length())
        {
            ext = filePath.substring(index+1);
  
        }
        if (ext == null || ext.equals(""))
        {
        	return null;
        }
        
        ext= ext.toLowerCase();
        
        String query = SystemDefinitionQueryGenerator.getSystemDefinitionsWithDefaultOptionsQuery("languagedefinition", ext, false);
        
        List<SelectResult> results = runSelectQuery3(query);
        // The query result is filtered again here by exact pattern match against the lowercased
        // extension.
        List<SystemDefinitionDefaultPatternInfo> systemDefinitionInfos = getSystemDefinitionPatternInfos(results, ext);
        
        // No match returns null and exactly one match returns its definition. Two or more matches
        // throw an exception listing the names, for example "A,B".
        if (systemDefinitionInfos.size() == 0)
        {
        	return null;
        }
        else if (systemDefinitionInfos.size() == 1)
        {
            // get the system definition with the uuid
            return getSystemDefinition(systemDefinitionInfos.get(0).uuid, "languagedefinition");
        }
        
        // ambiguous, throw an exception
        StringBuffer buffer = new StringBuffer();
        Iterator<SystemDefinitionDefaultPatternInfo> iterator = systemDefinitionInfos.iterator();
        while (iterator.hasNext())
        {
        	buffer.append(iterator.next().name);
        	if (iterator.hasNext())
        	{
        		buffer.append(',');
        	}
        }
        throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_MULTIPLE_DEFAULT_LANGUAGE_DEFINITION, buffer.toString(), ext));
    }
    
    @SuppressWarnings("nls")
    @Override
	public String getFileExtensionMap()
            throws TeamRepositoryException {
    	JSONObject map = new JSONObject();
    	String query = SystemDefinitionQueryGenerator.getSystemDefinitionsHaveDefaultOptionsQuery("languagedefinition", false);
        List<SelectResult> results = runSelectQuery3(query);
        for(SelectResult result:results) {
        	String uuid = null;
        	String defaultPatterns = null;
            for(Binding binding:result.getBindings()) {
            	if (binding.getName().equals("uuid")) {
            		uuid = binding.getValue();
            	}
            	else if (binding.getName().equals("defaultPatterns")) {
            		defaultPatterns = binding.getValue();
            	}
            }
            if (uuid != null && defaultPatterns != null) {
            	// Every comma-separated pattern becomes an upper-cased key mapped to the
            	// definition's UUID. For example, "cbl, cob" gives CBL and COB. When two
            	// definitions share an extension, the later result row wins.
            	String[] exts = defaultPatterns.trim().split(",");
            	for (String e: exts) {
            		map.put(e.trim().toUpperCase(), uuid);
            	}
            }
        }
        
		return map.toString();
	}
    
    /**
     * This method is used for query that returns system definitions.
     * It will return a list of select results.
     * 
     * @param sparql
     * @return
     * @throws TeamRepositoryException
     */
    private List<SelectResult> runSelectQuery3(String sparql) throws TeamRepositoryException {
        List<SelectResult> selectResults = null;
        try {
            // The query goes through the registered ISystemDefinitionService rather than this
            // instance. A null result from it surfaces as the exception below, whose message names
            // the SPARQL text.
            ISystemDefinitionService service = (ISystemDefinitionService) getService(ISystemDefinitionService.class);
            IQueryResults results = service.runQuery(sparql);
            selectResults = results.getResults();
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_QUERY, sparql), e);
        }
        
        return selectResults;
    }
    
    
    /**
     * This method is used to parse the query result for system definitions.
     * It gets the  SystemDefinitionPatternInfo objects.
     * 
     * @param selectResults
     * @return
     * @throws TeamRepositoryException 
     */
    private List<SystemDefinitionDefaultPatternInfo> getSystemDefinitionPatternInfos(List<SelectResult> selectResults, String pattern) throws TeamRepositoryException {
        // Parse the response from the query endpoint to acquire information about
        // the language definitions.
    	List<SystemDefinitionDefaultPatternInfo> infos = new ArrayList<SystemDefinitionDefaultPatternInfo>(selectResults.size());
        for (SelectResult selectResult: selectResults) {
        	// Any binding that is absent leaves the matching field null.
        	SystemDefinitionDefaultPatternInfo info = new SystemDefinitionDefaultPatternInfo();
            for (Binding binding : selectResult.getBindings()) {
            	if (binding.getName().equals("name"))
            	{
                    info.name = binding.getValue();
            	}
                else if (binding.getName().equals("defaultPatterns"))
                {
                    info.defaultPatterns = binding.getValue();
                }
                else if (binding.getName().equals("uuid")) {
                    info.uuid = binding.getValue();
                }
            }
            
            // add the info to the array list only if the default pattern matches
            if (hasPattern(info.defaultPatterns, pattern))
            {
            	infos.add(info);
            }
        }
        
        return infos;
    }
    
    /**
     * Checks whether the default pattern strings contains the test pattern
     * 
     * @param defaultPatterns
     * @param testPattern
     * @return
     */
    private boolean hasPattern(String defaultPatterns, String testPattern)
    {
    	// Patterns are trimmed and compared case-sensitively, so " cbl" matches "cbl" but "CBL"
    	// does not.
    	String[] patterns = defaultPatterns.split(",");
    	for(String pattern : patterns)
    	{
    		if (pattern.trim().equals(testPattern))
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    private class SystemDefinitionDefaultPatternInfo
    {
        public String name;
        public String defaultPatterns;
        public String uuid;
    }


    /**
     * This method saves the query cache in the jfs.
     * 
     * @param type
     * @param content
     * @return
     * @throws TeamRepositoryException
     */
    private ISystemDefinitionQueryCache saveQueryCache(String type, String content)
    		throws TeamRepositoryException {
    	IReadOnlyModeService readOnlyModeService = (IReadOnlyModeService) getService(IReadOnlyModeService.class);
    	// In read-only mode nothing is written to the JFS. The in-memory cache is still returned,
    	// so lookups keep working, but they re-query every time.
    	if (!readOnlyModeService.isReadOnlyMode()) {

        	try {
            	JfsClientUtil client = JfsClientUtil.makeDefaultClient
            	                                     (this, getComponentId());
            	String slug = SystemDefinitionUtil.createSystemDefinitionQueryCacheSlug(type);
            	// Creation is tried first. Any HttpException is taken to mean the resource already
            	// exists, and the content is written by update instead.
            	try {
            		client.createResourceContentLocation
                    ("enterprise_systemdefinition", //$NON-NLS-1$
                     slug,
                     content);
            	}
            	catch (HttpException e) {
            		client.updateResourceContentLocation
                    ("enterprise_systemdefinition", //$NON-NLS-1$
                     slug,
                     content);
            	}
        	} catch (Exception e) {
                //cannot save query cache, this is not a fatal error
                //continue
        	}
    	}
    	
    	// This is returned even when storing failed or was skipped, so the caller can always
    	// filter the content it just computed.
    	return new SystemDefinitionQueryCache(type, content);
    }

    /**
     * This method deletes the query cache in the jfs.
     * 
     * @param type
     */
    @Override
    public void deleteQueryCache(String type)
    {
    	// Deletion failures are swallowed. If a stale cache survives, it is served until a later
    	// delete succeeds.
    	try {
        	JfsClientUtil client = JfsClientUtil.makeDefaultClient
                    (this, getComponentId());
        	String slug = SystemDefinitionUtil.createSystemDefinitionQueryCacheSlug(type);
        	client.deleteResource("enterprise_systemdefinition", //$NON-NLS-1$
        			slug);
    	} catch (Exception e) {
            //cannot delete query cache, this is not a fatal error
            //continue
    	}
    }

    /**
     * This method loads the query cache from the jfs.
     * 
     * @param type
     * @return
     */
    private ISystemDefinitionQueryCache getQueryCache(String type)
    {
    	try {
        	JfsClientUtil client = JfsClientUtil.makeDefaultClient
                                                 (this, getComponentId());
        	String slug = SystemDefinitionUtil.createSystemDefinitionQueryCacheSlug(type);
        	if (!client.existsResource
                 ("enterprise_systemdefinition", //$NON-NLS-1$
                  slug)) {
        		// A null return makes getAllSystemDefinitionHandles run the query and rebuild the
        		// cache.
        		return null;
        	}
    		return new SystemDefinitionQueryCache(type, client.getResourceContent
                    ("enterprise_systemdefinition", //$NON-NLS-1$
                     slug));
    	} catch (Exception e) {
            //no query cache
            return null;
    	}
    }

    /**
     * Returns the handle of the system definition corresponding to
     * the given UUID.
     * 
     * This method is a wrapper call around getAllSystemDefinitionHandles in order to utilize the caching mechanism
     * 
     * @param definitionUUID
     * @param type
     * @return
     * @throws TeamRepositoryException
     */
    public String getSystemDefinitionHandle(UUID definitionUUID, String type)
    		throws TeamRepositoryException {
    	// With no filters, archived items included and usage type -1, only definitionUUID narrows
    	// the result, which holds at most one handle.
    	return getAllSystemDefinitionHandles(null, null, type, -1, true, null, definitionUUID);
    }

    /**
     * It returns all of matched system definition handles.
     * 
     * @param type form type
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public String getAllSystemDefinitionHandles(UUID projectAreaUUID, String platform, String type, int usageType, boolean includeArchived, String ifModifiedSince)
                    throws TeamRepositoryException {
    	return getAllSystemDefinitionHandles(projectAreaUUID, platform, type, usageType, includeArchived, ifModifiedSince, null);
    }

    /**
     * Returns all of matched system definition handles.  If a definition UUID is provided, then
     * the handle corresponding to that UUID is returned.
     * 
     * @param type form type
     * @return
     * @throws TeamRepositoryException
     */
    private String getAllSystemDefinitionHandles(UUID projectAreaUUID, String platform, String type, int usageType, boolean includeArchived, String ifModifiedSince, UUID definitionUUID)
                    throws TeamRepositoryException {
    	// The save/delete of a form will cause the query cache to be cleared. When queries for system definitions are
    	// performed concurrently with the save/delete operation, a race condition in which the query cache can be
    	// invalidated and then recreated with the wrong results can occur. To prevent this, we allow only one request
    	// per system definition type to modify the query cache at a given time.
    	
    	ISystemDefinitionQueryCache cache = null;
    	
    	// Only one caller per type may read, rebuild or store the query cache at a time. Save and
    	// delete drop the cache, so without this lock a concurrent lookup could rebuild and store
    	// results from before that save or delete. The filtering below runs outside the lock on
    	// the cache object already obtained.
    	synchronized (getQuerySynchObj(type)) {
            cache = getQueryCache(type);
            if (cache == null) {
                final String query = SystemDefinitionQueryGenerator.getSystemDefinitionHandlesQuery(type);
                // runQuery2 returns null when the query fails. The getResults call below then
                // throws, and the catch turns that into a TeamRepositoryException.
                IQueryResults results = runQuery2(query, ifModifiedSince);
                List<SelectResult> selectResults = null;
                
                try {
                    selectResults = results.getResults();
                } catch (Exception e) {
                    throw new TeamRepositoryException(e.getLocalizedMessage());
                }
                
                JSONArray jsonArray = createSystemDefinitionHandleJSON(selectResults, type);
                cache = saveQueryCache(type, jsonArray.toString());
                // Unfiltered calls return the freshly built JSON directly. includeArchived is not
                // consulted on this path, so the result holds every handle the query returned.
                // Filtered calls fall through and filter the cache built from that same JSON.
                if ((projectAreaUUID == null) && (platform == null) && (usageType == -1) && (definitionUUID == null)) {
                    return(jsonArray.toString());
                }
            }
    	}

        JSONArray jsonArray = new JSONArray();
        for (ISystemDefinitionHandle systemDefinitionHandle: cache.getSystemDefinitionHandles()) {
        	// A handle with no project area or no platform matches any project area or platform
        	// filter. A null filter matches every handle.
        	if (((projectAreaUUID == null) || (systemDefinitionHandle.getProjectAreaUUID() == null) || projectAreaUUID.equals(systemDefinitionHandle.getProjectAreaUUID())) &&
        	    ((platform == null) || (systemDefinitionHandle.getPlatform() == null) || platform.equals(systemDefinitionHandle.getPlatform().name()))) {
        	    // Any usageType above -1 limits results to resource definitions with exactly that
        	    // usage type. Other types are skipped, not treated as matching.
        	    if (usageType > -1) {
        	        if (!systemDefinitionHandle.getType().equals("resourcedefinition")) //$NON-NLS-1$
        	            continue; // skip to next system definition handle
        	        IResourceDefinitionHandle resourceDefinitionHandle = (IResourceDefinitionHandle)systemDefinitionHandle;
        	        if (resourceDefinitionHandle.getUsageType() != usageType)
        	            continue; // skip to next system definition handle
        	    }
        	    // When definitionUUID is given, at most one handle is returned, the first match in
        	    // cache order.
        	    if ((includeArchived || !systemDefinitionHandle.isArchived()) &&
                    ((definitionUUID == null) || definitionUUID.equals(systemDefinitionHandle.getUuid()))) {
        	    	jsonArray.add(new SystemDefinitionHandleParser().convertToJSON(systemDefinitionHandle));
        	    	if (definitionUUID != null)
        	    		break;
        	    }
        	}
        }
        return jsonArray.toString();
    }

    /**
     * Given a system definition type, returns an object that acts as a synch point for
     * processes that are modifying/caching queries for that type.
     * 
     * @param type
     * @return
     */
    private Object getQuerySynchObj(String type) {
    	Object o = null;
		// The map is guarded by its own monitor, so two threads asking for the same new type share
		// one lock object. Entries are never removed, so a given type string always maps to the
		// same object.
		synchronized (fQueryCacheSynchMap) {
			o = fQueryCacheSynchMap.get(type);
			if (o == null) {
				o = new Object();
				fQueryCacheSynchMap.put(type, o);
			}
		}
		return o;
    }
    
    /**
     * One lock object per system definition type string, created lazily by getQuerySynchObj.
     */
    private final Map<String, Object> fQueryCacheSynchMap = new HashMap<String, Object>();

    /**
     * Converts a list of select results into a JSON array with one object per result,
     * adding the given type to each object when it is not null.
     * 
     * @param selectResults
     * @param type
     * @return
     */
    private JSONArray createSystemDefinitionHandleJSON(List<SelectResult> selectResults, String type) {
    	JSONArray jsonArray = new JSONArray();
        if (selectResults != null) {
            for(SelectResult result:selectResults) {
                JSONObject jsonObject = new JSONObject();
                for (Binding binding : result.getBindings()) {
                    // Each binding becomes a key. For example, bindings uuid=U and name=N with
                    // type "translator" give {"uuid":"U","name":"N","type":"translator"}.
                    jsonObject.put(binding.getName(), binding.getValue());
                    
                }
                if (type != null) {
                    jsonObject.put("type",type);
                }
                jsonArray.add(jsonObject);
                
            }
            
        }
        return jsonArray;
    }

    /**
     * Determines if the requesting client's configuration is older than foundation version 4.0.2.
     */
	protected boolean isLegacyClient() {
        // Without version information the client is not treated as legacy. A known version below
        // 4.0.2 is.
        if ((getRequestingConfigurationVersions() != null) && !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 4, 0, 2 })) { //$NON-NLS-1$
        	return true;
        }
        return false;
	}

	private void enter(String methodName) {
		logger.debug("+SystemDefinitionService." + methodName); //$NON-NLS-1$
	}

	private void exit(String methodName) {
		logger.debug("-SystemDefinitionService." + methodName); //$NON-NLS-1$
	}

	public ChangeLogDTO[] computeHistory(String sysDefUUID, String stateId, String type) throws TeamRepositoryException {
	    // Resolve the mapped UUID for the given type
	    String targetUuid = ((ISystemDefinitionMappingService)getService(ISystemDefinitionMappingService.class)).
	                                                                                getMappedUuid(sysDefUUID, type);
	    String systemDefinitionSlug = SystemDefinitionUtil.createSystemDefinitionSlug(targetUuid, stateId);
		
		List<ChangeLogDTO> changes = new ArrayList<ChangeLogDTO>();
		try {
			JfsSystemDefinitionClient client = makeJfsClient();
			List<IResource> sysdefs = client.retrieveSystemDefinitionHistory(systemDefinitionSlug);
			int size = sysdefs.size();
						
			// An empty history yields an empty array.
			if(sysdefs.size()>0) {
				IResource firstResource = sysdefs.get(0);
				String firstContent = client.getResourceContent(firstResource);
				SystemDefinitionParserFactory sysDefParserFactory = new SystemDefinitionParserFactory();
				ISystemDefinitionParser parser = sysDefParserFactory.getSystemDefinitionParser(firstContent);
				//resource parser not covered in getSystemDefinitionParser(), needs additional call.
				if(parser == null) {
					parser = sysDefParserFactory.getResourceDefinitionParser(firstContent);
				}
				if(parser != null) {
					ISystemDefinition oldSysDef = parser.parse(firstContent);
					ChangeLogDTO change = null;
					if(oldSysDef != null) {
						// The first revision is compared against null, so its change log describes
						// the initial content.
						change = oldSysDef.generateChangeLogDTO(null, firstResource.getModifiedBy(), firstResource.getModified());
					}
					if (change != null && change.getChanges().size() != 0) {
						// Each change is inserted at the front, so the returned array lists the
						// newest change first and treats list index 0 as the oldest revision.
						changes.add(0, change);
					}
				
					for (int i = 1; i<size; i++) {
						IResource newResource = sysdefs.get(i);
						String newContent = client.getResourceContent(newResource);
						// Revisions with null or empty content are skipped. The next revision is
						// then compared against the last one that parsed.
						if(null==newContent || newContent.length()==0) continue;
						// Resource definition revisions pick a fresh resource parser for each
						// revision's content. Other types reuse the first parser.
						if(parser instanceof AbstractResourceDefinitionParser) {
							parser = sysDefParserFactory.getResourceDefinitionParser(newContent);
						}
						ISystemDefinition newSysDef = parser.parse(newContent);

                        // For clients older than 4.0.3, the Search Path must have its property format
						if ((getRequestingConfigurationVersions() != null) && !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 4, 0, 3 })) { //$NON-NLS-1$
							if (newSysDef instanceof IIBMiTranslator)  {
                                logger.debug("Need to save search path in a property, since this request is coming from legacy client"); //$NON-NLS-1$
                                preserveSearchPathProperty((IIBMiTranslator)newSysDef);
                            }
                        }

						if(newSysDef!=null) {
							change = newSysDef.generateChangeLogDTO(oldSysDef, newResource.getModifiedBy(), newResource.getModified());
							if (change != null && change.getChanges().size() != 0) {
								changes.add(0, change);
							}
							// A revision that parses to null is skipped and does not replace the
							// comparison base.
							oldSysDef = newSysDef;
						}
					}
				}
			}            
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_RETRIEVE, e
					.getMessage()), e);
		}  
		return changes.toArray(new ChangeLogDTO[changes.size()]);
	}

	public String getLatestStateId(String sysDefUUID, String type) throws Exception {
	    // Resolve the mapped UUID for the given type
	    String targetUuid = ((ISystemDefinitionMappingService)getService(ISystemDefinitionMappingService.class)).
	                                                                                getMappedUuid(sysDefUUID, type);
		JfsSystemDefinitionClient client = makeJfsClient();
		final String latestSystemDefinitionSlug = SystemDefinitionUtil.createSystemDefinitionSlug(targetUuid, null);
		final String latestRevisionID = client.retrieveSystemDefinitionRevision(latestSystemDefinitionSlug);
		return latestRevisionID;
	}

	public Timestamp getModifiedDateByStateId(String sysDefUUID, String stateId,
			String type) throws TeamRepositoryException {
	    // Resolve the mapped UUID for the given type
	    String targetUuid = ((ISystemDefinitionMappingService)getService(ISystemDefinitionMappingService.class)).getMappedUuid(sysDefUUID, type);		
		Timestamp result = null;
		final String systemDefinitionSlug = SystemDefinitionUtil.createSystemDefinitionSlug(targetUuid, stateId);
		try {
			JfsSystemDefinitionClient client = makeJfsClient();
			IResource sysdef = client.retreiveSystemDefinitionResourceByStateId(systemDefinitionSlug);
			if(sysdef != null) {
				Date modifiedSince = sysdef.getModified();
				if(modifiedSince != null) {
					// Null is returned when no resource exists for the state or it carries no
					// modification date.
					result = new Timestamp(modifiedSince.getTime());
				}							
			}
			
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.SystemDefinitionService_ERROR_RETRIEVE, e
					.getMessage()), e);
		}  
		
		return result;
	}
}
