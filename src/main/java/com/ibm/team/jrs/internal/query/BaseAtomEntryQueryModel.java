package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.AtomEntryQueryModelImpl;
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
 * Base query model interface for AtomEntry
 * 
 * @generated
 */
public interface BaseAtomEntryQueryModel extends BaseResourceQueryModel {

    /**
     * AtomEntry mediaResource query model
     * 
     * @generated
     */
    ResourceQueryModel mediaResource();

    /**
     * AtomEntry bigDecimalExtensions query model
     * 
     * @generated
     */
    BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

    /**
     * AtomEntry booleanExtensions query model
     * 
     * @generated
     */
    BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

    /**
     * AtomEntry intExtensions query model
     * 
     * @generated
     */
    BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

    /**
     * AtomEntry largeStringExtensions query model
     * 
     * @generated
     */
    BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

    /**
     * AtomEntry longExtensions query model
     * 
     * @generated
     */
    BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

    /**
     * AtomEntry mediumStringExtensions query model
     * 
     * @generated
     */
    BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

    /**
     * AtomEntry stringExtensions query model
     * 
     * @generated
     */
    BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

    /**
     * AtomEntry timestampExtensions query model
     * 
     * @generated
     */
    BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

    /**
     * @generated
     */
    public interface ManyAtomEntryQueryModel extends IManyItemQueryModel, BaseAtomEntryQueryModel {

    }

    /**
     * @generated
     */
    public interface AtomEntryQueryModel extends ISingleItemQueryModel, BaseAtomEntryQueryModel {

        /**
         * Query model singleton for AtomEntry
         * 
         * @generated
         */
        BaseAtomEntryQueryModel.AtomEntryQueryModel ROOT = new AtomEntryQueryModelImpl(null, null);

    }

}
