/*
 * Describes event tasks as a helper query model with one string attribute. Single and many forms
 * are plain query models without a ROOT.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogEventTaskQueryModel extends BaseHelperQueryModel
{

    public interface LogEventTaskQueryModel extends BaseLogEventTaskQueryModel, ISingleQueryModel
    { }


    public interface ManyLogEventTaskQueryModel extends BaseLogEventTaskQueryModel, IManyQueryModel
    { }


    /**
     * String field that predicates can compare against.
     */
    IStringField description();

}
