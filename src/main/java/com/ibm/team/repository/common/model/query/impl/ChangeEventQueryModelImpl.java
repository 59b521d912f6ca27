/*
 * Query path model of change events, tagged with the item type "ChangeEvent". Plain fields
 * (category, title, description, priority, owner namespace, time, expiration) are built in
 * initProperties and listed in the shared field list and map, while the four references are only
 * named there. Their models are built on first access by the accessors, which getReference also
 * uses to resolve a reference by name. eventContributors is the only reference marked here as
 * multi-valued.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of change events: what changed, who changed it and when.
 */
public class ChangeEventQueryModelImpl extends ItemQueryModelImpl implements BaseChangeEventQueryModel.ManyChangeEventQueryModel, BaseChangeEventQueryModel.ChangeEventQueryModel {

	public ChangeEventQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ChangeEvent", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * eventTitle, eventDescription and eventOwnerNS have no accessor in this class; they are
	 * reached through the fields map under their names.
	 */
	private StringField eventCategory;
	private StringField eventTitle;
	private StringField eventDescription;
	private NumericField eventPriority;
	private StringField eventOwnerNS;
	private DateTimeField eventTime;
	private DateTimeField eventExpiration;
	/**
	 * The four reference models start null and are created lazily by their accessors.
	 */
	private ItemHandleQueryModelImpl item;
	private ContributorQueryModelImpl eventAuthor;
	private ContributorQueryModelImpl eventContributors;
	private ItemHandleQueryModelImpl eventProcessArea;

	public StringField eventCategory() {
		return eventCategory;
	}

	public NumericField eventPriority() {
		return eventPriority;
	}

	public DateTimeField eventTime() {
		return eventTime;
	}

	public DateTimeField eventExpiration() {
		return eventExpiration;
	}

	public BaseItemHandleQueryModel.ItemHandleQueryModel item() {
		// Creation happens under the lock on this model so two threads cannot each build a
		// separate item model; the return reads the field after the block, once it has been set.
		synchronized (this) {
			if (item == null) {
				item = new ItemHandleQueryModelImpl(_implementation, "item"); //$NON-NLS-1$
			}
		}
		return item;
	}

	public BaseContributorQueryModel.ContributorQueryModel eventAuthor() {
		synchronized (this) {
			if (eventAuthor == null) {
				eventAuthor = new ContributorQueryModelImpl(_implementation, "eventAuthor"); //$NON-NLS-1$
			}
		}
		return eventAuthor;
	}

	public BaseContributorQueryModel.ManyContributorQueryModel eventContributors() {
		synchronized (this) {
			if (eventContributors == null) {
				eventContributors = new ContributorQueryModelImpl(_implementation, "eventContributors"); //$NON-NLS-1$
				// Marks this contributors path as multi-valued, matching the Many return type; the
				// other three references keep whatever default their implementation has.
				getImplementation(eventContributors).setSingleValueRef(false);
			}
		}
		return eventContributors;
	}

	public BaseItemHandleQueryModel.ItemHandleQueryModel eventProcessArea() {
		synchronized (this) {
			if (eventProcessArea == null) {
				eventProcessArea = new ItemHandleQueryModelImpl(_implementation, "eventProcessArea"); //$NON-NLS-1$
			}
		}
		return eventProcessArea;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		eventCategory = new StringField(_implementation, "eventCategory"); //$NON-NLS-1$
		fieldNames.add("eventCategory"); //$NON-NLS-1$
		fields.put("eventCategory", eventCategory); //$NON-NLS-1$
		eventTitle = new StringField(_implementation, "eventTitle"); //$NON-NLS-1$
		fieldNames.add("eventTitle"); //$NON-NLS-1$
		fields.put("eventTitle", eventTitle); //$NON-NLS-1$
		eventDescription = new StringField(_implementation, "eventDescription"); //$NON-NLS-1$
		fieldNames.add("eventDescription"); //$NON-NLS-1$
		fields.put("eventDescription", eventDescription); //$NON-NLS-1$
		// Priority is numeric with an Integer element type.
		eventPriority = new NumericField(_implementation, "eventPriority", Integer.class.getName()); //$NON-NLS-1$
		fieldNames.add("eventPriority"); //$NON-NLS-1$
		fields.put("eventPriority", eventPriority); //$NON-NLS-1$
		eventOwnerNS = new StringField(_implementation, "eventOwnerNS"); //$NON-NLS-1$
		fieldNames.add("eventOwnerNS"); //$NON-NLS-1$
		fields.put("eventOwnerNS", eventOwnerNS); //$NON-NLS-1$
		eventTime = new DateTimeField(_implementation, "eventTime"); //$NON-NLS-1$
		fieldNames.add("eventTime"); //$NON-NLS-1$
		fields.put("eventTime", eventTime); //$NON-NLS-1$
		eventExpiration = new DateTimeField(_implementation, "eventExpiration"); //$NON-NLS-1$
		fieldNames.add("eventExpiration"); //$NON-NLS-1$
		fields.put("eventExpiration", eventExpiration); //$NON-NLS-1$
		// Only the names are recorded here; the models are built when getReference or an accessor
		// asks for them.
		referenceNames.add("item"); //$NON-NLS-1$
		referenceNames.add("eventAuthor"); //$NON-NLS-1$
		referenceNames.add("eventContributors"); //$NON-NLS-1$
		referenceNames.add("eventProcessArea"); //$NON-NLS-1$
	}

	/**
	 * Maps a reference name to its lazily built model, e.g. "eventAuthor" calls eventAuthor(),
	 * which creates a ContributorQueryModelImpl on the first call and returns that same instance
	 * later; names not matched here, such as inherited references, go to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("item".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) item();
		}
		if ("eventAuthor".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) eventAuthor();
		}
		if ("eventContributors".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) eventContributors();
		}
		if ("eventProcessArea".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) eventProcessArea();
		}
		return super.getReference(name);
	}
}
