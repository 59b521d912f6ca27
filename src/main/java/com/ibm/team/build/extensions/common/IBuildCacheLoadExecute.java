/*
 * Adds to the append and usage setters an execute step returning a list of T.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IBuildCacheLoadExecute<T> extends IBuildCacheLoad {

	public List<T> execute() throws TeamRepositoryException;

}
