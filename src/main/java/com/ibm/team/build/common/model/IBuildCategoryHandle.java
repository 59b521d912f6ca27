package com.ibm.team.build.common.model;

/**
 * A handle to a build category: an older way of grouping build definitions, which clients may still delete.
 */
public interface IBuildCategoryHandle extends IBuildItemHandle {
}
