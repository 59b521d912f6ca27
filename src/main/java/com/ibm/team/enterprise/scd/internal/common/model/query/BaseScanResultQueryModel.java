package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.enterprise.scd.internal.common.model.query.impl.ScanResultQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model for {@link com.ibm.team.enterprise.scd.common.model.IScanResult}.
 */
public interface BaseScanResultQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for many {@link com.ibm.team.enterprise.scd.common.model.IScanResult}s.
     */
    public static interface ManyScanResultQueryModel extends BaseScanResultQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for a {@link com.ibm.team.enterprise.scd.common.model.IScanResult}.
     */
    public static interface ScanResultQueryModel extends BaseScanResultQueryModel, ISingleItemQueryModel {
        /**
         * The root query model.
         */
        public static final ScanResultQueryModel ROOT = new ScanResultQueryModelImpl(null, null);
    }

    /**
     * Get the property query model <code>scanStatus</code>. The category of the 
     * scan result. Uses the values of the class: <p> <ul>
     * <li>{@link com.ibm.team.enterprise.scd.common.model.IScanResult}</li>
     * </ul>
     */
    public IStringField scanStatus();

    /**
     * Get the property query model <code>scanState</code>. The state of the 
     * scan result. Uses the values of the class: <p> <ul>
     * <li>{@link com.ibm.team.enterprise.scd.common.model.IScanResult}</li>
     * </ul>
     */
    public IStringField scanState();

    /**
     * Get the property query model <code>label</code>. Human-readable label to identify this scan
     */
    public IStringField label();

    /**
     * Get the property query model <code>scanFinishTime</code>. Time at which the scan was finished
     */
    public INumericField scanFinishTime();

    /**
     * Get the property query model <code>scanStartTime</code>. Time at which the scan started
     */
    public INumericField scanStartTime();

    /**
     * Get the reference query model <code>scanRequest</code>. The scan request that triggered this scan
     */
    public BaseScanRequestQueryModel.ScanRequestQueryModel scanRequest();

    /**
     * Get the reference query model <code>scanConfiguration</code>. Scan configuration this results belongs to.
     */
    public BaseScanConfigurationQueryModel.ScanConfigurationQueryModel scanConfiguration();

    /**
     * Get the reference query model <code>scanLog</code>. The scan log from this scan
     */
    public BaseHelperQueryModel.HelperQueryModel scanLog();

    /**
     * Get the reference query model <code>scanSummary</code>. The scan summary from this scan
     */
    public BaseHelperQueryModel.HelperQueryModel scanSummary();

}
