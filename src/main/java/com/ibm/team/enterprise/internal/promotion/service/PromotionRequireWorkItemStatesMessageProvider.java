/*
 * Supplies the promotion-specific summary and description texts, taken from Messages, for problems
 * raised when work items are not in required states.
 */
package com.ibm.team.enterprise.internal.promotion.service;

import com.ibm.team.enterprise.internal.process.common.IRequireWorkItemStatesMessageProvider;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;

public class PromotionRequireWorkItemStatesMessageProvider implements IRequireWorkItemStatesMessageProvider {
	
	public String getDescription() {
		return Messages.RequireWorkItemStatesAdvisor_PROMOTION_ERROR_DESCRIPTION;
	}
	
	public String getSummary() {
		return Messages.RequireWorkItemStatesAdvisor_PROMOTION_ERROR_SUMMARY;
	}

}
