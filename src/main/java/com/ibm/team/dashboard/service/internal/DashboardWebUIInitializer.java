/*
 * Supplies the web UI's dashboard start-up data as a JSON object built from the init DTO of the
 * dashboard REST service. getInitializationData fetches the DTO and copies the current
 * contributor's name, itemId and userId into a nested object. It then puts that object, the
 * restore flag and three service URIs under the key constants declared below.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.InitDataDTO;
import com.ibm.team.dashboard.common.internal.service.IDashboardRestService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DashboardWebUIInitializer extends AbstractService implements IWebUIInitializer {

    /**
     * These strings are the top-level keys of the result, as in {"allowRestore": ...,
     * "currentContributor": {"name": ..., "itemId": ..., "userId": ...}, "currentContributorUri":
     * ..., "dashboardQueryServiceUri": ..., "dashboardServiceUri": ...}.
     */
    private static final String PROPERTY_ALLOW_RESTORE = "allowRestore"; //$NON-NLS-1$
    private static final String PROPERTY_CURRENT_CONTRIBUTOR = "currentContributor"; //$NON-NLS-1$
    private static final String PROPERTY_CURRENT_CONTRIBUTOR_URI = "currentContributorUri"; //$NON-NLS-1$
    private static final String PROPERTY_DASHBOARD_SERVICE_URI = "dashboardServiceUri"; //$NON-NLS-1$
    private static final String PROPERTY_DASHBOARD_QUERY_SERVICE_URI = "dashboardQueryServiceUri"; //$NON-NLS-1$

    private static final Log LOG = LogFactory.getLog(DashboardWebUIInitializer.class);

    @Override
    public JSONObject getInitializationData() {
        JSONObject jsonObj = new JSONObject();

        try {
            IDashboardRestService restService = (IDashboardRestService)getService(IDashboardRestService.class);
            InitDataDTO dto = restService.getInitData();

            ContributorDTO currentContributorDTO = dto.getCurrentContributor();
            JSONObject currentContributor = new JSONObject();
            // The nested contributor keys are written as literals here rather than as constants.
            currentContributor.put("name", currentContributorDTO.getName()); //$NON-NLS-1$
            currentContributor.put("itemId", currentContributorDTO.getItemId()); //$NON-NLS-1$
            currentContributor.put("userId", currentContributorDTO.getUserId()); //$NON-NLS-1$

            jsonObj.put(PROPERTY_ALLOW_RESTORE, dto.isAllowRestore());
            jsonObj.put(PROPERTY_CURRENT_CONTRIBUTOR, currentContributor);
            jsonObj.put(PROPERTY_CURRENT_CONTRIBUTOR_URI, dto.getCurrentContributorUri());
            jsonObj.put(PROPERTY_DASHBOARD_QUERY_SERVICE_URI, dto.getDashboardQueryServiceUri());
            jsonObj.put(PROPERTY_DASHBOARD_SERVICE_URI, dto.getDashboardServiceUri());
        } catch (TeamRepositoryException e) {
            // The DTO is fetched before any put, so a failure from getInitData leaves jsonObj
            // empty, and that empty object is still returned rather than null.
            LOG.error("Failed to get dashboard initialization data", e);  //$NON-NLS-1$
        }

        return jsonObj;
    }

}
