/*
 * Describes problem reports as a helper query model. A report has one reporter, a date, symptom
 * and response text, standard tags and interested teams. Its single and many forms are plain query
 * models without a ROOT.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogReportQueryModel extends BaseHelperQueryModel
{

    public interface LogReportQueryModel extends BaseLogReportQueryModel, ISingleQueryModel
    { }


    public interface ManyLogReportQueryModel extends BaseLogReportQueryModel, IManyQueryModel
    { }


    /**
     * Single-valued contributor path, so a query can test who filed the report.
     */
    BaseContributorQueryModel.ContributorQueryModel reporter();

    IStringField symptoms();

    /**
     * Date-time field that predicates can compare against.
     */
    IDateTimeField date();

    IStringField response();

    /**
     * Many-valued path into the tag helper model, whose value field can then be matched.
     */
    BaseLogTagQueryModel.ManyLogTagQueryModel standardTags();

    /**
     * Many-valued team path; a report can name several teams.
     */
    BaseTeamQueryModel.ManyTeamQueryModel interestedTeams();

}
