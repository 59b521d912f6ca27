package com.ibm.team.enterprise.dependencyset.common;

/**
 * <p> Dependency set service interface, exposing the build common dependency set service in this package.
 */
public interface IDependencySetService extends com.ibm.team.enterprise.build.common.dependencyset.IDependencySetService {

}
