/*
 * Wraps an OSLC change-request item loaded through ItemDirector and exposes its title, schedule,
 * progress tracking, tracking links, plan and due date as typed values. Callers first build a
 * ChangeRequestProfile naming the attributes they need, pass it with the item to load, and receive
 * a ChangeRequest through the returned Future once the item is initialized. Each getter reads only
 * from the wrapped OslcItem, and nested resources are handed to Schedule, ProgressTracking or
 * PlannedFor, whose own profiles select their inner attributes. An attribute that is not defined
 * on the item reads as null.
 */
package com.ibm.team.apt.web.client.internal.items.compability;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.rtc.foundation.web.ui.items.model.ItemDirector;
import com.ibm.team.rtc.foundation.web.ui.items.model.OslcItem;
import com.ibm.team.rtc.foundation.web.ui.items.model.Profile;

public class ChangeRequest extends DojoObject {

	//namespaces
	public  static final String DC = "http://purl.org/dc/terms/"; 	

	/**
	 * These ids are used both to request attributes in the profile and to read them back, so the
	 * same string must be used on both sides.
	 */
	public  static final String TITLE       = "dcterms:title";
	public  static final String SCHEDULE    = "oslc_pl:schedule"; 
	public  static final String PROGRESS    = "rtc_cm:progressTracking"; 
	public  static final String TRACKS      = "oslc_cm:tracksWorkItem"; 
	public  static final String TRACKED     = "oslc_cm:trackedWorkItem";
	public  static final String PLANNED_FOR = "rtc_cm:plannedFor";
	public  static final String DUE_DATE    = "rtc_cm:due";

	/**
	 * Fluent builder: each call registers one attribute and returns the result of add or addNested
	 * cast to this subtype, so calls chain, e.g. new ChangeRequestProfile().title().dueDate().
	 */
	public static class ChangeRequestProfile extends Profile {
		
		
		public ChangeRequestProfile title() {
			// Passing VOID as the nested profile requests the attribute without selecting any
			// inner attributes of it.
			return (ChangeRequestProfile) addNested(TITLE, (ChangeRequestProfile) JSConstants.VOID);
		}
		
		@Overload
		public ChangeRequestProfile schedule() {
			// The no-argument overload delegates with an undefined nested profile, so the schedule
			// resource is requested without choosing its fields.
			return schedule((Schedule.ScheduleProfile) JSConstants.VOID);
		}

		public ChangeRequestProfile schedule(Schedule.ScheduleProfile p) {
			return (ChangeRequestProfile) addNested(SCHEDULE, p);
		}

		@Overload
		public ChangeRequestProfile progressTracking() {
			return progressTracking((ProgressTracking.ProgressTrackingProfile) JSConstants.VOID);
		}

		public ChangeRequestProfile progressTracking(ProgressTracking.ProgressTrackingProfile p) {
			return (ChangeRequestProfile) addNested(PROGRESS, p);
		}

		public ChangeRequestProfile tracks() {
			return (ChangeRequestProfile) addNested(TRACKS, (ChangeRequestProfile) JSConstants.VOID);
		}
		
		public ChangeRequestProfile tracked() {
			return (ChangeRequestProfile) addNested(TRACKED, (ChangeRequestProfile) JSConstants.VOID);
		}
		
		@Overload
		public ChangeRequestProfile plannedFor() {
			return plannedFor((PlannedFor.PlannedForProfile) JSConstants.VOID);
		}

		public ChangeRequestProfile plannedFor(PlannedFor.PlannedForProfile p) {
			return (ChangeRequestProfile) addNested(PLANNED_FOR,p);
		}

		public ChangeRequestProfile dueDate() {
			return (ChangeRequestProfile) add(DUE_DATE);
		}
	}

	/**
	 * The Future is completed only in the callback, after ItemDirector has initialized the item
	 * with the given profile. forceRefresh is passed straight through to ItemDirector. adaptTo
	 * ties the initialization future to result, with the callback turning the loaded Item into a
	 * ChangeRequest.
	 */
	public static Future<ChangeRequest> load(Item oslcItem, ChangeRequestProfile profile, boolean forceRefresh) {
		final Future<ChangeRequest> result = Future.namedFuture("<load> ChangeRequest");
		ItemDirector.getInstance().initialize(oslcItem, profile, forceRefresh).adaptTo(result, new Future.ICallback<Item>() {
			@Override
			public void call(Item item) {
				// The cast passes through Object because the compiler does not otherwise accept
				// casting this Item to OslcItem.
				result.success(new ChangeRequest((OslcItem) (Object) item));
			}
		});
		return result;
	}

	private final OslcItem fOslcItem;

	/**
	 * Package-private: instances come from load, which supplies the item after initialization.
	 */
	ChangeRequest(OslcItem oslcItem) {
		fOslcItem = oslcItem;
	}

	public String getTitle() {
		if(fOslcItem.isDefined(TITLE)) {
			return fOslcItem.getStringValue(TITLE);
		} else {
			return null;
		}
	}

	public Schedule getSchedule() {
		if(fOslcItem.isDefined(SCHEDULE)) {
			return new Schedule(fOslcItem.getResource(SCHEDULE));
		} else {
			return null;
		}
	}

	public ProgressTracking getProgressTracking() {
		if(fOslcItem.isDefined(PROGRESS)) {
			return new ProgressTracking(fOslcItem.getResource(PROGRESS));
		} else {
			return null;
		}
	}

	/**
	 * Returns the referenced items as held by the item, or null rather than an empty array when
	 * the attribute is not defined.
	 */
	public OslcItem[] getTracksWorkItems() {
		if(fOslcItem.isDefined(TRACKS)) {
			return fOslcItem.getReferences(TRACKS);
		} else {
			return null;
		}
	}

	public OslcItem[] getTrackedWorkItems() {
		if(fOslcItem.isDefined(TRACKED)) {
			return fOslcItem.getReferences(TRACKED);
		} else {
			return null;
		}
	}

	public PlannedFor getPlannedFor() {
		if(fOslcItem.isDefined(PLANNED_FOR)) {
			return new PlannedFor(fOslcItem.getResource(PLANNED_FOR));
		} else {
			return null;
		}
	}

	public IInstant getDueDate() {
		return getDate(DUE_DATE);
	}

	/**
	 * Converts the stored date with Instant.fromDate; an undefined attribute leaves date as null.
	 */
	private IInstant getDate(final String attrId) {
		IInstant date = null;
		if(fOslcItem.isDefined(attrId)) {
			date= Instant.fromDate(fOslcItem.getDateValue(attrId));
		}
		return date;
	}
}
