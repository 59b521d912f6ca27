/*
 * Runs a wizard for choosing which scanned streams to update. init schedules a background job that
 * fetches every stream's scanning status through the metadata collection client and parses the
 * JSON reply into fStreams. The job then passes the list to the page on the UI thread, and
 * addPages gives the page whatever fStreams holds when it runs. performFinish turns the checked
 * rows into an array of stream UUIDs, which callers read through getStreamUUIDs.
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

public class UpdateStreamWizard extends Wizard implements IWorkbenchWizard {
    
    private UpdateStreamFirstPage fFirstPage;
    protected IProjectAreaHandle fProjectHandle;
    /**
     * The job thread assigns this and UI code reads it; it is null until the status query
     * completes.
     */
    private List<Map<String, String>> fStreams = null; 
    private IMetadataCollectionClient fClient;
    /**
     * This is set only in performFinish and is null before that.
     */
    private String[] fIds;

    @Override
    public boolean canFinish() {
        // The inherited check passes only when every page is complete, meaning at least one stream
        // is checked.
        return super.canFinish();
    }
    
    @Override
    public void addPages() {
        super.addPages();

        fFirstPage = new UpdateStreamFirstPage(Messages.UpdateStreamWizardPageTitle, fStreams);
        fFirstPage.setTitle(Messages.UpdateStreamWizardPageTitle);
        fFirstPage.setDescription(Messages.UpdateStreamWizardPageDescription);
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
                // The JSON array's elements act as the stream maps, looked up later by "name",
                // "scanFlag" and "UUID".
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
    		            // When the page has not been created yet, it gets the list through its
    		            // constructor in addPages instead.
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
        // Streams hidden by the page's scanFlag filter are not in the viewer, so getChecked is
        // false for them and they are left out.
        for (Map<String, String> stream : fStreams) {
            if (fFirstPage.getViewer().getChecked(stream)) {
                streamUUIDs.add(stream.get("UUID"));
            }
        }
        // Sizing the array to the list lets toArray copy into it directly, so two checked streams
        // give a two-element result.
        fIds = new String[streamUUIDs.size()];
        fIds = streamUUIDs.toArray(fIds);
        return true;
    }
    
    public String[] getStreamUUIDs() {
        return fIds;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }
}
