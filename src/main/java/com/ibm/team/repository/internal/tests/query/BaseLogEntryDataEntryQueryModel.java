/*
 * Describes key/value data entries as a helper query model. Both the key and the value are plain
 * string fields. Single and many forms are plain query models without a ROOT.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogEntryDataEntryQueryModel extends BaseHelperQueryModel
{

    public interface LogEntryDataEntryQueryModel extends BaseLogEntryDataEntryQueryModel, ISingleQueryModel
    { }


    public interface ManyLogEntryDataEntryQueryModel extends BaseLogEntryDataEntryQueryModel, IManyQueryModel
    { }


    /**
     * The key and value fields are separate nodes, so a condition on both must combine two
     * predicates.
     */
    IStringField key();

    IStringField value();

}
