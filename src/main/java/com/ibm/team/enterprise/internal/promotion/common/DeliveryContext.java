/*
 * Stores a per-thread promotion flag in EnterpriseThreadCache, in a subcache keyed by this class's
 * name.
 */
package com.ibm.team.enterprise.internal.promotion.common;

import com.ibm.team.enterprise.common.EnterpriseThreadCache;

/**
 * A convenience for accessing the promotion context flag in the thread cache
 */
public class DeliveryContext {
	
	private static final String IS_PROMOTION_CONTEXT = "isPromotionContext";  //$NON-NLS-1$

	public static boolean isInPromotionContext() {
		Boolean bCache = (Boolean)EnterpriseThreadCache.get(DeliveryContext.class.getName(), IS_PROMOTION_CONTEXT); 
		// A flag that was never set, or was cleared to null, reads as false.
		return (bCache == null) ? false : bCache.booleanValue();
	}
	
	public static void setInPromotionContext() {
		// The subcache is enabled before the put; setOutOfPromotionContext skips this step and
		// only stores null.
		EnterpriseThreadCache.enableSubcache(DeliveryContext.class.getName());
		EnterpriseThreadCache.put(DeliveryContext.class.getName(), IS_PROMOTION_CONTEXT, Boolean.valueOf(true));    
	}
	
	public static void setOutOfPromotionContext() {
		EnterpriseThreadCache.put(DeliveryContext.class.getName(), IS_PROMOTION_CONTEXT, null);     
	}
}
