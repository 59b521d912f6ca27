/*
 * Browser function that asks the owning graphical baselines page to copy its URL. The call
 * arguments are ignored and the callback is never invoked, so the browser gets no result back.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks;

import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesPage;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;

public class CopyUrlHook extends EmbeddedBrowser.EmbeddedFunction {

	public static final String NAME = "copyURL"; //$NON-NLS-1$
	private final GraphicalBaselinesPage fGraphicalBaselinesPage;

	public CopyUrlHook(GraphicalBaselinesPage graphicalBaselinesPage) {
		fGraphicalBaselinesPage = graphicalBaselinesPage;
	}

	@Override
	public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs,
			EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		fGraphicalBaselinesPage.copyUrl();
	}
}
