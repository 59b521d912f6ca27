/*
 * Declares the query model for import requests. A shared base adds one string field,
 * importRequestID, to the simple-item query model, and single-item and many-item variants extend
 * it, both of which ImportRequestQueryModelImpl implements.
 */
package com.ibm.team.tpt.internal.common.Impex.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.tpt.internal.common.Impex.model.query.impl.ImportRequestQueryModelImpl;

public interface BaseImportRequestQueryModel extends BaseSimpleItemQueryModel {
    IStringField importRequestID();

    interface ImportRequestQueryModel extends BaseImportRequestQueryModel, ISingleItemQueryModel {
        /**
         * Shared root instance, built with no parent path and no field name.
         */
        ImportRequestQueryModel ROOT = new ImportRequestQueryModelImpl(null, null);
    }

    interface ManyImportRequestQueryModel extends BaseImportRequestQueryModel, IManyItemQueryModel {}
}
