/*
 * Describes the query fields of a process attachment: its path, and its owning item, which is
 * reached through the repository's item-handle model rather than a process-specific model.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.ProcessAttachmentQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProcessAttachmentQueryModel extends BaseAuditableQueryModel {

    public IStringField path();

    public com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel.ItemHandleQueryModel internalOwningItem();

    public interface ProcessAttachmentQueryModel extends BaseProcessAttachmentQueryModel, ISingleItemQueryModel {

        /**
         * Begins query paths over process attachments.
         */
        public static final ProcessAttachmentQueryModel ROOT = new ProcessAttachmentQueryModelImpl(null, null);

    }

    public interface ManyProcessAttachmentQueryModel extends BaseProcessAttachmentQueryModel, IManyItemQueryModel {

    }
}
