/*
 * Makes the build common package promotion service interface available in this package, adding no
 * members.
 */
package com.ibm.team.enterprise.promotion.common;

public interface IPackagePromotionService extends com.ibm.team.enterprise.build.common.promotion.IPackagePromotionService
{
}
