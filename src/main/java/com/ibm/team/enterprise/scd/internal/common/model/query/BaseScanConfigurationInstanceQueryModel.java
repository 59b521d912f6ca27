package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;

/**
 * Base query model for {@link com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance}.
 */
public interface BaseScanConfigurationInstanceQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for many {@link com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance}s.
     */
    public static interface ManyScanConfigurationInstanceQueryModel extends BaseScanConfigurationInstanceQueryModel, IManyQueryModel {
    }

    /**
     * The query model for a {@link com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance}.
     */
    public static interface ScanConfigurationInstanceQueryModel extends BaseScanConfigurationInstanceQueryModel, ISingleQueryModel {
    }

    /**
     * Get the property query model <code>scanConfigurationId</code>. The unique id of the associated scan
     * configuration.
     */
    public IStringField scanConfigurationId();

    /**
     * Get the reference query model <code>stream</code>. The stream that the component belongs to.
     */
    public BaseWorkspaceQueryModel.WorkspaceQueryModel stream();

    /**
     * Get the reference query model <code>scanWorkspace</code>. The component level scan workspace represented by this
     * scan component.
     */
    public BaseWorkspaceQueryModel.WorkspaceQueryModel scanWorkspace();

    /**
     * Get the reference query model <code>syncWorkspace</code>. The workspace to be sync'd with the stream.
     */
    public BaseWorkspaceQueryModel.WorkspaceQueryModel syncWorkspace();

    /**
     * Get the reference query model <code>scanConfiguration</code>. Scan configuration that this component belongs
     * to.
     */
    public BaseScanConfigurationQueryModel.ScanConfigurationQueryModel scanConfiguration();

}
