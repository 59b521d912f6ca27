/*
 * Builds the query-path model for scan configurations. It has a string id and a boolean
 * background-scan flag as scalar fields, three workspace references, a single reference to the
 * last background scan result and a many-valued reference to helper components. initProperties
 * creates and registers the scalar fields. Each reference model is created lazily under the
 * instance lock and reached either by its accessor or by name through getReference. Because
 * children are built only on demand, constructing this model creates none of its referenced
 * models, even though one child leads on to a scan result model.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseScanConfigurationQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.scm.common.internal.query.impl.WorkspaceQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implementation for the query model of {@link com.ibm.team.enterprise.scd.common.model.IScanConfiguration}.
 */
public class ScanConfigurationQueryModelImpl
    extends SimpleItemQueryModelImpl
    implements BaseScanConfigurationQueryModel.ManyScanConfigurationQueryModel,
               BaseScanConfigurationQueryModel.ScanConfigurationQueryModel {

    public ScanConfigurationQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the path with item type ScanConfiguration, in the same namespace as LastScanResult.
        _implementation.setItemType("ScanConfiguration", "com.ibm.team.enterprise.scd");
    }

    private StringField id;
    /**
     * Like backgroundScanEnabled below, this returns null until initProperties has run.
     */
    public StringField id() { return id; }

    private WorkspaceQueryModelImpl stream;
    public WorkspaceQueryModelImpl stream() {
        synchronized (this) {
            if (stream == null) {
                stream = new WorkspaceQueryModelImpl(_implementation, "stream");
            }
            return stream;
        }
    }

    private WorkspaceQueryModelImpl scanWorkspace;
    public WorkspaceQueryModelImpl scanWorkspace() {
        synchronized (this) {
            if (scanWorkspace == null) {
                scanWorkspace = new WorkspaceQueryModelImpl(_implementation, "scanWorkspace");
            }
            return scanWorkspace;
        }
    }

    private WorkspaceQueryModelImpl syncWorkspace;
    public WorkspaceQueryModelImpl syncWorkspace() {
        synchronized (this) {
            if (syncWorkspace == null) {
                syncWorkspace = new WorkspaceQueryModelImpl(_implementation, "syncWorkspace");
            }
            return syncWorkspace;
        }
    }

    private BooleanField backgroundScanEnabled;
    public BooleanField backgroundScanEnabled() { return backgroundScanEnabled; }

    private LastScanResultQueryModelImpl lastBackgroundScanResult;
    /**
     * The child is a LastScanResultQueryModelImpl over the field lastBackgroundScanResult, so
     * queries through it reach the status and times of the last background scan.
     */
    public LastScanResultQueryModelImpl lastBackgroundScanResult() {
        synchronized (this) {
            if (lastBackgroundScanResult == null) {
                lastBackgroundScanResult = new LastScanResultQueryModelImpl(_implementation, "lastBackgroundScanResult");
            }
            return lastBackgroundScanResult;
        }
    }

    private HelperQueryModelImpl components;
    public HelperQueryModelImpl components() {
        synchronized (this) {
            // The many-valued flag is set only in the branch that creates the child. It is applied
            // exactly once, and every later call returns the already flagged model.
            if (this.components == null) {
                this.components = new HelperQueryModelImpl(_implementation, "components");
                // components is a many-valued reference
                getImplementation(components).setSingleValueRef(false);
            }
            return components;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        id = new StringField(_implementation, "id");
        allFieldNames.add("id");
        allFields.put("id", id);
        // Names are registered in declaration order with fields and references interleaved.
        // Reference names go only to allReferenceNames, while fields go to both allFieldNames and
        // allFields.
        allReferenceNames.add("stream");
        allReferenceNames.add("scanWorkspace");
        allReferenceNames.add("syncWorkspace");
        backgroundScanEnabled = new BooleanField(_implementation, "backgroundScanEnabled");
        allFieldNames.add("backgroundScanEnabled");
        allFields.put("backgroundScanEnabled", backgroundScanEnabled);
        allReferenceNames.add("lastBackgroundScanResult");
        // components is registered like the single references; its many-valued setting is applied
        // when the model is built, not here.
        allReferenceNames.add("components");
    }

    /**
     * Handles five reference names, each returning its lazily built child; for example,
     * "components" returns the many-valued helper model. Other names go to the superclass.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("stream".equals(name)) {
            return stream();
        } else if ("scanWorkspace".equals(name)) {
            return scanWorkspace();
        } else if ("syncWorkspace".equals(name)) {
            return syncWorkspace();
        } else if ("lastBackgroundScanResult".equals(name)) {
            return lastBackgroundScanResult();
        } else if ("components".equals(name)) {
            return components();
        } else return super.getReference(name);
    }


}
