/*
 * Declares the query model for analysis contributions, whose only own field is engineLabel on top
 * of the auditable query fields. Nested single-item and many-item variants share that field, and
 * one class implements both.
 */
package com.ibm.team.analysis.common.internal.model.query;

import com.ibm.team.analysis.common.internal.model.query.impl.AnalysisContributionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseAnalysisContributionQueryModel extends BaseAuditableQueryModel {

    public IStringField engineLabel();

    public interface AnalysisContributionQueryModel extends BaseAnalysisContributionQueryModel, ISingleItemQueryModel {
        /**
         * ROOT has no extent and no field name, which makes it the starting point for queries over
         * contributions.
         */
        public static final AnalysisContributionQueryModel ROOT = new AnalysisContributionQueryModelImpl(null, null);
    }

    public interface ManyAnalysisContributionQueryModel extends BaseAnalysisContributionQueryModel, IManyItemQueryModel {
    }
}
