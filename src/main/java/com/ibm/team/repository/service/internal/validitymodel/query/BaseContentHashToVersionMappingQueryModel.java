/*
 * Declares the query surface for content-hash-to-version mapping items. It adds two string fields
 * to the simple-item base and offers a many-valued and a single-valued flavour of the same model.
 * The single-valued one holds a root instance that queries start from.
 */
package com.ibm.team.repository.service.internal.validitymodel.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.validitymodel.query.impl.ContentHashToVersionMappingQueryModelImpl;

public interface BaseContentHashToVersionMappingQueryModel extends BaseSimpleItemQueryModel {
    public IStringField contentHash();
    public IStringField version();
    public interface ManyContentHashToVersionMappingQueryModel extends BaseContentHashToVersionMappingQueryModel, IManyItemQueryModel {}
    public interface ContentHashToVersionMappingQueryModel extends BaseContentHashToVersionMappingQueryModel, ISingleItemQueryModel {
        /**
         * The root is built with no extent and no field name, so it starts a path instead of being
         * a step reached through another model.
         */
        public static final ContentHashToVersionMappingQueryModel ROOT = new ContentHashToVersionMappingQueryModelImpl(null, null);
    }
}
