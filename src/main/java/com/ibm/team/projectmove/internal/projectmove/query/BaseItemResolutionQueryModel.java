/*
 * Declares a helper query model, not an item model, with one boolean field named selected; its
 * single and many variants extend the plain query interfaces, and unlike the item models here it
 * declares no ROOT instance.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BaseItemResolutionQueryModel extends BaseHelperQueryModel {
    public interface ItemResolutionQueryModel extends BaseItemResolutionQueryModel, ISingleQueryModel {
    }
    public interface ManyItemResolutionQueryModel extends BaseItemResolutionQueryModel, IManyQueryModel {
    }
    public abstract IBooleanField selected();
}
