package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.AtomCollectionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model interface for AtomCollection
 * 
 * @generated
 */
public interface BaseAtomCollectionQueryModel extends BaseResourceQueryModel {

    /**
     * AtomCollection bigDecimalExtensions query model
     * 
     * @generated
     */
    BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

    /**
     * AtomCollection booleanExtensions query model
     * 
     * @generated
     */
    BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

    /**
     * AtomCollection intExtensions query model
     * 
     * @generated
     */
    BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

    /**
     * AtomCollection largeStringExtensions query model
     * 
     * @generated
     */
    BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

    /**
     * AtomCollection longExtensions query model
     * 
     * @generated
     */
    BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

    /**
     * AtomCollection mediumStringExtensions query model
     * 
     * @generated
     */
    BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

    /**
     * AtomCollection stringExtensions query model
     * 
     * @generated
     */
    BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

    /**
     * AtomCollection timestampExtensions query model
     * 
     * @generated
     */
    BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

    /**
     * @generated
     */
    public interface ManyAtomCollectionQueryModel extends IManyItemQueryModel, BaseAtomCollectionQueryModel {

    }

    /**
     * @generated
     */
    public interface AtomCollectionQueryModel extends ISingleItemQueryModel, BaseAtomCollectionQueryModel {

        /**
         * Query model singleton for AtomCollection
         * 
         * @generated
         */
        BaseAtomCollectionQueryModel.AtomCollectionQueryModel ROOT = new AtomCollectionQueryModelImpl(null, null);

    }

}
