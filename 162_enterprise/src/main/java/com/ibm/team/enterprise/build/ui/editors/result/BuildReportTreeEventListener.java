/*
 * Shared handling for activating a cell in the build report tree. The key and mouse listener
 * subclasses call doEvent. It reads the cell manager's focus cell and, for leaf rows only, acts by
 * column. Column 2 schedules a job that opens the language definition. Column 0 opens the
 * dependency set view. Column 4, when the build did not fail, fetches the build map in the
 * background and then opens its editor on the UI thread. The maps, repository and flags given to
 * the constructor pass unchanged into the job, the view and the editor input.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapEditorInput;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeLeafNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.OpenSystemDefinitionEditorJob;
import com.ibm.team.enterprise.build.ui.views.DependencySetView;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * Common class for user event listeners.
 */
public abstract class BuildReportTreeEventListener {

    protected TreeViewerFocusCellManager fCellManager = null;
    protected ITeamRepository fTeamRepository = null;
    protected String fBuildDefUUID = null;
    protected Map<URI, IBuildMap> fBuildmapMap = null;
    protected Map<String, String> fUuidStateIDVersionIDMap = null;
    protected Map<String, String> fComponentUUIDNameMap = null;
    protected Map<String, ISystemDefinition> fSysDefCache = null;
    protected boolean fNeedInputs = false;
    protected String fResourcePrefix = null;
    protected boolean fIsZos = true;
    protected boolean fPersonal = false;
    protected boolean fIsFailed = false;

    /**
     * Holds the most recent build map job, so the next column 4 activation can cancel it before it
     * schedules a new one.
     */
    private UIUpdaterJob fUIJob = null;

    /**
     * Constructor
     *
     * @param cellManager
     */
    public BuildReportTreeEventListener(
            TreeViewerFocusCellManager cellManager,
            ITeamRepository teamRepository,
            String buildDefUUID,
            Map<URI, IBuildMap> buildmapMap,
            Map<String, String> uuidStateIDVersionIDMap,
            Map<String, String> componentUUIDNameMap,
            Map<String, ISystemDefinition> sysDefCache,
            boolean needInputs,
            String resourcePrefix,
            boolean personal,
            boolean isZos,
            boolean isFailed) {
        super();
        fCellManager = cellManager;
        fTeamRepository = teamRepository;
        fBuildDefUUID = buildDefUUID;
        fBuildmapMap = buildmapMap;
        fUuidStateIDVersionIDMap = uuidStateIDVersionIDMap;
        fComponentUUIDNameMap = componentUUIDNameMap;
        fSysDefCache = sysDefCache;
        fNeedInputs = needInputs;
        fResourcePrefix = resourcePrefix;
        fPersonal = personal;
        fIsZos = isZos;
        fIsFailed = isFailed;
    }

    /**
     * Common event handling code shared among all listeners.
     */
    protected void doEvent() {
        // The cell acted on is the focus cell, not the point of the event. Without a focus cell,
        // or for a non-leaf row, nothing happens.
        if (fCellManager != null) {
            ViewerCell viewerCell = fCellManager.getFocusCell();
            if (viewerCell != null) {
                Object element = viewerCell.getElement();
                if (element instanceof BuildReportTreeLeafNode) {
                    BuildReportTreeLeafNode leafNode = (BuildReportTreeLeafNode) element;
                    IReportBuildFile buildFile = leafNode.getReportBuildFile();
                    int columnIndex = viewerCell.getColumnIndex();
                    if (2 == columnIndex) {
                        // The active page is read here, while the listener runs, and is handed to
                        // the job for later use.
                        IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                        TeamBuildJob job = new OpenSystemDefinitionEditorJob(
                                Messages.BuildReportPage_OPEN_LANGDEF_JOB_TITLE,
                                true,
                                fTeamRepository,
                                buildFile.getLangDefUUID(),
                                buildFile.getLangDefStateID(),
                                "languagedefinition", //$NON-NLS-1$
                                workbenchPage,
                                fSysDefCache
                                );
                        // The job runs asynchronously, so doEvent returns before the editor opens.
                        job.schedule();
                    } else if (columnIndex == 0) {
                        // The dependency set view receives the file together with all of the maps,
                        // the prefix and the flags.
                        DependencySetView.displayDependencySetView(buildFile, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fTeamRepository, fNeedInputs, fResourcePrefix, fIsZos, fPersonal);
                    } else if (4 == columnIndex && !fIsFailed) {
                        String text = viewerCell.getText();
                        final URI buildMapURI = buildFile.getBuildMapURL();
                        // All three conditions must hold. A blank-link cell holds " ", of length
                        // 1, so it passes the text test. A missing URI stops the action.
                        if (text != null && text.length() > 0 && buildMapURI != null) {
                            final BuildMapEditorInput editorInput = new BuildMapEditorInput(buildMapURI,
                                    fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSysDefCache, fTeamRepository);
                            if (fUIJob != null) {
                                // Cancels the earlier fetch, if any, before this request replaces
                                // it.
                                fUIJob.cancel();
                            }
                            fUIJob = new UIUpdaterJob("") { //$NON-NLS-1$
                            	
                            	// Carries the fetched map from the background phase to the UI
                            	// phase. It stays null when the fetch throws any of the four
                            	// caught exceptions.
                            	IBuildMap buildMap = null;
                            	/* (non-Javadoc)
                            	 * @see com.ibm.team.jface.util.UIUpdaterJob#runInBackground(org.eclipse.core.runtime.IProgressMonitor)
                            	 */
                            	@Override
                            	public IStatus runInBackground(IProgressMonitor monitor) {
                            		try {
	                                    // Each failure is only logged. The UI phase then sees a
	                                    // null map.
	                                    buildMap = editorInput.fetchBuildMap(null);
	                                } catch (TeamRepositoryException e) {
	                                    Activator.getDefault().logError(e);
	                                } catch (SAXException e) {
	                                    Activator.getDefault().logError(e);
	                                } catch (IOException e) {
	                                    Activator.getDefault().logError(e);
	                                } catch (ParserConfigurationException e) {
	                                    Activator.getDefault().logError(e);
	                                }
                            		return super.runInBackground(monitor);
                            	}
                            	/* (non-Javadoc)
                            	 * @see com.ibm.team.jface.util.UIUpdaterJob#runInUI(org.eclipse.core.runtime.IProgressMonitor)
                            	 */
                            	@Override
                            	public IStatus runInUI(IProgressMonitor monitor) {
                                    // When a map was fetched, the editor with this ID opens on the
                                    // editor input. Otherwise an error dialog reports an invalid
                                    // selection.
                                    if (buildMap != null) {
                                        try {
                                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(editorInput, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor"); //$NON-NLS-1$
                                        } catch (PartInitException ex) {
                                            Activator.getDefault().logError(ex);
                                        }
                                    } else {
                                        MessageDialog.openError(
                                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                Messages.ViewBuildMapDialog_TITLE,
                                                Messages.ViewBuildMapAction_ERROR_INVALID_SELECTION);
                                    }
                                    return super.runInUI(monitor);
                            	}
                            };
                            // Scheduling starts the background fetch. The UI phase follows from
                            // the UIUpdaterJob superclass.
                            fUIJob.schedule();
                        }
                    }
                }
            }
        }
    }

}
