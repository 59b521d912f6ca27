/*
 * Supplies the styled text and icons for the change summary tree by switching on the element's
 * class: component entries, parent folder entries, item entries and subcomponent change entries.
 * getStyledText builds plain text through the private getText overloads, then colours one segment
 * such as a disjoint count, merge count, inaccessible count or version id. getImage picks a base
 * icon and may lay an add, delete or disjoint marker over it. Images built on demand are cached in
 * two maps. Together with the fixed images created at construction, they are released in dispose,
 * after which the images this provider handed out can no longer be drawn.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ChangeSummaryLabelProvider extends BaseLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    /**
     * Caches one Image per editor-registry descriptor, so files whose names map to the same icon
     * share a single Image; getBaseImage fills it and dispose empties it.
     */
    private Map<ImageDescriptor,Image> fileImages = new HashMap<ImageDescriptor,Image>();
    /**
     * Caches overlay images keyed by their composite descriptor; a lookup in getDecoratedImage
     * finds an entry only when an equal DecorationOverlayIcon, with the same base image and
     * overlays, is built again.
     */
    private Map<DecorationOverlayIcon,Image> decoratedImages = new HashMap<DecorationOverlayIcon,Image>();
    
    /**
     * Stylers take their colours from the JFace colour registry by key; versionsStyler colours
     * version ids, and conflictsStyler colours the disjoint, merge and inaccessible segments.
     */
    private StyledString.Styler versionsStyler = StyledString.createColorRegistryStyler("DECORATIONS_COLOR", null); //$NON-NLS-1$
    private StyledString.Styler conflictsStyler = StyledString.createColorRegistryStyler("com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONFLICT_DESCRIPTION_COLOR", null); //$NON-NLS-1$
    
    /**
     * Colours the whole label of a subcomponent change whose component could not be read.
     */
    private StyledString.Styler inaccessibleComponentStyler = StyledString.createColorRegistryStyler("com.ibm.team.internal.filesystem.ui.ColorDefinitions.COMPONENT_HIERARCHY_MISSING_COMPONENT", null);  //$NON-NLS-1$

    /**
     * These four images are created once per provider and owned by it, which is why dispose
     * releases them even though two are built from workbench shared descriptors.
     */
    private Image componentImage = ImagePool.COMPONENT.createImage();
    private Image fileImage = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
            ISharedImages.IMG_OBJ_FILE).createImage();
    private Image folderImage = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
            ISharedImages.IMG_OBJ_FOLDER).createImage();
    private Image symlinkImage = ImagePool.SYMBOLIC_LINK.createImage();

    @Override
    public StyledString getStyledText(Object element) {
        // Item entries get one of three layouts: disjoint, merge with more than one review entry,
        // or plain text optionally followed by a version id.
        if (element instanceof CombinedChangeSetsItemEntry) {

            CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) element;
            String versionIdString = getVersionDisplayString(entry);
            if (!entry.isComparable()) {
                // disjoint
                String text = getText(element);
                // get number of change sets in the review entries list (which
                // represent the disjoint changes)
                int changeSetCount = entry.getReviewEntries().length;
                
                // With three review entries the decorator is bound with "3", then bound after the
                // item text; its position in the result splits the label into a prefix, the
                // coloured decorator and a suffix.
                String disjointText =NLS.bind(Messages.AggregateChangesTree_disjointChangesDecorator, Integer.toString(changeSetCount));
                String displayText = NLS.bind(Messages.AggregateChangesTree_disjointChangesText, text, disjointText);
                
                int startIndex = displayText.indexOf(disjointText);
                
                StyledString string = new StyledString();
                string.append(displayText.substring(0, startIndex));
                string.append(
                        displayText.substring(startIndex, startIndex + disjointText.length()), 
                        conflictsStyler);
                string.append(displayText.substring(startIndex+disjointText.length()));
                return string;
            } else if (entry.isMerge() && entry.getReviewEntries().length > 1) {
                String mergeText;
                // A single merge uses a fixed message; for a mergeCount of 2 the other message is
                // bound with "2".
                if (entry.getMergeCount() == 1) {
                    mergeText = Messages.ChangeSummaryLabelProvider_1; 
                } else {
                    mergeText = NLS.bind(Messages.ChangeSummaryLabelProvider_0, Integer.toString(entry.getMergeCount()));
                }
                // When a version id exists it is placed before the merge text, and the combined
                // string is what gets coloured below.
                if (versionIdString != null) {
                    mergeText = NLS.bind(Messages.AggregateChangesTree_disjointChangesText,versionIdString, mergeText);
                }
                                
                String text = getText(element);
                String displayText = NLS.bind(Messages.AggregateChangesTree_disjointChangesText, text, mergeText);
                
                // Everything from the first occurrence of the merge text to its end is coloured
                // with the conflict styler, including any version id prepended above.
                int mergeTextStart = displayText.indexOf(mergeText);
                
                StyledString string = new StyledString();
                string.append(displayText.substring(0, mergeTextStart));
                string.append(
                        displayText.substring(mergeTextStart, mergeTextStart + mergeText.length()), 
                        conflictsStyler);
                string.append(displayText.substring(mergeTextStart+mergeText.length()));
                return string;
            } else {
                // Folders, entries with no identifier and entries shown with the preference off
                // have a null version string and show only the decorated name.
                if (versionIdString != null) {
                    return getStyledString(entry, versionIdString);
                } else {
                    return new StyledString(getText(element));
                }
            }
        } else if (element instanceof CombinedChangeSetsComponentEntry) {

            String text = getText(element);

            // A positive count adds a coloured notice: a count of 1 uses the singular message, and
            // 2 or more uses the plural one with the number bound in.
            long inaccessibleCount = ((CombinedChangeSetsComponentEntry)element).getInaccessibleCount();
            if (inaccessibleCount > 0)
            {
                String inaccessibleText = inaccessibleCount > 1 ? 
                    NLS.bind(Messages.AggregateChangesTree_inaccessibleChangesPlural, Long.toString(inaccessibleCount)) :
                    NLS.bind(Messages.AggregateChangesTree_inaccessibleChangesSingular, Long.toString(inaccessibleCount));
                String displayText = NLS.bind(Messages.AggregateChangesTree_inaccessibleChangesText, text, inaccessibleText);
                
                int startIndex = displayText.indexOf(inaccessibleText);
                
                StyledString string =  new StyledString();
                string.append(displayText.substring(0, startIndex));
                string.append(
                        displayText.substring(startIndex, startIndex + inaccessibleText.length()), 
                        conflictsStyler);
                string.append(displayText.substring(startIndex+inaccessibleText.length()));
                return string;
            }
            return new StyledString(text);
            
            
        } else if (element instanceof CombinedSubcomponentChangeEntry) {
            CombinedSubcomponentChangeEntry entry = (CombinedSubcomponentChangeEntry) element;
            String text = getText(element);
            // A null component means the subcomponent could not be read, so the whole label, built
            // from the handle's UUID, is coloured.
            if (entry.getComponent() == null)
            {
                StyledString string =  new StyledString();
                string.append(text, inaccessibleComponentStyler);
                return string;
            }
            return new StyledString(text);
            
        } else {
            // Parent entries and any other element fall back to getText without styling.
            return new StyledString(getText(element));
        }
    }

    /**
     * Builds a five-slot overlay array indexed by IDecoration positions, fills only the
     * bottom-right slot, and composes it onto the base image at a size of 25 by 16 pixels.
     */
    private DecorationOverlayIcon createDecorationOverlayIcon(Image baseImage, ImageDescriptor overlay) {
        ImageDescriptor[] overlays = new  ImageDescriptor[5];
        overlays[IDecoration.BOTTOM_RIGHT]= overlay;
        final DecorationOverlayIcon decorationOverlayIcon = new DecorationOverlayIcon(baseImage, overlays, new Point(25, 16));
        return decorationOverlayIcon;
    }
    
    /**
     * A new descriptor is built on every call; the cache keeps the same base and overlay from
     * producing a second Image, which would otherwise be created and never disposed.
     */
    private Image getDecoratedImage(Image baseImage, ImageDescriptor overlay) {
        DecorationOverlayIcon overlayIcon = createDecorationOverlayIcon(baseImage, overlay);
        Image overlayImage = decoratedImages.get(overlayIcon);
        if (overlayImage == null) {
            overlayImage = overlayIcon.createImage();
            decoratedImages.put(overlayIcon, overlayImage);
        }
        return overlayImage;
    }
    
    @Override
    public Image getImage(Object element) {
        // Component, parent and item entries are tested in this order, then subcomponent changes;
        // elements of any other class get no image (null).
        if (element instanceof CombinedChangeSetsComponentEntry) {
            return componentImage;
        }

        if (element instanceof CombinedChangeSetsParentEntry) {
            return folderImage;
        }

        if (element instanceof CombinedChangeSetsItemEntry) {

            CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) element;
            Image baseImage = getBaseImage(entry);
            // Overlay precedence is disjoint first, then deletion (no final state), then addition
            // (no initial state), so a comparable entry lacking both states shows the delete
            // marker.
            if (!entry.isComparable()) 
            {
                return getDecoratedImage(baseImage, ImagePool.AGGREGATE_CHANGE_DISJOINT_OVR);
            }

            if (entry.getEstimatedFinalState() == null) 
            {
                return getDecoratedImage(baseImage, ImagePool.AGGREGATE_CHANGE_DEL_OVR);
            }

            if (entry.getEstimatedInitialState() == null) 
            {
                return getDecoratedImage(baseImage, ImagePool.AGGREGATE_CHANGE_ADD_OVR);
            }

            return baseImage;
        }

        if (element instanceof CombinedSubcomponentChangeEntry) {
            CombinedSubcomponentChangeEntry entry = (CombinedSubcomponentChangeEntry) element;
            // Added and removed subcomponents reuse the component icon with outgoing add or delete
            // overlays; other change types show the bare icon.
            if (entry.getChangeType() == CombinedSubcomponentChangeEntry.ChangeType.Addition) {
                return getDecoratedImage(componentImage, ImagePool.OUTGOING_ADD_OVRL);
            }

            if (entry.getChangeType() == CombinedSubcomponentChangeEntry.ChangeType.Removal) {
                return getDecoratedImage(componentImage, ImagePool.OUTGOING_DEL_OVRL);
            }

            return componentImage;
        }

        return null;
    }

    /**
     * Folder and symbolic link handles get fixed icons; other items take the editor registry's
     * icon for their file name, cached in fileImages, or the generic file icon when no name has
     * been set.
     */
    private Image getBaseImage(CombinedChangeSetsItemEntry entry) {
        // Use folder image for folders.
        if (entry.getVersionableHandle() instanceof IFolderHandle) {
            return folderImage;
        }
        if (entry.getVersionableHandle() instanceof ISymbolicLinkHandle) {
            return symlinkImage;
        }

        // Create file image lazily, because filename may not always be set.
        if (entry.getName() != null) {
            ImageDescriptor descriptor = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(
                    entry.getName());
            Image image = fileImages.get(descriptor);
            if (image == null) {
                image = descriptor.createImage();
                fileImages.put(descriptor, image);
            }
            return image;
        }
        return fileImage;
    }

    /**
     * Releases every image this provider created and empties both caches; images returned earlier
     * by getImage are disposed with them, so the provider must not be asked for images afterwards.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Image image : fileImages.values()) {
            image.dispose();
        }
        fileImages.clear();
        for (Image image : decoratedImages.values()) {
            image.dispose();
        }
        decoratedImages.clear();
        componentImage.dispose();
        fileImage.dispose();
        folderImage.dispose();
        symlinkImage.dispose();
    }

    /**
     * Text for each element kind: component name, parent path, item name (or the fallback name
     * when unset) with rename and move decoration, subcomponent text, and otherwise toString.
     */
    private String getText(Object element) {
        if (element instanceof CombinedChangeSetsComponentEntry) {
            return ((CombinedChangeSetsComponentEntry) element).getComponentName();
        }
        if (element instanceof CombinedChangeSetsParentEntry) {
            return ((CombinedChangeSetsParentEntry) element).getPath();
        }

        if (element instanceof CombinedChangeSetsItemEntry) {
            CombinedChangeSetsItemEntry item = (CombinedChangeSetsItemEntry) element;

            String name = item.getName();
            if (name == null) {
                name = item.getFallbackName();
            }

            return applyTextDecoration(item, name);
        }

        if (element instanceof CombinedSubcomponentChangeEntry) {
            CombinedSubcomponentChangeEntry entry = (CombinedSubcomponentChangeEntry) element;
            // The cast makes this call resolve to the CombinedSubcomponentChangeEntry overload
            // below, not back to this method.
            return getText(entry);
        }

        return element.toString();
    }

    /**
     * Uses the component's name, or for an unreadable component a message bound with its item
     * UUID, then wraps the text in the added or removed decorator for those change types.
     */
    private String getText(CombinedSubcomponentChangeEntry entry) {
        IComponent component = entry.getComponent();
        String text;

        if (component != null) {
            text = component.getName();
        } else {
            text = NLS.bind(Messages.AggregateChangesTree_inaccessibleSubcomponent, entry.getComponentHandle()
                    .getItemId().getUuidValue());
        }

        if (entry.getChangeType() == CombinedSubcomponentChangeEntry.ChangeType.Addition) {
            text = NLS.bind(Messages.AggregateChangesTree_subcomponentAddedDecorator, text);
        } else if (entry.getChangeType() == CombinedSubcomponentChangeEntry.ChangeType.Removal) {
            text = NLS.bind(Messages.AggregateChangesTree_subcomponentRemovedDecorator, text);
        }
        return text;
    }

    /**
     * Returns the text unchanged when path or name is unset. Otherwise a differing source name
     * marks a rename and a differing path UUID marks a move, and both together give the
     * moved-and-renamed label. Comparing path UUIDs requires pathUUID to be set whenever path and
     * name are.
     */
    private String applyTextDecoration(CombinedChangeSetsItemEntry item, String string) {
        if (item.getPath() == null || item.getName() == null) {
            return string;
        }
        if (!item.getName().equals(item.getSourceName())) {
            if (!item.getPathUUID().equals(item.getSourcePathUUID())) {
                return NLS.bind(Messages.AggregateChangesTree_movedRenamedFromLabel, new Object[] { string,
                        item.getSourcePath(), item.getSourceName() });
            }
            return NLS.bind(Messages.AggregateChangesTree_renamedFromLabel, string, item.getSourceName());

        }

        if (!item.getPathUUID().equals(item.getSourcePathUUID())) {
            return NLS.bind(Messages.AggregateChangesTree_movedFromLabel, string, item.getSourcePath());
        }

        return string;
    }

    /**
     * Binds the name and version id, applies any rename or move decoration to that bound text
     * before appending it, then colours the version id.
     */
    private StyledString getStyledString(CombinedChangeSetsItemEntry item, String versionString) {        
        String name = item.getName();
        if (name == null) {
            name = item.getFallbackName();
        }
        StyledString string = new StyledString();
        String bind = NLS.bind(Messages.AggregateChangesTree_versionIdText, name, versionString);
        // lastIndexOf finds the last occurrence, so when the id comes last an earlier match of the
        // same characters inside the name is not coloured.
        int index = bind.lastIndexOf(versionString);
        string.append(applyTextDecoration(item, bind));
        string.setStyle(index, versionString.length(), versionsStyler);
        return string;      
    }
    
    /**
     * Returns null for folders, for entries without an identifier, or when the change summary
     * preference is off; otherwise returns the long id if the repository-id preference is set,
     * else the short id.
     */
    private String getVersionDisplayString(CombinedChangeSetsItemEntry item) {
        
        if (item.getVersionableHandle() instanceof IFolderHandle) {
            return null;
        }
        IVersionableIdentifier versionIdentifier = item.getVersionIdentifier();

        if (versionIdentifier != null) {
            if (RcpUiPlugin.getDefault().getPreferenceStore()
                    .getBoolean("pref_show_version_identifiers_change_summary")) { //$NON-NLS-1$
                boolean showRepo = RcpUiPlugin.getDefault().getPreferenceStore()
                    .getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$
                return showRepo ? versionIdentifier.getLongVersionId() :  versionIdentifier.getShortVersionId();
            }
        }

        return null;

    }
}
