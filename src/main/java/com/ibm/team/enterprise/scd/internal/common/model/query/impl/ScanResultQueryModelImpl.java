/*
 * Defines the query-path model for scan result items, with string and numeric fields for status,
 * state, label and timing, plus nested models for the request, configuration, log and summary
 * references. The constructor sets the item type, and `initProperties` builds the plain fields and
 * lists the reference names. Reference models are created on first access under a lock, and
 * `getReference` routes names to those same accessors. It is paired with the scan request model,
 * each able to build a model of the other.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseScanResultQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class ScanResultQueryModelImpl extends SimpleItemQueryModelImpl implements BaseScanResultQueryModel.ManyScanResultQueryModel, BaseScanResultQueryModel.ScanResultQueryModel {


    /*************************************************************************
     * 
     * Fields 
     *
     *************************************************************************/

	private StringField           scanStatus;
	private StringField           scanState;
	private StringField           label;
	/**
	 * Both time fields are numeric fields whose value type is given as `Long` in `initProperties`.
	 */
	private NumericField          scanFinishTime;
	private NumericField          scanStartTime;
	private ScanRequestQueryModelImpl      scanRequest;
	private ScanConfigurationQueryModelImpl scanConfiguration;
	private HelperQueryModelImpl           scanLog;
	private HelperQueryModelImpl           scanSummary;

		/*************************************************************************
		 * 
		 * Constructors
		 *
		 *************************************************************************/
		public ScanResultQueryModelImpl(IQueryPath anExtent, String aField) {
			super(anExtent, aField);
			// Sets the item type and namespace on the shared implementation, which child fields
			// and models receive as their parent.
			_implementation.setItemType("ScanResult", "com.ibm.team.enterprise.scd");
		}
	
    /*************************************************************************
     * 
     * Field accessors 
     *
     *************************************************************************/

	public StringField scanStatus() {
		// Returns the field built in `initProperties`, or null before that method runs.
		return scanStatus;
	}

	public StringField scanState() {
		return scanState;
	}

	public StringField label() {
		return label;
	}

	public NumericField scanFinishTime() {
		return scanFinishTime;
	}

	public NumericField scanStartTime() {
		return scanStartTime;
	}

	public ScanRequestQueryModelImpl scanRequest() {
		// Built on first use under this instance's lock; creating it in the constructor would
		// recurse, because the scan request model in turn builds a scan result model.
		synchronized(this) {
			if (scanRequest == null)
				scanRequest = new ScanRequestQueryModelImpl(_implementation, "scanRequest");
			return scanRequest;
		}
	}

	public ScanConfigurationQueryModelImpl scanConfiguration() {
		synchronized(this) {
			if (scanConfiguration == null)
				scanConfiguration = new ScanConfigurationQueryModelImpl(_implementation, "scanConfiguration");
			return scanConfiguration;
		}
	}

	public HelperQueryModelImpl scanLog() {
		synchronized(this) {
			// Unlike the request model's `components`, this helper model keeps its default
			// single-value setting because `setSingleValueRef` is not called on it.
			if (scanLog == null)
				scanLog = new HelperQueryModelImpl(_implementation, "scanLog");
			return scanLog;
		}
	}

	public HelperQueryModelImpl scanSummary() {
		synchronized(this) {
			if (scanSummary == null)
				scanSummary = new HelperQueryModelImpl(_implementation, "scanSummary");
			return scanSummary;
		}
	}


	/**
	 * Plain fields are created, listed and mapped by name, while the four references are only
	 * listed; their models are built by the accessors when requested.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		scanStatus = new StringField(_implementation, "scanStatus");
		allFieldNames.add("scanStatus");
		allFields.put("scanStatus", scanStatus);

		scanState = new StringField(_implementation, "scanState");
		allFieldNames.add("scanState");
		allFields.put("scanState", scanState);

		label = new StringField(_implementation, "label");
		allFieldNames.add("label");
		allFields.put("label", label);

		// Passes the `Long` class name as the value type of this numeric field.
		scanFinishTime = new NumericField(_implementation, "scanFinishTime", Long.class.getName());
		allFieldNames.add("scanFinishTime");
		allFields.put("scanFinishTime", scanFinishTime);

		scanStartTime = new NumericField(_implementation, "scanStartTime", Long.class.getName());
		allFieldNames.add("scanStartTime");
		allFields.put("scanStartTime", scanStartTime);

		// These names must match the strings tested in `getReference`, otherwise resolving them
		// falls through to the superclass.
		allReferenceNames.add("scanRequest");
		allReferenceNames.add("scanConfiguration");
		allReferenceNames.add("scanLog");
		allReferenceNames.add("scanSummary");

	}
	/**
	 * Resolves a reference name to its accessor, so "scanLog" returns the same helper model that
	 * `scanLog()` creates on its first call. Unmatched names go to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("scanRequest".equals(name))
			return scanRequest();
		if ("scanConfiguration".equals(name))
			return scanConfiguration();
		if ("scanLog".equals(name))
			return scanLog();
		if ("scanSummary".equals(name))
			return scanSummary();
		return super.getReference(name);
	}
}
