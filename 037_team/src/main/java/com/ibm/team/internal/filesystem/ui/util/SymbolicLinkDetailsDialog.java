/*
 * Dialog that lists symbolic links. Each row shows the local path, the target, whether the link
 * points to a directory and the sandbox root, and, when showNonInteroperableLinks is set, also the
 * broken and interoperability states. The constructor zips the parallel input arrays into
 * five-element rows, and the summary message is computed statically before the fields exist.
 * createDropDownDialogArea shows the rows in a table through the inner label provider. Without the
 * flag, only broken links are counted and listed. A don't-show-again toggle drives
 * shouldPromptAgain.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SymbolicLinkDetailsDialog extends DetailsDialog {
    /**
     * Each row is an Object[] of IShareable, target String, directory Boolean, broken Boolean and
     * non-interoperable Boolean; the label provider and applyFilter read these by index.
     */
    private List<Object[]> links= new ArrayList<Object[]>();
    private boolean showNonInteroperableLinks;

    class SymbolicLinkDetailsLabelProvider extends TypeLabelProvider {
        /**
         * One image is fetched per label provider and shared by every row.
         */
        private Image symbolicLink= getImage(ImagePool.SYMBOLIC_LINK);

        public void updateLabel(ViewerLabel label, Object element) {
            IShareable shareable= (IShareable) ((Object[])element)[0];
            String target= (String) ((Object[])element)[1];
            Boolean directoryLink= (Boolean) ((Object[])element)[2];
            Boolean brokenLink= (Boolean) ((Object[])element)[3];
            Boolean nonInteroperableLink= (Boolean) ((Object[])element)[4];
            // This flag is read when labels are built, after the constructor has set it. It
            // selects the six-argument message with broken and interoperability text; otherwise
            // the four-argument message is used.
            if (showNonInteroperableLinks) {
                label.setText(NLS.bind(Messages.WarnCommitUser_13,
                    new Object[] { shareable.getLocalPath().toString(),
                        target,
                        directoryLink ? Messages.WarnCommitUser_14 : Messages.WarnCommitUser_15,
                        shareable.getSandbox().getRoot().toString(),
                        brokenLink ? Messages.WarnCommitUser_17 : Messages.WarnCommitUser_18,
                        nonInteroperableLink ? Messages.WarnCommitUser_19 : Messages.WarnCommitUser_20}));
            } else {
                label.setText(NLS.bind(Messages.SymbolicLinkDetailsDialog_3,
                    new Object[] { shareable.getLocalPath().toString(),
                    target,
                    directoryLink ? Messages.WarnCommitUser_14 : Messages.WarnCommitUser_15,
                    shareable.getSandbox().getRoot().toString() }));
            }
            label.setImage(symbolicLink);
        }
    }

    public SymbolicLinkDetailsDialog(Shell parent, boolean showNonInteroperableLinks, IShareable[] shareables, String[] targets, Boolean[] directoryLinks, Boolean[] brokenLinks, Boolean[] nonInteroperableLinks) {
        // getDialogMessage must be static because it runs as a super constructor argument, before
        // showNonInteroperableLinks is assigned below.
        super(parent, Messages.WarnCommitUser_12, getDialogMessage(shareables, brokenLinks, showNonInteroperableLinks), 8, ButtonBar.OkDetails);
        // All five arrays are indexed by the shareables' positions, so each must be at least as
        // long as shareables. The Boolean entries are later unboxed, so none may be null.
        for (int i= 0; i < shareables.length; i++) {
            Object[] entry= new Object[] {shareables[i], targets[i], directoryLinks[i], brokenLinks[i], nonInteroperableLinks[i]};
            links.add(entry);
        }
        this.showNonInteroperableLinks= showNonInteroperableLinks;

        // Sets up the toggle whose state shouldPromptAgain reads.
        initializeToggleButtonDontShowMeThisAgain(null, null);
    }

    private static String getDialogMessage(IShareable[] shareables, Boolean[] brokenLinks, boolean showNonInteroperableLinks) {
        if (showNonInteroperableLinks) {
            // With the flag set, the count is every shareable, broken or not.
            if (shareables.length == 1) {
                return Messages.WarnCommitUser_8;
            } else {
                return NLS.bind(Messages.SymbolicLinkDetailsDialog_0, shareables.length);
            }
        } else {
            // Only broken links are counted. For example, three links of which two are broken bind
            // 2 into SymbolicLinkDetailsDialog_2. Exactly one broken link uses the singular
            // message, and zero also goes to the bound message.
            int brokenOnly= 0;
            for (Boolean broken : brokenLinks) {
                if (broken) {
                    brokenOnly++;
                }
            }
            if (brokenOnly == 1) {
                return Messages.SymbolicLinkDetailsDialog_1;
            } else {
                return NLS.bind(Messages.SymbolicLinkDetailsDialog_2, brokenOnly);
            }
        }
    }

    @Override
    protected Composite createDropDownDialogArea(Composite parent) {
        Composite composite= new Composite(parent, SWT.NONE);

        TableViewer table= new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL);
        table.setLabelProvider(new SymbolicLinkDetailsLabelProvider());
        table.setContentProvider(new ArrayContentProvider());
        // The table input is either every row or only the broken ones, matching the count in the
        // dialog message.
        table.setInput(applyFilter());

        applyDialogFont(composite);

        GridLayoutFactory.fillDefaults().generateLayout(composite);
        return composite;
    }

    private Object applyFilter() {
        if (showNonInteroperableLinks) {
            return links;
        }
        List<Object[]> filteredLinks= new ArrayList<Object[]>(links.size());
        for (Object[] entry: links) {
            // Slot 3 is the broken flag.
            if ((Boolean) entry[3]) {
                filteredLinks.add(entry);
            }
        }
        return filteredLinks;
    }

    public boolean shouldPromptAgain() {
        // A checked don't-show-again toggle means no further prompt.
        return ! getToggleState();
    }
}
