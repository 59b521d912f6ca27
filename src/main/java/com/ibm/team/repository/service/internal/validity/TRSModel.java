/*
 * Builds an RDF graph with Jena for a tracked resource set served under the application's
 * validity-trs2 path, then writes it out in the serialization the caller names. Each instance
 * holds one Model that every build method adds statements to, so a caller builds a TRS document, a
 * change log page or a base page and then calls write to stream everything added so far. Change
 * entries take their URNs and order literals from item ids, modification times and the order
 * values that computeOrders assigns.
 */
package com.ibm.team.repository.service.internal.validity;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl;
import com.ibm.team.repository.service.validity.IValidityInfo;

import java.util.List;

import javax.servlet.ServletOutputStream;

public class TRSModel {
	
	public static final String COLON = ":";
	public static final String URN = "urn";
	public static final String SLASH = "/";
	public static final String TRS_SERVICE_ROOT = "validity-trs2";
	public static final String TRS_BASE_ROOT = "base";
	public static final String TRS_CHANGELOG_ROOT = "changeLog";
	public static final String TRS_PAGE = "page";
	public static final String QS_TIMESTAMP = "ts";
	public static final String QS_PREV_ID = "prevId";
	private static final String QUESTION_MARK = "?";
	private static final String AND = "&";
	private static final String EQUALS = "=";
	/**
	 * Number of order slots per millisecond: an order is the modification time times 10 plus a
	 * counter that counts down from 9.
	 */
	private static final int MAX_SIMULTANEOUS_EVENTS = 10;
	
	private String appContextUrl;
	/**
	 * Shared by every build method and never cleared, so write serializes all statements added
	 * since construction.
	 */
	private Model model;
	private ValidityTRSService service;
	
	public TRSModel(String appContextUrl, ValidityTRSService service) {
		this.service = service;
		this.appContextUrl = appContextUrl;
		
		model = ModelFactory.createDefaultModel();
		model.setNsPrefix("trs", "http://open-services.net/ns/core/trs#");
		model.setNsPrefix("ldp", "http://www.w3.org/ns/ldp#");
	}

	private String getTrsServiceUrl() {
		return appContextUrl + SLASH + TRS_SERVICE_ROOT;
	}
	
	private String getTrsBaseUrlWithoutTimestamp() {
		return getTrsServiceUrl() + SLASH + TRS_BASE_ROOT;
	}
	
	private String getTrsBaseUrl(long timestamp) {
		return getTrsBaseUrlWithoutTimestamp() + QUESTION_MARK + QS_TIMESTAMP + EQUALS + timestamp;
	}
	
	/**
	 * Example: page 2, timestamp 123 and prevItemID X give
	 * <app>/validity-trs2/base/page2?ts=123&prevId=X; prevId is left off when prevItemID is null.
	 */
	public String getTrsBasePageUrl(int page, long timestamp, String prevItemID) {
		String url = getTrsBaseUrlWithoutTimestamp() + SLASH + TRS_PAGE + page + QUESTION_MARK + QS_TIMESTAMP + EQUALS + timestamp;
		if (prevItemID != null) {
			url += "&prevId=" + prevItemID;
		}
		return url;
	}
	
	public int getPageFromUri(String uri, String segmentRoot) {
		// Drops a prefix the length of segmentRoot + "/page" without checking its text, then
		// parses the rest; "base/page3" with segmentRoot "base" gives 3, and a non-numeric
		// remainder throws NumberFormatException.
		return Integer.parseInt(uri.substring((segmentRoot + SLASH + TRS_PAGE).length()));
	}
	
	public void buildTrsDocument(TRSItemChangeSet changeSet) throws TeamRepositoryException {
		Resource trs = model.createResource(getTrsServiceUrl(), OSLC_TRS2.Resources.TrackedResourceSet);
		Resource trsBaseResource = model.createResource(getTrsBaseUrl(changeSet.getTimestamp()));
		// Here the change log is an anonymous resource typed ChangeLog, whereas a standalone page
		// built by buildChangeLogEntries gets its page URL as its name.
		Resource trsChangeLog = model.createResource(OSLC_TRS2.Resources.ChangeLog);
		model.add(model.createStatement(trs, OSLC_TRS2.Properties.base, trsBaseResource));
		model.add(model.createStatement(trs, OSLC_TRS2.Properties.changeLog, trsChangeLog));
		
		buildChangeLogEntries(trsChangeLog, changeSet, 1);
	}
	
