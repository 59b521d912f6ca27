/*
 * Configuration-aware item types get the same source handling as DefaultItemTypeSourceHandler.
 * Their widened queries come from getItemHandles in AbstractItemTypeSourceHandler, which checks
 * itemType.isConfigurationAware().
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;

/**
 * Default handler implementation for configuration-aware resources.
 */
public class DefaultConfigurationAwareItemSourceHandler extends DefaultItemTypeSourceHandler {

    public DefaultConfigurationAwareItemSourceHandler(IItemType itemType, IServerQueryService queryService, IInternalPrimitiveTransactionService txnService, ISingleItemQueryModel projectAreaQueryModel) {
        super(itemType, queryService, txnService, projectAreaQueryModel);
    }
}
