/*
 * Resolves a data definition entry into a display label and a sequential flag on a background job,
 * then hands both to overridable callbacks on the UI thread. Callers schedule a lookup with
 * getDataDefinitionEntryValueLabelInBackground and subclasses override labelAvailable and
 * sequentialAvailable, which do nothing by default. The job answers substitution variables and the
 * input constant at once. Otherwise it reads the entry value as a data set definition UUID and
 * fetches that definition from the optional cache or a repository client. It builds the name,
 * adding an archived suffix when needed. Each result is posted through Display.asyncExec, and
 * jobFinished posts an error label for a missing item or an error status.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class DataDefinitionEntryLabelHelper {
    /**
     * Optional; when null every lookup goes through a repository client obtained from the
     * context's team repository.
     */
    private ISystemDefinitionCache fDefinitionCache;

    public DataDefinitionEntryLabelHelper() {
        this(null);
    }

    public DataDefinitionEntryLabelHelper(ISystemDefinitionCache definitionCache) {
        this.fDefinitionCache = definitionCache;
    }

    /**
     * Receives the resolved or error label on the UI thread; override to use it, since the default
     * ignores it.
     */
    public void labelAvailable(String label, IDataDefinitionEntry dataDefEntry) {}
    @Deprecated
    public void labelAvailable(String label, com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry dataDefEntry) {}

    /**
     * Called only after a full lookup or an empty entry value; substitution variables, the input
     * constant and failures never report sequential state.
     */
    public void sequentialAvailable(Boolean isSequential, IDataDefinitionEntry dataDefEntry) { }
    @Deprecated
    public void sequentialAvailable(Boolean isSequential, com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry dataDefEntry) { }

    /**
     * Returns as soon as the job is scheduled; results arrive later through the callbacks.
     */
    public void getDataDefinitionEntryValueLabelInBackground(
            final IModeledDataDefinitionEntryContext context) {
        Job job = new SystemDefinitionJob(Messages.DataDefinitionEntryLabelHelper_JOB_LABEL, false) {

            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                // Substitution variables are labelled by their own value and the input constant by
                // a localized input label; neither needs a fetch or reports sequential state.
                if (context.getModeledEntry().getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")){ //$NON-NLS-1$
                    asyncLabelAvailable(context.getModeledEntry().getValue(), context.getModeledEntry());
                    return Status.OK_STATUS;
                } else if (context.getModeledEntry().getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.constant") && //$NON-NLS-1$
                        context.getModeledEntry().getValue().equals("com.ibm.teamz.langdef.entry.constant.input")) { //$NON-NLS-1$
                    asyncLabelAvailable(Messages.DataDefinitionEntryLabelHelper_INPUT, context.getModeledEntry());
                    return Status.OK_STATUS;
                }

                String dataDefUuid = context.getModeledEntry().getValue();
                // The label starts as the raw value, so an empty value skips the fetch and reports
                // an empty label with isSequential false.
                String label = dataDefUuid;
                boolean isSequential = false;
                if (dataDefUuid.length() > 0) {
                    IDataSetDefinition dataDef = null;
                    UUID dataDefUuidValue = UUID.valueOf(dataDefUuid);
                    IDataSetDefinitionHandle handle = (IDataSetDefinitionHandle) IDataSetDefinition.ITEM_TYPE.createItemHandle(dataDefUuidValue, null);

                    // The cache is preferred; the repository fetch requests just name, archived
                    // flag and data set type, the only properties read afterwards.
                    if (fDefinitionCache != null) {
                        dataDef = (IDataSetDefinition)fDefinitionCache.getSystemDefinition(handle, monitor);
                    } else {
                        ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(context.getTeamRepository());
                        dataDef = (IDataSetDefinition)client.fetchSystemDefinition(handle, Arrays.asList(
                            ISystemDefinition.NAME_PROPERTY,
                            ISystemDefinition.ARCHIVED_PROPERTY,
                            IDataSetDefinition.DS_TYPE_PROPERTY),
                            monitor);
                    }

                    // No type check is made on the fetched item, so the label always comes from
                    // its name; for example a definition named X that is archived yields X
                    // followed by the archived suffix.
                    label = dataDef.getName();
                    if (dataDef.isArchived()) {
                        label +=  com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
                    }
                    // The entry counts as sequential only when the data set type equals 1; any
                    // other type gives false.
                    isSequential = dataDef.getDsType() == 1;
                }

                // Label and sequential flag are posted as two separate UI runnables, the label
                // queued first.
                asyncLabelAvailable(label, context.getModeledEntry());
                asyncSequentialAvailable(Boolean.valueOf(isSequential), context.getModeledEntry());
                return Status.OK_STATUS;
            }

            protected void jobFinished(IStatus status) {
                // A missing item is tested before the generic error check so it gets its own
                // message even when the status severity is also ERROR.
                if (status.getException() instanceof ItemNotFoundException) {
                    asyncLabelAvailable(Messages.DataDefinitionEntryLabelHelper_ITEM_NOT_FOUND, context.getModeledEntry());
                } else if (status.getSeverity() == IStatus.ERROR) {
                    asyncLabelAvailable(Messages.DataDefinitionEntryLabelHelper_EXCEPTION_OCCURRED, context.getModeledEntry());
                }
            }
        };

        job.schedule();
    }

    /**
     * Same flow for the older entry context, but the fetched object is type-checked, so a result
     * of an unexpected type leaves the raw value as label and isSequential false.
     */
    @Deprecated
    public void getDataDefinitionEntryValueLabelInBackground(
            final IDataDefinitionEntryContext context) {
        Job job = new SystemDefinitionJob(Messages.DataDefinitionEntryLabelHelper_JOB_LABEL, false) {

            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                if (context.getEntry().getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")){ //$NON-NLS-1$
                    asyncLabelAvailable(context.getEntry().getValue(), context.getEntry());
                    return Status.OK_STATUS;
                } else if (context.getEntry().getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.constant") && //$NON-NLS-1$
                        context.getEntry().getValue().equals("com.ibm.teamz.langdef.entry.constant.input")) { //$NON-NLS-1$
                    asyncLabelAvailable(Messages.DataDefinitionEntryLabelHelper_INPUT, context.getEntry());
                    return Status.OK_STATUS;
                }

                String dataDefUuid = context.getEntry().getValue();
                String label = dataDefUuid;
                boolean isSequential = false;
                if (dataDefUuid.length() > 0) {
                    UUID dataDefUuidValue = UUID.valueOf(dataDefUuid);

                    IDataSetDefinitionHandle handle = (IDataSetDefinitionHandle) IDataSetDefinition.ITEM_TYPE.createItemHandle(dataDefUuidValue, null);
                    if (fDefinitionCache != null) {
                        Object systemDefinition = fDefinitionCache.getSystemDefinition(handle, monitor);
                        // A cached object that is not a data set definition is ignored rather than
                        // cast.
                        if (systemDefinition instanceof IDataSetDefinition) {
                            IDataSetDefinition dataDef = (IDataSetDefinition)systemDefinition;
                            label = dataDef.isArchived() ? dataDef.getName() + com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX : dataDef.getName();
                            isSequential = dataDef.getDsType() == 1;
                        }
                    } else {
                        // The repository may return either the older or the newer data set
                        // definition type; both branches compute label and sequential flag the
                        // same way.
                        @SuppressWarnings("deprecation")
                        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(context.getTeamRepository());
                        Object resourceDef = client.getResourceDefinition(dataDefUuidValue, monitor);
                        if (resourceDef instanceof com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition) {
                            com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition deprecatedDataDef = (com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition)resourceDef;
                            label = deprecatedDataDef.isArchived() ? deprecatedDataDef.getName() + com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX : deprecatedDataDef.getName();
                            isSequential = deprecatedDataDef.getDsType() == 1;
                        } else if (resourceDef instanceof IDataSetDefinition) {
                            IDataSetDefinition dataDef = (IDataSetDefinition)resourceDef;
                            label = dataDef.isArchived() ? dataDef.getName() + com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX : dataDef.getName();
                            isSequential = dataDef.getDsType() == 1;
                        }
                    }
                }

                asyncLabelAvailable(label, context.getEntry());
                asyncSequentialAvailable(Boolean.valueOf(isSequential), context.getEntry());
                return Status.OK_STATUS;
            }

            protected void jobFinished(IStatus status) {
                // Same error reporting as the modeled variant, addressed to the older entry type.
                if (status.getException() instanceof ItemNotFoundException) {
                    asyncLabelAvailable(Messages.DataDefinitionEntryLabelHelper_ITEM_NOT_FOUND, context.getEntry());
                } else if (status.getSeverity() == IStatus.ERROR) {
                    asyncLabelAvailable(Messages.DataDefinitionEntryLabelHelper_EXCEPTION_OCCURRED, context.getEntry());
                }
            }
        };

        job.schedule();
    }

    @Deprecated
    protected void asyncLabelAvailable(final String label, final com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry entry) {
        // asyncExec on the default display runs the callback later on the UI thread, so overrides
        // may touch widgets; this method does not wait for it.
        Display.getDefault().asyncExec(
            new Runnable() {
                public void run() {
                    labelAvailable(label, entry);
                }
            }
        );
    }

    @Deprecated
    protected void asyncSequentialAvailable(final Boolean isSequential, final com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry entry) {
        Display.getDefault().asyncExec(
            new Runnable() {
                public void run() {
                    sequentialAvailable(isSequential, entry);
                }
            }
        );
    }

    protected void asyncLabelAvailable(final String label, final IDataDefinitionEntry entry) {
        Display.getDefault().asyncExec(
            new Runnable() {
                public void run() {
                    labelAvailable(label, entry);
                }
            }
        );
    }

    protected void asyncSequentialAvailable(final Boolean isSequential, final IDataDefinitionEntry entry) {
        // Runs sequentialAvailable on the UI thread after any runnables already queued, including
        // the label posted just before it.
        Display.getDefault().asyncExec(
            new Runnable() {
                public void run() {
                    sequentialAvailable(isSequential, entry);
                }
            }
        );
    }
}
