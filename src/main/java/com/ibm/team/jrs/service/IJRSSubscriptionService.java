package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each method maps one REST call on a project area's oauth subscriptions and writes its reply to
 * resp. Calls that target one subscription take the subscription UUID and a request body string.
 * Calls on the whole collection take the project area UUID instead.
 */
public interface IJRSSubscriptionService {

	/**
	 * GET /resources/:context-id/oauth?details=true|false
	 * 
	 * @param req
	 * @param resp
	 * @param projectAreaUUID
	 * @param isDetailedView
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
    public void getListOfSubscriptionsForProject(HttpServletRequest req, HttpServletResponse resp, String projectAreaUUID, boolean isDetailedView) throws TeamRepositoryException, IOException;

    /**
     * POST /resources/:context-id/oauth
     * 
     * @param req
     * @param resp
     * @param projectAreaUUID
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void addSubscriptionToProject(HttpServletRequest req, HttpServletResponse resp, String projectAreaUUID) throws TeamRepositoryException, IOException;
    
    /**
     * PUT /resources/:context-id/oauth/:subscription-id
     * 
     * Updates the specified subscription in a project area.
     * 
     * @param requestBody
     * @param req
     * @param resp
     * @param subscriptionUUID
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void updateSubscriptionInProject(String requestBody, HttpServletRequest req, HttpServletResponse resp, String subscriptionUUID) throws TeamRepositoryException, IOException;

    /**
     * DELETE /resources/:context_id/oauth/:subscription-id
     * 
     * @param requestBody
     * @param req
     * @param resp
     * @param subscriptionUUID
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void deleteSubscriptionFromProject(String requestBody, HttpServletRequest req, HttpServletResponse resp, String subscriptionUUID) throws TeamRepositoryException, IOException;
    
    /**
     * GET /resources/:context_id/oauth/:subscription_id
     * 
     * @param requestBody
     * @param req
     * @param resp
     * @param subscriptionUUID
     * @param isDetailedView
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void getSpecificSubscriptionFromProject(String requestBody, HttpServletRequest req, HttpServletResponse resp, String subscriptionUUID, boolean isDetailedView) throws TeamRepositoryException, IOException;

}
