package com.ibm.team.repository.rcp.ui.internal.databinding;

import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Button;

/**
 * Helpers that show a status in dialog pages, dialogs and part sites, and keep it in sync as the
 * status changes.
 */
public class DatabindingUtil {
	private DatabindingUtil() {
		/* Do not instantiate */
	}

	/**
	 * Create a status with no icon but displays a message
	 * 
	 * @param severity
	 *            The severity of the message
	 * @param message
	 *            The message to display
	 * @return The status
	 */
	public static IStatus createNoIconMessage(int severity, String message) {
		// The code -1163014131 marks a status to be shown without an icon; the binding supports
		// test for it.
		return new Status(severity, RepositoryUiPlugin.PLUGIN_ID, -1163014131,
				message, null);
	}

	/**
	 * Display the message in a dialog page
	 * 
	 * @param page
	 *            The page to show the message in
	 * @param status
	 *            The status message to display
	 * @param forceNone
	 *            If true, never show an icon
	 */
	public static void setMessage(DialogPage page, IStatus status,
			boolean forceNone) {
		if (status == null) {
			page.setMessage(null);
		} else {
			int severity = status.getSeverity();
			// Severity 0 clears the message, 1 shows information and 2 a warning. Anything higher,
			// such as error or cancel, shows as an error. A null status also clears the message.
			if (severity <= 0) {
				page.setMessage(null);
			} else if (severity <= 1) {
				page.setMessage(status.getMessage(),
						forceNone ? DialogPage.NONE : DialogPage.INFORMATION);
			} else if (severity <= 2) {
				page.setMessage(status.getMessage(),
						forceNone ? DialogPage.NONE : DialogPage.WARNING);
			} else {
				page.setMessage(status.getMessage(),
						forceNone ? DialogPage.NONE : DialogPage.ERROR);
			}
		}
	}

	/**
	 * Display the message in a title area dialog
	 * 
	 * @param dialog
	 *            The dialog to show the message in
	 * @param status
	 *            The status message to display
	 * @param forceNone
	 *            If true never show an icon
	 * @param defaultMessage
	 *            The message to display when there is no status to show.
	 */
	public static void setMessage(TitleAreaDialog dialog, IStatus status,
			boolean forceNone, String defaultMessage) {
		if (status == null) {
			dialog.setMessage(defaultMessage);
		} else {
			int severity = status.getSeverity();
			// Unlike the page variant, a null or OK status shows the default message instead of
			// clearing it. Other severities map as in the page variant.
			if (severity <= 0) {
				/* Mimic the behavior of page.setMessage to reset the message */
				dialog.setMessage(defaultMessage);
			} else if (severity <= 1) {
				dialog.setMessage(status.getMessage(),
						forceNone ? DialogPage.NONE : DialogPage.INFORMATION);
			} else if (severity <= 2) {
				dialog.setMessage(status.getMessage(),
						forceNone ? DialogPage.NONE : DialogPage.WARNING);
			} else {
				dialog.setMessage(status.getMessage(),
						forceNone ? DialogPage.NONE : DialogPage.ERROR);
			}
		}
	}

