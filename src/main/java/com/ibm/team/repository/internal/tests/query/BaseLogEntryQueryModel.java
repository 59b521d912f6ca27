/*
 * Describes log entries as a helper query model. An entry pairs one contributor with a date-time
 * value. Its single and many forms are plain query models without a ROOT.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BaseLogEntryQueryModel extends BaseHelperQueryModel
{

    public interface LogEntryQueryModel extends BaseLogEntryQueryModel, ISingleQueryModel
    { }


    public interface ManyLogEntryQueryModel extends BaseLogEntryQueryModel, IManyQueryModel
    { }


    /**
     * Single-valued path into the contributor model, so a query can test who wrote the entry.
     */
    BaseContributorQueryModel.ContributorQueryModel who();

    /**
     * Date-time field that predicates can compare against.
     */
    IDateTimeField time();

}
