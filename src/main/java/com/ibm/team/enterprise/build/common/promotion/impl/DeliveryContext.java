package com.ibm.team.enterprise.build.common.promotion.impl;

import com.ibm.team.enterprise.common.common.EnterpriseThreadCache;

/**
 * Keeps track of whether the current thread runs in a promotion context.
 * 
 * 
 */
public class DeliveryContext {

	private static final String IS_PROMOTION_CONTEXT = "isPromotionContext"; //$NON-NLS-1$

	/* To remember the promotion context we use EnterpriseThreadCache class,
	 * that will keep IS_PROMOTION_CONTEXT in a subcache labeled with a qualified class name.
	 */
	public static boolean isInPromotionContext(){
		
		// All three methods must use this same literal subcache name. An unset or null value reads
		// as false.
		Boolean value = (Boolean) EnterpriseThreadCache.get("com.ibm.team.enterprise.internal.promotion.common.DeliveryContext", IS_PROMOTION_CONTEXT); //$NON-NLS-1$
		return value == null ? false : value.booleanValue();
	}

	public static void setInPromotionContext() {
		// The subcache is enabled before the flag is stored. Clearing stores null rather than
		// false, which isInPromotionContext also reports as false.
		EnterpriseThreadCache.enableSubcache("com.ibm.team.enterprise.internal.promotion.common.DeliveryContext"); //$NON-NLS-1$
		EnterpriseThreadCache.put("com.ibm.team.enterprise.internal.promotion.common.DeliveryContext", IS_PROMOTION_CONTEXT, Boolean.TRUE); //$NON-NLS-1$
	}

	public static void setOutOfPromotionContext(){

		EnterpriseThreadCache.put("com.ibm.team.enterprise.internal.promotion.common.DeliveryContext", IS_PROMOTION_CONTEXT, null); //$NON-NLS-1$
	}
}
