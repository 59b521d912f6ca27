/*
 * Concrete target handler that keeps AbstractItemTypeTargetHandler's pass-through hooks unchanged.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.serversplit.handler.IItemTypeTargetHandler;

public class DefaultItemTypeTargetHandler extends AbstractItemTypeTargetHandler implements IItemTypeTargetHandler {

}
