package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.IndexEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for IndexEntry
 * 
 * @generated
 */
public interface BaseIndexEntryQueryModel extends BaseSimpleItemQueryModel {

    /**
     * IndexEntry internalStringTriples query model
     * 
     * @generated
     */
    BaseStringTripleQueryModel.ManyStringTripleQueryModel internalStringTriples();

    /**
     * IndexEntry internalTimestampTriples query model
     * 
     * @generated
     */
    BaseTimestampTripleQueryModel.ManyTimestampTripleQueryModel internalTimestampTriples();

    /**
     * IndexEntry internalBooleanTriples query model
     * 
     * @generated
     */
    BaseBooleanTripleQueryModel.ManyBooleanTripleQueryModel internalBooleanTriples();

    /**
     * IndexEntry internalIntegerTriples query model
     * 
     * @generated
     */
    BaseIntegerTripleQueryModel.ManyIntegerTripleQueryModel internalIntegerTriples();

    /**
     * IndexEntry internalUrlTriples query model
     * 
     * @generated
     */
    BaseUrlTripleQueryModel.ManyUrlTripleQueryModel internalUrlTriples();

    /**
     * IndexEntry subjectId query model
     * 
     * @generated
     */
    IStringField subjectId();

    /**
     * IndexEntry resource query model
     * 
     * @generated
     */
    BaseResourceQueryModel.ResourceQueryModel resource();

    /**
     * IndexEntry indexer query model
     * 
     * @generated
     */
    BaseIndexerQueryModel.IndexerQueryModel indexer();

    /**
     * @generated
     */
    public interface ManyIndexEntryQueryModel extends IManyItemQueryModel, BaseIndexEntryQueryModel {

    }

    /**
     * @generated
     */
    public interface IndexEntryQueryModel extends ISingleItemQueryModel, BaseIndexEntryQueryModel {

        /**
         * Query model singleton for IndexEntry
         * 
         * @generated
         */
        BaseIndexEntryQueryModel.IndexEntryQueryModel ROOT = new IndexEntryQueryModelImpl(null, null);

    }

}
