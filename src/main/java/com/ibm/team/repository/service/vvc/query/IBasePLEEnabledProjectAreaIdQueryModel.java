/*
 * Query model for project area id items, offered as a single-item form and a many-item form, with
 * ROOT built once from two null arguments as the shared start. Apart from the base simple-item
 * fields, its only queryable field is enablementState, exposed as an enum field.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.PLEEnabledProjectAreaIdQueryModelImpl;

public interface IBasePLEEnabledProjectAreaIdQueryModel extends BaseSimpleItemQueryModel {
    public interface IPLEEnabledProjectAreaIdQueryModel extends IBasePLEEnabledProjectAreaIdQueryModel, ISingleItemQueryModel {
        public static final IPLEEnabledProjectAreaIdQueryModel ROOT = new PLEEnabledProjectAreaIdQueryModelImpl(null, null);
    }

    public interface IManyPLEEnabledProjectAreaIdQueryModel extends IBasePLEEnabledProjectAreaIdQueryModel, IManyItemQueryModel {
    }

    IEnumField enablementState();
}
