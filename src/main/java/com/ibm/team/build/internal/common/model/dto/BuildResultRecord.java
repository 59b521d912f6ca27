package com.ibm.team.build.internal.common.model.dto;

/**
 * The build result record as the build's data transfer model carries it.
 */
public interface BuildResultRecord extends IBuildResultRecord {
}
