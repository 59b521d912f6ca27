/*
 * Makes the build common package promotion REST service interface available in this package,
 * adding no members.
 */
package com.ibm.team.enterprise.promotion.common;

public interface IPackagePromotionRestService extends com.ibm.team.enterprise.build.common.promotion.IPackagePromotionRestService
{
}
