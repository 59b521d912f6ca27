/*
 * Saves client edits to an existing dashboard and guards against concurrent editing unless
 * override is set. run first checks that no other user holds the dashboard's lock and that the
 * client's modified timestamp matches the stored one. If either check fails, run ends with a
 * LOCKED or STALE response and saves nothing. Otherwise the JSON is read into a working copy, a
 * license check gates adding pages, the copy is saved, info for removed viewlets is deleted, and a
 * change event is recorded for non-contributor scopes. Results go out through the inherited
 * response DTO and change event; every path of run returns null.
 */
package com.ibm.team.dashboard.service.internal.operations;

import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;
import com.ibm.team.dashboard.service.internal.ContributorInfoManager;
import com.ibm.team.dashboard.service.internal.DashboardRestService;
import com.ibm.team.dashboard.service.internal.LockManager;
import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.dashboard.service.internal.json.DashboardReader;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class ModifyDashboardAction extends AbstractSaveDashboardAction {

    public static final String ACTION_ID = "modify";
    
    private Dashboard dashboard;
    
    /**
     * When true, run skips both the lock check and the timestamp check.
     */
    private boolean override;
    
    private JSONObject json;
    
    /**
     * The modified time the client last saw, compared against the stored dashboard to detect
     * changes made by others.
     */
    private Timestamp modified;
    
    private AbstractService service;
    
    public ModifyDashboardAction(Dashboard dashboard, boolean override, JSONObject json, Timestamp modified, AbstractService service) {
        super(ACTION_ID);
        this.dashboard = dashboard;
        this.override = override;
        this.json = json;
        this.modified = modified;
        this.service = service;
    }
    
    public ModifyDashboardAction() {
        super(ACTION_ID);
    }
    
    public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        IRepositoryItemService itemService = (IRepositoryItemService) service.getService(IRepositoryItemService.class);
        // The authenticated contributor's id is needed twice: against the lock owner, and in the
        // stale branch against the last modifier.
        if (!override) {
            String contributorItemId = service.getAuthenticatedContributor().getItemId().getUuidValue();
            String lockOwnerItemId = LockManager.getLockOwner(dashboard.getItemId().getUuidValue(), service);
            // A null owner means no lock, and an owner equal to the current user is the user's own
            // lock. Only a lock held by someone else blocks the save, and the response message
            // then carries that user's name.
            if (lockOwnerItemId != null && !lockOwnerItemId.equals(contributorItemId)) {
                IContributorHandle otherContributorHandle = 
                    (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(lockOwnerItemId), null);
                IContributor otherContributor = (IContributor) itemService.fetchItem(
                        otherContributorHandle, new String[] { IContributor.NAME_PROPERTY });
                response.setStatus(StatusDTO.LOCKED_LITERAL);
                response.setMsg(otherContributor.getName());
                setResponseDTO(response);
                return null;
            }
            // Compares millisecond values, so the save goes on only when the client's timestamp
            // exactly equals the stored one. Any difference, earlier or later, is reported as
            // STALE.
            if (modified.getTime() != dashboard.getModified().getTime()) {
                response.setStatus(StatusDTO.STALE_LITERAL);
                // The stored dashboard is returned in the response. The modifier's name is added
                // only when someone other than the current user made the last change.
                response.setData(dashboard);
                IContributorHandle contributorHandle = dashboard.getModifiedBy();
                if (!contributorItemId.equals(contributorHandle.getItemId().getUuidValue())) {
                    IContributor contributor = (IContributor) 
                        ((IRepositoryItemService) service.getService(IRepositoryItemService.class)).fetchItem(
                            contributorHandle, new String[] { IContributor.NAME_PROPERTY });
                    response.setMsg(contributor.getName());
                }
                setResponseDTO(response);
                return null;
            }
        }
        // The viewlet ids and the page count are both taken from the stored dashboard before
        // readDashboard changes the working copy, so they describe the state before the edit.
        Set viewletIds = getViewletIds(dashboard);
        int numPagesBefore = dashboard.getViewletPages().size();
        Dashboard workingCopy = (Dashboard) dashboard.getWorkingCopy();
        DashboardReader reader = new DashboardReader();
        reader.readDashboard(json, workingCopy);
        int numPagesAfter = workingCopy.getViewletPages().size();
        // Only growth in the page count is checked: going from 2 to 3 pages triggers the license
        // check, while 3 to 2 or 3 to 3 does not. A non-null result from checkLicense ends run
        // with an ERROR before anything is saved.
        if (numPagesAfter > numPagesBefore) {
            if (com.ibm.team.dashboard.service.internal.SecurityManager.checkLicense(
                    "com.ibm.team.dashboard.addTab", //$NON-NLS-1$
                    service) != null) {
                response.setStatus(StatusDTO.ERROR_LITERAL);
                response.setMsg(Messages.getClientString("ModifyDashboardAction.error.permissionAddTab")); //$NON-NLS-1$
                setResponseDTO(response);
                return null;
            }
        }
        DashboardRestService.fixOrigins(workingCopy, true);
        itemService.saveItem(workingCopy);
        response.setStatus(StatusDTO.OK_LITERAL);
        // The message carries the saved copy's modified time, formatted as RFC 3339.
        response.setMsg(DateUtils.formatTimeRFC3339(workingCopy.getModified()));
        setResponseDTO(response);
        Set viewletIds2 = getViewletIds(workingCopy);
        // Leaves only the ids present before the edit but not after. With {a, b, c} before and {a,
        // c} after, just b remains, and its stored info is deleted. This runs after saveItem, so a
        // failed save leaves the info in place.
        viewletIds.removeAll(viewletIds2);
        if (!viewletIds.isEmpty()) {
            ContributorInfoManager.deleteViewletInfo(
                dashboard.getItemId().getUuidValue(), viewletIds, service);
        }
        // Contributor-scoped dashboards produce no change event; every other scope records one.
        if (dashboard.getScope() != Scope.CONTRIBUTOR_LITERAL) {
            setChangeEvent(createChangeEvent());
        }
        return null;
    }
    
    /**
     * Fetches the complete contributor and process area. The event then carries the author, the
     * title, the process area and the context id, plus the dashboard's scope value and scope item
     * id as string extensions.
     */
    private IChangeEvent createChangeEvent() throws TeamRepositoryException {
        IRepositoryItemService itemService = 
            (IRepositoryItemService) service.getService(IRepositoryItemService.class);
        IContributor contributor = (IContributor) itemService.fetchItem(
                service.getAuthenticatedContributor(), IRepositoryItemService.COMPLETE);
        IProcessArea processArea = (IProcessArea) itemService.fetchItem(
                dashboard.getProcessArea(), IRepositoryItemService.COMPLETE);
        String title = getChangeTitle(contributor, processArea);
        IChangeEvent event = IChangeEvent.FACTORY.newInstance(dashboard);
        event.setAuthor(contributor);
        event.setCategory("com.ibm.team.dashboard.eventCategory"); //$NON-NLS-1$
        event.setDescription(title);
        event.setOwnerNamespace("com.ibm.team.dashboard"); //$NON-NLS-1$
        event.setProcessArea(processArea);
        event.setTime(new Timestamp(System.currentTimeMillis()));
        event.setTitle(title);
        event.setContextId(getContextId(dashboard, processArea));
        event.setStringExtension("scope", String.valueOf(dashboard.getScope().getValue())); //$NON-NLS-1$
        event.setStringExtension("scopeItemId", dashboard.getScopeItem().getItemId().getUuidValue()); //$NON-NLS-1$
        return event;
    }
    
    /**
     * Both names are escaped as XML text before being bound into the localized message, so markup
     * characters in a name appear literally.
     */
    private String getChangeTitle(IContributor contributor, IProcessArea processArea) {
        String contributorName = XMLString.createFromPlainText(contributor.getName()).getXMLText();
        String processAreaName = XMLString.createFromPlainText(processArea.getName()).getXMLText();
        return NLS.bind(
                Messages.getClientString("ModifyDashboardAction.changeEvent.update"), //$NON-NLS-1$
                contributorName, processAreaName);
    }
    
    /**
     * Walks pages, then columns, then viewlets; collecting into a set drops duplicate ids.
     */
    private Set getViewletIds(Dashboard dashboard) {
        Set viewletIds = new HashSet();
        for (Iterator iter = dashboard.getViewletPages().iterator(); iter.hasNext();) {
            ViewletPage page = (ViewletPage) iter.next();
            for (Iterator iter2 = page.getColumns().iterator(); iter2.hasNext();) {
                Column column = (Column) iter2.next();
                for (Iterator iter3 = column.getViewlets().iterator(); iter3.hasNext();) {
                    Viewlet viewlet = (Viewlet) iter3.next();
                    viewletIds.add(viewlet.getId());
                }
            }
        }
        return viewletIds;
    }
    
}
