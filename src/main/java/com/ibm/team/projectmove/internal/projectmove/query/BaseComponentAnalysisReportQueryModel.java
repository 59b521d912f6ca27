/*
 * Declares the query model for component analysis report items: a string field for the name and a
 * navigation into the related project move status, on top of the simple-item base model.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ComponentAnalysisReportQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseComponentAnalysisReportQueryModel extends BaseSimpleItemQueryModel {
    public interface ComponentAnalysisReportQueryModel extends BaseComponentAnalysisReportQueryModel, ISingleItemQueryModel {
        /**
         * Shared root for building queries, created once when the interface is initialized, with
         * both constructor arguments null.
         */
        public static final BaseComponentAnalysisReportQueryModel.ComponentAnalysisReportQueryModel ROOT = new ComponentAnalysisReportQueryModelImpl(null, null);

    }
    public interface ManyComponentAnalysisReportQueryModel extends BaseComponentAnalysisReportQueryModel, IManyItemQueryModel {
    }
    public abstract IStringField name();
    public abstract BaseProjectMoveStatusQueryModel.ProjectMoveStatusQueryModel moveStatus();
}
