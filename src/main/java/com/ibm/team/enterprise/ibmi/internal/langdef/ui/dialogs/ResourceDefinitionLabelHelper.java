/*
 * Turns the resource definition UUID held by a context into a display label on a background job,
 * then hands that label to the UI thread through an overridable callback. The job fetches the
 * definition's name and archived flag, and appends an archived suffix when the flag is set. It
 * passes the result to asyncLabelAvailable, which posts labelAvailable onto the default Display.
 * Clients override labelAvailable and then call getResourceDefinitionLabelInBackground.
 */
package com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionContext;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.LangDefJob;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Helper class to get and display the label of a resource definition in the background.
 * 
 */
public class ResourceDefinitionLabelHelper {
    
    /**
     * callback method to be implemented by client to set the label returned by getResourceDefinitionLabelInBackground
     */
    public void labelAvailable(String label, String resourceDefUUID) {
        
    }
    
    /**
     * method that should be called by client to get the resource definition label information in the background
     * @param context
     */
    public void getResourceDefinitionLabelInBackground(final ISystemDefinitionContext context) {
        Job job = new LangDefJob(Messages.ResourceDefinitionLabelHelper_JOB_LABEL, false) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                String label;
                String resourceDefUuid = context.getSystemDefinitionUUID();
                // The label starts as the raw UUID, so an empty UUID skips the repository fetch
                // and is delivered unchanged as an empty label.
                label = resourceDefUuid;
                if (resourceDefUuid.length() > 0) {
                    ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(context.getTeamRepository());
                    IIBMiResourceDefinitionHandle handle =
                    (IIBMiResourceDefinitionHandle) IIBMiResourceDefinition.ITEM_TYPE.createItemHandle(
                                                                                  UUID.valueOf(resourceDefUuid), null);
                    // Only the name and archived properties are requested, and these are the only
                    // two this method reads from the fetched definition.
                    IResourceDefinition resourceDef =
                        (IResourceDefinition)client.fetchSystemDefinition(handle, Arrays.asList(new String[] { ISystemDefinition.NAME_PROPERTY,
                                                                                                               ISystemDefinition.ARCHIVED_PROPERTY}), monitor);
                    label = resourceDef.getName();
                    // For example, an archived definition named LIB1 yields LIB1 followed by the
                    // archived suffix message.
                    if (resourceDef.isArchived()) {
                        label += com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
                    }
                }
                asyncLabelAvailable(label, resourceDefUuid);
                return Status.OK_STATUS;
            }
            @Override
            protected void jobFinished(IStatus status) {
                // Both exception types are checked before severity and map to the missing-library
                // label, so a fetch of an unknown UUID shows that message rather than the generic
                // one. Any other error status gets the generic message, and a successful run posts
                // nothing here because runProtected has already delivered the label.
                if (status.getException() instanceof ItemNotFoundException || status.getException() instanceof NullPointerException) {
                    asyncLabelAvailable(Messages.LabelHelper_MissingLibrary, context.getSystemDefinitionUUID());
                } else if (status.getSeverity() == Status.ERROR) {
                    asyncLabelAvailable(Messages.LabelHelper_EXCEPTION_OCCURRED, context.getSystemDefinitionUUID());
                } 
            }
            
        };
        // Scheduling returns at once, so the label arrives later through labelAvailable, not as a
        // result of this call.
        job.schedule();
    }

    protected void asyncLabelAvailable(final String label, final String resourceDefUUID) {
        // asyncExec runs the callback on the UI thread, so labelAvailable may update widgets; the
        // calling job does not wait for it to finish.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                labelAvailable(label, resourceDefUUID);
            }
        });
    }

}
