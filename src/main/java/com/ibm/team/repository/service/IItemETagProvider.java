package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;

/**
 * An association of this class with a service via the ClientService OSGi service or
 * the {@link ServiceDeclaration#ITEM_ETAG_PROVIDER_CLASS} OSGi property marks a
 * service as the ETag Provider. The object obtained when using the ETag Provider service
 * should be per-service and not per request, since it doesn't get the request as a parameter.
 * <p>
 * This allows specific services to participate in the decision to allow re-fetching of item
 * content using the Content API (see {@link QueryResultRest#REQ_PARM_CONTENT} for more information
 * about using the Content API).
 * </p>
 * <p>
 * It is up to the component to decide which ETag to provide and from which state. The most common
 * way it is done is to use the version or modified date of a state to form a string value that is
 * different for every new state value of the item.
 * </p>
 *
 */
public interface IItemETagProvider {
    /**
     * Check whether the request (HttpServletRequest) object fetches data that is new (doesn't have the same value)
     * as the value returned for this state of the item.  This is typically done by 
     * getting the relevant ETag and comparing it with the one returned with the request.
     * <p>
     * <b>This method is called before fetching the content of the item.  So, for efficiency, <i>don't fetch the content of the item</i>
     * if there is no need to retrieve it from the server.</b>
     * For example if the customer is asking for query results using 'content
     * dereferencing' and you have the content already in the data base, then don't call 
     * {@link #getETagForResponse(HttpServletRequest, IItem)}, and instead, simply
     * set the new value in the ETag result struct. ({@link QueryResultRest#VALUE_ETAGRESULT_PROP_UPDATED} 
     * set to 'false'.
     * </p>
     * 
     * @param req the request
     * @param item the item
     * @return the proposed ETag value for the request.
     * @throws TeamRepositoryException
     */
    public String getETagForRequest(HttpServletRequest req, IItem item) throws TeamRepositoryException;
    
    /**
     * Calculate and return the ETag for the item returned to the caller.
     * The ETag value should be a string that is different for each different returned value
     * but equal for all actual fetches of the same item. It is the responsibility of the implementor
     * of this method to ensure access privileges. <i>User with sufficient privileges accessing
     * the resource should never see a dynamic resource (with or without a particular context)
     * where the ETag value determined by
     * this method diverges from the ETag value for the same item where no restricted information
     * is displayed. Failing to do so can lead to information being disclosed</i>>
     * <p>
     * If for any reason this method throws an exception it will not be propagated back to the
     * ChangeSync framework but will instead be logged and not content will be returned.
     * Note: this may not be reported to the user.
     * </p>
     * <p>
     * For example, if the customer is asking for query results using 'content
     * dereferencing', return a proposed ETag value and do not retrieve relevant content.
     * </p>
     * 
     * @param req the request
     * @param item the item
     * @return the proposed ETag value for the response.
     * @throws TeamRepositoryException
     */
    public String getETagForResponse(HttpServletRequest req, IItem item) throws TeamRepositoryException; 
}
