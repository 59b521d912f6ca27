/*
 * Labels symbolic link wrappers with the symbolic link image and their name, optionally followed
 * by a version string. The wrapper's display option picks whether that string is the version
 * number, the version id or nothing at all; a chosen version string is passed through
 * CustomTreeViewer.markupDecorations, controlled by the customMarkup flag, before it is bound next
 * to the name.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider for SymbolicLinkItemWrapper
 * 
 *
 */
public class SymbolicLinkItemLabelProvider extends BaseLabelProvider {

    /**
     * Passed to CustomTreeViewer.markupDecorations to decide how the version text is marked up;
     * the no-argument constructor sets it false.
     */
    private final boolean customMarkup;
    
    public SymbolicLinkItemLabelProvider() {
        this(false);
    }
    
    public SymbolicLinkItemLabelProvider(final boolean customMarkup) {
        super();
        this.customMarkup = customMarkup;
    }
    
    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Unlike the snapshot providers this casts without a type check, so any other element type
        // throws ClassCastException.
        SymbolicLinkItemWrapper symbolicLink = (SymbolicLinkItemWrapper) element;

        Image image = getImage(ImagePool.SYMBOLIC_LINK);
        label.setImage(image);
        
        String versionStr = null;
        // Any display option other than the two version cases leaves versionStr null.
        switch (symbolicLink.getDisplayOption()) {
        case SHOW_VERSION_NUMBER:
            versionStr = symbolicLink.getVersionNumber();
            break;
        case SHOW_VERSION_ID:
            versionStr = symbolicLink.getVersionId();
            break;
        default:
            break;
        }

        // Null here covers both an option that shows no version and a getter that returned null;
        // either way only the name is shown.
        if (versionStr == null) {
            label.setText(symbolicLink.getName());
        } else {
            // Markup is applied to the version part only, never to the name.
            versionStr = CustomTreeViewer.markupDecorations(versionStr, customMarkup);
            label.setText(NLS.bind(Messages.RepositoryFilesView_VersionIdLabel, symbolicLink.getName(), versionStr));
        }
    }

}
