/*
 * Query model for configuration items, offered as a single-item form and a many-item form, with
 * ROOT as the shared start. It exposes id, name, creation time, type, archived and a context UUID.
 * Navigation leads to the parent configuration, the change set model and the component model, and
 * because the change set model points back here, paths can go either way between the two.
 */
package com.ibm.team.repository.service.vvc.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ConfigurationQueryModelImpl;

public interface IBaseConfigurationQueryModel extends BaseSimpleItemQueryModel {
    public interface IConfigurationQueryModel extends IBaseConfigurationQueryModel, ISingleItemQueryModel {
        public static final IConfigurationQueryModel ROOT = new ConfigurationQueryModelImpl(null, null);
    }

    public interface IManyConfigurationQueryModel extends IBaseConfigurationQueryModel, IManyItemQueryModel {
    }

    IStringField id();

    IStringField name();

    IConfigurationQueryModel parent();

    /**
     * Leads into the change set query model, which itself offers configuration() and
     * parentStream() back into this model.
     */
    IBaseChangeSetQueryModel.IChangeSetQueryModel changeSet();

    IDateTimeField creationTime();

    /**
     * type is an enum field, so filters on it compare against enum values rather than strings.
     */
    IEnumField type();

    IBooleanField archived();

    IUUIDField context();

    IBaseComponentQueryModel.IComponentQueryModel component();
}
