package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.enterprise.scd.internal.common.model.query.impl.LastScanResultQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model for {@link com.ibm.team.enterprise.scd.common.model.ILastScanResult}.
 */
public interface BaseLastScanResultQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for many {@link com.ibm.team.enterprise.scd.common.model.ILastScanResult}s.
     */
    public static interface ManyLastScanResultQueryModel extends BaseLastScanResultQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for a {@link com.ibm.team.enterprise.scd.common.model.ILastScanResult}.
     */
    public static interface LastScanResultQueryModel extends BaseLastScanResultQueryModel, ISingleItemQueryModel {
        /**
         * The root query model.
         */
        public static final LastScanResultQueryModel ROOT = new LastScanResultQueryModelImpl(null, null);
    }

    /**
     * Get the property query model <code>scanStatus</code>. The status of the
     * scan. Uses the values of the class: <p> <ul>
     * <li>{@link com.ibm.team.enterprise.scd.common.model.IScanResult}</li>
     * </ul>
     */
    public IStringField scanStatus();

    /**
     * Get the property query model <code>scanFinishTime</code>. Time at which the scan was finished.
     */
    public INumericField scanFinishTime();

    /**
     * Get the property query model <code>scanStartTime</code>. Time at which the scan started.
     */
    public INumericField scanStartTime();

    /**
     * Get the reference query model <code>scanResult</code>.
     */
    public BaseScanResultQueryModel.ScanResultQueryModel scanResult();

}
