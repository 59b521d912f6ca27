/*
 * Query model for component items, offered as a single-item form and a many-item form, with ROOT
 * as the shared start. It exposes string id and name fields, the project area UUID and an archived
 * boolean. It also navigates to a parent component and to the first root stream in the
 * configuration query model.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ComponentQueryModelImpl;

public interface IBaseComponentQueryModel extends BaseAuditableQueryModel {
    public interface IComponentQueryModel extends IBaseComponentQueryModel, ISingleItemQueryModel {
        public static final IComponentQueryModel ROOT = new ComponentQueryModelImpl(null, null);
    }

    public interface IManyComponentQueryModel extends IBaseComponentQueryModel, IManyItemQueryModel {
    }

    IStringField id();

    IStringField name();

    IUUIDField projectAreaId();

    /**
     * Returns another component query model, so component parents can be followed step by step.
     */
    IComponentQueryModel parent();

    IBooleanField archived();

    IBaseConfigurationQueryModel.IConfigurationQueryModel firstRootStream();
}
