/*
 * Answers the server-split framework's request for a project-area query model for an item type by
 * looking up the type's name in a per-instance map.
 */
package com.ibm.team.repository.service.internal.vvc.serversplit;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.serversplit.handler.internal.AbstractComponentSourceHandler;

import java.util.HashMap;
import java.util.Map;

public class VVCServerSplitSourceHandler extends AbstractComponentSourceHandler
{
    /**
     * Keyed by IItemType name and built once per handler by the static initializer below.
     */
    private Map<String, ISingleItemQueryModel> projectAreaQueryModelMap =  initprojectAreaQueryModelMapMap();


    private static Map<String, ISingleItemQueryModel> initprojectAreaQueryModelMapMap()
    {
    	// No query models are registered, so every lookup yields null.
    	return new HashMap<String, ISingleItemQueryModel>();
    }

    @Override
	public ISingleItemQueryModel getProjectAreaQueryModel(IItemType itemType)
    {
        // A null itemType throws NullPointerException before the map is consulted.
        return projectAreaQueryModelMap.get(itemType.getName());
    }
}
