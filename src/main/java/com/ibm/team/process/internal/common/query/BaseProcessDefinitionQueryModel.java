/*
 * Describes the query fields of a process definition: its name, processId and
 * owningApplicationKey, all string-valued, with single-item and many-item variants nested below.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.ProcessDefinitionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProcessDefinitionQueryModel extends BaseAuditableQueryModel {

    public IStringField name();

    public IStringField processId();

    public IStringField owningApplicationKey();

    public interface ProcessDefinitionQueryModel extends BaseProcessDefinitionQueryModel, ISingleItemQueryModel {

        /**
         * Built with null arguments, as every ROOT in these query models is; it is the start of
         * query paths over process definitions.
         */
        public static final ProcessDefinitionQueryModel ROOT = new ProcessDefinitionQueryModelImpl(null, null);

    }

    public interface ManyProcessDefinitionQueryModel extends BaseProcessDefinitionQueryModel, IManyItemQueryModel {

    }
}
