/*
 * Builds a list of web locations for wrapped repository items and puts it on the system clipboard
 * as plain text. The static copy helper turns each wrapper into a location string using its
 * repository's public URI and its item. It joins the strings with the platform line separator and
 * hands the text to a short-lived clipboard on the context's display. Subclasses supply run, which
 * is abstract here.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class AbstractCopyItemWebURLAction extends AbstractActionDelegate {

    @Override
    public abstract void run(Shell shell,
                             IWorkbenchPage page,
                             IStructuredSelection selection);

    /**
     * Does nothing for an empty list; otherwise each wrapper adds exactly one location, in list
     * order.
     */
    public static void copyToClipboard(final UIContext context,
                                       List<AbstractWrapper> selections) {
        if (selections.isEmpty()) {
            return;
        }
        final String lineSeparator = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        for (AbstractWrapper selection : selections) {
            // The separator goes only between entries, so two items give "first<sep>second" with
            // no trailing separator.
            if (sb.length() > 0) {
                sb.append(lineSeparator);
            }
            String webURL = getWebURL(selection);
            sb.append(webURL);
        }
        // The list is non-empty here, so the text is empty only when every location string is
        // empty, and then the clipboard is left alone.
        if (sb.length() > 0) {
            Clipboard cb = new Clipboard(context.getDisplay());
            TextTransfer textTransfer = TextTransfer.getInstance();
            cb.setContents(new Object[] {sb.toString()},
                           new Transfer[] {textTransfer});
            // The Clipboard holds native resources, so it is disposed right after the contents are
            // set.
            cb.dispose();
        }
    }

    /**
     * Combines the wrapper's item with the public URI of the wrapper's repository into a Location
     * and returns its string form.
     */
    private static String getWebURL(AbstractWrapper selection) {
        String repoURI = Repositories.getPublicURI(selection.getRepository());
        Location selectionLoc = Location.itemLocation(selection.getItem(),
                                                      repoURI);
        return selectionLoc.toString();
    }

}
