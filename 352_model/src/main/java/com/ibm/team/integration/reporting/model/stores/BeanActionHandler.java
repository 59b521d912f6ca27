/*
 * Lists the query, endpoint and report definition beans held by the model in the servlet context,
 * keeping only those the requesting user may see. Each getter first needs both a model and an
 * owner URL. It then fetches the full list and passes it through convertToList, which keeps
 * members of the wanted type that pass isVisibile. The result is cached in a field for the life of
 * the handler. Query and endpoint entries with a null endpoint or endpoint URL are replaced by the
 * bean fetched by their index.
 */
package com.ibm.team.integration.reporting.model.stores;

import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * {@code BeanActionHandler} is the base class for handling Query, Endpoint and
 * Report definition Resource Beans. It provides methods for listing these beans
 * (filtered on user).
 */
public class BeanActionHandler extends HttpActionHandler {

    /**
     * These three caches stay null until a list loads; a failed fetch leaves them null, so the
     * next call tries again.
     */
    private List<IndividualResourceBean> queryBeans;
    private List<IndividualResourceBean> endpointBeans;
    private List<IndividualResourceBean> reportDefinitionBeans;
    /**
     * Tri-state cache for isAdminUser: -1 not yet checked, 0 not admin, 1 admin.
     */
    private int adminUserIndex = -1;

    /**
     * @param servletContext
     * @param request
     * @param response
     */
    public BeanActionHandler(ServletContext servletContext,
            HttpServletRequest request, HttpServletResponse response) {
        super(servletContext, request, response);
    }

    /**
     * Converts an array of ResourceBeans to a List, filtered on the type and
     * on visibility to the current user.
     * 
     * @param members
     *            An array of ResourceBeans to be converted.
     * @param type
     *            ResouceBean sub-class being requested.
     * @return A List of ResourceBeans of the type requested.
     */
    private List<? extends ResourceBean> convertToList(ResourceBean[] members,
            Class type) {
        // Raw list, because the caller casts it to the element type it expects.
        List resultList = new ArrayList();
        // Null or empty input gives a new, empty, modifiable list.
        if ((members == null) || (members.length == 0)) {
            return resultList;
        }
        for (ResourceBean member : members) {
            // Members of other types are skipped without calling notifyExistence.
            if (type.isInstance(member)) {
                // Called for every member of the requested type before the visibility check, so a
                // subclass also sees beans the user cannot.
                notifyExistence(member);
                if (addToList((IndividualResourceBean) member)) {
                    resultList.add(member);
                }
            }
        }
        return resultList;
    }

    protected List<IndividualResourceBean> getQueryBeans() {
        // Without a model or owner this returns an immutable empty list and caches nothing.
        if (!hasModelAndOwner()) {
            return Collections.emptyList();
        }
        if (queryBeans == null) {
            ListBean listBean = null;
            try {
                // A null owner is passed so the whole list comes back; visibility is filtered
                // locally by convertToList.
                listBean = getModel2().getQueryList(null);
            } catch (Exception e) {
                // Any exception is logged and treated as no list, leaving the cache null.
                getLogger().error(e);
                listBean = null;
            }
            if (listBean == null) {
                return Collections.emptyList();
            }
            queryBeans = (List<IndividualResourceBean>) convertToList(
                    listBean.getMembers(), QueryBean.class);
            for (int i = 0; i < queryBeans.size(); i++) {
                QueryBean queryBean = (QueryBean) queryBeans.get(i);
                // Entries with a null endpoint are reloaded by index; a null result or an
                // exception silently keeps the original entry.
                if (queryBean.getEndpoint() == null) {
                    try {
                        queryBean = getModel2().getQuery(queryBean.getIndex());
                        if (queryBean != null) {
                            queryBeans.set(i, queryBean);
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }
        // The cached list itself is returned, so changes a caller makes stay visible to later
        // calls.
        return queryBeans;
    }

    protected List<IndividualResourceBean> getEndpointBeans() {
        if (!hasModelAndOwner()) {
            return Collections.emptyList();
        }
        if (endpointBeans == null) {
            ListBean listBean = null;
            try {
                listBean = getModel2().getEndpointList(null);
            } catch (Exception e) {
                getLogger().error(e);
                listBean = null;
            }
            if (listBean == null) {
                return Collections.emptyList();
            }
            endpointBeans = (List<IndividualResourceBean>) convertToList(
                    listBean.getMembers(), EndpointBean.class);
            for (int i = 0; i < endpointBeans.size(); i++) {
                EndpointBean endpointBean = (EndpointBean) endpointBeans.get(i);
                // Same reload-by-index rule as for queries, keyed on a null endpoint URL.
                if (endpointBean.getEndpointURL() == null) {
                    try {
                        endpointBean = getModel2().getEndpoint(
                                endpointBean.getIndex());
                        if (endpointBean != null) {
                            endpointBeans.set(i, endpointBean);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return endpointBeans;
    }

    protected List<IndividualResourceBean> getReportDefinitionBeans() {
        if (!hasModelAndOwner()) {
            return Collections.emptyList();
        }
        if (reportDefinitionBeans == null) {
            ReportDefinitionListBean listBean = null;
            try {
                // Report definitions come from TDBReportDefinitionResourceOperations with an empty
                // string argument and are never reloaded per entry.
                listBean = TDBReportDefinitionResourceOperations
                        .getReportDefinitionList(getModel2(),
                                getServletContext(), "");
            } catch (Exception e) {
                getLogger().error(e);
                listBean = null;
            }
            if (listBean == null) {
                return Collections.emptyList();
            }
            reportDefinitionBeans = (List<IndividualResourceBean>) convertToList(
                    listBean.getMembers(), ReportDefinitionReferenceBean.class);
        }
        return reportDefinitionBeans;
    }

    private boolean addToList(ResourceBean bean) {
        // Combines the request's owner URL with the cached admin flag.
        return isVisibile(getOwnerURL(), bean, isAdminUser());
    }

    /**
     * For a given user ({@code ownerURL}) decide whether or not the
     * {@code ResourceBean} is visible to this user.
     * 
     * @param ownerURL
     *            User
     * @param bean
     *            Target resource.
     * @param isAdminUser
     * @return Flag: {@code true} if visible.
     */
    public static boolean isVisibile(String ownerURL, ResourceBean bean,
            boolean isAdminUser) {
        // The checks run in order. For example, a non-admin owner A looking at a bean created by B
        // with visibility "public" passes the first three checks and returns true at the last.
        // With visibility "private" it returns false.
        if (isAdminUser) {
            return true;
        }
        if (ownerURL == null) {
            return false;
        }
        if (ownerURL.equals(bean.getCreator())) {
            return true;
        }
        if (!(bean instanceof IndividualResourceBean)) {
            return false;
        }
        IndividualResourceBean iBean = (IndividualResourceBean) (bean);
        // Exact, case-sensitive match with "public".
        return iBean.getVisibility().equals("public");
    }

    /**
     * Do nothing.
     * 
     * @param existingBean
     */
    protected void notifyExistence(ResourceBean existingBean) {
    }

    protected boolean isAdminUser() {
        // AppConfiguration is asked only once per handler; later calls reuse the stored 0 or 1.
        if (adminUserIndex == -1) {
            adminUserIndex = 0;
            if (AppConfiguration.getInstance().isAdminUser(getOwnerURL())) {
                adminUserIndex = 1;
            }

        }
        if (adminUserIndex == 1) {
            return true;
        }
        return false;
    }
}
