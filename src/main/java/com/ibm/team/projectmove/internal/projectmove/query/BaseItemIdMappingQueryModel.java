/*
 * Declares the query model for item ID mappings: UUID fields for a source and a target item ID, a
 * string field for the target repository URL, and navigation into the related project move status.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.projectmove.internal.projectmove.query.impl.ItemIdMappingQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

public interface BaseItemIdMappingQueryModel extends BaseSimpleItemQueryModel {
    public interface ItemIdMappingQueryModel extends BaseItemIdMappingQueryModel, ISingleItemQueryModel {
        /**
         * Shared root instance, built once at interface initialization with both constructor
         * arguments null.
         */
        public static final BaseItemIdMappingQueryModel.ItemIdMappingQueryModel ROOT = new ItemIdMappingQueryModelImpl(null, null);

    }
    public interface ManyItemIdMappingQueryModel extends BaseItemIdMappingQueryModel, IManyItemQueryModel {
    }
    public abstract IUUIDField sourceItemId();
    public abstract IUUIDField targetItemId();
    public abstract IStringField targetRepositoryURL();
    /**
     * Returns the single-item status model, so a query can continue into that model's fields such
     * as its repository URLs or phase.
     */
    public abstract BaseProjectMoveStatusQueryModel.ProjectMoveStatusQueryModel projectMoveStatus();
}
