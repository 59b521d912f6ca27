/*
 * Serves requests for proposal groups that span several project areas. GET is passed to the POST
 * handler. It rejects a request that lacks the "projectArea" or "input" parameter with a 400
 * error. It then turns each project area UUID string into an item handle, has the cross project
 * proposals service compute the groups for the input, and serializes them into the response.
 * Repository failures are turned into HTTP exceptions.
 */
package com.ibm.team.qp.crossproject.services.internal.rest;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectProposalsService;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * REST service endpoint to compute cross project proposals.
 */
public class CrossProjectsProposalsRestService extends RequestHandler
{
   private static final String PARAM_INPUT = "input"; //$NON-NLS-1$

   /**
    * This parameter may repeat in the request, and each occurrence names one project area by its
    * UUID.
    */
   private final String PARAM_PROJECT_AREA = "projectArea"; //$NON-NLS-1$

   @Override
   public void handleGet(String method, HttpServletRequest httpReq, HttpServletResponse httpResp,
                         ISessionContext context) throws HttpException, IOException 
   {
      // Both verbs go through one path, so they require the same parameters and produce the same
      // response.
      handlePost(method, httpReq, httpResp, context);
   }
   
   @Override
   public void handlePost(String method, HttpServletRequest httpReq, HttpServletResponse httpResp, ISessionContext context) throws HttpException, IOException 
   {
      // Verify that the project areas were provided
      if (!RequestUtil.isParameterSet(PARAM_PROJECT_AREA, httpReq))
      {
         // Both missing-parameter errors use the same message key, with the missing parameter's
         // name bound into it.
         String message = NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"),PARAM_PROJECT_AREA); //$NON-NLS-1$
         throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, message);
      }
      
      // Verify that input data was provided
      if (!RequestUtil.isParameterSet(PARAM_INPUT, httpReq))
      {
         String message = NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"),PARAM_INPUT); //$NON-NLS-1$
         throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, message);
      }
      
      // Get input data
      String input = RequestUtil.getStringValue(PARAM_INPUT, httpReq);
      
      // This must run after the presence check, because getParameterValues returns null for an
      // absent parameter and the loop would then fail.
      List<IProjectAreaHandle> projectAreas = getProjectAreaHandles(httpReq);

      try 
      {
         // Retrieve cross project proposals service
         ICrossProjectProposalsService svc = (ICrossProjectProposalsService) getService(ICrossProjectProposalsService.class);
         
         // Compute the proposals
         List<IProposalGroup> proposalGroups = svc.computeProposals(input, projectAreas, context);

         // Send back to the client
         ResponseUtil.serialize(proposalGroups, httpReq, httpResp);
                  
      } 
      catch (TeamRepositoryException e) 
      {
         // Repository errors from the service lookup or the computation become an HTTP error
         // response.
         throw RequestUtil.toHttpException(e);
      }
   }

   private List<IProjectAreaHandle> getProjectAreaHandles(HttpServletRequest httpReq)
   {
      List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>();
      
      // Each value becomes one handle, kept in request order, and duplicate values yield duplicate
      // handles.
      for (String currentValue : httpReq.getParameterValues(PARAM_PROJECT_AREA))
      {
         projectAreas.add(convertToProjectAreaHandle(currentValue));
      }
      
      return projectAreas;
   }

   private IProjectAreaHandle convertToProjectAreaHandle(String value)
   {
      // The handle is built from the UUID alone, with null passed as the item state, so the
      // project area itself is not read here.
      return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(value),null);
   }
   
}
