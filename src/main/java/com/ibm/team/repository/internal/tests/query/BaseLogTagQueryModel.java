/*
 * Describes tags as a helper query model with one string value. Single and many forms are plain
 * query models without a ROOT.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogTagQueryModel extends BaseHelperQueryModel
{

    public interface LogTagQueryModel extends BaseLogTagQueryModel, ISingleQueryModel
    { }


    public interface ManyLogTagQueryModel extends BaseLogTagQueryModel, IManyQueryModel
    { }


    /**
     * String field holding the tag value.
     */
    IStringField value();

}
