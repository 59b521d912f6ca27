/*
 * Shows one build map in a multi-page form editor. init copies the repository, URI, shared caches
 * and old-map flag from a BuildMapEditorInput. initializeBuildMap then runs a background job that
 * takes the map from the shared URI-keyed map or loads it from the repository, picks the SELF
 * input as the source file, and resolves the language definition and project area. When the job
 * ends, a runnable on the display thread sets the titles, adds the remaining pages, picks the
 * active page and hands the loaded state to each AbstractBuildMapFormPage. The refresh toolbar
 * action drops the cached map and runs this same path again.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuild;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BuildMapEditor extends TeamFormEditor {

	/**
	 * Written by the background job and read by the display-thread runnable; null until a load
	 * succeeds.
	 */
	private IBuildMap fBuildMap = null;
	/**
	 * First input whose artifact type is "SELF"; stays null when there is none, and a reload does
	 * not clear it first.
	 */
	private IBuildFile fSourceFile = null;
	
	private ITeamRepository fTeamRepository = null;
	private IProjectAreaHandle fProjectAreaHandle = null;
	/**
	 * Kept across refreshes; retrieveLangDefAndProjectArea reloads it only when the build's
	 * language definition UUID or state ID differs from the cached one.
	 */
	private ILanguageDefinition fLangDef = null;
	/**
	 * Starts true and is set false when the repository's current state of the language definition
	 * differs from the state the build recorded.
	 */
	private boolean fLangDefLatest = true;
	private Form fHeaderForm = null;	
	private URI fBuildMapURI = null;
	/**
	 * Taken from the input; when it is false, it is recomputed after the map loads.
	 */
	private boolean fIsOldBuildMap = false;

	/**
	 * Shared URI-keyed cache supplied by the input; the job fills it and refresh removes this
	 * editor's entry to force a reload.
	 */
	private Map<URI, IBuildMap> fBuildmapMap = null;
	private Map<String, String> fUuidStateIDVersionIDMap = null;
	private Map<String, String> fComponentUUIDNameMap = null;
	private Map<String, ISystemDefinition> fSysDefCache = null;

	public BuildMapEditor() {
		super();
		
	}
	
    /**
     * Adds only the overview page; the other pages depend on the loaded map and are added later by
     * addOtherPages. Refresh also calls this after removePages.
     */
    protected void addPages() {		
		BuildMapOverviewPage overviewPage = new BuildMapOverviewPage(this, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor.overview", Messages.BuildMapEditor_OVERVIEW_TAB);
        try {
            addPage(overviewPage);
        } catch (PartInitException e) {
            Activator.getDefault().logError(e);
        }
    }
	
    public void doSaveAs() {
    }

    /**
     * Keeps the heading form so the job's runnable can set its title later, and puts the refresh
     * action on its toolbar.
     */
    protected void createHeaderContents(IManagedForm headerForm) {
        fHeaderForm = headerForm.getForm().getForm();
        FormToolkit toolkit = headerForm.getToolkit();
        toolkit.decorateFormHeading(fHeaderForm);
        IToolBarManager toolbarManager = headerForm.getForm().getToolBarManager();
        addRefreshAction(toolbarManager);

        fHeaderForm.updateToolBar();
    }

    /**
     * Only a BuildMapEditorInput fills the fields and starts loading; any other input leaves them
     * null and no job runs.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    	super.init(site, input);
    	if (input != null && input instanceof BuildMapEditorInput) {
			BuildMapEditorInput fBuildMapInput = (BuildMapEditorInput)input;
			fBuildMapURI = fBuildMapInput.getBuildMapURI();
			fBuildmapMap = fBuildMapInput.getBuildMapMap();
			fTeamRepository = fBuildMapInput.getTeamRepository();
			fUuidStateIDVersionIDMap = fBuildMapInput.getUUIDStateIDVersionIDMap();
			fComponentUUIDNameMap = fBuildMapInput.getComponentUUIDNameMap();
			fSysDefCache = fBuildMapInput.getSysDefCache();
			fIsOldBuildMap = fBuildMapInput.isOldBuildMap();
			
			// -1 means no page was chosen before, so index 0 (the overview page) becomes active.
			initializeBuildMap(fBuildMapURI, fBuildmapMap, -1);
    	}
    }
    
    /**
     * The guard reads the fields, not the URI parameter, so a missing repository or URI skips
     * loading silently. A negative activePageIndex selects page 0.
     */
    private void initializeBuildMap(final URI buildMapURI, final Map<URI, IBuildMap> buildMapMap, final int activePageIndex) {
		if (fTeamRepository != null && fBuildMapURI != null) {
			
			TeamBuildJob job = new TeamBuildJob(Messages.BuildMapEditor_RETRIEVE_BUILDMAP_JOB_TITLE, true) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					// Cleared first so a failed lookup leaves null rather than a map from an
					// earlier run.
					fBuildMap = null;
					if (buildMapMap != null) {
						fBuildMap = buildMapMap.get(buildMapURI);
					}
					
					// The repository is used only on a cache miss, logging in first if needed; a
					// loaded map goes into the shared map so later refreshes and editors reuse it.
					if (fBuildMap == null) {
						if (!fTeamRepository.loggedIn()) {
							fTeamRepository.login(monitor);
						}
						fBuildMap = BuildReportUtil.getBuildMap(fTeamRepository, buildMapURI);
						if (fBuildMap != null && buildMapMap != null) {
							buildMapMap.put(buildMapURI, fBuildMap);
						}
					}
					
					if (fBuildMap != null) {
						setSourceFile();
						// A failure here is only logged; the pages still get the map, with
						// whatever language definition and project area were held before.
						try {
							retrieveLangDefAndProjectArea();
						} catch (TeamRepositoryException e) {
							Activator.getDefault().logError(e);
						}
						// A true flag from the input is kept; only a false flag is checked against
						// the repository.
						if (!fIsOldBuildMap) {
							fIsOldBuildMap = BuildReportUtil.isOldBuildMap(fBuildMap, buildMapURI, fTeamRepository);
						}
					}
					
					return null;
				}
				
				protected void jobFinished(IStatus status) {
					// SWT widgets may only be touched on the display thread, so all page and title
					// work is posted there with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (fSourceFile != null) {
								// HFS files pass an empty file name to the path builder.
								String partName = BuildReportUtil.generateBuildFileFullPath(fSourceFile.getBuildPath(), fSourceFile.isHFS() ? "" : fSourceFile.getBuildFile(), fSourceFile.getOutputType(), fSourceFile.getSequential(), fSourceFile.isHFS()); //$NON-NLS-1$
								if (partName != null && partName.length() > 0) {
									setPartName(partName);
									// A non-empty source build map slug shows the promotion label
									// in the heading instead of the build label.
									String promotionFlag = fBuildMap.getSourceBuildMapSlug();
									if (promotionFlag != null && !promotionFlag.isEmpty()) {
										fHeaderForm.setText(NLS.bind(Messages.BuildMapEditor_NAME, partName, Messages.BuildMapEditor_PROMOTION_BUILDLABEL)); 
									} else {
										fHeaderForm.setText(NLS.bind(Messages.BuildMapEditor_NAME, partName, fBuildMap.getBuildLabel()));
									}
								} else {
									fHeaderForm.setText(Messages.BuildMapEditor_NAME_NOBUILDMAP);
								}
							}
							
							// Runs even when no source file was found; addOtherPages itself does
							// nothing without a map.
							addOtherPages();
								
						    // A count of -1 when pages is null makes the loop below skip.
						    int count = -1;
							if (pages != null) {
								count = pages.size();
							}
							int realActivePageIndex = 0;
							if (activePageIndex > -1) {
								realActivePageIndex = activePageIndex;
							}
							// Example: init passes -1, so page 0 becomes active; a refresh passes
							// the index that was active before, say 2, and page 2 is selected.
							// Each form page receives the map, but only the one at that index gets
							// initializeContent.
							setActivePage(realActivePageIndex);
							for (int i = 0; i < count; i++) {
								Object page = pages.get(i);
								if (page instanceof AbstractBuildMapFormPage) {
									AbstractBuildMapFormPage formPage = (AbstractBuildMapFormPage)page;
									formPage.setBuildMap(fBuildMap);
									formPage.setSourceFile(fSourceFile);
									formPage.setLangDefAndProjectArea(fProjectAreaHandle, fLangDef, fLangDefLatest, fIsOldBuildMap);
									if (i == realActivePageIndex) {
										formPage.initializeContent();
									}
								}
							}
						}
					});
				}
			};
			job.schedule();
		} else {
			return;
		}
    }
    
    /**
     * Walks the inputs in the set's iteration order and keeps the first SELF match; each artifact
     * is cast to IBuildFile.
     */
    private void setSourceFile() {
    	if (fBuildMap != null) {
    		Set<IInput> inputs = fBuildMap.getInputs();
    		if (inputs != null) {
    			for (Iterator iterator = inputs.iterator();iterator.hasNext();) {
	    			IInput input = (IInput) iterator.next();
	    			IBuildFile buildFile = (IBuildFile)input.getArtifact();
	    			if ("SELF".equals(buildFile.getType())) {//$NON-NLS-1$
	    				fSourceFile = buildFile;
	    				break;
	    			}
	    		}	
    		}    		
    	}

    }
    
    /**
     * Pages are appended in the order inputs, outputs, logs, details, and the first three only
     * when their set is non-empty, so indices shift. Example: no inputs but outputs and logs gives
     * overview 0, outputs 1, logs 2, details 3.
     */
    private void addOtherPages() {
    	if (fBuildMap != null) {
			Set<IInput> inputs = fBuildMap.getInputs();
			int size = 0;
			if (inputs != null) {
				size = inputs.size();
			}
			if (size > 0) {
				BuildMapInputsPage inputPage = new BuildMapInputsPage(this, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor.inputs", Messages.BuildMapEditor_INPUTS_TAB); //$NON-NLS-1$
	            try {
	                addPage(inputPage);
	            } catch (PartInitException e) {
	                Activator.getDefault().logError(e);
	            }
			}
			Set<IOutput> outputs = fBuildMap.getOutputs();
			size = 0;
			if (outputs != null) {
				size = outputs.size();
			}
			if (size > 0) {
				BuildMapOutputsPage outputPage = new BuildMapOutputsPage(this, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor.outputs", Messages.BuildMapEditor_OUTPUTS_TAB); //$NON-NLS-1$
	            try {
	                addPage(outputPage);
	            } catch (PartInitException e) {
	                Activator.getDefault().logError(e);
	            }
			}
			
			Set<IOutput> logs = fBuildMap.getLogs();
			size = 0;
			if (logs != null) {
				size = logs.size();
			}
			if (size > 0) {
				BuildMapLogsPage outputPage = new BuildMapLogsPage(this, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor.logs", Messages.BuildMapEditor_LOGS_TAB); //$NON-NLS-1$
	            try {
	                addPage(outputPage);
	            } catch (PartInitException e) {
	                Activator.getDefault().logError(e);
	            }
			}
			
			BuildMapDetailsPage detailsPage = new BuildMapDetailsPage(this, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor.details", Messages.BuildMapEditor_DETAILS_TAB); //$NON-NLS-1$
            try {
                addPage(detailsPage);
            } catch (PartInitException e) {
                Activator.getDefault().logError(e);
            }
		}
    }
    
	/**
	 * The language definition UUID and state ID come from the build record and are null when the
	 * map has no build.
	 */
	private void retrieveLangDefAndProjectArea() throws TeamRepositoryException{
		IBuild tempBuild = fBuildMap.getBuild();
		String langDefUUID = tempBuild != null ? tempBuild.getLanguageDefinitionUuid() : null;
		String langDefStateID = tempBuild != null ? tempBuild.getLanguageDefinitionStateId() : null;
		
		// Reload the language definition only when none is cached or it differs from the build's
		if (fLangDef == null || (fLangDef != null && ((fLangDef.getItemId().getUuidValue() != null && !fLangDef.getItemId().getUuidValue().equals(langDefUUID)) || (fLangDef.getStateId() != null && !fLangDef.getStateId().equals(langDefStateID)) ))) {
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) fTeamRepository.getClientLibrary(ISystemDefinitionModelClient.class);
			if(client != null && !"".equals(langDefUUID)){ //$NON-NLS-1$
				ISystemDefinition latestSysDef = client.findSystemDefinition(langDefUUID, null , ILanguageDefinition.ITEM_TYPE, null);
				// When the repository's current state ID differs from the one the build used, the
				// definition is marked not latest, but the state the build used is still the one
				// fetched below, through the shared system definition cache.
				if (latestSysDef != null && !latestSysDef.getStateId().equals(UUID.valueOf(langDefStateID))) {
					fLangDefLatest = false;
				}
				
				fLangDef = (ILanguageDefinition) BuildReportUtil.getSystemDefinition(langDefUUID, langDefStateID, "languagedefinition", fSysDefCache, fTeamRepository, null); //$NON-NLS-1$
			}
		}	
		
		String projectUUID = null;
		// The project area is fetched only when no handle is held or the language definition
		// points to a different project area UUID.
		if (fLangDef != null) {
			projectUUID = fLangDef.getProjectArea().getItemId().getUuidValue();
			
			if (fProjectAreaHandle == null || (fProjectAreaHandle != null && !fProjectAreaHandle.getItemId().getUuidValue().equals(projectUUID))) {
				IProjectAreaHandle tempHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectUUID), null);
				fProjectAreaHandle = (IProjectAreaHandle) fTeamRepository.itemManager().fetchCompleteItem(tempHandle,0,null);
			}
		}
		
	}    
    
    /**
     * Refresh steps: remove the cached map so the job reloads it, let each form page refresh,
     * rebuild the pages, then reload. The active index is read before removePages because removing
     * pages changes it.
     */
    private Action addRefreshAction(IToolBarManager toolBarManager) {
    	Action action = new Action() {
            public void run() {
            	if (fBuildMapURI != null && fBuildmapMap != null) {
            		fBuildmapMap.remove(fBuildMapURI);
            	}
				int activePageIndex = getActivePage();
			    int count = -1;
				if (pages != null) {
					count = pages.size();
				}
				
				for (int i = 0; i < count; i++) {
					Object page = pages.get(i);
					if (page instanceof AbstractBuildMapFormPage) {
						AbstractBuildMapFormPage formPage = (AbstractBuildMapFormPage)page;
						formPage.refreshContent();
					}
				}
				
				removePages();
				addPages();
				initializeBuildMap(fBuildMapURI, fBuildmapMap, activePageIndex);
            }
        };
        action.setEnabled(true);
        action.setToolTipText(Messages.BuildableSubsetEditor_ACTION_REFRESH);
        action.setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/refresh.gif")); //$NON-NLS-1$
        toolBarManager.add(action);
        
        return action;
    }
	
	/**
	 * Together with the empty doSaveAs, this keeps Save As unavailable.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Returns null until the background job has loaded the map.
	 */
	public IBuildMap getBuildMap() {
		return fBuildMap;
	}
	
	public boolean isOldBuildMap() {
		return fIsOldBuildMap;
	}
	
	public Map<URI, IBuildMap> getBuildMapMap() {
		return fBuildmapMap;
	}
	
	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	public Map<String, String> getUUIDStateIDVersionIDMap() {
		return fUuidStateIDVersionIDMap;
	}

	public Map<String, String> getComponentUUIDNameMap() {
		return fComponentUUIDNameMap;
	}

	public Map<String, ISystemDefinition> getSysDefCache() {
		return fSysDefCache;
	}
	
	@Override
	public void removePages() {
		super.removePages();
	}
}