	public void buildChangeLogEntries(Resource trsChangeLog, TRSItemChangeSet changeSet, int page) throws TeamRepositoryException {
		TRSItemChange[] changeEvents = changeSet.getChanges();
		// A null change log means a standalone page is wanted, so a resource named by this page's
		// URL is created.
		if (trsChangeLog == null) {
			trsChangeLog = model.createResource(getChangeLogPageUrl(page, changeSet.getTimestamp()), OSLC_TRS2.Resources.ChangeLog);
		}
		
		if (changeEvents.length > 0) {
			for (TRSItemChange changeEvent : changeEvents) {
				Resource changeEntry = createChangeEntry(changeEvent);
				model.add(model.createStatement(trsChangeLog, OSLC_TRS2.Properties.change, changeEntry));					
			}
		}
		if (changeSet.hasPreviousPage()) {					
			// The previous link names the page numbered one higher than this one, at the same
			// timestamp.
			String previousPageUrl = getChangeLogPageUrl(page + 1, changeSet.getTimestamp());
			model.add(model.createStatement(trsChangeLog, OSLC_TRS2.Properties.previous, model.createResource(previousPageUrl)));				
		}
	}
	
	private Resource createChangeEntry(TRSItemChange itemChange) throws TeamRepositoryException {
		IItem item = itemChange.getItem();
		String eventUrn = getEventUrn(itemChange);
		Resource eventType = getChangeEventType(item);
		Resource changeEntry = model.createResource(eventUrn, eventType );
		// Whatever order the change carries is written as the order literal; computeOrders is what
		// sets it.
		long order = itemChange.getOrder();
		Resource changedItem = model.createResource(getURIForItem(item));
		model.add(model.createStatement(changeEntry, OSLC_TRS2.Properties.changed, changedItem));
		model.add(model.createStatement(changeEntry, OSLC_TRS2.Properties.order, model.createTypedLiteral(order)));
		return changeEntry;
	}

	private String getChangeLogPageUrl(int page, long timestamp) {
		return getTrsServiceUrl() + SLASH + TRS_CHANGELOG_ROOT + SLASH + TRS_PAGE + page + QUESTION_MARK + QS_TIMESTAMP + EQUALS + timestamp;
	}

	public static String getEventUrn(TRSItemChange itemChange) {
		if(itemChange==null){return null;}
		IItem item = itemChange.getItem();
		String urn = URN;
		urn += COLON + item.getItemId().getUuidValue();
		urn += COLON + item.modified().getTime();
		// To avoid duplicating change events where more than one change occurs within the same millisecond, we allow
		// up to 10 events during the same millisecond to share the same ID.  They are differentiated by the order attribute.
		// Therefore if urn is for every 10th order, don't add the order to the urn.
		if ((itemChange.getOrder() + 1) % MAX_SIMULTANEOUS_EVENTS != 0) 
			urn += COLON +itemChange.getOrder();
		return urn;
	}

	private Resource getChangeEventType(IItem item) throws TeamRepositoryException {
		//check if it's an original matching Creation.  These items were not predecessor submissions.
		if (item instanceof IAuditable == false){
			return OSLC_TRS2.Resources.Creation;
		}
		// An auditable item with no predecessor state is typed a Creation.
		if (((IAuditable)item).getPredecessorState() == null) 
			return OSLC_TRS2.Resources.Creation;
			
		// Use getPredecessorState() of IAuditable to double-check any creation events just to make sure
		// that the predecessor was actually deleted, if it's a ValidityInfo Object  
		if (item instanceof IValidityInfo){
			// A status value of 3 on the item makes a Deletion; otherwise a fetched predecessor
			// with status value 3 makes a Creation, and any other case falls through to
			// Modification.
			if (((ValidityInfoImpl) item).getStatus().getValue() == 3) return OSLC_TRS2.Resources.Deletion;
			ValidityInfoImpl previousHandle = (ValidityInfoImpl) ((ValidityInfoImpl) item).getPredecessorState();
			if (previousHandle != null) {
				// Fetches the complete predecessor state, one extra repository fetch for each
				// validity change entry that has a predecessor.
				ValidityInfoImpl prev = (ValidityInfoImpl) service.getService(IRepositoryItemService.class).fetchState(previousHandle, IRepositoryItemService.COMPLETE);
				if(prev != null && prev.getStatus().getValue() == 3){
					return OSLC_TRS2.Resources.Creation;
				}
			}
		}
		return OSLC_TRS2.Resources.Modification;
	}

