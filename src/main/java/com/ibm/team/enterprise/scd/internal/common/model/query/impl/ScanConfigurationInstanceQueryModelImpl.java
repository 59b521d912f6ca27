/*
 * Builds the query-path model for scan configuration instances on top of the helper model. It has
 * one string field for the configuration id, three references to workspace models and one
 * reference back to a scan configuration model. initProperties makes the string field. Each
 * reference model is made lazily, once, under the instance lock, and is reached by its accessor or
 * by name through getReference. The four names written into allReferenceNames and the four tested
 * in getReference are the same strings and must change together.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.enterprise.scd.internal.common.model.query.BaseScanConfigurationInstanceQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.scm.common.internal.query.impl.WorkspaceQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implementation for the query model of {@link com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance}.
 */
public class ScanConfigurationInstanceQueryModelImpl
    extends HelperQueryModelImpl
    implements BaseScanConfigurationInstanceQueryModel.ManyScanConfigurationInstanceQueryModel,
               BaseScanConfigurationInstanceQueryModel.ScanConfigurationInstanceQueryModel {

    public ScanConfigurationInstanceQueryModelImpl(IQueryPath anExtent, String aField) {
        // No item type is set here; the constructor only passes its arguments on to the helper
        // superclass.
        super(anExtent, aField);
    }

    private StringField scanConfigurationId;
    /**
     * Returns null until initProperties has assigned the field.
     */
    public StringField scanConfigurationId() { return scanConfigurationId; }

    private WorkspaceQueryModelImpl stream;
    /**
     * stream, scanWorkspace and syncWorkspace use separate fields and separate child models, each
     * keyed by its own field name, so they give distinct paths even though they share a type.
     */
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

    private ScanConfigurationQueryModelImpl scanConfiguration;
    /**
     * The child is a new ScanConfigurationQueryModelImpl, so its own constructor sets the
     * ScanConfiguration item type on the child path.
     */
    public ScanConfigurationQueryModelImpl scanConfiguration() {
        synchronized (this) {
            if (scanConfiguration == null) {
                scanConfiguration = new ScanConfigurationQueryModelImpl(_implementation, "scanConfiguration");
            }
            return scanConfiguration;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        scanConfigurationId = new StringField(_implementation, "scanConfigurationId");
        allFieldNames.add("scanConfigurationId");
        allFields.put("scanConfigurationId", scanConfigurationId);
        // References are listed by name only; their models are built when first asked for.
        allReferenceNames.add("stream");
        allReferenceNames.add("scanWorkspace");
        allReferenceNames.add("syncWorkspace");
        allReferenceNames.add("scanConfiguration");
    }

    /**
     * Tests the name against the four reference names in turn. For example, "syncWorkspace" calls
     * syncWorkspace(), which builds the child on the first call and reuses it afterward. An
     * unknown name goes to the superclass.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("stream".equals(name)) {
            return stream();
        } else if ("scanWorkspace".equals(name)) {
            return scanWorkspace();
        } else if ("syncWorkspace".equals(name)) {
            return syncWorkspace();
        } else if ("scanConfiguration".equals(name)) {
            return scanConfiguration();
        } else return super.getReference(name);
    }


}
