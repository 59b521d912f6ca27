/*
 * String constants shared by the reference search: parameter keys, search type names, the limit-to
 * values that Utils.inScope compares against, and help context IDs.
 */
package com.ibm.team.enterprise.ref.integrity.internal;

@SuppressWarnings("nls")
public interface Constants {

	public static final String search_repository_uuid = "ref_integ_repository_uuid";
	public static final String search_project_area_uuid = "ref_integ_project_area_uuid";
	public static final String search_type = "search_type";
	public static final String search_limit_to = "limit_to";

	public static final String system = "system";
	public static final String system_definition = "system_definition";
	public static final String sys_def_contribution = "sys_def_contribution";
	public static final String retarget_wrapper = "wrapper";

	public static final String search_repository = "repository";
	public static final String search_target = "target";
	public static final String search_label = "search_label";
	public static final String search_Optional_build_definition = "OptionalBuildDefinition";

	/**
	 * Utils.inScope matches limitTo against these three with equals, so they must stay distinct.
	 */
	public static final String archived = "archived";
	public static final String active = "active";
	public static final String all = "all";

	/**
	 * Interface fields are implicitly public static final, so PREFIX is public despite the missing
	 * modifier. Each help ID appends a suffix, e.g. HELP_CONTEXT_REF_TYPE is
	 * "com.ibm.team.build.ui.type".
	 */
	static final String PREFIX = "com.ibm.team.build.ui";
	public static final String HELP_CONTEXT_REF_INTEGRITY_SRCH_PG = PREFIX
			+ ".search_page";
	public static final String HELP_CONTEXT_REF_TARGET = PREFIX + ".target";
	public static final String HELP_CONTEXT_REF_REPO = PREFIX + ".repository";
	public static final String HELP_CONTEXT_REF_PROJ_AREA = PREFIX
			+ ".project_area";
	public static final String HELP_CONTEXT_REF_TYPE = PREFIX + ".type";
	public static final String HELP_CONTEXT_REF_LIMIT = PREFIX + ".limit_to";
}