	public String buildTRSBasePage(List<IItem> itemList, boolean hasNextPage, TRSItemChange cutoffEvent, int page, long timestamp, String prevItemID) {
		// The base page is an LDP direct container that is its own membership resource, with
		// members linked through ldp:member.
		Resource baseResource = model.createResource(getTrsBaseUrl(timestamp),OSLC_TRS2.Resources.LDP_DirectContainer);
		String cutoffEventUrn = getEventUrn(cutoffEvent);
		// A null cutoff event yields a null URN, which getCutoffEventResource turns into rdf:nil.
		model.add(model.createStatement(baseResource, OSLC_TRS2.Properties.cutoffEvent, getCutoffEventResource(cutoffEventUrn)));
		model.add(model.createStatement(baseResource, OSLC_TRS2.Properties.LDP_membershipResource, baseResource));
		model.add(model.createStatement(baseResource, OSLC_TRS2.Properties.LDP_hasMemberRelation, OSLC_TRS2.Properties.LDP_member));
		
		IItem lastItem = null;
		for (IItem item : itemList) {
			lastItem = item;
			// Items with status value 3 are not listed as members, but they still become lastItem,
			// so the next page's prevId can name an item left off this page.
			if (item instanceof ValidityInfoImpl && ((ValidityInfoImpl) item).getStatus().getValue() == 3) 
				continue;
			Resource itemResource = model.createResource(getURIForItem(item));
			model.add(model.createStatement(baseResource, OSLC_TRS2.Properties.LDP_member, itemResource));
		}

		String baseNextPageUrl = null;
		if (hasNextPage) {
			// The next page link carries the id of the list's last item as prevId, together with
			// the same timestamp.
			prevItemID = lastItem.getItemId().getUuidValue();
			baseNextPageUrl = getTrsBasePageUrl(page + 1, timestamp, prevItemID);
		}
		
		// Null when there is no next page.
		return baseNextPageUrl;
	}

	/**
	 * Creates a Resource for a change log event
	 * if the cutoffEvent is null, returns rdf:nil;
	 * Otherwise, creates a Resource for the given
	 * String
	 */
	private Resource getCutoffEventResource(String cutoffEvent) {
		if(cutoffEvent==null){
			return RDF.nil;
		}
		return model.createResource(cutoffEvent);
	}

	public void write(ServletOutputStream outputStream, String jenaLang) {
		model.write(outputStream, jenaLang);
	}
	
	private String getURIForItem(IItem item) {
		// Item URIs take the form <app>/validity/<item uuid>, also used as the changed target of
		// change entries.
		return appContextUrl + SLASH + "validity" + SLASH + item.getItemId().getUuidValue();
	}
	
	/**
	 * Walks the list once and treats only adjacent changes with equal modification times as one
	 * group. Example: three changes at 1000 ms, then one at 1001 ms, get orders 10009, 10008,
	 * 10007 and 10019.
	 */
	public void computeOrders(List<TRSItemChange> changesList) {
		int size = changesList.size();
		long previousModified = 0;
		long counter = MAX_SIMULTANEOUS_EVENTS - 1;
		for (int i = 0; i < size; i++) {
			TRSItemChange userChange = changesList.get(i);
			long modified = userChange.getItem().modified().getTime();
			// A repeated millisecond takes the next lower slot; any new time starts again at
			// counter 9.
			if (modified == previousModified) {
				counter--;
			}
			else {
				counter = MAX_SIMULTANEOUS_EVENTS - 1;									
			}
			userChange.setOrder(computeOrder(modified, counter));
			previousModified = modified;
		}
	}
	
	private long computeOrder(long modified, long counter) {
		return modified * MAX_SIMULTANEOUS_EVENTS + counter;
	}
} // end class TRSModel
