/*
 * Runs a wizard that lets the user choose scanned streams and a reset action for them. init
 * records the project area and schedules a background job. The job asks the metadata collection
 * client for each stream's scanning status, parses the JSON reply into a list of maps and stores
 * it in fStreams. When the job ends, that list is posted to the UI thread and handed to the page.
 * addPages builds the page with whatever fStreams holds at that moment, and performFinish gathers
 * the checked streams' UUIDs and the chosen reset type for callers of getStreamUUIDs and
 * getResetType.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.metadata.client.collection.ClientFactory;
import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.json.JSONArray;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class StreamScanningResetWizard extends Wizard implements IWorkbenchWizard {
    
    private StreamScanningResetFirstPage fFirstPage;
    protected IProjectAreaHandle fProjectHandle;
    /**
     * The background job writes this and UI-thread code reads it; it stays null until the query
     * completes.
     */
    private List<Map<String, String>> fStreams = null; 
    private IMetadataCollectionClient fClient;
    /**
     * Only performFinish fills this, so it is null until the wizard finishes.
     */
    private String[] fIds;
    private int fResetType;

    @Override
    public boolean canFinish() {
        // The Wizard default returns true only when every page is complete, which here means at
        // least one row is checked.
        return super.canFinish();
    }
    
    @Override
    public void addPages() {
        super.addPages();

        fFirstPage = new StreamScanningResetFirstPage(Messages.StreamScanningResetWizardPageTitle, fStreams);
        fFirstPage.setTitle(Messages.StreamScanningResetWizardPageTitle);
        fFirstPage.setDescription(Messages.StreamScanningResetWizardFirstPageDescription);
        addPage(fFirstPage);
    }
    
    public void init(IProjectAreaHandle projectHandle) {
        setWindowTitle(Messages.StreamScanningResetWizardTitle);
        fProjectHandle = projectHandle;

        ITeamRepository teamRepository = (ITeamRepository) fProjectHandle.getOrigin();
        
        Job getScanningStatusJob = new TeamBuildJob(
                Messages.Job_RetrieveScanStatus_Name, true/*uiOperation*/,
                teamRepository) {
            
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                fClient = ClientFactory.getMetadataCollectionClient(teamRepository);
                String jsonString = "{}";
                jsonString = fClient.getScanningStatusForStreams(projectHandle, monitor);
                // The reply is parsed as a JSON array whose elements serve as the stream maps,
                // read later by the keys "name", "scanFlag" and "UUID".
                JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
                fStreams = jsonArray;         
                
                return Status.OK_STATUS;
            }

            @Override
            protected void jobFinished(IStatus status) {
                // Hand the retrieved streams to the page on the UI thread
               	Display.getDefault().asyncExec(new Runnable() {
    				@Override
    				public void run() {
    		            // If addPages has not run yet, the page does not exist. It then receives
    		            // fStreams through its constructor instead.
    		            if (fFirstPage != null) {
                            fFirstPage.handleScanningStatusFinished(fStreams);
    		            }
    				}
            	});
            }
        };
        getScanningStatusJob.schedule();
    }
       
    @Override
    public boolean performFinish() {
        List<String> streamUUIDs = new ArrayList<String>();
        // This walks the full list, including streams the page filtered out. Those are not in the
        // viewer, so getChecked reports false and they are skipped. For example, three streams
        // with only the second checked give a one-element array holding its UUID.
        for (Map<String, String> stream : fStreams) {
            if (fFirstPage.getfViewer().getChecked(stream)) {
                streamUUIDs.add(stream.get("UUID"));
            }
        }
        // The array is presized to the count, so toArray fills it in place.
        fIds = new String[streamUUIDs.size()];
        fIds = streamUUIDs.toArray(fIds);
        // The reset type is copied as finish happens, so getResetType keeps it after the page is
        // disposed.
        fResetType = fFirstPage.getResetType();
        return true;
    }
    
    public String[] getStreamUUIDs() {
        return fIds;
    }
    
    public int getResetType() {
        return fResetType;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }
}
