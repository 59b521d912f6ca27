/*
 * Query model for an event helper structure with string fields name and eventId, a date-time field
 * date, and two many-valued references, people and ratings. It extends HelperQueryModelImpl and
 * sets no item type. initProperties builds the scalar fields and registers the two reference
 * names. The reference models themselves are created lazily by people() and ratings(), which
 * getReference dispatches to.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCEventQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CEventQueryModelImpl
 * 
 */
public class CEventQueryModelImpl extends HelperQueryModelImpl implements BaseCEventQueryModel.ManyCEventQueryModel, BaseCEventQueryModel.CEventQueryModel {
	
	/* scalar properties */
	
	private StringField name;
	private DateTimeField date;
	private StringField eventId;
	
	/**
	 * Both stay null until their accessor runs; each accessor locks on this, so the two share one
	 * monitor.
	 */
	private CPersonQueryModelImpl people;
	private RatingQueryModelImpl ratings;
	
	public CEventQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}
	
	/* scalar properties */
	
	public StringField name() {
		return name;
	}
	
	public DateTimeField date() {
		return date;
	}
	
	public StringField eventId() {
		return eventId;
	}
	
	/* reference properties */
	
	public CPersonQueryModelImpl people() {
		synchronized (this) { 
			if (people == null) {
				people = new CPersonQueryModelImpl(_implementation, "people");
				// Marks people as many-valued right after creation, inside the lock, so every
				// caller sees the flag already set.
				getImplementation(people).setSingleValueRef(false);
			}
			return people;
		}
	}
	
	public RatingQueryModelImpl ratings() {
		synchronized (this) { 
			if (ratings == null) {
				ratings = new RatingQueryModelImpl(_implementation, "ratings");
				getImplementation(ratings).setSingleValueRef(false);
			}
			return ratings;
		}
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
		
		date = new DateTimeField(_implementation, "date");
		allFieldNames.add("date");
		allFields.put("date", date);
		
		eventId = new StringField(_implementation, "eventId");
		allFieldNames.add("eventId");
		allFields.put("eventId", eventId);
		
		allReferenceNames.add("people");
		allReferenceNames.add("ratings");
	}

	/**
	 * The parameter is nm rather than name, so inside this method name still refers to the
	 * StringField field. For example, getReference("ratings") calls ratings(), which builds the
	 * RatingQueryModelImpl on the first call and returns that same instance afterwards.
	 */
	protected AbstractQueryPathModel getReference(String nm) {
		if ("people".equals(nm)) {
			return people();
		}
		if ("ratings".equals(nm)) {
			return ratings();
		}
		return super.getReference(nm);
	}
	
}
