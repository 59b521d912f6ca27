/*
 * Supplies the text for each cell of the sync status table, where each row element is expected to
 * be an ExternalProxyWorkingCopy. getColumnText picks a column from 0 to 6 and builds the cell
 * from the proxy, its sync rule or its linked item handle. The standard label provider passed to
 * the constructor is used only to label a linked item whose full state is loaded. No column shows
 * an image.
 */
package com.ibm.team.interop.ide.ui.internal.views;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.util.NLS;

import java.text.DateFormat;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels to display cell contents of the sync status table.
 */
public class SyncStatusLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * The given provider is kept for column 5, where it labels the full state of the linked item.
     */
    public SyncStatusLabelProvider(StandardLabelProvider stdLabelProvider) {
        this.fStdLabelProvider = stdLabelProvider;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // no image
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {

        // Rows of any other type get null rather than an empty string.
        if (!(element instanceof ExternalProxyWorkingCopy)) {
            return null;
        }

        ExternalProxyWorkingCopy proxyWorkingCopy = (ExternalProxyWorkingCopy) element;
        IExternalProxy proxy = proxyWorkingCopy.getExternalProxy();
        ISyncRule syncRule = proxyWorkingCopy.getSyncRule();
        IItemHandle itemHandle = proxyWorkingCopy.getLinkedItemHandle();
        // Each case appends to this builder. A missing value leaves the cell empty, and a column
        // index outside 0 to 6 skips every case and returns "".
        StringBuilder s = new StringBuilder();

        switch (columnIndex) {
        case 0: // modified
            if (proxy.modified() != null) {
                // Uses the shared short date-and-time format of the default locale.
                s.append(fgDateTimeFormatter.format(proxy.modified()));
            }
            break;

        case 1: // status
            s.append(proxyWorkingCopy.getSyncStatusText());
            break;

        case 2: // rule
            if (syncRule != null && syncRule.getExternalTypeName() != null) {
                s.append(syncRule.getExternalTypeName());
            }
            break;

        case 3: // external id
            if (proxy.getExternalIdHint() != null) {
                s.append(proxy.getExternalIdHint());
            }

            // The URI is used when the hint is null or empty, since either way nothing was
            // appended.
            if (s.length() == 0) {
                String uri = proxyWorkingCopy.getExternalUri();
                if (uri != null) {
                    s.append(uri);
                }
            }
            break;

        case 4: // item type
            if (itemHandle != null) {
                // Shows the name of the item type, which is available without the item's full
                // state.
                s.append(itemHandle.getItemType().getName());
            }
            break;

        case 5: // item
            if (itemHandle != null) {
                // Without full state, the cell explains why the item is unresolved, using the
                // error recorded on the working copy.
                if (itemHandle.hasFullState()) {
                    s.append(fStdLabelProvider.getText(itemHandle.getFullState()));
                } else {
                    Exception itemError = proxyWorkingCopy.getLinkedItemError();
                    if (itemError instanceof ItemNotFoundException) {
                        s.append(NLS.bind(Messages.SyncStatusLabelProvider_ERROR_ITEM_NOT_FOUND,
                                itemHandle.getItemId().getUuidValue(), new Object[0]));
                    } else {
                        // A null error is bound as an empty string, so the message still formats.
                        s.append(NLS.bind(Messages.SyncStatusLabelProvider_ERROR_RESOLVING_ITEM,
                                itemHandle.getItemId().getUuidValue(),
                                new Object[] { itemError == null ? "" : itemError.toString() })); //$NON-NLS-1$
                    }
                }
            }
            break;
        case 6: // error
            if (proxy.getLastErrorString() != null) {
                // Each run of CR and LF characters becomes one blank, so "a\r\nb\n\nc" shows as "a
                // b c" on a single line.
                s.append(LINE_TERMINATOR_PATTERN.matcher(proxy.getLastErrorString()).replaceAll(BLANK));
            }
            break;
        }

        return s.toString();
    }

    // private fields
    private final StandardLabelProvider fStdLabelProvider;

    // private constants
    private static final DateFormat fgDateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.SHORT);
    /**
     * The plus sign matches a whole run of line breaks, so a CRLF pair yields one blank, not two.
     */
    private final static Pattern LINE_TERMINATOR_PATTERN = Pattern.compile("[\\r\\n]+"); //$NON-NLS-1$
    private final static String BLANK = " "; //$NON-NLS-1$

}
