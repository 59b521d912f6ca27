/*
 * Common base for the scope events. Each event carries an XSD date string stamped at construction,
 * a failed-delivery counter and a configuration space reference, all persisted through RDF
 * annotations. Events compare by their parsed date, and the sorting in ConfigurationEvent and
 * ScopeEventLog relies on that order.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.util.DateUtil;
import com.ibm.team.vvc.shared.core.models.Embeddable;

import java.math.BigInteger;
import java.util.Date;

public abstract class ScopeEvent extends Embeddable implements
		Comparable<ScopeEvent> {
	
	public static final String DONT_CALLBACK_HEADER = "X-No-Scope-Callback";
	
	@RdfPersistent("http://purl.org/dc/terms/date")
	public String date;

	@RdfPersistent("http://galbenia.net/ns/vvc#numberOfFailedDeliveries")
	public BigInteger numberOfFailedDeliveries;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#space")
	public String space;
	
	/**
	 * Stamps the current time as the event date and starts the failure count at zero.
	 */
	public ScopeEvent() {
		super(false);
		date = DateUtil.xsdDateToString(new Date());
		if (numberOfFailedDeliveries == null) {
			numberOfFailedDeliveries = new BigInteger("0");
		}
	}
	
	/**
	 * Unlike the no-argument constructor, this one leaves the failure count null. The counter
	 * methods below replace null with zero on first use.
	 */
	public ScopeEvent(boolean genId) {
		super(genId);
		date = DateUtil.xsdDateToString(new Date());
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	public final String getDate() {
		return date;
	}
	
	public String getConfiguraitonSpace() {
		return space;
	}
	
	public void setConfigurationSpace(String space) {
		this.space = space;
	}
	
	/**
	 * Returns null for a missing or empty date instead of passing it to the parser.
	 */
	public final Date parseDate() {
		if (date == null || date.length() <= 0) return null;
		return DateUtil.xsdDateFromString(date);
	}

	/**
	 * Orders by parsed date, earliest first, so sorting a list of events puts the oldest at the
	 * front.
	 */
	@Override
	public int compareTo(ScopeEvent scopeEvent) {
		Date mDate = parseDate();
		Date oDate = scopeEvent.parseDate();
		return mDate.compareTo(oDate);
	}

	/**
	 * Repairs a null counter to zero before reading it, so a counter that was never set reports 0.
	 * intValue keeps only the low 32 bits of the BigInteger.
	 */
	public int getNumberOfFailedDeliveries() {
		if (numberOfFailedDeliveries == null) {
			numberOfFailedDeliveries = new BigInteger("0");
		}
		return numberOfFailedDeliveries.intValue();
	}
	
	/**
	 * BigInteger is immutable, so the incremented value replaces the field. For example, a count
	 * of 2 becomes a new BigInteger of 3.
	 */
	public void incrementNumberOfFailedDeliveries() {
		if (numberOfFailedDeliveries == null) {
			numberOfFailedDeliveries = new BigInteger("0");
		}
		numberOfFailedDeliveries = numberOfFailedDeliveries.add(BigInteger.ONE);
	}
	
	public void prepareData() {
		// do nothing by default
	}
}
