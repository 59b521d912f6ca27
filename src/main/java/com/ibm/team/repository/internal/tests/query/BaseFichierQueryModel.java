/*
 * Describes a non-item query model with one date-time attribute. Its variants extend the plain
 * single and many query models, not the item variants, and it declares no ROOT constant.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BaseFichierQueryModel extends BaseItemQueryModel
{

    public interface FichierQueryModel extends BaseFichierQueryModel, ISingleQueryModel
    { }


    public interface ManyFichierQueryModel extends BaseFichierQueryModel, IManyQueryModel
    { }


    /**
     * Date-time field that predicates can compare against.
     */
    IDateTimeField lastModified();

}
