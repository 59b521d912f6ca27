/*
 * Makes the build common promotion service interface available in this package, adding no members.
 */
package com.ibm.team.enterprise.promotion.common;

public interface IPromotionService extends com.ibm.team.enterprise.build.common.promotion.IPromotionService
{
}
