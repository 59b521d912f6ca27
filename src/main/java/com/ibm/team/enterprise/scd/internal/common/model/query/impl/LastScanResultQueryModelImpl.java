/*
 * Builds the query-path model for last scan results. It has three scalar fields, a string status
 * and two Long-valued times, which initProperties creates and registers by name. It also has one
 * reference to a scan result model, created lazily on first use. The field accessors return null
 * until initProperties has assigned them. The reference can be reached at any time through
 * scanResult() or by name through getReference.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseLastScanResultQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implementation for the query model of {@link com.ibm.team.enterprise.scd.common.model.ILastScanResult}.
 */
public class LastScanResultQueryModelImpl
    extends SimpleItemQueryModelImpl
    implements BaseLastScanResultQueryModel.ManyLastScanResultQueryModel,
               BaseLastScanResultQueryModel.LastScanResultQueryModel {

    public LastScanResultQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the path with item type LastScanResult in the given namespace; the ROOT constant
        // builds an instance with a null extent and a null field name.
        _implementation.setItemType("LastScanResult", "com.ibm.team.enterprise.scd");
    }

    private StringField scanStatus;
    public StringField scanStatus() { return scanStatus; }

    private NumericField scanFinishTime;
    public NumericField scanFinishTime() { return scanFinishTime; }

    private NumericField scanStartTime;
    public NumericField scanStartTime() { return scanStartTime; }

    private ScanResultQueryModelImpl scanResult;
    /**
     * The child is created once under the instance lock, so concurrent callers all get the same
     * model. Its parent path is this model's _implementation and its field name is scanResult.
     */
    public ScanResultQueryModelImpl scanResult() {
        synchronized (this) {
            if (scanResult == null) {
                scanResult = new ScanResultQueryModelImpl(_implementation, "scanResult");
            }
            return scanResult;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        scanStatus = new StringField(_implementation, "scanStatus");
        allFieldNames.add("scanStatus");
        allFields.put("scanStatus", scanStatus);
        // Both time fields are numeric and carry Long as their value type.
        scanFinishTime = new NumericField(_implementation, "scanFinishTime", Long.class.getName());
        allFieldNames.add("scanFinishTime");
        allFields.put("scanFinishTime", scanFinishTime);
        scanStartTime = new NumericField(_implementation, "scanStartTime", Long.class.getName());
        allFieldNames.add("scanStartTime");
        allFields.put("scanStartTime", scanStartTime);
        // The reference is only named here, not built. getReference must answer for every name
        // added to allReferenceNames, and the strings must match exactly.
        allReferenceNames.add("scanResult");
    }

    /**
     * Routes a reference name to its lazy accessor, so "scanResult" yields the same instance as
     * scanResult(); any other name is passed to the superclass.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("scanResult".equals(name)) {
            return scanResult();
        } else return super.getReference(name);
    }


}
