/*
 * Opens a system definition editor from a browser link. getEditorInput stores the link and
 * repository instead of building an input, and openEditor then reads the uuid, stateid and type
 * query parameters. It fetches that state of the definition in a background job and hands it to
 * one of two edit delegates, chosen by model type. The static isLatestSysDef flag is reset and set
 * during the fetch and read afterwards by openEditor, so the fetch must finish before the delegate
 * runs. canSupportFile decides which paths reach this action at all.
 */
package com.ibm.team.enterprise.build.ui.browser;

import com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditor;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.internal.build.ui.browser.AbstractOpenEditorAction;
import com.ibm.team.enterprise.internal.build.ui.browser.IBrowserAction;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.impl.ProjectAreaHandleImpl;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;

public class OpenLocalSysDefinitionAction extends AbstractOpenEditorAction implements IBrowserAction {

	private static final String EMPTY_STRING = "";
	private static final String UTF_8 = "UTF-8";
	private static final String URL_PARM_UUID = "uuid";
	private static final String URL_PARM_STATEID = "stateid";
	private static final String URL_PARM_TYPE = "type";
	private static final String SYSTEMDEFINITIONS = "systemdefinitions";
	public static final String PARM_LANGDEF = "languageDefinition";
	public static final String PARM_TRANSLATOR = "translator";
	public static final String PARM_SEARCHPATH = "searchPathDefinition";
	public static final String PARM_RESDEF = "resourceDefinition";
    /**
     * Shared by every instance because it is static. Each fetch first sets it to true and clears
     * it when the fetched state's modified date differs from the latest one. openEditor passes it
     * on to the edit delegate.
     */
    private static boolean isLatestSysDef = true;
    
	/**
	 * Set by getEditorInput and read by openEditor, so getEditorInput must run first. While it is
	 * still null, parseParmsFromURL returns an empty map and openEditor returns before doing
	 * anything.
	 */
	private String fileLocation = null;
	private ITeamRepository repository = null;

	/**
	 * Remembers the file path and repository for {@link #openEditor}; no
	 * editor input is created.
	 * 
	 * @param editorId the id of the editor
	 * @param filePath the path of the file to open
	 * 
	 * @return <code>null</code>
	 */
	
	@Override
	protected IEditorInput getEditorInput(String editorId, String filePath,
			ITeamRepository teamRepository) throws Exception {
		this.fileLocation = filePath;
		this.repository = teamRepository;
		return null;
	}

	@Override
	protected boolean canSupportFile(String filePath) {
		// Case-sensitive substring test anywhere in the path. For example,
		// ".../systemdefinitions?uuid=..." matches because "systemdefinitions" contains
		// "systemdefinition".
		if(filePath.contains("systemdefinition"))
			return true;
		return false;
	}

