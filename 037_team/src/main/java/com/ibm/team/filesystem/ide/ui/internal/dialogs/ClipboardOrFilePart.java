/*
 * Builds a group with two radio buttons, clipboard or file, plus a browsable filename field, and
 * turns the user's choice into a result that can write a byte stream to either destination. The
 * radio buttons and the constructor's restore step all write an Integer into one shared
 * observable. Its change listener keeps the buttons, the field's enabled state, the cached int
 * selection and the combined validation status in step. create must run before the other instance
 * methods that touch widgets. After the dialog, savePreferences stores the choice for the next
 * create, and getResult hands back a ClipboardOrFileResult whose confirmOverwrite and write do the
 * actual output.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.BrowsableFilenameField;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.Preferences;

/**
 * Part used to configuring a destination of a file, either to the clipboard of to a file.
 */
public class ClipboardOrFilePart {
	
	/**
	 * Key in the input's preferences node for the last chosen destination; savePreferences writes
	 * it and create reads it back.
	 */
	private static final String RADIO_SELECTION = "radioSelection"; //$NON-NLS-1$

	/**
	 * These values are both the widget data of the two radio buttons and the values held by the
	 * radioSelection observable.
	 */
	public static final int CLIPBOARD_SELECTION = 0; 
	public static final int FILE_SELECTION = 1;
	
	private CombinedStatus validationStatus;
	private ClipboardOrFilePartInput input;
	/**
	 * Int copy of radioSelection, set by its change listener; it stays 0 (clipboard) until create
	 * sets the observable, and getResult and savePreferences read it.
	 */
	private int intRadioSelection;
	private WritableValue radioSelection;
	/**
	 * Latest text of the filename field, kept even when the clipboard is chosen, so the result
	 * always carries it.
	 */
	private String filename;
	private BrowsableFilenameField filenameField;
	
	/**
	 * Copies the Integer data of the clicked radio button into the shared observable; the change
	 * listener registered in create then does the rest of the update.
	 */
	private static class RadioSelectionListener implements SelectionListener {
		
		private WritableValue radioSelection;
		
		public RadioSelectionListener(WritableValue radioSelection) {
			this.radioSelection = radioSelection;
		}
		
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		
		public void widgetSelected(SelectionEvent e) {
			Object data = e.widget.getData();
			if (data != null && data instanceof Integer) {
				radioSelection.setValue(data);
			}
			e.doit = false;
		}

		
	}
		
	/**
	 * Data object used to initialize the ClipboardOrFilePart object.
	 */
	public static class ClipboardOrFilePartInput {
		
		private String title;
		private Preferences preferences;
		private boolean save;
		private String filterExtensions[];
		private String filterNames[];
		private String fileString;
		private String browseString;
		
		/**
		 * A null title is replaced by the save or open default message, depending on the save
		 * flag; every other argument is stored as given.
		 */
		public ClipboardOrFilePartInput(String title, String fileString, String browseString, Preferences preferences, boolean save, String[] filterExtensions, String[] filterNames) {
			if (title == null)
				title = save ? Messages.ClipboardOrFilePart_SAVE_LOCATION : Messages.ClipboardOrFilePart_OPEN_LOCATION;
			this.title = title;
			this.fileString = fileString;
			this.browseString = browseString;
			this.preferences = preferences;
			this.save = save;
			this.filterExtensions = filterExtensions;
			this.filterNames = filterNames;
		}
		
		public String getTitle() {
			return title;
		}

		public Preferences getPreferences() {
			return preferences;
		}
		
		public boolean isSave() {
			return save;
		}

		public String[] getFilterExtensions() {
			return filterExtensions;
		}

		public String[] getFilterNames() {
			return filterNames;
		}
		
		public String getFileString() {
			return fileString;
		}
		
		public String getBrowseString() {
			return browseString;
		}
	}
	
	/**
	 * Data object used to return the result of the user interaction.
	 */
	public static class ClipboardOrFileResult {
		
		private boolean clipboard;
		private String filename;

		public ClipboardOrFileResult(boolean clipboard, String filename) {
			this.clipboard = clipboard;
			this.filename = filename;
		}

