/*
 * Declares the query model for report items: an enum type, a numeric order, navigation into the
 * related component analysis report, and a selected resolution.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ReportItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseReportItemQueryModel extends BaseSimpleItemQueryModel {
    public interface ReportItemQueryModel extends BaseReportItemQueryModel, ISingleItemQueryModel {
        public static final BaseReportItemQueryModel.ReportItemQueryModel ROOT = new ReportItemQueryModelImpl(null, null);

    }
    public interface ManyReportItemQueryModel extends BaseReportItemQueryModel, IManyItemQueryModel {
    }
    public abstract IEnumField type();
    /**
     * Following this and then the report's moveStatus lets one query reach from a report item to
     * its project move status.
     */
    public abstract BaseComponentAnalysisReportQueryModel.ComponentAnalysisReportQueryModel componentAnalysisReport();
    public abstract INumericField order();
    /**
     * Typed as the general helper query model rather than the item resolution model, so only that
     * general base's fields are reachable from it.
     */
    public abstract BaseHelperQueryModel.HelperQueryModel selectedResolution();
}
