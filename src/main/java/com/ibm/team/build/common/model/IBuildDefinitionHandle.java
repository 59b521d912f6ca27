package com.ibm.team.build.common.model;

/**
 * A handle to a build definition: how to build, with its properties and configuration.
 */
public interface IBuildDefinitionHandle extends IBuildItemHandle {
}
