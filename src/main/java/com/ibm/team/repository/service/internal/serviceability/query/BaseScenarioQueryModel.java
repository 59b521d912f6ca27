/*
 * Declares the query model for scenarios, with three string fields: componentName, productName and
 * name. Nested single-item and many-item variants add the matching query interfaces. Queries start
 * from ROOT, a ScenarioQueryModelImpl built with both constructor arguments null.
 */
package com.ibm.team.repository.service.internal.serviceability.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.serviceability.query.impl.ScenarioQueryModelImpl;

public interface BaseScenarioQueryModel extends BaseSimpleItemQueryModel {

    IStringField              componentName();

    IStringField              productName();
    
    IStringField              name();
    
    public interface ScenarioQueryModel extends BaseScenarioQueryModel, ISingleItemQueryModel {
        /**
         * As an interface field, this is implicitly public static final, so every caller shares
         * this one instance.
         */
        ScenarioQueryModel ROOT = new ScenarioQueryModelImpl(null, null);
    }
    
    public interface ManyScenarioQueryModel extends BaseScenarioQueryModel, IManyItemQueryModel {}
}
