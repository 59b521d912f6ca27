/*
 * Declares the query model for copied item states on the target side, with the same numeric id and
 * copied item and state UUID fields as the copied-states model plus a boolean processed flag, but
 * no navigation to a project move status.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ItemStatesCopiedToTargetQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;

public interface BaseItemStatesCopiedToTargetQueryModel extends BaseSimpleItemQueryModel {
    public interface ItemStatesCopiedToTargetQueryModel extends BaseItemStatesCopiedToTargetQueryModel, ISingleItemQueryModel {
        /**
         * Shared root, created once at interface initialization with both constructor arguments
         * null.
         */
        public static final BaseItemStatesCopiedToTargetQueryModel.ItemStatesCopiedToTargetQueryModel ROOT = new ItemStatesCopiedToTargetQueryModelImpl(null, null);

    }
    public interface ManyItemStatesCopiedToTargetQueryModel extends BaseItemStatesCopiedToTargetQueryModel, IManyItemQueryModel {
    }
    public abstract INumericField id();
    public abstract IUUIDField copiedItemId();
    public abstract IUUIDField copiedStateId();
    /**
     * Boolean field that lets a query select states by whether they are marked processed.
     */
    public abstract IBooleanField processed();
}
