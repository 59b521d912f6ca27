/*
 * Immutable pairing of a process definition with a locale, which the label provider uses to choose
 * a translated name; the locale may be null.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessDefinition;

import java.util.Locale;

public class ProcessDefinitionLocaleEntry {

	private final IProcessDefinition fDefinition;
	private final Locale fLocale;
	
	public ProcessDefinitionLocaleEntry(IProcessDefinition definition, Locale locale) {
		super();
		fDefinition= definition;
		fLocale= locale;
	}
	
	public IProcessDefinition getProcessDefinition() {
		return fDefinition;
	}
	
	public Locale getLocale() {
		return fLocale;
	}
}
