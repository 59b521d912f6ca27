/*
 * Declares an I-prefixed query model for scenarios, with componentName, productName and name
 * string fields plus single-item and many-item variants. ROOT is a ScenarioQueryModelImpl with
 * both constructor arguments null, so that class must also implement IScenarioQueryModel.
 */
package com.ibm.team.repository.service.internal.serviceability.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.serviceability.query.impl.ScenarioQueryModelImpl;

public interface IBaseScenarioQueryModel extends BaseSimpleItemQueryModel {

    IStringField              componentName();

    IStringField              productName();
    
    IStringField              name();
    
    public interface IScenarioQueryModel extends IBaseScenarioQueryModel, ISingleItemQueryModel {
        IScenarioQueryModel ROOT = new ScenarioQueryModelImpl(null, null);
    }
    
    public interface IManyScenarioQueryModel extends IBaseScenarioQueryModel, IManyItemQueryModel {}
}
