/*
 * Wraps the plannedFor resource of a change request, reading its title and its start and end
 * dates. PlannedForProfile selects which of these attributes are loaded, and each getter returns
 * null when its attribute is not defined on the item.
 */
package com.ibm.team.apt.web.client.internal.items.compability;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.rtc.foundation.web.ui.items.model.OslcItem;
import com.ibm.team.rtc.foundation.web.ui.items.model.Profile;

/**
 * Instant is named as a requirement because getDate calls Instant.fromDate.
 */
@ImplementationRequires("com.ibm.team.apt.shared.client.internal.duration.Instant")
public class PlannedFor extends DojoObject {
	
	public final static String TITLE      = "dcterms:title";
	public final static String START_DATE = "rtc_cm:startDate";
	public final static String END_DATE   = "rtc_cm:endDate";

	public static class PlannedForProfile extends Profile {
		
		public PlannedForProfile startDate() {
			return (PlannedForProfile) add(START_DATE);
		}
		
		public PlannedForProfile endDate() {
			return (PlannedForProfile) add(END_DATE);
		}
		
		public PlannedForProfile title() {
			return (PlannedForProfile) add(TITLE);
		}
	}

	private final OslcItem fOslcItem;

	/**
	 * Package-private; ChangeRequest.getPlannedFor builds it from the nested resource.
	 */
	PlannedFor(OslcItem oslcResource) {
		fOslcItem = oslcResource;
	}

	public String getLabel() {
		if(fOslcItem.isDefined(TITLE)) {
			return fOslcItem.getStringValue(TITLE);
		} else {
			return null;
		}
	}

	public IInstant getStartDate() {
		return getDate(START_DATE);
	}

	public IInstant getEndDate() {
		return getDate(END_DATE);
	}

	/**
	 * Shared by both date getters: a defined date is converted with Instant.fromDate, otherwise
	 * null is returned.
	 */
	private IInstant getDate(final String attrId) {
		IInstant date = null;
		if(fOslcItem.isDefined(attrId)) {
			date= Instant.fromDate(fOslcItem.getDateValue(attrId));
		}
		return date;
	}
}
