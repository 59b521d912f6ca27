package com.ibm.team.filesystem.rcp.ui.internal.properties;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Utility methods for the ChangeFileProperties UI.
 *
 */
public class ChangeFilePropertiesUtil {

	/**
	 * Iteration order is insertion order, so the five known delimiters always come first and any
	 * other constants follow in enum declaration order.
	 */
	public static final Map<FileLineDelimiter, String> DELIMITER_STRINGS;
	
	static {
		DELIMITER_STRINGS = new LinkedHashMap<FileLineDelimiter, String>();
		DELIMITER_STRINGS.put(FileLineDelimiter.LINE_DELIMITER_NONE,
				Messages.ChangeFilePropertiesUtil_0);
		DELIMITER_STRINGS.put(FileLineDelimiter.LINE_DELIMITER_LF,
				Messages.ChangeFilePropertiesUtil_1);
		DELIMITER_STRINGS.put(FileLineDelimiter.LINE_DELIMITER_CR,
				Messages.ChangeFilePropertiesUtil_2);
		DELIMITER_STRINGS.put(FileLineDelimiter.LINE_DELIMITER_CRLF,
				Messages.ChangeFilePropertiesUtil_3);
		DELIMITER_STRINGS.put(FileLineDelimiter.LINE_DELIMITER_PLATFORM,
				Messages.ChangeFilePropertiesUtil_4);
		
		// Any constant without a message falls back to its toString(), so every non-null delimiter
		// has an entry.
		for (FileLineDelimiter delim : FileLineDelimiter.values()) {
			if (!DELIMITER_STRINGS.containsKey(delim)) {
				DELIMITER_STRINGS.put(delim, delim.toString());
			}
		}
	}
	
	public static String delimiterToString(FileLineDelimiter delimiter) {
		// Null is answered with a separate message rather than a map lookup.
		if (delimiter == null) {
			return Messages.ChangeFilePropertiesUtil_5;
		}
		// Every enum constant is a key, so this is non-null for any non-null delimiter.
		return DELIMITER_STRINGS.get(delimiter);
	}

	// Utility class
	private ChangeFilePropertiesUtil() {}

	/**
	 * Create a {@link Link} to the ChangeFileProperties preference page.
	 * 
	 * @param composite the parent
	 * @param shell the current shell
	 * @return the link
	 */
	public static Link createLinkToFilePropertiesPreferencePage(
			Composite composite, final Shell shell) {
		// Only a plain selection opens the preference dialog; default selection does nothing.
		return createLinkToFilePropertiesPreferencePage(composite, new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				PreferenceDialog prefDialog = PreferencesUtil
						.createPreferenceDialogOn(shell,
								"com.ibm.team.filesystem.ide.ui.changefileproperties.ChangeFilePropertiesPreferencePage", //$NON-NLS-1$
								null, null);
				
				prefDialog.open();
			}
		});
	}

	/**
	 * Create a {@link Link} to the ChangeFileProperties preference page.
	 * 
	 * @param composite the parent
	 * @param selectionListener the listener
	 * @return the link
	 */
	public static Link createLinkToFilePropertiesPreferencePage(
			Composite composite, SelectionListener selectionListener) {
		// SWT.WRAP lets the message wrap instead of widening the parent.
		Link link = new Link(composite, SWT.WRAP);
		link.setText(Messages.ChangeFilePropertiesUtil_6);
		link.addSelectionListener(selectionListener);
		return link;
	}

	/**
	 * Create a {@link Link} to the user's ChangeFileProperties properties
	 * page.
	 * 
	 * @param composite the parent
	 * @param userPath the path of the user in the FileSystem space
	 * @param selectionListener the listener
	 * @return the link
	 */
	public static Link createLinkToUserPropertiesPage(Composite composite, IPath userPath,
			SelectionListener selectionListener) {
		Link link = new Link(composite, SWT.WRAP);
		// The path is shown in portable form, so separators are '/' on every platform.
		link.setText(NLS.bind(Messages.ChangeFilePropertiesUtil_7, userPath.toPortableString()));
		link.addSelectionListener(selectionListener);
		return link;
	}
}
