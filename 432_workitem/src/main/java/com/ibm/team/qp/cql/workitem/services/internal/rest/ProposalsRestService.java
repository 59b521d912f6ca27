/*
 * Serves GET requests for query proposals. handleGet checks that projectArea and input are present
 * and decodes them. It then takes one of two paths, chosen by the isForQuickCreate flag. The
 * filter path passes optional attributes to exclude to IProposalsService.computeProposals. The
 * quick-create path first looks up the named work item type in the project area and then calls
 * computeQuickCreateProposals. Either list of proposal groups is serialized straight into the
 * response, and repository failures are turned into HTTP errors.
 */
package com.ibm.team.qp.cql.workitem.services.internal.rest;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.services.IProposalsService;
import com.ibm.team.qp.cql.workitem.services.IProposalsService.ProposalsOptions;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProposalsRestService extends RequestHandler {

    /**
     * Request parameter names; type is read only on the quick-create path, and excludeAttributes
     * only on the filter path.
     */
    private static final String PARAM_INPUT = "input";
    private static final String PARAM_PROJECT_AREA = "projectArea";
    private static final String PARAM_EXCLUDE_ATTRIBUTES = "excludeAttributes";
    private static final String PARAM_QUICK_CREATE = "isForQuickCreate";
    private static final String PARAM_TYPE = "type";

    @Override
    public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        String input = null;
        IProjectAreaHandle projectArea = null;

        // projectArea is checked before input, so a request missing both gets a 400 that names
        // projectArea only.
        boolean isMissingParam = !RequestUtil.isParameterSet(PARAM_PROJECT_AREA, request);
        if (isMissingParam) {
            final String msg = NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), PARAM_PROJECT_AREA); //$NON-NLS-1$
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, msg);
        }

        isMissingParam = !RequestUtil.isParameterSet(PARAM_INPUT, request);
        if (isMissingParam) {
            final String msg = NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), PARAM_INPUT); //$NON-NLS-1$
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, msg);
        }

        // Both values are read only after the presence checks, so neither lookup runs for an
        // incomplete request.
        input = RequestUtil.getStringValue(PARAM_INPUT, request);
        projectArea = (IProjectAreaHandle) RequestUtil.getItemHandleValue(PARAM_PROJECT_AREA, request, IProjectArea.ITEM_TYPE);

        try {
            // The flag selects which service call runs; when isForQuickCreate is not enabled, the
            // filter proposals are computed.
            List<IProposalGroup> proposalGroups = RequestUtil.isEnabled(request, PARAM_QUICK_CREATE) ? getProposalsForQuickCreate(input, projectArea, request, response, sessionContext) : getFilterProposals(input,
                    projectArea, request, response, sessionContext);
            ResponseUtil.serialize(proposalGroups, request, response);
        } catch (TeamRepositoryException e) {
            // Only TeamRepositoryException is caught here, and RequestUtil.toHttpException maps it
            // to an HttpException so the caller sees an HTTP status.
            throw RequestUtil.toHttpException(e);
        }

    }

    private List<IProposalGroup> getFilterProposals(String input, IProjectAreaHandle projectArea, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext)
            throws TeamRepositoryException {
        // excludeAttributes is optional: when it is absent an empty array is passed, so the
        // options carry no exclusions rather than null.
        String[] excludeAttributes = RequestUtil.isParameterSet(PARAM_EXCLUDE_ATTRIBUTES, request) ? RequestUtil.getStringValues(PARAM_EXCLUDE_ATTRIBUTES, request) : new String[0];
        ProposalsOptions options = new ProposalsOptions().excludeAttributes(excludeAttributes);
        IProposalsService service = (IProposalsService) getService(IProposalsService.class);

        return service.computeProposals(input, options, projectArea, sessionContext);
    }

    private List<IProposalGroup> getProposalsForQuickCreate(String input, IProjectAreaHandle projectArea, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext)
            throws TeamRepositoryException, HttpException, IOException {

        // type is required only in quick-create mode, so its check lives here rather than in
        // handleGet.
        if (!RequestUtil.isParameterSet(PARAM_TYPE, request)) {
            final String msg = NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), PARAM_TYPE); //$NON-NLS-1$
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, msg);
        }
        String type = RequestUtil.getStringValue(PARAM_TYPE, request);
        IWorkItemServer workItemServer = (IWorkItemServer) sessionContext.getServiceProvider().getService(IWorkItemServer.class);

        // The type id is resolved within the given project area. An id that matches no type there
        // gives null, which is reported as a 400 whose message is the raw type string.
        IWorkItemType workItemType = workItemServer.findWorkItemType(projectArea, type, null);
        if (workItemType == null) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, type);
        }

        IProposalsService proposalsService = (IProposalsService) getService(IProposalsService.class);
        return proposalsService.computeQuickCreateProposals(input, workItemType, projectArea, sessionContext);
    }
}