		public boolean isClipboard() {
			return clipboard;
		}
		
		public String getFilename() {
			return filename;
		}
		
		/**
		 * Test to see if a save may be performed.
		 * @param shell used for dialogs.
		 */
		public boolean confirmOverwrite(Shell shell) {
			// Confirm if the save location is a file and the file already exists.
			if (!isClipboard()) {
				// Clipboard destinations and files that do not exist yet pass without a dialog;
				// otherwise the result is the user's answer, true only when they confirm.
				File file = new File(getFilename());
				if (file.exists()) {
					return MessageDialog.openConfirm(shell, Messages.ClipboardOrFilePart_CONFIRM_OVERWRITE_TITLE, NLS.bind(Messages.ClipboardOrFilePart_CONFIRM_OVERWRITE_MESSAGE, getFilename()));						
				}
			}
			return true;
		}
		
		/**
		 * Write the output either to the clipboard or to a file.
		 * @param out output stream to write.
		 * @param display used for running on the UI thread.
		 * @return status of the operation.
		 */
		public IStatus write(final ByteArrayOutputStream out, final Display display) {
			// An empty stream returns a warning before anything is opened, so no file is created
			// and the clipboard is left unchanged.
			if (out.size() == 0) {
				return FileSystemStatusUtil.getStatusFor(IStatus.WARNING, Messages.ClipboardOrFilePart_NO_CONTENT_TO_WRITE);
			}
				
			if (!isClipboard()) {
				FileOutputStream fileOutput = null;
				try {
					// FileOutputStream replaces the content of an existing file; an IOException
					// while opening or writing is returned as an error status instead of being
					// thrown.
					fileOutput = new FileOutputStream(getFilename());
					out.writeTo(fileOutput);
				} catch (IOException e) {
					return FileSystemStatusUtil.getStatusFor(e);							
				} finally {
					if (fileOutput != null) {
						try {
							// Close runs in finally, and a failing close returns its own status,
							// which takes precedence over a status returned from the try or catch
							// block.
							fileOutput.close();
						} catch (IOException e) {
							return FileSystemStatusUtil.getStatusFor(e);
						}
					}
				}
			} else {
				// ByteArrayOutputStream.toString decodes the bytes with the platform's default
				// charset.
				final String string = out.toString();
				// syncExec runs the block on the display's UI thread and waits for it, so the
				// clipboard already holds the text when OK is returned; the Clipboard object is
				// disposed right after setContents.
				display.syncExec(new Runnable() {
					public void run() {
						Clipboard c = new Clipboard(display);
						c.setContents(new Object[] {string}, new Transfer[] {TextTransfer.getInstance()});
						c.dispose();
					}
				});
			}
			return Status.OK_STATUS;
		}

	}
	
	/**
	 * Only stores the input; widgets, the observable and the validation status are made in create,
	 * so getters return null and savePreferences fails until create has run.
	 */
	public ClipboardOrFilePart(ClipboardOrFilePartInput input) {
		this.input = input;
	}

	public BrowsableFilenameField getBrowseableFilenameField() {
		return filenameField;
	}
	
	public IObservableValue getRadioSelection() {
		return radioSelection;
	}
	
