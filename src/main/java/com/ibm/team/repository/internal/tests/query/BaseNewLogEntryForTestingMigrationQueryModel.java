/*
 * Declares the query shape for a helper-style entry with one date-time field, time, and one
 * contributor reference, owner; the nested many and single interfaces add only IManyQueryModel or
 * ISingleQueryModel, and unlike the item models nearby it gives no ROOT constant.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BaseNewLogEntryForTestingMigrationQueryModel extends BaseHelperQueryModel {
    public IDateTimeField time();
    
    public BaseContributorQueryModel.ContributorQueryModel owner();
    
    public interface ManyNewLogEntryForTestingMigrationQueryModel extends BaseNewLogEntryForTestingMigrationQueryModel, IManyQueryModel {
    }
    
    public interface NewLogEntryForTestingMigrationQueryModel extends BaseNewLogEntryForTestingMigrationQueryModel, ISingleQueryModel {
    }
}
