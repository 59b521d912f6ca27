/*
 * Declares the query model for item containers, exposing a string field for name and an item
 * handle model for owner. The single variant offers a shared ROOT instance built with a null
 * extent and field name; the many variant adds nothing beyond its two parents.
 */
package com.ibm.team.containers.common.internal.query;

import com.ibm.team.containers.common.internal.query.impl.ItemContainerQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseItemContainerQueryModel extends BaseSimpleItemQueryModel {

    public IStringField name();

    public BaseItemHandleQueryModel.ItemHandleQueryModel owner();

    public interface ItemContainerQueryModel extends BaseItemContainerQueryModel, ISingleItemQueryModel {

        public static final ItemContainerQueryModel ROOT =
            new ItemContainerQueryModelImpl(null, null);

    }

    public interface ManyItemContainerQueryModel extends BaseItemContainerQueryModel, IManyItemQueryModel {


    }
}
