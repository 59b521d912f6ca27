/*
 * Adds nothing of its own and takes all target-side server-split behaviour from
 * AbstractComponentTargetHandler.
 */
package com.ibm.team.repository.service.internal.vvc.serversplit;

import com.ibm.team.serversplit.handler.IComponentTargetHandler;
import com.ibm.team.serversplit.handler.internal.AbstractComponentTargetHandler;

public class VVCServerSplitTargetHandler extends AbstractComponentTargetHandler implements IComponentTargetHandler {

}
