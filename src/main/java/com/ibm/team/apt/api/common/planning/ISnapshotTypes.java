/*
 * Holds two snapshot type id constants and gives the snapshot types as a JSMap with string values.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.util.JSMap;

public interface ISnapshotTypes {
	public final static String TYPE_REGULAR = "com.ibm.team.apt.plansnapshot.regular";
	public final static String TYPE_PLANNED = "com.ibm.team.apt.plansnapshot.planned";

	public JSMap<String> getSnapshotTypesMap();
}
