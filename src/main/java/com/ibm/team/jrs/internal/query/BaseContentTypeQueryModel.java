package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for ContentType
 * 
 * @generated
 */
public interface BaseContentTypeQueryModel extends BaseHelperQueryModel {

    /**
     * ContentType name query model
     * 
     * @generated
     */
    IStringField name();

    /**
     * @generated
     */
    public interface ManyContentTypeQueryModel extends BaseContentTypeQueryModel, IManyQueryModel {

    }

    /**
     * @generated
     */
    public interface ContentTypeQueryModel extends BaseContentTypeQueryModel, ISingleQueryModel {

    }

}