	@Override
	protected void openEditor(IEditorInput editorInput, String editorId, EnterpriseBrowserEditor browser,
			IProgressMonitor monitor) throws PartInitException {

	    try {
	        String uriString = fileLocation;
	        
	        Map<String, List<String>> queryParms = parseParmsFromURL(uriString);
	        
	        // Only the first value of a repeated parameter is used, so "uuid=a&uuid=b" yields "a".
	        String uuid = queryParms.containsKey(URL_PARM_UUID) ? queryParms.get(URL_PARM_UUID).get(0) : null;
	        String stateid = queryParms.containsKey(URL_PARM_STATEID) ? queryParms.get(URL_PARM_STATEID).get(0) : null;
	        String type = queryParms.containsKey(URL_PARM_TYPE) ? queryParms.get(URL_PARM_TYPE).get(0) : null; 
	        
	        // Uuid, stateid and type are required. We can't do anything without them
	        if(uuid == null || type == null || stateid == null) {
	        	// Returns silently, so a link missing any of the three parameters opens nothing.
	        	return;
	        }

            try {
                // Fetch the System Definition so we can open the editor
                ISystemDefinition systemDefinition = null;
                // type must equal one of the four PARM_ constants. Any other value leaves the
                // job's definition null, so no editor opens.
                systemDefinition = fetchSystemDefinition(repository, uuid, stateid, type);
                
                if(systemDefinition != null) {	                    	    
                    // Get the project area from the system definition and set its
                    // origin manually. The origin is required for checking security
                    // requirements. Without it, the editor won't open.
                    String projectAreaUUID = systemDefinition.getProjectArea().getItemId().getUuidValue();
                    // The handle is built from the item UUID alone, with a null state, so it
                    // refers to the project area item rather than a particular state of it.
                    IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
                    ((ProjectAreaHandleImpl)projectAreaHandle).setOrigin(repository);              
                    
				    // z/OS language definitions, z/OS translators and data set definitions go to
				    // the z/OS delegate in the else branch. Every other definition goes to the
				    // delegate from the ibmi package. Both receive the isLatestSysDef flag
				    // computed by the fetch.
				    if (!(systemDefinition instanceof IZosLanguageDefinition)
							&& !(systemDefinition instanceof IZosTranslator)
							&& !(systemDefinition instanceof IDataSetDefinition)) {
						EditSystemDefinitionActionDelegate.run(systemDefinition, projectAreaHandle, browser.getEditorSite().getPage(), isLatestSysDef, true);
					}else{
						com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate.run(systemDefinition, projectAreaHandle, browser.getEditorSite().getPage(), isLatestSysDef, true);

					}
                    
                }
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
	    } catch (Exception e) {
	        // Failures are only printed to the console, so the user sees no editor and no error
	        // dialog.
	        e.printStackTrace();
	    }
	}
	 
	/**
	 * Returns the list of URL parameters as a map. Each entry in the map is a list of parm id/value
	 * 
	 * ex: http://host.example/path?someParmId=someParmValue
	 * 
	 * @param url URL to parse parameters from
	 * @return Map of parm ids and values
	 */
	
	public static Map<String, List<String>> parseParmsFromURL(String url) throws UnsupportedEncodingException {
		Map<String, List<String>> parms = new HashMap<String, List<String>>();
		if (url != null) {
			// Only the text between the first and second "?" is parsed. For example, "p?x=1?y=2"
			// yields just x=1.
			String[] urlQuery = url.split("\\?");
			if (urlQuery.length > 1) {
				String urlParms = urlQuery[1];
				for (String urlParm : urlParms.split("&")) {
					// Text after a second "=" is dropped, so "k=a=b" gives "a". Because split
					// discards trailing empty strings, "k=" has length 1 and maps to an empty
					// value.
					String[] parm = urlParm.split("=");
					// Decoding happens after splitting, so an encoded "%3D" or "%26" survives
					// inside a value as a literal "=" or "&". URLDecoder also turns "+" into a
					// space.
					String parmName = URLDecoder.decode(parm[0], UTF_8);
					String parmValue = EMPTY_STRING;
					if (parm.length > 1) {
						parmValue = URLDecoder.decode(parm[1], UTF_8);
					}
					List<String> parmValues = parms.get(parmName);
					if (parmValues == null) {
						parmValues = new ArrayList<String>();
						parms.put(parmName, parmValues);
					}
					parmValues.add(parmValue);
				}
			}
		}
		return parms;
	}

	/**
	 * Runs the lookup in an Eclipse Job and blocks until it ends. Returns the fetched state, or
	 * null if the type was unknown, the lookup failed or the wait was interrupted.
	 */
	private static ISystemDefinition fetchSystemDefinition(ITeamRepository teamRepository, final String sysDefUUID,
			final String stateid, final String sysDefType) {
		// Fetch the system definition from the repository in a job and wait for it
		ISystemDefinition result = null;
        // Reset before every fetch so a result from an earlier link does not carry over.
        isLatestSysDef = true;
		class FetchJob extends Job {
			
			public FetchJob() {
				super("fetch translator");
			}
			public ISystemDefinition sysDef = null;
			protected IStatus run(IProgressMonitor monitor) {
				ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) (teamRepository
						.getClientLibrary(ISystemDefinitionModelClient.class));
                ISystemDefinition latestSysDef = null;
				try {
					if (PARM_LANGDEF.equals(sysDefType)) {
						// Each branch makes two lookups. The first fetches the complete definition
						// at the requested stateid. The second passes a null state id, and its
						// result is what the code compares against as the latest.
						sysDef = client.findSystemDefinitionComplete(sysDefUUID, stateid, ILanguageDefinition.ITEM_TYPE,
								monitor);
                        latestSysDef = client.findSystemDefinition(sysDefUUID, null, ILanguageDefinition.ITEM_TYPE,
                                monitor);
					} else if (PARM_RESDEF.equals(sysDefType)) {
						sysDef = client.findSystemDefinitionComplete(sysDefUUID, stateid, IResourceDefinition.ITEM_TYPE,
								monitor);
                        latestSysDef = client.findSystemDefinition(sysDefUUID, null, IResourceDefinition.ITEM_TYPE,
                                monitor);
					} else if (PARM_SEARCHPATH.equals(sysDefType)) {
						sysDef = client.findSystemDefinitionComplete(sysDefUUID, stateid, ISearchPath.ITEM_TYPE,
								monitor);
                        latestSysDef = client.findSystemDefinition(sysDefUUID, null, ISearchPath.ITEM_TYPE,
                                monitor);
					} else if (PARM_TRANSLATOR.equals(sysDefType)) {
					
						sysDef = client.findSystemDefinitionComplete(
								sysDefUUID,
								stateid,
								ITranslator.ITEM_TYPE, monitor);
                        latestSysDef = client.findSystemDefinition(sysDefUUID, null, ITranslator.ITEM_TYPE,
                                monitor);
					}
					// If both dates are known and differ, the opened state is not the latest. For
					// example, a stateid saved before a later edit has an older date and clears
					// the flag. If either date is null, the flag stays true.
					Timestamp fetchedTimestamp = client.getModifiedDateByStateId(sysDef, monitor);
					Timestamp latestTimestamp = client.getModifiedDateByStateId(latestSysDef, monitor);
					if(fetchedTimestamp != null && latestTimestamp !=null && !fetchedTimestamp.equals(latestTimestamp))
					    isLatestSysDef = false;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
				// Returns OK even after a caught failure, so the caller can detect failure only
				// through sysDef remaining null.
				return Status.OK_STATUS;
			}
		};
		FetchJob fetchJob = new FetchJob();
		fetchJob.schedule();
		try {
			// join blocks the calling thread until run returns. This guarantees that sysDef and
			// isLatestSysDef are both set before openEditor reads them.
			fetchJob.join();
			result = fetchJob.sysDef;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result;
	}
}
