package com.ibm.team.enterprise.systemdefinition.common;

import java.util.List;
import java.util.Map;

/**
 * A search path as builds read it: where a build looks for dependencies.
 */
public interface ISearchPath extends ISystemDefinition {

	List<String> getPath();

	Map<String, Object> getProperties();
}
