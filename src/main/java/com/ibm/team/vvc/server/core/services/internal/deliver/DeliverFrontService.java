/*
 * Keeps deliver sessions in memory, each under a random UUID, and serves them over HTTP under
 * "/deliver". POST or a plain GET creates a session, PUT amends or advances it, GET and HEAD read
 * it back as JSON, as RDF or as a redirect to the "/deliverui/" page, and DELETE discards it.
 * Creation and updates both go through performOperations, which compares the stored state with the
 * incoming one to pick which InternalDeliverSession step pairs to run, and drops the session once
 * it reaches FINISHED. Handlers that find a session push its expiration forward, and a background
 * job sweeps out expired sessions under the same instance lock.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.google.common.base.Objects;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.resource.entity.RdfJsonEntity;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SetupService;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession.DeliverOperation;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession.DeliverSessionState;
import com.ibm.team.vvc.shared.core.models.deliver.MergedResources;
import com.ibm.team.vvc.shared.core.models.deliver.ResolvedConflict;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

@Path("/deliver")
public class DeliverFrontService implements FrontingService, SingletonService, SetupService {
    
    /**
     * Read once at class load from the system property "vvc.server.deliver.defaultExpireTime",
     * defaulting to 60; generateExpirationDate turns it into milliseconds, so 60 sets each
     * deadline one hour after the last keep-alive.
     */
    public static final int DEFAULT_EXPIRE_TIME_IN_MINUTES = Integer.getInteger("vvc.server.deliver.defaultExpireTime", 60);
    
    /**
     * Maps the session id (the last URI segment, received as the resourceName path parameter) to
     * its session; a plain HashMap, so every access holds this service's monitor.
     */
    private Map<String, InternalDeliverSession> sessions = new HashMap<String, InternalDeliverSession>();
    
	/**
	 * Null until startExpirationJob first runs; stopExpirationJob cancels the job but leaves the
	 * field set, so a later startExpirationJob call schedules nothing.
	 */
	private ExpireSessionsJob expireSessionsJob;
	
	/**
	 * Self-rescheduling Eclipse job: each run sweeps expired sessions and, unless cancelled,
	 * schedules itself again CHECK_DELAY milliseconds later.
	 */
	private class ExpireSessionsJob extends Job {
		/**
		 * 10 * 60 * 1000 = 600000 ms, a ten-minute pause between sweeps.
		 */
		private static final int CHECK_DELAY = 10 * 60 * 1000;

		public ExpireSessionsJob() {
			super("Expire deliver sessions.");
		}
		protected IStatus run(IProgressMonitor monitor) {
			// Takes the outer service's monitor, the same one the synchronized handlers use, so a
			// sweep never overlaps a request that touches the map.
			synchronized(DeliverFrontService.this) {
				checkForAndRemoveExpiredSessions();
				// Checking cancellation before rescheduling is what lets stopExpirationJob end the
				// cycle.
				if(!monitor.isCanceled()) {
					schedule(CHECK_DELAY);
				}
			}
			return Status.OK_STATUS;
		}

	}	
    public synchronized void onInit() {
    	startExpirationJob();
    }

	/**
	 * Setup and init both lead to startExpirationJob, whose null check keeps a second call from
	 * starting a second job.
	 */
	public void onSetup() {
		onInit();
	}	
    
	public synchronized void startExpirationJob() {
		if(expireSessionsJob == null) {
			expireSessionsJob = new ExpireSessionsJob();
			expireSessionsJob.schedule();
		}
	}
	
	public synchronized void stopExpirationJob() {
		if(expireSessionsJob != null) {
			expireSessionsJob.cancel();
		}
	}

	
	
    @DELETE
    @Path("/{resourceName}")
    @Comment("Discards the deliver session.")
    public synchronized void doDelete(@PathParam("resourceName") String resourceName,
    	@Inject RequestContext context) {
    	// Removing first makes an unknown or already removed id a silent no-op rather than a 404.
    	InternalDeliverSession session = sessions.remove(resourceName);
    	if(session != null) {
    		session.unlockResources(context);
    	}
    }
    
    /**
     * Parses a MergedResources document from the body and appends its accepted outgoing changes
     * and resolved conflicts to the session, so entries accumulate across calls and are never
     * replaced here; an unknown id gives 404.
     */
    @PUT
    @Path("/{resourceName}/resources")
    @Comment("Updates the session resources. This involves accepting outgoing deltas and resolving conflict deltas.")
    public synchronized void doUpdateSessionResourcesJson(@PathParam("resourceName") String resourceName,
    	@Inject RequestContext context) {
    	InternalDeliverSession deliverSession = sessions.get(resourceName);
    	if(deliverSession == null) {
    		throw new ServerRuntimeException(new HttpNotFoundException());
    	}
    	
    	Model rdf = extractRdf(context.getRequest());    	
    	MergedResources mergedResources = new MergedResources();
    	RdfSerializer.load(mergedResources, rdf);
    	
    	List<String> acceptedOutgoingChanges = mergedResources.getAcceptedOutgoingChanges();
    	if(acceptedOutgoingChanges != null) {
    		deliverSession.acceptedOutgoingChanges.addAll(acceptedOutgoingChanges);
    	}
    	
    	List<ResolvedConflict> resolvedConflicts = mergedResources.getResolvedConflicts();
    	if(resolvedConflicts != null) {
    		deliverSession.resolvedConflicts.addAll(resolvedConflicts);
    	}
    	
    	// Reached only on success, so a body that fails to parse leaves the expiration unchanged.
    	keepAlive(deliverSession);
    }
    
    @PUT
    @Path("/{resourceName}/keepAlive")	
    @Comment("Keeps a session alive.")
    public synchronized void doKeepAlive(@PathParam("resourceName") String resourceName,
    	@Inject RequestContext context) {
    	// Unknown ids are ignored here rather than answered with 404.
    	InternalDeliverSession deliverSession = sessions.get(resourceName);
    	if(deliverSession != null) {
    		keepAlive(deliverSession);
    	}
    }
    
    /**
     * Resets the deadline to now plus DEFAULT_EXPIRE_TIME_IN_MINUTES instead of adding to the old
     * deadline.
     */
    private void keepAlive(InternalDeliverSession deliverSession) {
    	deliverSession.session.setExpirationDate( generateExpirationDate() );	
    }
    
    
	@GET
	@Path("/{resourceName}/resources")
	@Produces({"application/json", "text/json"})
	@Comment("Gets the resources of an existing session in JSON.")
	public synchronized JSONEntity doGetSessionResourcesJson(@PathParam("resourceName") String resourceName,
		@Inject RequestContext context) {
		InternalDeliverSession deliverSession = sessions.get(resourceName);
		if(deliverSession == null) {
			throw new ServerRuntimeException(new HttpNotFoundException());
		}
		try {
			// Before any compare result is stored, an empty JSON object is returned instead of a
			// 404.
			if(deliverSession.jsonCompareResult == null) {
				return JSONEntity.createJSONEntity(new JSONObject());
			}
			return deliverSession.jsonCompareResult;
		} catch(Exception e) {
			ServerRuntimeException.propagate(e);
			return null;
		} finally {
			// In finally, so the session is kept alive even when building the response throws.
			keepAlive(deliverSession);
		}
	}    
    
	@GET
	@Path("/{resourceName}/resources")
	@Produces({"application/rdf+xml", "application/xml"})
	@Comment("Gets an existing session in RDF.")
	public synchronized Model doGetSessionResourcesRdf(@PathParam("resourceName") String resourceName,
		@Inject RequestContext context) {
		InternalDeliverSession deliverSession = sessions.get(resourceName);
		if(deliverSession == null) {
			throw new ServerRuntimeException(new HttpNotFoundException());
		}
		keepAlive(deliverSession);
		
		if(deliverSession.compareResult != null) {
			return deliverSession.compareResult.toRdf();
		} else {
			// No compare result stored yet yields null.
			return null;
		}
	}    
	
	@GET
	@Path("/{resourceName}")
	@Produces({"application/json", "text/json"})
	@Comment("Gets an existing session in JSON.")
	public synchronized HttpEntity doGetSessionJson(@PathParam("resourceName") String resourceName,
		@Inject RequestContext context) {
		InternalDeliverSession deliverSession = sessions.get(resourceName);
		if(deliverSession == null) {
			throw new ServerRuntimeException(new HttpNotFoundException());
		}
		try {
			// Wraps the session's RDF model in an entity written out as application/json.
			return new RdfJsonEntity(deliverSession.session.serialize(), null, "application/json", null);
		} catch(Exception e) {
			ServerRuntimeException.propagate(e);
			return null;
		} finally {
			keepAlive(deliverSession);
		}
	}
	
	@GET
	@Path("/{resourceName}")
	@Produces({"application/rdf+xml", "application/xml"})
	@Comment("Gets an existing session in RDF.")
	public synchronized Model doGetSessionRdf(@PathParam("resourceName") String resourceName,
		@Inject RequestContext context) {
		InternalDeliverSession deliverSession = sessions.get(resourceName);
		if(deliverSession == null) {
			throw new ServerRuntimeException(new HttpNotFoundException());
		}
		keepAlive(deliverSession);
		return deliverSession.session.serialize();
	}	

	/**
	 * Fallback for browsers and any other accepted type: answers 302 to the matching "/deliverui/"
	 * URI. A blank resourceName first creates a new compare session; an unknown id gives 404.
	 */
	@GET
	@Path("/{resourceName}")
	@Produces({"text/html", "application/xhtml+xml", "text/plain", "*/*"})
	public synchronized void doGetSession(@PathParam("resourceName") String resourceName,
		@Inject RequestContext context, @QueryParam("compareOnly") Boolean compareOnly) {
		InternalDeliverSession deliverSession = null;
		boolean compareOnlyBool = false;
		if(compareOnly != null) {
			compareOnlyBool = compareOnly;
		}
        if(resourceName == null || resourceName.trim().length() == 0) {
        	deliverSession = createSession(context, compareOnlyBool);	
        } else {
        	deliverSession = sessions.get(resourceName);
        }
        if(deliverSession == null) {
			throw new ServerRuntimeException(new HttpNotFoundException());            	
        } 
        keepAlive(deliverSession);
        HttpResponse response = context.getResponse();
        // Swaps only the "/deliver/" segment, e.g. ".../deliver/abc" becomes ".../deliverui/abc".
        response.setHeader("Location", deliverSession.session.getUri().replace("/deliver/", "/deliverui/"));
        response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
	}
	
	/**
	 * Counts as a keep-alive too, so polling for existence also keeps the session from expiring.
	 */
	@HEAD
	@Path("/{resourceName}")
	@Comment("Check if a session exists and has not expired.")
	public synchronized void doHead(@PathParam("resourceName") String resourceName,
		@Inject RequestContext context) {
		InternalDeliverSession deliverSession = sessions.get(resourceName);
		if( deliverSession == null ) {
			throw new ServerRuntimeException(new HttpNotFoundException());
		} 
		keepAlive(deliverSession);
		HttpResponse response = context.getResponse();
		response.setStatusCode(HttpStatus.SC_OK);
		response.setHeader("Location", deliverSession.session.getUri());
	}	

	
	/**
	 * Each call creates a new compare session and redirects the browser to its UI page.
	 */
	@GET
	@Produces({"text/html"})
	public void doGet(@Inject RequestContext context, @QueryParam("compareOnly") Boolean compareOnly) {
		boolean compareOnlyBool = false;
		if(compareOnly != null) {
			compareOnlyBool = compareOnly;
		}		
		InternalDeliverSession session = createSession(context, compareOnlyBool);
		HttpResponse response = context.getResponse();
		response.setHeader("Location", session.session.getUri().replace("/deliver/", "/deliverui/"));
		response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
	}

	/**
	 * Sweeps expired sessions first, then parses the RDF body into a session, registers it and
	 * answers 201 with its "/deliver/" URI in Location; fields the body leaves unset get defaults
	 * in createSession.
	 */
	@POST
	@Comment("Creates a new session using the one that is supplied in the body of the request.")
	public void doPost(@Inject RequestContext context) {
		checkForAndRemoveExpiredSessions();
		Model rdf = extractRdf(context.getRequest());	
        DeliverSession newSession = new DeliverSession();
        RdfSerializer.load(newSession, rdf);
        InternalDeliverSession session = createSession(newSession, context);
		HttpResponse response = context.getResponse();
		response.setStatusCode(HttpStatus.SC_CREATED);
		response.setHeader("Location", session.session.getUri());
        
	}
	
	/**
	 * Registers a session under a fresh UUID after filling in its URI, referer, creation time,
	 * default expiration and UNINITIALIZED state, then runs the first performOperations pass.
	 */
	private synchronized InternalDeliverSession createSession(DeliverSession session, RequestContext context) {
		String sessionId = UUID.randomUUID().toString();
		// Draws again on a collision so an existing session is never overwritten.
		while(sessions.containsKey(sessionId)) {
           	sessionId = UUID.randomUUID().toString();
		}

		session.setUri(UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), getFrontingName() + "/" + sessionId));
		
		if(session.getRefererUrl() == null) {
			// Referers pointing back into the deliver pages fall back to the application URL.
			Header refererUrl = context.getRequest().getFirstHeader("Referer");
			if(refererUrl == null || refererUrl.getValue() == null || 
				refererUrl.getValue().startsWith(UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), "deliver")) ||
				refererUrl.getValue().startsWith(UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), "deliverui"))) {
				session.setRefererUrl(context.getConfigService().getAppFrontSideUrl());	
			} else {
				// Any other referer is kept as sent.
				session.setRefererUrl(refererUrl.getValue());	
			}			
		}
		
	
	
	    Date date = new Date();
        session.setCreatedAt(date.getTime());
        // Zero means the body gave no expiration; a value the caller supplied is kept.
        if(session.getExpirationDate() == 0L) {
        	session.setExpirationDate( generateExpirationDate() );	
        }
        
        // Forced to UNINITIALIZED whatever state the body carried.
        session.setState(DeliverSession.DeliverSessionState.UNINITIALIZED);
       
        InternalDeliverSession internalSession = new InternalDeliverSession();
        internalSession.session = session;
        
        sessions.put(sessionId, internalSession);  

    	// Here the stored and incoming session are the same object, so old and new state are both
    	// UNINITIALIZED: steps 1 and 2 run, and the selected changesets compare equal, so steps 3
    	// and 4 do not.
    	performOperations(internalSession, session, context, sessionId);

        return internalSession;
	}

	private long generateExpirationDate() {
		// The cast to long happens before multiplying, so minutes * 60000 cannot overflow int for
		// a large property value.
		return (new Date()).getTime() + ((long)DEFAULT_EXPIRE_TIME_IN_MINUTES) * 60 * 1000;
	}

	/**
	 * Builds an empty session whose operation is compare before registering it.
	 */
	private synchronized InternalDeliverSession createSession(RequestContext context, boolean compareOnly) {
		DeliverSession session = new DeliverSession();
		session.setOperation(DeliverOperation.compare);
		
		return createSession(session, context);
	}

	public String getFrontingName() {
		return "deliver";
	}

	public boolean includeInRootServices() {
		return true;
	}

	/**
	 * The parsed body is only compared with the stored session; performOperations copies just some
	 * of its fields across.
	 */
	@PUT
	@Path("/{resourceName}")
	@Comment("Updates an existing session.")
	public synchronized void doUpdate(@PathParam("resourceName") String resourceName,
		@Inject RequestContext context) {
	        InternalDeliverSession oldSession = sessions.get(resourceName);
	        if(oldSession == null) {
				throw new ServerRuntimeException(new HttpNotFoundException());
	        }
			keepAlive(oldSession);
			Model rdf = extractRdf(context.getRequest());	
	        DeliverSession newSession = new DeliverSession();
	        RdfSerializer.load(newSession, rdf);
	        
	        performOperations(oldSession, newSession, context, resourceName);
	}
	
	/**
	 * Runs step pairs based on how the incoming session differs from the stored one: steps 1 and 2
	 * on request for UNINITIALIZED or when none ran yet, steps 3 and 4 when the selected
	 * changesets or applyCompleteChangesetsOnly differ, and steps 5 and 6 on the move to FINISHED
	 * unless the operation is compare. Only state, the commit flag and, while UNINITIALIZED,
	 * applyCompleteChangesetsOnly are copied onto the stored session.
	 */
	private void performOperations(InternalDeliverSession internal, DeliverSession session, RequestContext context,
		String sessionResourceName) {
        DeliverSessionState oldState = internal.session.getState();
        DeliverSessionState newState = session.getState();
        // A FINISHED session only reaches this check through a different incoming object, which
        // gets 404.
        if(oldState == DeliverSessionState.FINISHED && internal.session != session) {
			throw new ServerRuntimeException(new HttpNotFoundException());
		}
		
		// Returning to UNINITIALIZED from any later state is refused with 400.
		if(oldState != DeliverSessionState.UNINITIALIZED && 
			newState == DeliverSessionState.UNINITIALIZED) {
			throw new ServerRuntimeException(new HttpBadRequestException("Cannot uninitialize a pending session."));
		}

		boolean redoStep1andStep2 = newState == DeliverSessionState.UNINITIALIZED;
		// A null step1 means steps 1 and 2 have not yet run for the stored session.
		if(redoStep1andStep2 || internal.step1 == null) {
			// can execute step 1.
			internal.runStep1andStep2(context, session.getSourceUri(), session.getTargetUri());
		}

		// Compared as sets, so order and duplicate ids make no difference: [a, b] against [b, a,
		// a] does not trigger steps 3 and 4.
		Set<String> selectedChangesets = new HashSet<String>( session.getSelectedChangesets() );
		Set<String> oldSelectedChangesets = new HashSet<String>( internal.session.getSelectedChangesets() );
		
		boolean redoStep3 = !selectedChangesets.equals(oldSelectedChangesets) ||	
			!Objects.equal(internal.session.isApplyCompleteChangesetsOnly(), session.isApplyCompleteChangesetsOnly());
		// The stored flag changes only while the incoming state is UNINITIALIZED, though a
		// differing flag later still counts toward redoStep3.
		if(session.getState() == DeliverSessionState.UNINITIALIZED) {
			internal.session.setApplyCompleteChangesetsOnly(session.isApplyCompleteChangesetsOnly());
		} 
		internal.session.setCommitChangeSet( session.isCommitChangeSet() );
		
		// Steps 3 and 4 are skipped when steps 1 and 2 were requested in this call or when nothing
		// is selected.
		if(!redoStep1andStep2 && redoStep3 && selectedChangesets != null && !selectedChangesets.isEmpty()) {
			if(oldState != DeliverSessionState.UNINITIALIZED && 
				newState == DeliverSessionState.UNINITIALIZED) {
				throw new ServerRuntimeException(new HttpBadRequestException("Cannot change source, target, applyCompletedChangesetsOnly and selected changesets fields after session initialization."));
			}
			internal.runStep3andStep4(context, selectedChangesets, session.isApplyCompleteChangesetsOnly());
		}
		
		// Fires only on the move into FINISHED, not when an already finished state is sent again.
		if(newState == DeliverSessionState.FINISHED && oldState != DeliverSessionState.FINISHED) {
			// run step 5 and step 6.
			if(internal.session.getOperation() != DeliverOperation.compare) {
				internal.runStep5andStep6(context);
			}
			// we are done. remove session.
			sessions.remove(sessionResourceName);
		}
		
		// Set last, so a step that throws leaves the stored state as it was.
		internal.session.setState( session.getState() );
	}

	/**
	 * Picks the parser from the Content-Type media type: the two rdf+json types are read as JSON
	 * and converted, and application/rdf+xml is parsed directly. Any other type, a missing header
	 * or a header with several ranges ends in ServerRuntimeException.
	 */
	protected Model extractRdf(HttpRequest request) {
		Header contentTypeHeader = request.getFirstHeader("Content-Type");
		String contentType = null;
		if(contentTypeHeader != null) {
			MediaRange[] range = MediaRange.parse(contentTypeHeader.getValue());
			if(range != null && range.length == 1) {
				contentType = range[0].getType();
			}
		}
		
		if("application/rdf+json".equals(contentType) || "text/rdf+json".equals(contentType)) {
			Object json = ConverterUtil.toJson(request);
			if(json instanceof JSONObject) {
				return ConverterUtil.toRdf((JSONObject) json);
			}			
			// A JSON body that is not an object, such as an array, is rejected.
			throw new ServerRuntimeException("Unrecognized contents.");
		} else if("application/rdf+xml".equals(contentType)) {
			return ConverterUtil.toRdf(request);
		}
		
		throw new ServerRuntimeException("Content Type should be either application/rdf+json; application/rdf+json; or application/rdf+xml.");
	}
	
	/**
	 * A session counts as expired once the current time is strictly past its expiration date; it
	 * is unlocked with the system context and removed through the iterator, which avoids a
	 * ConcurrentModificationException on the map.
	 */
	protected void checkForAndRemoveExpiredSessions() {
		// Takes the same monitor as the handlers, since doPost calls this without holding it.
		synchronized(this) {
			long currentTime = (new Date()).getTime();
			Iterator<InternalDeliverSession> iterator = sessions.values().iterator();
			while (iterator.hasNext()) {
				InternalDeliverSession iSession = iterator.next();
				if(currentTime > iSession.session.getExpirationDate()) {
					iSession.unlockResources(RequestContext.SYSTEM_CONTEXT);
					iterator.remove();
				}
			}			
		}
	}
}
