package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.links.LinkTypes;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Column 0 shows the link type icon and label, and column 1 shows the link's own label.
 */
public class ProjectLinkListLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * Images obtained through this manager are freed in dispose. getLinkImage must not be called
	 * after dispose.
	 */
	private ResourceManager fResources = new LocalResourceManager(JFaceResources
			.getResources());

	// Link type labels that occur more than once among all link types.
	private final Set fDuplicateLabels;

	public ProjectLinkListLabelProvider() {
		super();
		// Computed once using grouped labels, because getColumnText also compares grouped labels.
		// Both must use the same flag.
		fDuplicateLabels = ProjectLinkListLabelProvider.calculateDuplicateLabels(LinkTypes.ALL, true);
	}

	public void dispose() {
		if (fResources != null) {
			fResources.dispose();
			fResources = null;
		}
		super.dispose();
	}

	public Image getColumnImage(Object element, int columnIndex) {
		// A non-null element that is not an IProjectLink throws ClassCastException. Null falls
		// through to the superclass.
		IProjectLink link = (IProjectLink) element;
		if (link != null) {
			if (columnIndex == 0) {
				return getLinkImage(link.getLinkType());
			}
			return null;
		}

		return super.getImage(element);
	}
	
	public Image getLinkImage(String linkType) {
		if (linkType == null) {
			return null;
		}
		
		ImageDescriptor id = getImageDescriptor(linkType);
		if (id == null) {
			return null;
		}
		return (Image) fResources.get(id);
	}

	public String getColumnText(Object element, int columnIndex) {
		IProjectLink link = (IProjectLink) element;
		if (link != null) {
			if (columnIndex == 0) {
				String label = getLinkTypeLabel(link.getLinkType(), true);
				// Only a label shared by several link types is qualified with its peer.
				return fDuplicateLabels.contains(label) 
						? getQualifiedLinkLabel(link.getLinkType(), true) // We have duplicate labels, so qualify the label.
							: label; // We don't have any duplicate labels, so keep it simple.
			}
			if (columnIndex == 1) {
				return link.getLabel();
			}
		}
		
		return super.getText(element);
	}
	
	/**
	 * Return a set of link labels that are duplicated in the array of
	 * link types, so that duplicate link type labels can be qualified in
	 * order to distinguish the link type.
	 */
	public static Set calculateDuplicateLabels(String[] linkTypes, boolean isGroupedByUsesAndProvides) {
		Set labels = new HashSet();
		Set duplicateLabels = new HashSet();
		
		for (int i = 0; i < linkTypes.length; i++) {
			String label = ProjectLinkListLabelProvider.getLinkTypeLabel(linkTypes[i], isGroupedByUsesAndProvides);
			if (labels.contains(label)) {
				duplicateLabels.add(label);
			} else {
				labels.add(label);
			}
		}
		
		return duplicateLabels;
	}

	/**
	 * Return a qualified link label for the given link type. If the label of
	 * the peer link type equals the label of the given link type, the label
	 * is returned unqualified; otherwise it is qualified with the peer label.
	 * @param linkType - A link type.
	 * @param isGroupedByUsesAndProvides - True if the label is prefixed by its
	 * uses or provides grouping.
	 * @return the label of the link type, qualified by its peer label if they differ
	 */
	public static String getQualifiedLinkLabel(String linkType, boolean isGroupedByUsesAndProvides) {
		// Labels are compared ungrouped. If the type and its peer share the label "X", the grouped
		// label is returned as it is. Otherwise the grouped label and the ungrouped peer label are
		// bound into ProjectLinkListLabelProvider_9.
		String nonGroupedLinkTypeLabel = 
			ProjectLinkListLabelProvider.getLinkTypeLabel(linkType, false);
		
		String peerLinkType = LinkTypes.getPeerLinkType(linkType);
		String nonGroupedpeerLinkTypeLabel = 
			ProjectLinkListLabelProvider.getLinkTypeLabel(peerLinkType, false);
		
		if (nonGroupedLinkTypeLabel.equals(nonGroupedpeerLinkTypeLabel)) {
			return ProjectLinkListLabelProvider.getLinkTypeLabel(linkType, isGroupedByUsesAndProvides);
		}

		return NLS.bind(Messages.ProjectLinkListLabelProvider_9,
				ProjectLinkListLabelProvider.getLinkTypeLabel(linkType, isGroupedByUsesAndProvides),
				nonGroupedpeerLinkTypeLabel); 
	}

	public static String getLinkTypeLabel(String linkType, boolean isGroupedByUsesAndProvides) {
		String linkTypeLabel = LinkTypes.getLinkTypeLabel(linkType);
		if (isGroupedByUsesAndProvides) {
			// Uses link types take the _20 pattern. Every other type takes _21.
			if (LinkTypes.isUsesLinkType(linkType)) {
				linkTypeLabel = NLS.bind(Messages.ProjectLinkListLabelProvider_20, linkTypeLabel);
			} else {
				linkTypeLabel = NLS.bind(Messages.ProjectLinkListLabelProvider_21, linkTypeLabel);
			}
		}

		return linkTypeLabel;
	}

	public static String getLinkTypeLabel(String linkType) {
		return ProjectLinkListLabelProvider.getLinkTypeLabel(linkType, false);
	}

	/**
	 * Matching is exact and case sensitive, and linkType must not be null. "tracks-rm" and
	 * "tracked-by-cm" reuse the tracks and tracked-by icons. Unknown types return null, so no
	 * image is shown.
	 */
	private ImageDescriptor getImageDescriptor(String linkType) {
		if (linkType.equals("implements")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_IMPLEMENTS;
		}
		
		if (linkType.equals("implemented-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_IMPLEMENTED_BY;
		}
		
		if (linkType.equals("validates")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_VALIDATES;
		}
		
		if (linkType.equals("validated-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_VALIDATED_BY;
		}
		
		if (linkType.equals("tests")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_TESTS;
		}
		
		if (linkType.equals("tested-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_TESTED_BY;
		}
		
		if (linkType.equals("related-to")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_RELATED_TO;
		}
		
		if (linkType.equals("tracks")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_TRACKS;
		}
		
		if (linkType.equals("tracked-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_TRACKED_BY;
		}
		
		if (linkType.equals("tracks-changes")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_TRACKS_CHANGES;
		}
		
		if (linkType.equals("changes-tracked-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_CHANGES_TRACKED_BY;
		}
		
		if (linkType.equals("tracks-rm")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_TRACKS;
		}
		
		if (linkType.equals("tracked-by-cm")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_TRACKED_BY;
		}
		
		if (linkType.equals("elaborates")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_ELABORATES;
		}
		
		if (linkType.equals("elaborated-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_ELABORATED_BY;
		}
		
		if (linkType.equals("architects")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_ARCHITECTS;
		}
		
		if (linkType.equals("architected-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_ARCHITECTED_BY;
		}
		
		if (linkType.equals("validated-by-am")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_VALIDATED_BY_AM;
		}
		
		if (linkType.equals("validates-am")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_VALIDATES_AM;
		}
		
		if (linkType.equals("automates")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_AUTOMATES;
		}

		if (linkType.equals("automated-by")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_AUTOMATED_BY;
		}

		if (linkType.equals("configuration-contributes-to")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_CONFIGURATION_CONTRIBUTES_TO;
		}

		if (linkType.equals("configuration-contributed-from")) { //$NON-NLS-1$
			return ImagePool.PROJECT_LINK_CONFIGURATION_CONTRIBUTED_FROM;
		}
		
		return null;
	}
}
