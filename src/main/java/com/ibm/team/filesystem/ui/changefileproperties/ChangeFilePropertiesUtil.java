/*
 * Maps line-delimiter values to display labels and builds an SWT link that leads to the file
 * properties preference page. The label map is filled once in a static initializer and read by
 * delimiterToString. One link factory makes a default listener that opens the page on the given
 * shell; the other takes the caller's listener.
 */
package com.ibm.team.filesystem.ui.changefileproperties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.LineDelimiter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ChangeFilePropertiesUtil {

    /**
     * Iterates in insertion order: the five labelled delimiters first, then any remaining enum
     * values.
     */
    public final static Map<LineDelimiter, String> DELIMITER_STRINGS = new LinkedHashMap<LineDelimiter, String>();
    static {
        DELIMITER_STRINGS.put(LineDelimiter.LINE_DELIMITER_NONE, Messages.ChangeFilePropertiesUtil_NoneBinaryLabel);
        DELIMITER_STRINGS.put(LineDelimiter.LINE_DELIMITER_LF, Messages.ChangeFilePropertiesUtil_LfUnixLabel);
        DELIMITER_STRINGS.put(LineDelimiter.LINE_DELIMITER_CR, Messages.ChangeFilePropertiesUtil_CrMacLabel);
        DELIMITER_STRINGS.put(LineDelimiter.LINE_DELIMITER_CRLF, Messages.ChangeFilePropertiesUtil_CRLFWindowsLabel);
        DELIMITER_STRINGS.put(LineDelimiter.LINE_DELIMITER_PLATFORM, Messages.ChangeFilePropertiesUtil_PlatformLabel);
        // Enum constants without a message label fall back to their toString, so every non-null
        // delimiter has an entry and the lookup below never yields null.
        for (LineDelimiter delimiter : LineDelimiter.values()) {
            if (!DELIMITER_STRINGS.containsKey(delimiter)) {
                DELIMITER_STRINGS.put(delimiter, delimiter.toString());
            }
        }
    }

    public static String delimiterToString(LineDelimiter delimiter) {
        // A null delimiter gets the Unknown label, since the map holds no null key.
        if (delimiter == null) {
            return Messages.ChangeFilePropertiesUtil_UnknownLabel;
        }
        return DELIMITER_STRINGS.get(delimiter);
    }

    /**
     * Only static members are offered, so instances are blocked.
     */
    private ChangeFilePropertiesUtil() {

    }

    public static Link createLinkToFilePropertiesPreferencePage(Composite composite, final Shell shell) {
        // Opens the page by its id with no filter list or data; default selection is ignored.
        return createLinkToFilePropertiesPreferencePage(composite, new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(shell,
                    "com.ibm.team.filesystem.ide.ui.changefileproperties.ChangeFilePropertiesPreferencePage", //$NON-NLS-1$
                    null, null);
                prefDialog.open();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    public static Link createLinkToFilePropertiesPreferencePage(Composite composite,
            SelectionListener selectionListener) {
        // The link's text and style are fixed here; the caller supplies only the parent and the
        // action.
        Link link = new Link(composite, SWT.NONE);
        link.setText(Messages.ChangeFilePropertiesUtil_FilePropertyPreferencesLink);
        link.addSelectionListener(selectionListener);
        return link;
    }

}
