/*
 * Query model for change set items, offered as a single-item form and a many-item form. Queries
 * start at ROOT and navigate from there. state exposes the change set's state as an enum field,
 * while parentStream and configuration lead into the configuration query model.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ChangeSetQueryModelImpl;

public interface IBaseChangeSetQueryModel extends BaseSimpleItemQueryModel {
    public interface IChangeSetQueryModel extends IBaseChangeSetQueryModel, ISingleItemQueryModel {
        /**
         * Built once with two null arguments when the interface is initialized, as the starting
         * point for queries; every query shares this same instance.
         */
        public static final IChangeSetQueryModel ROOT = new ChangeSetQueryModelImpl(null, null);
    }

    public interface IManyChangeSetQueryModel extends IBaseChangeSetQueryModel, IManyItemQueryModel {
    }

    IEnumField state();

    /**
     * Returns a configuration query model, so a path such as ROOT.parentStream().name() reaches
     * the parent stream's name field.
     */
    IBaseConfigurationQueryModel.IConfigurationQueryModel parentStream();

    IBaseConfigurationQueryModel.IConfigurationQueryModel configuration();
}
