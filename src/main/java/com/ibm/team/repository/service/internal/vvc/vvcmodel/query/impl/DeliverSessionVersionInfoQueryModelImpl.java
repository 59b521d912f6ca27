/*
 * Builds query paths over DeliverSessionVersionInfo items in the com.ibm.team.vvc namespace: a
 * concept string, a version string, five boolean flags and one reference back to a deliver
 * session. The scalars are created and registered in initProperties. The deliverSession child
 * model is made on first access and shared with getReference, which lets a query step from a
 * version record to the session's own properties, as in deliverSession().state().
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliverSessionVersionInfoQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseDeliverSessionVersionInfoQueryModel;

import java.util.List;
import java.util.Map;

public class DeliverSessionVersionInfoQueryModelImpl extends SimpleItemQueryModelImpl implements BaseDeliverSessionVersionInfoQueryModel.ManyDeliverSessionVersionInfoQueryModel, BaseDeliverSessionVersionInfoQueryModel.DeliverSessionVersionInfoQueryModel, com.ibm.team.repository.service.vvc.query.IBaseDeliverSessionVersionInfoQueryModel.IManyDeliverSessionVersionInfoQueryModel, com.ibm.team.repository.service.vvc.query.IBaseDeliverSessionVersionInfoQueryModel.IDeliverSessionVersionInfoQueryModel {
	public DeliverSessionVersionInfoQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("DeliverSessionVersionInfo",  "com.ibm.team.vvc");
	}
	/**
	 * Stays null until deliverSession() first runs. Like the other reference models here, it is
	 * built lazily and rooted at this model's _implementation.
	 */
	private DeliverSessionQueryModelImpl deliverSession;
	private StringField concept;
	private StringField version;
	/**
	 * Each of the five flags is its own BooleanField. Nothing here ties them together, so a query
	 * can test any combination of them.
	 */
	private BooleanField accepted;
	private BooleanField rejected;
	private BooleanField merged;
	private BooleanField ignored;
	private BooleanField internal;
	/**
	 * The lock on this model makes the null check and the assignment one step, so concurrent
	 * callers share a single child. The reference is left single-valued.
	 */
	public DeliverSessionQueryModelImpl deliverSession() {		synchronized(this) {

			if (this.deliverSession == null)
				this.deliverSession = new DeliverSessionQueryModelImpl(_implementation, "deliverSession");
			return this.deliverSession;
		}
	}
	public StringField concept() {
		return this.concept;
	}
	public StringField version() {
		return this.version;
	}
	public BooleanField accepted() {
		return this.accepted;
	}
	public BooleanField rejected() {
		return this.rejected;
	}
	public BooleanField merged() {
		return this.merged;
	}
	public BooleanField ignored() {
		return this.ignored;
	}
	public BooleanField internal() {
		return this.internal;
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The deliverSession reference is registered first, by name only. Each scalar after it is
		// added to allFieldNames and, under the same key, to allFields.
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		allReferenceNames.add("deliverSession");
		this.concept = new StringField(_implementation, "concept");
		allFieldNames.add("concept"); allFields.put("concept", this.concept);
		this.version = new StringField(_implementation, "version");
		allFieldNames.add("version"); allFields.put("version", this.version);
		this.accepted = new BooleanField(_implementation, "accepted");
		allFieldNames.add("accepted"); allFields.put("accepted", this.accepted);
		this.rejected = new BooleanField(_implementation, "rejected");
		allFieldNames.add("rejected"); allFields.put("rejected", this.rejected);
		this.merged = new BooleanField(_implementation, "merged");
		allFieldNames.add("merged"); allFields.put("merged", this.merged);
		this.ignored = new BooleanField(_implementation, "ignored");
		allFieldNames.add("ignored"); allFields.put("ignored", this.ignored);
		this.internal = new BooleanField(_implementation, "internal");
		allFieldNames.add("internal"); allFields.put("internal", this.internal);
	}
	/**
	 * Only deliverSession is resolved here; any other name is passed to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {		if ("deliverSession".equals(name))
			return this.deliverSession();
		return super.getReference(name);
	}
}
