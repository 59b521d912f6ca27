/*
 * Describes attachment entries as a helper query model with two string attributes. Single and many
 * forms are plain query models without a ROOT.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogAttachmentQueryModel extends BaseHelperQueryModel
{
    public interface LogAttachmentQueryModel extends BaseLogAttachmentQueryModel, ISingleQueryModel
    { }


    public interface ManyLogAttachmentQueryModel extends BaseLogAttachmentQueryModel, IManyQueryModel
    { }


    /**
     * The name and description accessors each return a string field that predicates can compare
     * against.
     */
    IStringField name();

    IStringField description();

}