	/**
	 * Mirrors a status into a part site. The listener is removed by dispose(), which bindMessage
	 * calls when the site's parent is disposed.
	 */
	static final class SiteBindingSupport {
		private IObservableValue status;
		private IChangeListener changeListener = new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				updateMessage();
			}
		};
		private IControlSite site;

		public SiteBindingSupport(IControlSite site, IObservableValue _status) {
			this.site = site;
			status = _status;
			status.addChangeListener(changeListener);
			updateMessage();
		}

		public void updateMessage() {
			// The value must be an IStatus and is passed on as is, including null.
			site.setStatus((IStatus) status.getValue());
		}

		public void dispose() {
			status.removeChangeListener(changeListener);
		}
	}

	/**
	 * Keeps a dialog page's message in sync with a status, and for wizard and preference pages
	 * also their completeness or validity. The listener is removed when the page's control is
	 * disposed, so the control must exist when this is built.
	 */
	final static class PageBindingSupport {
		private boolean initialStatus = true;

		IObservableValue status;
		private DialogPage page;
		IChangeListener changeListener = new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				updateMessage();
			}
		};

		public PageBindingSupport(DialogPage page, IObservableValue _status) {
			status = _status;
			this.page = page;
			status.addChangeListener(changeListener);
			page.getControl().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					status.removeChangeListener(changeListener);
				}
			});
			updateMessage();
		}

		final void updateMessage() {
			// The value must be a non-null IStatus, because its code and severity are read
			// directly.
			IStatus statusValue = ((IStatus) status.getValue());
			/*
			 * The first status shown, and statuses created by
			 * createNoIconMessage(), are displayed without an icon.
			 */
			setMessage(page, statusValue, initialStatus
					|| statusValue.getCode() == -1163014131);

			if (page instanceof WizardPage) {
				WizardPage wp = (WizardPage) page;
				// Only error severity and above blocks the page; warnings still let it complete.
				wp.setPageComplete(statusValue.getSeverity() < IStatus.ERROR);
			} else if (page instanceof PreferencePage) {
				PreferencePage pp = (PreferencePage) page;
				pp.setValid(statusValue.getSeverity() < IStatus.ERROR);
			}

			// Cleared after the first update, so later statuses get their icons.
			initialStatus = false;
		}
	}

	/**
	 * Same as the page support, but it drives the OK button and falls back to a default message.
	 * The listener is removed when the dialog's shell is disposed, so the shell must already
	 * exist.
	 */
	static class TitleAreaDialogBindingSupport {
		private boolean initialStatus = true;

		private TitleAreaDialog dialog;

		private Button okButton;
		IObservableValue status;
		private String defaultMessage;
		IChangeListener changeListener = new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				updateMessage();
			}
		};

		public TitleAreaDialogBindingSupport(TitleAreaDialog dialog,
				Button okButton, IObservableValue status, String defaultMessage) {
			this.dialog = dialog;
			this.okButton = okButton;
			this.status = status;
			this.defaultMessage = defaultMessage;
			status.addChangeListener(changeListener);
			dialog.getShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					TitleAreaDialogBindingSupport.this.status.removeChangeListener(changeListener);
				}
			});
			updateMessage();
		}

		final void updateMessage() {
			IStatus statusValue = ((IStatus) status.getValue());
			/*
			 * The first status shown, and statuses created by
			 * createNoIconMessage(), are displayed without an icon.
			 */
			setMessage(dialog, statusValue, initialStatus
					|| statusValue.getCode() == -1163014131, defaultMessage);

			// Disabled only at error severity or above.
			okButton.setEnabled(statusValue.getSeverity() < IStatus.ERROR);

			initialStatus = false;
		}
	}

	/**
	 * Bind a status variable to a DialogPage, updating the dialog page's
	 * message as necessary. This also handles WizardPage and PreferencePage
	 * subclasses appropriately.
	 * 
	 * @param page
	 *            The page
	 * @param status
	 *            The status to bind to the page
	 */
	public static void bindMessage(DialogPage page, IObservableValue status) {
		// The support object stays reachable through the listener it registers on the status, so
		// no reference is kept here.
		new PageBindingSupport(page, status);
	}

	/**
	 * Bind a status variable to a Part control site.
	 * 
	 * @param site
	 *            the site
	 * @param validationStatus
	 *            The validation status for the site
	 */
	public static void bindMessage(IControlSite site,
			IObservableValue validationStatus) {
		final SiteBindingSupport bindingSupport = new SiteBindingSupport(site,
				validationStatus);
		// Disposal follows the site's parent control, so the parent must exist when binding.
		site.getParent().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				bindingSupport.dispose();
			}
		});
	}
	
	/**
	 * Bind a status variable to a TitleAreaDialog.
	 * 
	 * @param dialog
	 *            the dialog
	 * @param okButton
	 * 			  the OK button to disable when there is an error
	 * @param validationStatus
	 *            The validation status
	 * @param defaultMessage
	 *            The message to display in the dialog when there is no
	 *            validation state to show
	 */
	public static void bindMessage(TitleAreaDialog dialog, Button okButton, IObservableValue validationStatus, String defaultMessage) {
		new TitleAreaDialogBindingSupport(dialog, okButton, validationStatus, defaultMessage);
	}
}
