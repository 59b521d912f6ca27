/*
 * Empty input-side subtype of IBuildFileHandle, extended by InputBuildFileHandle.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

public interface IInputBuildFileHandle extends IBuildFileHandle {

}
