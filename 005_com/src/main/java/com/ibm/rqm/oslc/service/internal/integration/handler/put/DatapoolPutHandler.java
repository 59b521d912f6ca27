/*
 * Maps an incoming Datapool XML resource onto datapool REST parameters and creates or updates the
 * matching datapool in the request's project area. unmarshal looks up an existing datapool by the
 * request id, with the handler's IRI prefix stripped, and chooses update (200) or create (201). It
 * then fills the post parameters from the resource, resolves the attachment and categories, and
 * calls postDatapool. buildVariableString flattens each variable into one colon-separated string
 * for those parameters. An exception from the final post is logged and turns the status into 500
 * instead of reaching the caller.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.datapool.service.rest.internal.Util;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.MissingRequiredPropertyException;
import com.ibm.rqm.integration.handler.AbstractPostHandler;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.xml.bind.Datapool;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 *         Handles PUT requests for Datapool resources by turning a
 *         <code>Datapool</code> into a create or update of an <code>IDatapool</code>.
 */
public class DatapoolPutHandler extends
    AbstractPostHandler<Datapool> {
    /**
     * Written into a variable string field when the incoming value is missing, so each variable
     * string keeps all five colon-separated fields.
     */
    private static final String VALUE_NONE = "NONE";
    private static final ITracer logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service");
    @SuppressWarnings("boxing") private static final Class<DatapoolPutHandler> CLAZZ = DatapoolPutHandler.class;

    /**
     * Requires an attachment with a non-blank href; without one MissingRequiredPropertyException
     * is thrown before anything is posted. Both the lookup and the post use the UUID of the
     * request URI's project area, so a datapool is matched only within that project area.
     */
    @Override
    protected void unmarshal(Datapool datapool, IIntegrationServiceURI iuri, UUID stateID, HttpServletResponse response) throws TeamRepositoryException {
        logger.trace(CLAZZ, "saveResource", Util.paramsToString(new Object[] { iuri, stateID, response }));
        IDatapoolRestService datapoolService = super.getService(IDatapoolRestService.class);
        IDatapoolRestService.ParamsGetDatapool getParams = new IDatapoolRestService.ParamsGetDatapool();
        IDatapoolRestService.ParamsPostDatapool postParams = new IDatapoolRestService.ParamsPostDatapool();

        // The id may arrive as a full IRI, such as prefix + uri prefix + ':' + '42'; stripping
        // leaves '42' for the lookup, while an id without that prefix is used unchanged.
        String iriPrefix = this.getIRIPrefix() + this.getURIPrefix() + ":";
        String id = iuri.getId();
        if (id.startsWith(iriPrefix)) {
            getParams.id = id.substring(iriPrefix.length());
        } else {
            getParams.id = id;
        }
        getParams.processArea = iuri.getProjectArea().getItemId().getUuidValue();
        IDatapool[] datapools = datapoolService.getDatapools(getParams);

        // Any match makes this an update. With several matches, the first one supplies the current
        // state id. The status set here is provisional, because a failed post later replaces it
        // with 500.
        if (datapools != null && datapools.length >= 1) {
            postParams.isNewItem = false;
            response.setStatus(HttpServletResponse.SC_OK);

            if (stateID != null) {
                /* Request specifies a specific version to modify */
                postParams.stateId = stateID.getUuidValue();
            } else {
                /* Request doesn't specify a version to modify, use current one */
                postParams.stateId = CommonUtils.resolveStateIdValue(datapools[0], super.getService(IRepositoryItemService.class));
            }
        } else {
            // Create a new datapool
            postParams.isNewItem = true;
            response.setStatus(HttpServletResponse.SC_CREATED); // 201
        }
        // The external id is the raw request id with any prefix kept, unlike the stripped id used
        // for the lookup.
        postParams.externalId = iuri.getId();
        postParams.name = datapool.getTitle();
        postParams.description = datapool.getDescription();
        postParams.processArea = iuri.getProjectArea().getItemId().getUuidValue();
        // A resource with no variables element passes null here rather than an empty array.
        postParams.variables = this.buildVariableString(datapool.getVariables() != null ? datapool.getVariables().getVariable() : null);

        IQueryService querySvc = super.getService(IQueryService.class);
        IAttachmentRestService attachService = super.getService(IAttachmentRestService.class);

        Datapool.Attachment attachment = datapool.getAttachment();

        // The attachment is required for both create and update; a missing element or an href that
        // is empty after trimming is rejected.
        if (attachment == null || (attachment != null && (attachment.getHref() == null || attachment.getHref().trim().isEmpty()))) {
            throw new MissingRequiredPropertyException(Messages.getClientString("Integration_OslcService_22", new Object[] { "attachment" }));
        }
        // The href is resolved to an attachment id through the query and attachment services,
        // using this handler's IRI prefix.
        postParams.attachmentId = JaxbUtils.getAttachmentId(querySvc, attachService, attachment.getHref(), this.getIRIPrefix());

        // handle category, first get the category UUIDs, and then pass it onto the restservice
        CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() {

            @Override
            public String getTerm(Object category) {
                // This cast is safe because only Datapool.Category will be
                // used with this CategoryUtils.JaxbCategoryHandler instance.
                // Therefore, there will not be a ClassCastException.
                return ((Datapool.Category) category).getTerm();
            }

            @Override
            public String getValue(Object category) {
                // This cast is safe because only Datapool.Category will be
                // used with this CategoryUtils.JaxbCategoryHandler instance.
                // Therefore, there will not be a ClassCastException.
                return ((Datapool.Category) category).getValue();
            }
        };
        // Category term/value pairs are resolved to category UUIDs for the datapool item type in
        // the request's project area before the post.
        postParams.categories =
                CategoryUtils.processCategories(datapool.getCategory().toArray(
                        new Object[datapool.getCategory().size()]), jaxbCategoryHandler, iuri.getProjectArea(), IDatapool.ITEM_TYPE, datapool.getTitle(), this.log,
                        super.getService(ICategoryRestService.class), super.getService(ICategoryTypeRestService.class), super.getService(ICategoryValueSetRestService.class),
                        super.getService(IRepositoryItemService.class), super.getService(ITransactionService.class));

        // Any exception from the post is caught here: it is traced and the status becomes 500, so
        // the method returns normally.
        try {
            datapoolService.postDatapool(postParams);
        } catch (Exception e) {
            logger.trace(CLAZZ, "saveResource", "cannot save for datapool " + postParams.name, e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        logger.trace(CLAZZ, "saveResource", Util.paramsToString(new Object[] { iuri, stateID, response }));
    }

    /**
     * Returns null for a null list; otherwise it returns one string per variable, in list order,
     * shaped id:name:type:description:role. Name counts as missing when empty, description when
     * blank after trimming, and type and role only when null. Example: id 3, name 'city', no type,
     * description '  ' and role 'input' give '3:city:NONE:NONE:input'.
     */
    @SuppressWarnings({ "boxing" })
    private String[] buildVariableString(List<Datapool.Variables.Variable> variableList) {
        logger.trace(CLAZZ, "createVariables", Util.paramsToString(new Object[] { variableList }));
        if (variableList == null) {
            return null;
        }
        List<String> stringList = new ArrayList<String>(variableList.size());
        for (Datapool.Variables.Variable variable : variableList) {
            StringBuilder sb = new StringBuilder();

            sb.append(variable.getId()).append(":");
            sb.append(variable.getName() == null || variable.getName().length() == 0 ? VALUE_NONE : variable.getName()).append(":");

            sb.append(variable.getType() == null ? VALUE_NONE : variable.getType() + "").append(":");
            sb.append(variable.getDescription() == null || variable.getDescription().getValue().trim().length() < 1 ? VALUE_NONE : variable.getDescription().getValue().trim())
                    .append(":");
            sb.append(variable.getRole() == null ? VALUE_NONE : variable.getRole());

            stringList.add(sb.toString());
        }
        logger.trace(CLAZZ, "createVariables", Util.paramsToString(new Object[] { variableList }));
        return stringList.toArray(new String[stringList.size()]);
    }

    /**
     * Same item type that is passed in when categories are resolved.
     */
    public IItemType getItemType() {
        return IDatapool.ITEM_TYPE;
    }
}
