package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.FieldsTextDescriptionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model interface for FieldsTextDescription
 * 
 * @generated
 */
public interface BaseFieldsTextDescriptionQueryModel extends BaseSimpleItemQueryModel {

    /**
     * FieldsTextDescription fields query model
     * 
     * @generated
     */
    BaseHelperQueryModel.ManyHelperQueryModel fields();

    /**
     * FieldsTextDescription forTypes query model
     * 
     * @generated
     */
    BaseContentTypeQueryModel.ManyContentTypeQueryModel forTypes();

    /**
     * @generated
     */
    public interface ManyFieldsTextDescriptionQueryModel extends IManyItemQueryModel, BaseFieldsTextDescriptionQueryModel {

    }

    /**
     * @generated
     */
    public interface FieldsTextDescriptionQueryModel extends ISingleItemQueryModel, BaseFieldsTextDescriptionQueryModel {

        /**
         * Query model singleton for FieldsTextDescription
         * 
         * @generated
         */
        BaseFieldsTextDescriptionQueryModel.FieldsTextDescriptionQueryModel ROOT = new FieldsTextDescriptionQueryModelImpl(null, null);

    }

}
