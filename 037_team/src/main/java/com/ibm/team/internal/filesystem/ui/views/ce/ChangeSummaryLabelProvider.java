/*
 * Supplies the text and icons for the change summary tree, turning component, folder-path and item
 * entries into labels. getStyledText builds each label from getText, which adds moved or renamed
 * wording through applyTextDecoration. It then colours a version id, or a count of disjoint or
 * inaccessible changes, inside that label. getImage picks a base icon for each kind of entry and,
 * for items, overlays a marker for incomplete, deleted or added states. Every image made in the
 * constructor or cached in the two maps is owned here and released in dispose, so the provider
 * must be disposed once the viewer no longer needs it.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for the tree viewer used in the <code>ChangeSummaryView</code>.
 */
public class ChangeSummaryLabelProvider extends BaseLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	/**
	 * Holds one Image per editor-registry descriptor, so files that share an icon kind share one
	 * Image. getBaseImage fills it lazily and dispose empties it.
	 */
	private Map<ImageDescriptor, Image> fileImages = new HashMap<ImageDescriptor, Image>();
	/**
	 * getDecoratedImage looks entries up with a newly built icon each time, so reuse depends on
	 * DecorationOverlayIcon comparing equal by content.
	 */
	private Map<DecorationOverlayIcon, Image> decoratedImages = new HashMap<DecorationOverlayIcon, Image>();
	private StyledString.Styler versionsStyler = StyledString.createColorRegistryStyler("DECORATIONS_COLOR", null); //$NON-NLS-1$
	/**
	 * The same colour marks both the disjoint-changes count and the inaccessible-changes count.
	 */
	private StyledString.Styler conflictsStyler = StyledString.createColorRegistryStyler("com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONFLICT_DESCRIPTION_COLOR", null); //$NON-NLS-1$
	private Image componentImage;
	private Image fileImage;
	private Image folderImage;
	private Image symlinkImage;

	/**
	 * Each createImage call allocates a new SWT image, which is why dispose releases all four of
	 * these.
	 */
	public ChangeSummaryLabelProvider() {
		super();
		componentImage = ImagePool.COMPONENT.createImage();
		fileImage = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJ_FILE").createImage(); //$NON-NLS-1$
		folderImage = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJ_FOLDER").createImage(); //$NON-NLS-1$
		symlinkImage = ImagePool.SYMBOLIC_LINK.createImage();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public StyledString getStyledText(Object element) {
		// An item whose version is shown is labelled as name plus coloured version. Otherwise it
		// may get a disjoint-changes decorator instead.
		if (element instanceof CombinedChangeSetsItemEntry) {
			// If the entry has a version associated with it, display the version along with the element name
			CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) element;
			String displayString = getVersionDisplayString(entry);
			if (displayString == null) {
				// No version display
				String text = getText(element);
				int changeSetCount = entry.getReviewEntries().length;
				// The decorator appears only when the entry is incomplete and has at least two
				// review entries. For example, 3 review entries bind the decorator text with "3".
				if (entry.isIncomplete() && changeSetCount > 1) {
					// There is more than one disjoint line of descent. Decorate it to show that there are multiple sets of changes.
					String disjointText = NLS.bind(Messages.AggregateChangesTree_disjointChangesDecorator, Integer.toString(changeSetCount));
					String displayText = NLS.bind(Messages.AggregateChangesTree_disjointChangesText, text, disjointText);
					// The decorator is found inside the bound message rather than at a fixed
					// offset, because the message format decides where it goes. The label is then
					// split into the text before it, the coloured decorator and the text after it.
					int startIndex = displayText.indexOf(disjointText);
					StyledString string = new StyledString();
					string.append(displayText.substring(0, startIndex));
					string.append(displayText.substring(startIndex, startIndex + disjointText.length()), conflictsStyler);
					string.append(displayText.substring(startIndex + disjointText.length()));

					return string;
				}
				return new StyledString(text);
			}
			return getStyledString(entry, displayString);
		}
		if (element instanceof CombinedChangeSetsComponentEntry) {
			String text = getText(element);

			long inaccessibleCount = ((CombinedChangeSetsComponentEntry) element).getInaccessibleCount();
			// Exactly one inaccessible change uses the singular message and two or more use the
			// plural. A count of zero leaves just the component name.
			if (inaccessibleCount > 0l) {
				String inaccessibleText;
				if (inaccessibleCount > 1) {
					inaccessibleText = NLS.bind(Messages.AggregateChangesTree_inaccessibleChangesPlural, Long.toString(inaccessibleCount));
				} else {
					inaccessibleText = NLS.bind(Messages.AggregateChangesTree_inaccessibleChangesSingular, Long.toString(inaccessibleCount));
				}
				String displayText = NLS.bind(Messages.AggregateChangesTree_inaccessibleChangesText, text, inaccessibleText);
				int startIndex = displayText.indexOf(inaccessibleText);
				StyledString string = new StyledString();
				string.append(displayText.substring(0, startIndex));
				string.append(displayText.substring(startIndex, startIndex + inaccessibleText.length()), conflictsStyler);
				string.append(displayText.substring(startIndex + inaccessibleText.length()));

				return string;
			}
			return new StyledString(text);
		}
		return new StyledString(getText(element));
	}

	/**
	 * The other four slots stay null, so only the one overlay is drawn, on an icon 25 by 16 pixels
	 * in size.
	 */
	private DecorationOverlayIcon createDecorationOverlayIcon(Image baseImage, ImageDescriptor overlay) {
		// Overlay placed in the bottom-right quadrant
		ImageDescriptor[] overlays = new ImageDescriptor[5];
		overlays[3] = overlay;
		DecorationOverlayIcon icon = new DecorationOverlayIcon(baseImage, overlays, new Point(25, 16));

		return icon;
	}

	/**
	 * The Image for a given base and overlay pair is created only on first use; later calls return
	 * the cached one.
	 */
	private Image getDecoratedImage(Image baseImage, ImageDescriptor overlay) {
		DecorationOverlayIcon icon = createDecorationOverlayIcon(baseImage, overlay);
		Image image = decoratedImages.get(icon);
		if (image == null) {
			image = icon.createImage();
			decoratedImages.put(icon, image);
		}
		return image;
	}

	/**
	 * @see ILabelProvider#getImage(Object)
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof CombinedChangeSetsComponentEntry) {
			return componentImage;
		}
		if (element instanceof CombinedChangeSetsParentEntry) {
			return folderImage;
		}
		if (element instanceof CombinedChangeSetsItemEntry) {
			CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) element;
			Image baseImage = getBaseImage(entry);
			// Overlays take precedence in order: incomplete first, then deleted (no final state),
			// then added (no initial state). An entry that has both states gets the plain icon.
			if (entry.isIncomplete()) {
				return getDecoratedImage(baseImage, ImagePool.AGGREGATE_CHANGE_DISJOINT_OVR);
			}
			if (entry.getEstimatedFinalState() == null) {
				return getDecoratedImage(baseImage, ImagePool.AGGREGATE_CHANGE_DEL_OVR);
			}
			if (entry.getEstimatedInitialState() == null) {
				CombinedChangeSetsItemReviewEntry[] reviewEntries = entry.getReviewEntries();
				// A single change with no initial state that still carries merges is shown without
				// the add overlay.
				if (reviewEntries.length == 1 && reviewEntries[0].getMerges().length != 0)
					return baseImage;

				return getDecoratedImage(baseImage, ImagePool.AGGREGATE_CHANGE_ADD_OVR);
			}
			return baseImage;
		}
		return null;
	}

	/**
	 * Folders and symbolic links get fixed icons. Other items get an editor-registry icon chosen
	 * by name, or the generic file icon when the name is null.
	 */
	private Image getBaseImage(CombinedChangeSetsItemEntry entry) {
		IVersionableHandle versionableHandle = entry.getVersionableHandle();
		if (versionableHandle instanceof IFolderHandle) {
			return folderImage;
		} else if (versionableHandle instanceof ISymbolicLinkHandle) {
			return symlinkImage;
		} else {
			String entryName = entry.getName();
			ImageDescriptor baseImageDescriptor;
			if (entryName != null) {
				// The registry chooses the descriptor from the file name, so, for example, two
				// entries ending in .java get the same descriptor and share one cached Image.
				baseImageDescriptor = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(entryName);
				Image image = fileImages.get(baseImageDescriptor);
				if (image == null) {
					image = baseImageDescriptor.createImage();
					fileImages.put(baseImageDescriptor, image);
				}
				return image;
			}
		}
		return fileImage;
	}

	/**
	 * Cached images are released first, then the four built in the constructor. The provider must
	 * not draw anything after this.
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
	 * An item with no name falls back to its fallback name before decoration. Any unrecognised
	 * element is shown through toString.
	 */
	private String getText(Object element) {
		if (element instanceof CombinedChangeSetsComponentEntry) {
			return ((CombinedChangeSetsComponentEntry) element).getComponentName();
		}
		if (element instanceof CombinedChangeSetsParentEntry) {
			return ((CombinedChangeSetsParentEntry) element).getPath();
		}
		if (element instanceof CombinedChangeSetsItemEntry) {
			CombinedChangeSetsItemEntry item = ((CombinedChangeSetsItemEntry) element);
			String name = item.getName();
			if (name == null) {
				name = item.getFallbackName();
			}
			return applyTextDecoration(item, name);
		}
		return element.toString();
	}

	/**
	 * Decoration needs both a path and a name; otherwise the label is returned as given. A name
	 * that differs from the source name means a rename, and a path UUID that differs means a move.
	 * Both together give the moved-and-renamed label, and neither leaves the label unchanged.
	 */
	private String applyTextDecoration(CombinedChangeSetsItemEntry item, String string) {
		if (item.getPath() == null || item.getName() == null) {
			return string;
		}
		if (!item.getName().equals(item.getSourceName())) {
			if (!item.getPathUUID().equals(item.getSourcePathUUID())) {
				return NLS.bind(Messages.AggregateChangesTree_movedRenamedFromLabel, new Object[] { string, item.getSourcePath(), item.getSourceName() });
			} else {
				return NLS.bind(Messages.AggregateChangesTree_renamedFromLabel, string, item.getSourceName());
			}
		} else {
			if (!item.getPathUUID().equals(item.getSourcePathUUID())) {
				return NLS.bind(Messages.AggregateChangesTree_movedFromLabel, string, item.getSourcePath());
			}
		}
		return string;
	}

	/**
	 * The version's offset is measured in the bound text, using lastIndexOf so an earlier copy of
	 * the same text inside the name is not matched. The bound text is then passed through
	 * applyTextDecoration, and the version span at that offset is coloured.
	 */
	private StyledString getStyledString(CombinedChangeSetsItemEntry item, String versionString) {
		String name = item.getName();
		if (name == null) {
			name = item.getFallbackName();
		}
		StyledString string = new StyledString();
		String bind = NLS.bind(Messages.AggregateChangesTree_versionIdText, name, versionString);
		int index = bind.lastIndexOf(versionString);
		string.append(applyTextDecoration(item, bind));
		string.setStyle(index, versionString.length(), versionsStyler);
		return string;
	}

	/**
	 * Returns null when no version should appear: for folders, when there is no identifier, or
	 * when the change-summary preference is off. A second preference chooses the long id over the
	 * short one.
	 */
	private String getVersionDisplayString(CombinedChangeSetsItemEntry item) {
		// Folders are not associated with version information. Don't display any.
		if (item.getVersionableHandle() instanceof IFolderHandle) {
			return null;
		}
		IVersionableIdentifier versionIdentifier = item.getVersionIdentifier();
		if (versionIdentifier != null && RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_change_summary")) { //$NON-NLS-1$
			boolean showRepo = RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$
			return showRepo ? versionIdentifier.getLongVersionId() : versionIdentifier.getShortVersionId();
		}
		return null;
	}

}
