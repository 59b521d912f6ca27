/*
 * Wraps an iteration plan record handle as an editor input, and loads the plan's data on demand
 * through a TeamFuture. Resolving the future fetches the plan record and requests a script
 * environment for the plan's owner. It then fetches the plan data, waits for the script
 * environment, and stores both; storing them also builds the display name and marks the plan as
 * recently viewed. If the record no longer exists, the input forgets its handle, so exists()
 * becomes false. clear() drops the cached results so the next getFuture call builds a fresh
 * future, and equality is decided by the handle's item id.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUIScriptEnvironment;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUIScriptingSupport;
import com.ibm.team.apt.internal.ide.ui.navigator.RecentlyViewedPlansFolder;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for the iteration plan editor.
 *
 */
public class IterationPlanEditorInput extends PlatformObject implements IEditorInput {

    /**
     * Null until the plan has been loaded once; getName and getToolTipText return an empty string
     * until then, and clear does not reset it.
     */
    private String fName;

    /**
     * The iteration plan record handle.
     */
    private IIterationPlanRecordHandle fHandle;

    /**
     * Null after clear; getFuture creates a new future on demand.
     */
    private TeamFuture<IterationPlanData> fFuture;

    /**
     * These two are written together in setIterationPlan and both are reset to null by clear.
     */
    private IterationPlanData fIterationPlanData;
    private IScriptEnvironment fScriptEnvironment;

    /**
     * Gives the script environment access to the plan; it returns null until the plan data has
     * been stored.
     */
    private PlanningUIScriptEnvironment.IPlanAccessor fPlanAccessor = new PlanningUIScriptEnvironment.IPlanAccessor() {
        public ResolvedPlan getPlan() {
            return getIterationPlanData() != null ? getIterationPlanData().getIterationPlan() : null;
        }
    };

    /**
     * The future is created at once, so getFuture returns it without a null check on first use.
     */
    public IterationPlanEditorInput(IIterationPlanRecordHandle iterationPlanHandle) {
        fHandle = iterationPlanHandle;
        fFuture = createFuture();
    }

    /**
     * After clear, this builds a new future, so the plan is loaded again instead of returning the
     * previous result.
     */
    public TeamFuture<IterationPlanData> getFuture() {
        if (fFuture == null) {
            fFuture = createFuture();
        }
        return fFuture;
    }

    public IIterationPlanRecordHandle getHandle() {
        return fHandle;
    }

    public void clear() {
        fFuture = null;
        fIterationPlanData= null;
        fScriptEnvironment= null;
    }

    public synchronized IterationPlanData getIterationPlanData() {
        return fIterationPlanData;
    }

    public synchronized IScriptEnvironment getScriptEnvironment() {
        return fScriptEnvironment;
    }

    /**
     * Called from the future's resolve with the freshly fetched data; data must be non-null
     * because its record, iteration and project area are read right away.
     */
    synchronized void setIterationPlan(IterationPlanData data, IScriptEnvironment scriptEnvironment) {
        fIterationPlanData= data;
        fScriptEnvironment = scriptEnvironment;

        // The plan record's name is bound into the message together with the iteration label as an
        // extra argument.
        fName= NLS.bind(Messages.IterationPlanEditorInput_NAME,
                fIterationPlanData.getPlanRecord().getName(),
                new Object[] {
                    fIterationPlanData.getIteration().getLabel() });

        // Records the plan's item UUID in the project area's recently viewed statistics each time
        // the plan is loaded.
        RecentlyViewedPlansFolder.getStats(fIterationPlanData.getProjectArea()).touch(fHandle.getItemId().getUuidValue());
    }

    /**
     * Called when the record is found to be missing; after this exists() returns false and equals
     * matches only this same object.
     */
    synchronized void handlePlanDeleted() {
        clear();
        fHandle= null;
    }

    /*
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    public boolean exists() {
        if (fHandle != null) {
            return true;
        }
        return false;
    }

    /*
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        // Returns null until data is loaded; after that the image follows the plan's type.
        if (fIterationPlanData == null) {
            return null;
        }
        return PlanningUI.getImageDescriptor(fIterationPlanData.getPlanType());
    }

    /*
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() {
        if (fName != null) {
            return fName;
        }
        return "";//$NON-NLS-1$
    }

    /*
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        // Uses the same name as getName, bound into the tooltip message without extra arguments.
        if (fName != null) {
            return NLS.bind(Messages.IterationPlanEditorInput_TOOLTIP, fName, new Object[0]);
        }
        return "";//$NON-NLS-1$
    }

    /*
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable() {
        // Returning null means the input is not saved between sessions.
        return null;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof IterationPlanEditorInput))
            return false;

        IterationPlanEditorInput other = (IterationPlanEditorInput)obj;
        // Two inputs count as equal only when both still have handles pointing at the same item;
        // an input whose handle was cleared equals only itself.
        if (fHandle != null && other.fHandle != null) {
            return fHandle.sameItemId(other.fHandle);
        }
        return false;
    }

    private TeamFuture<IterationPlanData> createFuture() {
        // Each resolve loads a full result and stores it in this input before returning it.
        return new TeamFuture<IterationPlanData>(true) {

            @Override
            public IterationPlanData resolve(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(fHandle);
                    // Fetches the complete plan record because its owner is needed to choose the
                    // script environment.
                    IIterationPlanRecord plan = (IIterationPlanRecord) PlanningClientPlugin
                        .getTeamRepository(fHandle).itemManager()
                        .fetchCompleteItem(fHandle, 0, monitor);

                    // The script environment is requested before the plan data fetch and waited on
                    // only after it.
                    TeamFuture<IScriptEnvironment> future = PlanningUIScriptingSupport.getScriptEnvironmentFuture(plan.getOwner(), fPlanAccessor);

                    IterationPlanData iterationPlanData = client.fetchIterationPlanData(fHandle, monitor);
                    // join waits on the script environment future so that its result is available
                    // when both values are stored.
                    future.join(0);

                    // Stores the data and environment in this input before returning, so
                    // getIterationPlanData is already filled in when callers see the future's
                    // result.
                    setIterationPlan(iterationPlanData, future.getResult());
                    return iterationPlanData;
                } catch (ItemNotFoundException e) {
                    // A missing record marks the input as deleted; the exception is rethrown so
                    // the future's callers still see the failure.
                    handlePlanDeleted();
                    throw e;
                }
             }
        };
    }
}
