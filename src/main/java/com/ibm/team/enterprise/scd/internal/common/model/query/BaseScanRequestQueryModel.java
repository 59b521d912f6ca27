package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.enterprise.scd.internal.common.model.query.impl.ScanRequestQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model for {@link com.ibm.team.enterprise.scd.common.model.IScanRequest}.
 */
public interface BaseScanRequestQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for many {@link com.ibm.team.enterprise.scd.common.model.IScanRequest}s.
     */
    public static interface ManyScanRequestQueryModel extends BaseScanRequestQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for a {@link com.ibm.team.enterprise.scd.common.model.IScanRequest}.
     */
    public static interface ScanRequestQueryModel extends BaseScanRequestQueryModel, ISingleItemQueryModel {
        /**
         * The root query model.
         */
        public static final ScanRequestQueryModel ROOT = new ScanRequestQueryModelImpl(null, null);
    }

    /**
     * Get the property query model <code>processed</code>. Flag to check whether the scan request has
     * been processed or not.
     */
    public IBooleanField processed();

    /**
     * Get the reference query model <code>requestor</code>. User who schedules a scan request
     */
    public BaseItemHandleQueryModel.ItemHandleQueryModel requestor();

    /**
     * Get the reference query model <code>scanResult</code>. Results of the scan initiated by this request
     */
    public BaseScanResultQueryModel.ScanResultQueryModel scanResult();

    /**
     * Get the property query model <code>created</code>. Time at which the scan request was created
     */
    public IDateTimeField created();

    /**
     * Get the reference query model <code>scanConfigurationInstance</code>. The scan configuration instance with which the scan is associated with
     */
    public BaseScanConfigurationInstanceQueryModel.ScanConfigurationInstanceQueryModel scanConfigurationInstance();

    /**
     * Get the property query model <code>scanType</code>. Scan type to be run
     */
    public IStringField scanType();

    /**
     * Get the property query model <code>scanScope</code>. Scope of the scan request
     */
    public IStringField scanScope();

    /**
     * Get the reference query model <code>components</code>. Components to be scanned
     */
    public BaseHelperQueryModel.ManyHelperQueryModel components();

    /**
     * Get the property query model <code>startNow</code>. Whether or not to start this scan request immediately.
     */
    public IBooleanField startNow();

}
