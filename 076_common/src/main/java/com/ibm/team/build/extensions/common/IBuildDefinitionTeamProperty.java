/*
 * Describes a set of team build properties as a list of names alongside fifteen string-keyed maps,
 * each carrying one attribute such as alias, default, kind or validator. Map.get on a key a map
 * lacks yields null, and for the Boolean maps unboxing that null into a boolean throws
 * NullPointerException.
 */
package com.ibm.team.build.extensions.common;

import java.util.List;
import java.util.Map;

public interface IBuildDefinitionTeamProperty {
	public List<String> getName();
	public Map<String, String> getAlias();
	public Map<String, String> getDefaults();
	public Map<String, Boolean> getVisible();
	public Map<String, Boolean> getInclude();
	public Map<String, String> getElement();
	public Map<String, String> getSeparator();
	public Map<String, String> getDescription();
	public Map<String, IBuildPropertyKindEnumeration.Kind> getKind();
	public Map<String, String> getLabel();
	public Map<String, Boolean> getRequired();
	public Map<String, Boolean> getGenericEditAllowed();
	public Map<String, Boolean> getWellKnown();
	public Map<String, Boolean> getScheduleOverride();
	public Map<String, BuildPropertyKindCustom> getKindCustom();
	public Map<String, IBuildDefinitionTeamPropertyDetails> getValidate();
}
