package com.ibm.team.build.common.model;

/**
 * A handle to the compile results of one package (or other unit) of a compile contribution.
 */
public interface ICompilePackageHandle extends IBuildItemHandle {
}
