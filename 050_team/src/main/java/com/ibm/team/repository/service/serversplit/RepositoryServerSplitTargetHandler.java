/*
 * Uses the inherited target-side component handling unchanged and adds no members.
 */
package com.ibm.team.repository.service.serversplit;

import com.ibm.team.serversplit.handler.IComponentTargetHandler;
import com.ibm.team.serversplit.handler.internal.AbstractComponentTargetHandler;

public class RepositoryServerSplitTargetHandler extends
		AbstractComponentTargetHandler implements IComponentTargetHandler {

}
