/*
 * Describes the member entries of a baseline as a helper query model. Each member exposes a
 * description, a handle to one item and a UUID state field. Single and many forms are plain query
 * models without a ROOT.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

public interface BaseFullORMBaselineMemberQueryModel extends BaseHelperQueryModel
{

    public interface FullORMBaselineMemberQueryModel extends BaseFullORMBaselineMemberQueryModel, ISingleQueryModel
    { }


    public interface ManyFullORMBaselineMemberQueryModel extends BaseFullORMBaselineMemberQueryModel, IManyQueryModel
    { }


    IStringField description();

    /**
     * Navigates to a single item handle, so a query can add conditions on the referenced item.
     */
    BaseItemHandleQueryModel.ItemHandleQueryModel item();

    /**
     * UUID-typed field, compared as an identifier and not as text.
     */
    IUUIDField stateId();

}
