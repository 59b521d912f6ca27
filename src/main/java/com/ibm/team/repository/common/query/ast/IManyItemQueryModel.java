package com.ibm.team.repository.common.query.ast;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A query model of a collection of items: a to-many reference.
 */
public interface IManyItemQueryModel extends IItemQueryModel, IManyQueryModel {

	IPredicate _contains(IItemHandle aHandle);

	IPredicate _contains(IItemHandleInputArg anArg);

	IPredicate _contains(IItemQueryModel aModel);
}
