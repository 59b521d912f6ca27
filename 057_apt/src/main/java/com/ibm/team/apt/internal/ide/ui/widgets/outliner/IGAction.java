/*
 * A callback that a button runs, receiving the button that fired it.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public interface IGAction {

	void run(GButton button);
}
