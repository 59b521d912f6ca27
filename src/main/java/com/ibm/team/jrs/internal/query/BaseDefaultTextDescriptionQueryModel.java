package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.DefaultTextDescriptionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Base query model interface for DefaultTextDescription
 * 
 * @generated
 */
public interface BaseDefaultTextDescriptionQueryModel extends BaseSimpleItemQueryModel {

    /**
     * DefaultTextDescription forTypes query model
     * 
     * @generated
     */
    BaseContentTypeQueryModel.ManyContentTypeQueryModel forTypes();

    /**
     * @generated
     */
    public interface ManyDefaultTextDescriptionQueryModel extends IManyItemQueryModel, BaseDefaultTextDescriptionQueryModel {

    }

    /**
     * @generated
     */
    public interface DefaultTextDescriptionQueryModel extends ISingleItemQueryModel, BaseDefaultTextDescriptionQueryModel {

        /**
         * Query model singleton for DefaultTextDescription
         * 
         * @generated
         */
        BaseDefaultTextDescriptionQueryModel.DefaultTextDescriptionQueryModel ROOT = new DefaultTextDescriptionQueryModelImpl(null, null);

    }

}
