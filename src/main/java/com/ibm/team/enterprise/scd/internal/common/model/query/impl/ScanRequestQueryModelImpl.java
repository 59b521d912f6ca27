/*
 * Defines the query-path model for scan request items, exposing each queryable property as a typed
 * field or as a nested model for a referenced item. The item type is registered with the shared
 * `_implementation` in the constructor. `initProperties` creates the plain fields and records
 * their names, while reference models are built lazily under a lock by their accessors.
 * `getReference` resolves a reference name to those accessors, so lookups by name and by direct
 * call share one instance per reference.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseScanRequestQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * One class implements both the many-valued and the single-valued query model interfaces, so the
 * same object serves either kind of path.
 */
public class ScanRequestQueryModelImpl extends SimpleItemQueryModelImpl implements BaseScanRequestQueryModel.ManyScanRequestQueryModel, BaseScanRequestQueryModel.ScanRequestQueryModel {


    /*************************************************************************
     * 
     * Fields 
     *
     *************************************************************************/

	private BooleanField          processed;
	/**
	 * Reference models stay null until their accessor first runs, while the plain fields are
	 * assigned only in `initProperties`.
	 */
	private ItemHandleQueryModelImpl       requestor;
	private ScanResultQueryModelImpl       scanResult;
	private DateTimeField         created;
	private ScanConfigurationInstanceQueryModelImpl scanConfigurationInstance;
	private StringField           scanType;
	private StringField           scanScope;
	private HelperQueryModelImpl           components;
	private BooleanField          startNow;
		/*************************************************************************
		 * 
		 * Constructors
		 *
		 *************************************************************************/
		public ScanRequestQueryModelImpl(IQueryPath anExtent, String aField) {
			super(anExtent, aField);
			// Registers the item type name and its namespace on the inherited implementation,
			// which is also handed to every child field and model as its parent path.
			_implementation.setItemType("ScanRequest", "com.ibm.team.enterprise.scd");
		}
	
    /*************************************************************************
     * 
     * Field accessors 
     *
     *************************************************************************/

	public BooleanField processed() {
		// Plain field accessors return the object created in `initProperties`, or null if that
		// method has not yet run.
		return processed;
	}

	public ItemHandleQueryModelImpl requestor() {
		// Locking on this instance makes concurrent first calls share one model instead of each
		// building its own.
		synchronized(this) {
			// Creation waits for first use because building it eagerly would recurse: the scan
			// result model can build a scan request model, which would build a scan result model
			// again.
			if (requestor == null)
				requestor = new ItemHandleQueryModelImpl(_implementation, "requestor");
			return requestor;
		}
	}

	public ScanResultQueryModelImpl scanResult() {
		synchronized(this) {
			if (scanResult == null)
				scanResult = new ScanResultQueryModelImpl(_implementation, "scanResult");
			return scanResult;
		}
	}

	public DateTimeField created() {
		return created;
	}

	public ScanConfigurationInstanceQueryModelImpl scanConfigurationInstance() {
		synchronized(this) {
			if (scanConfigurationInstance == null)
				scanConfigurationInstance = new ScanConfigurationInstanceQueryModelImpl(_implementation, "scanConfigurationInstance");
			return scanConfigurationInstance;
		}
	}

	public StringField scanType() {
		return scanType;
	}

	public StringField scanScope() {
		return scanScope;
	}

	public HelperQueryModelImpl components() {
		synchronized(this) {
			if (components == null) {
				components = new HelperQueryModelImpl(_implementation, "components");
				// Marks `components` as a multi-valued reference, unlike the other references
				// here, which keep the helper's default.
				getImplementation(components).setSingleValueRef(false);
			}
			return components;
		}
	}

	public BooleanField startNow() {
		return startNow;
	}


	/**
	 * Each plain field is created and both listed by name and stored in the map under that name,
	 * whereas references are only listed by name, since their models come from `getReference` on
	 * demand.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		processed = new BooleanField(_implementation, "processed");
		allFieldNames.add("processed");
		allFields.put("processed", processed);

		// The strings added here must match those tested in `getReference`. A listed name without
		// a matching branch falls through to the superclass.
		allReferenceNames.add("requestor");
		allReferenceNames.add("scanResult");

		created = new DateTimeField(_implementation, "created");
		allFieldNames.add("created");
		allFields.put("created", created);

		allReferenceNames.add("scanConfigurationInstance");

		scanType = new StringField(_implementation, "scanType");
		allFieldNames.add("scanType");
		allFields.put("scanType", scanType);

		scanScope = new StringField(_implementation, "scanScope");
		allFieldNames.add("scanScope");
		allFields.put("scanScope", scanScope);

		allReferenceNames.add("components");

		startNow = new BooleanField(_implementation, "startNow");
		allFieldNames.add("startNow");
		allFields.put("startNow", startNow);

	}
	/**
	 * Maps a reference name to its lazily built model. For example, "scanResult" calls
	 * `scanResult()`, which creates the model on the first call and returns the same one after
	 * that. Any other name is passed to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("requestor".equals(name))
			return requestor();
		if ("scanResult".equals(name))
			return scanResult();
		if ("scanConfigurationInstance".equals(name))
			return scanConfigurationInstance();
		if ("components".equals(name))
			return components();
		return super.getReference(name);
	}
}
