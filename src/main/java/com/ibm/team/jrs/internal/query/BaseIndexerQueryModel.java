package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.IndexerQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for Indexer
 * 
 * @generated
 */
public interface BaseIndexerQueryModel extends BaseSimpleItemQueryModel {

    /**
     * Indexer name query model
     * 
     * @generated
     */
    IStringField name();

    /**
     * @generated
     */
    public interface ManyIndexerQueryModel extends IManyItemQueryModel, BaseIndexerQueryModel {

    }

    /**
     * @generated
     */
    public interface IndexerQueryModel extends ISingleItemQueryModel, BaseIndexerQueryModel {

        /**
         * Query model singleton for Indexer
         * 
         * @generated
         */
        BaseIndexerQueryModel.IndexerQueryModel ROOT = new IndexerQueryModelImpl(null, null);

    }

}
