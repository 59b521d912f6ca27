package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for Ancestor
 * 
 * @generated
 */
public interface BaseAncestorQueryModel extends BaseHelperQueryModel {

    /**
     * Ancestor href query model
     * 
     * @generated
     */
    IStringField href();

    /**
     * @generated
     */
    public interface ManyAncestorQueryModel extends BaseAncestorQueryModel, IManyQueryModel {

    }

    /**
     * @generated
     */
    public interface AncestorQueryModel extends BaseAncestorQueryModel, ISingleQueryModel {

    }

}
