package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An exercise in symmetry:
 * <ul>
 * <li>{@link ConvertWorkItemHandlesToPropsJob} input handles, output properties</li>
 * <li>This job input is properties, result is handles</li>
 * </ul>
 */
public class ConvertPropsToWorkItemHandlesJob extends AbstractFindWorkItemJob
{
    /** Incoming task properties */
    List<Properties> tasks;
    
    /**
     * Convert the task properties into the work item handles they refer to by their URI
     */
    public ConvertPropsToWorkItemHandlesJob(String name, List<Properties> properties)
    {
        super(name);
        this.tasks = properties;
    }

    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected IStatus run(IProgressMonitor pm)
    {
        List<URI> uris = new ArrayList<URI>();
        try
        {
            // A null task list throws inside the try, so it ends as an ERROR status.
            for(Properties prop : tasks)
            {
                String uriString = prop.getProperty("URI");
                // Tasks without a URI are skipped
                if (uriString != null) {
                    // A malformed URI throws URISyntaxException, which fails the whole job. result
                    // is then left untouched.
                    uris.add(new URI(uriString));
                }
            }
            // Called even when no task had a URI, in which case the URI list is empty.
            this.result = ClearCaseWorkItemOps.findWorkItemsByURIs(uris, pm);
        }
        catch (Exception e)
        {
            return new Status(IStatus.ERROR,
                              "com.ibm.team.connector.ccbridge.ide.ui",
                              Messages.TaskProviderHandler_ERROR_FIND_WORK_ITEM_JOB,
                              e);
        }

        return Status.OK_STATUS;
    }

}
