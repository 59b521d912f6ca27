/*
 * Empty output-side subtype of IBuildFileHandle, adding no members.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

public interface IOutputBuildFileHandle extends IBuildFileHandle {

}
