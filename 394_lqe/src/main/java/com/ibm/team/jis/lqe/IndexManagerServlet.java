/*
 * Controls indexing for one TRS named by the trs parameter, using the action parameter. The pause
 * and resume actions go to the indexer kept in the servlet context. Every other action only
 * rewrites the requested operation, or flags, held in the TRS state. An optional schedule
 * parameter, in epoch milliseconds, sets when a requested reindex is due. Failures before dispatch
 * end in a 500 with a JSON error body, and a missing parameter or an unknown action gives a 400.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.impl.TRSState;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.espresso.IIndexer;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndexManagerServlet extends AbstractServlet
{
	/**
	 * ACTION, TRS and SCHEDULE are request parameter names. The others are values of the action
	 * parameter, matched with equals, so case must match exactly.
	 */
	private static final String ACTION        = "action";
	private static final String PAUSE         = "pause";
        private static final String REINDEX       = "reindex";
        private static final String RESUME        = "resume";
	private static final String TRS           = "trs";
        private static final String SCHEDULE      = "schedule";
        private static final String CANCEL_REINDEX= "cancel-reindex";
        private static final String CANCEL_REMOVE = "cancel-remove";
        private static final String IGNORE_WARNINGS= "ignore-warnings";
        private static final String CLEAR_WARNINGS= "clear-warnings";
        private static final String RETRY_SKIPPED = "retry-skipped";

        private static final Log logger      = LogFactory.getLog(IndexManagerServlet.class);
	private static final long serialVersionUID = 1L;
	
	/**
	 * Validates parameters and the schedule, builds the TRS description and state, checks that the
	 * indexer can take work, then dispatches on the action; each early exit returns right after
	 * writing its 500 response.
	 */
	public void doPost(HttpServletRequest request,
					   HttpServletResponse response)
	throws ServletException, IOException
	{
	   String action = request.getParameter(ACTION);
	   String trsUri = request.getParameter(TRS);
           String schedule = request.getParameter(SCHEDULE);

	   // Both action and trs are required; without either the request falls through to the 400 at
	   // the end.
	   if (trsUri != null && action != null) {
                Date scheduleDate = null;

                if (schedule != null) {
                    try
                    {
                        long parseLong = Long.parseLong(schedule);
                        // Any negative number leaves scheduleDate null, meaning no scheduled time,
                        // while zero is kept: "5000" gives a Date at 5000 ms and "-1" gives null.
                        if (parseLong > -1)
                        {
                            scheduleDate = new Date(parseLong);
                        }
                    }
                    catch (NumberFormatException ne)
                    {
                        // A non-numeric schedule such as "abc" stops the request with a 500 before
                        // any TRS objects are created.
                        String clientString = Messages.getClientString("IndexManagerServlet.scheduleError", request); //$NON-NLS-1$
                        logger.error(clientString, ne);
                        send500Response(clientString, response);
                        return;
                    }
                    
                }

                ITRSDescription trsDescription = null;
                TRSState trsState = null;
                
                ServletContext sc = this.getServletContext();
                ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
                ICache<String, String> hashCache = (ICache<String, String>)sc.getAttribute("lqe.hashCache");
                ICache<String, byte[]> blobCache = (ICache<String, byte[]>)sc.getAttribute("lqe.blobCache");
                // Both objects come from the same database configuration and caches, and they are
                // built before the indexer check, so this work is done even when the request then
                // fails with a 500.
                trsDescription = TRSDescription.instance(trsUri, dbconfig, hashCache, blobCache);
                trsState = TRSState.instance(trsUri, dbconfig, hashCache, blobCache);
                
                IIndexer indexer = (IIndexer)sc.getAttribute("lqe.indexer");
                if (indexer == null)
                {
                    String msg = Messages.getClientString("IndexManagerServlet.indexerUnavailable",request); //$NON-NLS-1$
                    logger.error(msg);
                    send500Response(msg, response);
                    return;
                }
                
                if (indexer.isShutdown() || indexer.isTerminating()) {
                    // isTerminating is tested first, so a terminating indexer gets the preparing
                    // message even if it also reports shutdown.
                    String clientString = indexer.isTerminating() ? Messages.getClientString("IndexManagerServlet.indexerPreparing", request) : Messages.getClientString("IndexManagerServlet.indexerUnavailable", request); //$NON-NLS-1$
                    logger.error(clientString);
                    send500Response(clientString, response);
                    return;
                }

	       if(action.equals(PAUSE)){
	           indexer.pause(trsDescription);
        	   response.setStatus(HttpServletResponse.SC_OK);
	       } else if(action.equals(RESUME)){	          
                   indexer.resume(trsDescription);
                   response.setStatus(HttpServletResponse.SC_OK);
               } else if(action.equals(REINDEX)){                   
                   // Replaces whatever operation was requested before, without checking its type
                   // or status; scheduleDate becomes epoch milliseconds, or null to leave the time
                   // unset.
                   trsState.setRequestedOperation(new Operation("REINDEX", "NOTSTARTED",
                                                                       scheduleDate == null ? null : scheduleDate.getTime(),
                                                                       null));
                   response.setStatus(HttpServletResponse.SC_OK);                    
               } else if(action.equals(CANCEL_REINDEX)) {
                   IOperation currentOp = trsState.getRequestedOperation();
                   
                   if("REINDEX".equals(currentOp.getOperationType())){
                   
                       // The swap only applies if currentOp is still the stored operation, and the
                       // status is set to 200 without looking at the outcome of the
                       // compare-and-set.
                       trsState.compareAndSetRequestedOperation(currentOp, new Operation("REINDEX", "COMPLETED", null, null));
                       
                       response.setStatus(HttpServletResponse.SC_OK);                          
                   } else {
                       // A cancel that names a different operation type than the one requested is
                       // rejected with 400 and changes nothing.
                       response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                   }
               } else if(action.equals(CANCEL_REMOVE)) {
                   IOperation currentOp = trsState.getRequestedOperation();
                   
                   if("REMOVE".equals(currentOp.getOperationType())){
                   
                       trsState.compareAndSetRequestedOperation(currentOp, new Operation("REMOVE", "COMPLETED", null, null));
                       
                       response.setStatus(HttpServletResponse.SC_OK);                          
                   } else {
                       response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                   }
               } else if(action.equals(IGNORE_WARNINGS)) {
                   IOperation op = trsState.getRequestedOperation();
                   // Only a COMPLETED_WITH_ERRORS status is turned into COMPLETED, keeping type,
                   // scheduled time and task in progress; any other status is left alone and the
                   // reply is still 200.
                   if(op.getOperationStatus().equals("COMPLETED_WITH_ERRORS")){
                       trsState.compareAndSetRequestedOperation(op, new Operation(op.getOperationType(), 
                                                                                  "COMPLETED", 
                                                                                  op.getScheduledTime(), 
                                                                                  op.getTaskInProgress()));
                   }
                   response.setStatus(HttpServletResponse.SC_OK);
               } else if(action.equals(CLEAR_WARNINGS)) {
                   // Unlike ignore-warnings, this first drops the recorded skipped resources and
                   // then settles the status the same way.
                   trsState.clearSkippedResources();
                   
                   IOperation op = trsState.getRequestedOperation();
                   if(op.getOperationStatus().equals("COMPLETED_WITH_ERRORS")){
                       trsState.compareAndSetRequestedOperation(op, new Operation(op.getOperationType(), 
                                                                                  "COMPLETED", 
                                                                                  op.getScheduledTime(), 
                                                                                  op.getTaskInProgress()));
                   }
                   
                   response.setStatus(HttpServletResponse.SC_OK);
               } else if(action.equals(RETRY_SKIPPED)) {
                   // Only sets the replay flag on the TRS state; no resources are retried in this
                   // method.
                   trsState.setReplaySkippedResources(true);
                   response.setStatus(HttpServletResponse.SC_OK); 
               } else{
        	  response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	       }
	   } else{
	       response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	   }
	}

	/**
	 * Sets status 500 and writes {"error": message} as JSON; flushBuffer commits the response, so
	 * callers must return without writing more.
	 */
	private void send500Response(final String message, HttpServletResponse response)
	throws IOException
	{
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/json"); //$NON-NLS-1$
		
		JSONObject errObj = new JSONObject();
		errObj.put("error", message); //$NON-NLS-1$
		
		response.getWriter().write(errObj.toString(false));
		response.flushBuffer();
	}

	protected String[] getAllowedMethods()
	{
		return new String[]{"POST"}; //$NON-NLS-1$
	}
}
