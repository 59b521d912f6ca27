package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.enterprise.scd.internal.common.model.query.impl.ScanConfigurationQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;

/**
 * Base query model for {@link com.ibm.team.enterprise.scd.common.model.IScanConfiguration}.
 */
public interface BaseScanConfigurationQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for many {@link com.ibm.team.enterprise.scd.common.model.IScanConfiguration}s.
     */
    public static interface ManyScanConfigurationQueryModel extends BaseScanConfigurationQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for a {@link com.ibm.team.enterprise.scd.common.model.IScanConfiguration}.
     */
    public static interface ScanConfigurationQueryModel extends BaseScanConfigurationQueryModel, ISingleItemQueryModel {
        /**
         * The root query model.
         */
        public static final ScanConfigurationQueryModel ROOT = new ScanConfigurationQueryModelImpl(null, null);
    }

    /**
     * Get the property query model <code>id</code>. The unique id of the scan configuration.
     */
    public IStringField id();

    /**
     * Get the reference query model <code>stream</code>. The stream that the component belongs to.
     */
    public BaseWorkspaceQueryModel.WorkspaceQueryModel stream();

    /**
     * Get the reference query model <code>scanWorkspace</code>. Scan workspace associated to this scan configuration.
     */
    public BaseWorkspaceQueryModel.WorkspaceQueryModel scanWorkspace();

    /**
     * Get the reference query model <code>syncWorkspace</code>. Workspace to sync with the stream.
     */
    public BaseWorkspaceQueryModel.WorkspaceQueryModel syncWorkspace();

    /**
     * Get the property query model <code>backgroundScanEnabled</code>. True when a background scan is enabled.
     */
    public IBooleanField backgroundScanEnabled();

    /**
     * Get the reference query model <code>lastBackgroundScanResult</code>. Last Background Scan.
     */
    public BaseLastScanResultQueryModel.LastScanResultQueryModel lastBackgroundScanResult();

    /**
     * Get the reference query model <code>components</code>. The scan components that this scan configuration is
     * composed of.
     */
    public BaseHelperQueryModel.ManyHelperQueryModel components();

}
