/*
 * Labels plan records with their name and a type-based image, and falls back to the base type
 * provider for other elements. When a plan's type definition is not yet in the project area's
 * configuration cache, updateLabel schedules a background loader. The loader fetches the plan, its
 * process, and its plan type, then fires a label change so that viewers ask for the label again. A
 * synchronized list of plan ids, shared between updateLabel and the loader jobs, keeps at most one
 * loader in flight per plan.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommonProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

public class IterationPlanRecordLabelProvider extends TypeLabelProvider {

    /**
     * Holds the item ids of plans whose loader is in flight; it is synchronized because loader
     * jobs remove ids while label updates add and check them.
     */
    private final List<UUID> fPendingUpdates = Collections.synchronizedList(new ArrayList<UUID>());

    /**
     * Background job that loads one plan's type information and then, in its UI part, requests a
     * relabel of that plan.
     */
    class PlanTypeLoader extends UIUpdaterJob {
        private IIterationPlanRecord fPlan;
        private boolean fShouldUpdate = true;

        PlanTypeLoader(IIterationPlanRecord plan) {
            super(""); //$NON-NLS-1$
            fPlan = plan;
            // The id is registered at construction, before scheduling, so a second label request
            // for the same plan immediately sees it as pending.
            fPendingUpdates.add(fPlan.getItemId());
        }
        
        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
            // Three units of work, one for each fetch below.
            SubMonitor progress = SubMonitor.convert(monitor, 3);
            IIterationPlanClient itemClient = PlanningClientPlugin.getIterationPlanClient(fPlan);
            IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(fPlan);
            IItemManager itemManager = PlanningClientPlugin.getTeamRepository(fPlan).itemManager();
            
            try {
                // Replaces the held plan with a medium-profile copy, so the later event carries
                // the fetched item.
                fPlan = (IIterationPlanRecord) itemManager.fetchPartialItem(fPlan, 0, IIterationPlanRecord.MEDIUM_PROFILE.getProperties(), progress.newChild(1));
                IAuditableCommonProcess processView = auditableClient.getProcess(fPlan.getOwner(), progress.newChild(1));
                IPlanType planType = itemClient.findPlanType(processView, fPlan.getPlanType(), progress.newChild(1));
                // The relabel happens only when the found plan type's id equals the plan's type
                // id; a repository failure also suppresses it.
                fShouldUpdate = planType.getId().equals(fPlan.getPlanType());                
            } catch (TeamRepositoryException e) {
                fShouldUpdate = false;
                PlanningClientPlugin.log(e);
            } finally {
                // Removes the id on every path, so a failed load does not block a later retry for
                // the same plan.
                fPendingUpdates.remove(fPlan.getItemId());
            }

            return Status.OK_STATUS;
        }

        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            if (fShouldUpdate) {
                // The event makes viewers call updateLabel again for this plan.
                fireLabelProviderChanged(new LabelProviderChangedEvent(IterationPlanRecordLabelProvider.this, fPlan));
            }
            
            return Status.OK_STATUS;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.jface.labelProviders.TypeLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, java.lang.Object)
     */
    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        if (element instanceof IIterationPlanRecord) {
            IIterationPlanRecord plan = (IIterationPlanRecord) element;
            // A loader is scheduled only when the type definition is not cached and none is
            // pending; the label is set immediately either way from what is known now.
            if (!hasCachedPlanTypeDef(plan) && !fPendingUpdates.contains(plan.getItemId())) {
                new PlanTypeLoader(plan).schedule();
            }            
            label.setImage(JazzResources.getImageWithDefault(getResources(), PlanningUI.getImageDescriptor(plan)));
            label.setText(plan.getName());
        } else {
            // Non-plan elements take both image and text from the base provider.
            label.setImage(super.getImage(element));
            label.setText(super.getText(element));
        }
    }

    public boolean hasCachedPlanTypeDef(IIterationPlanRecord plan) {
        // A plan fetched without its plan type property counts as not cached, which leads
        // updateLabel to schedule a loader that fetches it.
        if (!plan.isPropertySet(IIterationPlanRecord.PLAN_TYPE_PROPERTY)) {
            // plan type property not available on this plan
            return false;
        }
        
        IProjectAreaHandle projectAreaHandle = null;

        IProcessAreaHandle owner = plan.getOwner();
        // The cache is keyed by project area, so a plan owned by another kind of process area
        // needs that area's item to find its project area.
        if (owner instanceof IProjectAreaHandle) {
            projectAreaHandle = (IProjectAreaHandle) owner;
        } else {
            IItemManager itemManager = PlanningClientPlugin.getTeamRepository(owner).itemManager();
            // Only an already known shared item is used here; if the owning area is not known, the
            // plan counts as not cached rather than triggering a fetch.
            IProcessArea processArea = (IProcessArea) itemManager.getSharedItemIfKnown(owner);
            if (processArea == null) {
                return false;
            }
            projectAreaHandle = processArea.getProjectArea();
        }
        
        if (projectAreaHandle == null){
            return false;
        }
        
        ConfigurationElementCache configurationElementCache = PlanningClientPlugin.getIterationPlanClient(plan).getConfigurationElementCache(projectAreaHandle);

        String planType = plan.getPlanType();
        // True when the project area's configuration cache holds an entry under the plan's type id
        // for the plan type class.
        return configurationElementCache.contains(planType, IPlanType.class);

    }

}
