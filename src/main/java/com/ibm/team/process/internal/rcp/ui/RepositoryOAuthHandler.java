/*
 * Runs an OAuth authorization step in an embedded browser popup and returns the URL the browser
 * finally reaches. authorize runs the popup through syncExec, which blocks the caller until the
 * popup is disposed. The captured URL passes back through the volatile fResult. Popup shows an
 * application-modal shell with a read-only address field, a browser and a progress bar, and runs
 * its own event loop. It closes itself once a page finishes loading at a URL that carries an
 * oauth_token together with either a verifier or a request token secret.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.transport.client.IOAuthHandler;
import com.ibm.team.repository.transport.client.OAuthHandler;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RepositoryOAuthHandler extends OAuthHandler {
	
	@Override
	public IOAuthHandler.IResponse authorize(final String url) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Reset first so a result from an earlier call is never returned if this popup
				// yields nothing.
				fResult = null;
				authorizeUI(url);
			}
		});
		// A null or blank result, such as when the user closes the popup early, gives a null
		// response.
		if (fResult == null || fResult.trim().length() == 0)
			return null;
		return new Response(fResult, Status.OK_STATUS);
	}

	/**
	 * Written on the UI thread inside syncExec and read afterward by the calling thread.
	 */
	private volatile String fResult;
	private void authorizeUI(String url) {
		fResult = new Popup().open(url);
	}
	
	static class Popup {

		/**
		 * Only find() is applied, so just the presence of each parameter after a ? or & matters.
		 */
		private static Pattern fgOauthVerifier = Pattern.compile(".*[?&]oauth_verifier=([^&]+)"); //$NON-NLS-1$
		private static Pattern fgSecretPattern = Pattern.compile(".*[?&]request_token_secret=([^&]+)"); //$NON-NLS-1$
		private static Pattern fgTokenPattern = Pattern.compile(".*[?&]oauth_token=([^&]+)"); //$NON-NLS-1$

		private Shell fPopup;
		private Text fAddress;
		ProgressBar fProgress;
		private Browser fBrowser;
		private String fResultUrl;
		private boolean fShouldClose;

		private Popup() {
		}

		/**
		 * For ...?oauth_token=a&oauth_verifier=b the token and verifier both match, so
		 * fShouldClose becomes true and the URL is kept. With only oauth_token, fShouldClose
		 * becomes false but a URL kept earlier stays.
		 */
		final void handleLocationChanged(LocationEvent event) {
			fAddress.setText(event.location);
			String url = event.location;
			if (!fgTokenPattern.matcher(url).find())
				return;
			boolean hasVerifier = fgOauthVerifier.matcher(url).find();
			boolean hasSecret = fgSecretPattern.matcher(url).find();
			fShouldClose = hasVerifier || hasSecret;
			if (fShouldClose)
				fResultUrl = url;
		}

		private String open(final String url) {
			Display display = Display.getCurrent();
			// When no shell is active, the first shell of the display becomes the parent.
			Shell shell = display.getActiveShell();
			// fall back to the first shell when none is active
			if (shell == null)
				shell = display.getShells()[0];

			fPopup = new Shell(shell, SWT.RESIZE | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
			fPopup.setText(Messages.RepositoryOAuthHandler_0);
			fPopup.setSize(650, 600);
			fPopup.setLayout(new GridLayout());

			fAddress = new Text(fPopup, SWT.BORDER | SWT.READ_ONLY);
			fAddress.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			fAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fAddress.setText(url);

			fBrowser = new Browser(fPopup, SWT.BORDER);
			fBrowser.setUrl(url);
			fBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));

			fProgress = new ProgressBar(fPopup, SWT.HORIZONTAL);
			fProgress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			fBrowser.addProgressListener(new ProgressListener() {
				@Override
				public void changed(ProgressEvent event) {
					// The event's total becomes the maximum, and the bar is shown only once some
					// progress is reported.
					fProgress.setMaximum(event.total);
					fProgress.setSelection(event.current);
					if (event.current > 0)
						fProgress.setVisible(true);
				}
				
				@Override
				public void completed(ProgressEvent event) {
					fProgress.setVisible(false);
					handleCompleted(event);
				}
			});

			fBrowser.addLocationListener(new LocationAdapter() {
				@Override
				public void changed(LocationEvent event) {
					handleLocationChanged(event);
				}

				@Override
				public void changing(LocationEvent event) {
					// Forwarding changing to changed updates the address and checks the URL before
					// navigation as well as after it.
					changed(event);
				}
			});
			
			fPopup.open();

			// This nested event loop keeps the UI responsive and returns only after the shell is
			// disposed, either by handleCompleted or by the user.
			while (!fPopup.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			
			// Null unless a matching URL was seen.
			return fResultUrl;
		}

		protected void handleCompleted(ProgressEvent event) {
			// Closing is deferred until the matching page has finished loading.
			if (fShouldClose) {
				fPopup.close();
			}
		}

	}
}
