/*
 * Opens the stored help information center in the workbench's external browser while a busy cursor
 * is shown. If nothing is stored yet, it first stores the contributed entry.
 */
package com.ibm.team.process.ide.help.handlers;

import com.ibm.team.process.ide.help.server.prefs.ICPreferences;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ELMHelpHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		BusyIndicator.showWhile(null, new Runnable() {

			public void run() {
				try {
					// getIC returns null when the stored name is empty, so the contributed entry
					// is saved first and then read back through getIC.
					if (ICPreferences.getIC() == null)
						ICPreferences.setIC(ICPreferences.getContributedIC());
					// The stored href becomes a java.net.URL. A malformed href or a browser
					// failure only prints a stack trace, and the handler still returns normally.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
							.openURL(new URL(ICPreferences.getIC().getHref()));
				} catch (PartInitException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}

}