	/**
	 * Create the part.
	 * @param composite the parent composite.
	 * @param context the wigdet factory context.
	 */
	public void create(Composite composite, WidgetFactoryContext context) {
		final Group group = new Group(composite, SWT.NONE);
		
		final Button clipboardButton = new Button(group, SWT.RADIO);
		clipboardButton.setData(CLIPBOARD_SELECTION);
		Composite spacer = new Composite(group, SWT.NONE);
		
		final Button fileButton = new Button(group, SWT.RADIO);
		fileButton.setData(FILE_SELECTION);
		
		// The filename field gets its own child node named "filename" under the input's
		// preferences node.
		Preferences filenameNode = input.getPreferences().node("filename"); //$NON-NLS-1$
		
		BrowsableFilenameField.Type type;
		if (input.isSave()) {
			type = BrowsableFilenameField.Type.Save;
		} else {
			type = BrowsableFilenameField.Type.Open;
		}
		// The flag value handed to the field depends only on whether the part is for saving or
		// opening.
		int flags = type == BrowsableFilenameField.Type.Save ? 448 : 64;
		filenameField = new BrowsableFilenameField(group, input.getBrowseString(), context, filenameNode, type, flags);
		
		// The observable and combined status must exist before the listeners below are added,
		// since both listeners use them.
		radioSelection = new WritableValue(Realm.getDefault());
		validationStatus = new CombinedStatus();
		
		SelectionListener selectionListener = new RadioSelectionListener(radioSelection);
		clipboardButton.addSelectionListener(selectionListener);
		fileButton.addSelectionListener(selectionListener);
		
		// Choosing the file destination adds the field's validation status to the combined status
		// and enables the field; choosing the clipboard removes it and disables the field, so
		// filename errors count only for the file destination.
		radioSelection.addChangeListener(new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				intRadioSelection = (Integer) radioSelection.getValue();
				
				// This will disable/enable the filename field and also add/remove the status to be validated.
				if (intRadioSelection == CLIPBOARD_SELECTION) {
					clipboardButton.setSelection(true);
					validationStatus.removeStatus(filenameField.getValidationStatus());
					filenameField.setEnabled(false);
				} else {
					fileButton.setSelection(true);
					validationStatus.addStatus(filenameField.getValidationStatus());
					filenameField.setEnabled(true);
				}
			}
		});
		
		filenameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Refreshes the cached filename on every edit, so getResult sees the current text.
				filename = filenameField.getText();
				// Add changing the selection will disable/enable the filename field and also add/remove the status to be validated.
				if (filenameField.getText().length() > 0 && radioSelection.getValue() == fileButton) {
					radioSelection.setValue(FILE_SELECTION);
				}
			}});
		
		filenameField.setFilterExtensions(input.getFilterExtensions());
		filenameField.setFilterNames(input.getFilterNames());
		
		filename = filenameField.getText();
		
		group.setText(input.getTitle()); 
		clipboardButton.setText(Messages.ClipboardOrFilePart_CLIPBOARD);
		fileButton.setText(input.getFileString());
		
		// Restores the saved choice: file only when the stored value is FILE_SELECTION and the
		// field starts with non-empty text, e.g. stored 1 with an empty field gives clipboard.
		// Setting the value fires the change listener, which sets intRadioSelection and the
		// field's enabled state.
		int selection = input.getPreferences().getInt(RADIO_SELECTION, CLIPBOARD_SELECTION);
		if (selection == FILE_SELECTION && filenameField.getText().length() > 0) {
			radioSelection.setValue(FILE_SELECTION);
		} else {
			radioSelection.setValue(CLIPBOARD_SELECTION);
		}
		
		// The spacer takes the clipboard button's defaults but spans two columns, filling the rest
		// of the first row of the three-column grid so the file button starts the next row.
		GridDataFactory.defaultsFor(clipboardButton).span(2, 1).applyTo(spacer);
		
		Dialog.applyDialogFont(composite);
				
		// generateLayout assigns default layout data only to children that have none, so the
		// spacer keeps the span set above.
		GridLayoutFactory.fillDefaults().numColumns(3).margins(LayoutConstants.getMargins()).generateLayout(group);
	}
	
	/**
	 * Save the dialog preferences.
	 */
	public void savePreferences() {
		// Also stores the int selection that the next create reads under the same key.
		filenameField.addToHistory();
		input.getPreferences().putInt(RADIO_SELECTION, intRadioSelection);
	}
	
	/**
	 * The part validation status.
	 * @return validation status
	 */
	public IObservableValue getValidationStatus() {
		return validationStatus;
	}
	
	/**
	 * @return the result of the interaction.
	 */
	public ClipboardOrFileResult getResult() {
		// The clipboard flag comes from the cached selection; the filename is passed along for
		// either destination.
		return new ClipboardOrFileResult(intRadioSelection == CLIPBOARD_SELECTION, filename);
	}
	
	

}
