/*
 * Shared view of any parsed quick query piece: its text span within the input.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

public interface IParsedQuickQueryElement {
	public CharSequence getInputSection();
	public int getStartPosition();
	public int getEndPosition();
}
