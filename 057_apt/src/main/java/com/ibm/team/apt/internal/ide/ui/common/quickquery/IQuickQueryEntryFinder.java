/*
 * Participant adding find, next and previous navigation, each with a wrap flag.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

public interface IQuickQueryEntryFinder extends IQuickQueryParticipant {

	public boolean find(boolean wrap);
	
	public boolean findNext(boolean wrap);
	
	public boolean findPrevious(boolean wrap);
	
}
