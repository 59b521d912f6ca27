/*
 * Fills a DashboardContributorInfo from a JSON object by looking up its keys under the model's own
 * feature names. The contributor and dashboard references and the context ID are read first, then
 * the viewlet info list is rebuilt entry by entry through readViewletPage, which turns one JSON
 * element into a new ViewletContributorInfo.
 */
package com.ibm.team.dashboard.service.internal.json;

import com.ibm.team.dashboard.common.internal.Constants;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardFactory;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.List;

public class DashboardContributorInfoReader extends JSONItemReader {

    /**
     * Keys come from the EMF package metadata, so the JSON property names always match the model's
     * feature names.
     */
    private static final DashboardPackage PKG = DashboardPackage.eINSTANCE;
    private static final String DASHBOARD_CONTRIBUTOR_INFO_CONTRIBUTOR = PKG.getDashboardContributorInfo_Contributor().getName();
    private static final String DASHBOARD_CONTRIBUTOR_INFO_DASHBOARD = PKG.getDashboardContributorInfo_Dashboard().getName();
    private static final String DASHBOARD_CONTRIBUTOR_INFO_VIEWLET_INFO = PKG.getDashboardContributorInfo_ViewletInfo().getName();
    private static final String VIEWLET_CONTRIBUTOR_INFO_COLLAPSED = PKG.getViewletContributorInfo_Collapsed().getName();
    private static final String VIEWLET_CONTRIBUTOR_INFO_MEMENTO = PKG.getViewletContributorInfo_Memento().getName();
    private static final String VIEWLET_CONTRIBUTOR_INFO_VIEWLET_ID = PKG.getViewletContributorInfo_ViewletId().getName();

    private static final String ERROR_MSG = "Error reading JSON-encoded DashboardContributorInfo item"; //$NON-NLS-1$

    public DashboardContributorInfoReader() {
        // The superclass receives this message for its read errors.
        super(ERROR_MSG);
    }

    @SuppressWarnings({ "unchecked", "boxing" })
    public void readDashboardContributorInfo(JSONObject obj, DashboardContributorInfo info) throws IllegalArgumentException {
        info.setContributor((IContributorHandle) readReference(obj, DASHBOARD_CONTRIBUTOR_INFO_CONTRIBUTOR, IContributor.ITEM_TYPE, null, true));
        info.setDashboard((DashboardHandle) readReference(obj, DASHBOARD_CONTRIBUTOR_INFO_DASHBOARD, Constants.ITEM_TYPE_DASHBOARD, null, true));
        // The context ID is stored as a string, so it is parsed into a UUID here.
        info.setContextId(UUID.valueOf(readString(obj, IItem.CONTEXT_ID_PROPERTY, null, true)));
        List<ViewletContributorInfo> viewletInfo = info.getViewletInfo();
        // Clearing first makes the list end up with exactly the array's entries, so reading into
        // an existing info replaces any older entries.
        viewletInfo.clear();
        for (JSONObject o : readArray(obj, DASHBOARD_CONTRIBUTOR_INFO_VIEWLET_INFO, null, true)) {
            // The array's property name is passed as objName with each element.
            viewletInfo.add(readViewletPage(o, DASHBOARD_CONTRIBUTOR_INFO_VIEWLET_INFO));
        }
    }

    @SuppressWarnings("boxing")
    public ViewletContributorInfo readViewletPage(JSONObject obj, String objName) throws IllegalArgumentException {
        // Each call builds a fresh instance, so no state is shared between entries.
        ViewletContributorInfo viewletInfo = DashboardFactory.eINSTANCE.createViewletContributorInfo();
        viewletInfo.setViewletId(readString(obj, VIEWLET_CONTRIBUTOR_INFO_VIEWLET_ID, objName, true));

        // Collapsed and memento are read with false and then null-checked. When either key is
        // absent, the setter is skipped and the factory default stays.
        Boolean collapsed = readBoolean(obj, VIEWLET_CONTRIBUTOR_INFO_COLLAPSED, objName, false);
        if (collapsed != null) {
            viewletInfo.setCollapsed(collapsed);
        }

        String memento = readString(obj, VIEWLET_CONTRIBUTOR_INFO_MEMENTO, objName, false);
        if (memento != null) {
            viewletInfo.setMemento(memento);
        }

        return viewletInfo;
    }

}
