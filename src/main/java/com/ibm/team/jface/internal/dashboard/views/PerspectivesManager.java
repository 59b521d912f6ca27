/*
 * Builds the list of perspectives available to one view and tracks which one is current. The
 * constructor first adds perspectives contributed through the extension registry for the given
 * view id, then overlays perspectives restored from the memento. It then picks the first
 * perspective flagged as default and restores the last selected one by id. saveState writes the
 * current id and every perspective back to a memento, so a current perspective must be set before
 * it is called.
 */
package com.ibm.team.jface.internal.dashboard.views;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IMemento;

public class PerspectivesManager {
	
	static final String DEAULT_PERSPECTIVE_ID = "com.ibm.magnolia.dashboard.defaultPerspective"; //$NON-NLS-1$
	static final String EXTENSION_POINT_ID = "com.ibm.team.jface.sectionPerspective"; //$NON-NLS-1$
	static final String SECTION_REQUIRED_INSTANCE = "requiredInstance"; //$NON-NLS-1$
	
	private static final String PREF_LAST_SELECTED_PERSPECTIVE= "lastSelectedPerspective"; //$NON-NLS-1$

	private ArrayList<Perspective> fPerspectives;
	private Perspective fCurrentPerspective;
	private Perspective fDefaultPerspective;

	/**
	 * If memento is null, no current perspective is restored and fCurrentPerspective stays null
	 * until setCurrentPerspective is called.
	 */
	PerspectivesManager(IMemento memento, String viewId) {
		fPerspectives= new ArrayList<Perspective>();

		init(memento, viewId);

		// Runs after init so the default can come from either source; if several are flagged
		// default, the first in list order wins.
		Iterator<Perspective> iter= fPerspectives.iterator();
		while (iter.hasNext()) {
			Perspective perspective= iter.next();
			if (perspective.isDefault()) {
				fDefaultPerspective= perspective;
				break;
			}
		}

		if (memento != null)
			fCurrentPerspective= getPerspective(memento.getString(PREF_LAST_SELECTED_PERSPECTIVE));
	}	

	void addPerspective(Perspective perspective) {
		fPerspectives.add(perspective);
	}


	public Perspective getCurrentPerspective() {
		return fCurrentPerspective;
	}

	/**
	 * Requires a current perspective; counts only the visible slots returned by getSectionSlots,
	 * not the hidden ones.
	 */
	int getCurrentVisibleSectionsCount() {
		return fCurrentPerspective.getSectionSlots().size();
	}

	Perspective getDefaultPerspective() {
		return fDefaultPerspective;
	}

	/**
	 * Linear search by id; returns null when no perspective matches, including when id is null.
	 */
	Perspective getPerspective(String id) {
		Iterator<Perspective> iter= fPerspectives.iterator();
		while (iter.hasNext()) {
			Perspective perspective= iter.next();
			if (perspective.getId().equals(id))
				return perspective;
		}
		return null;
	}

	ArrayList getPerspectives() {
		return fPerspectives;
	}

	PerspectiveSectionSlot getSectionSlot(String sectionId) {
		return getSectionSlot(sectionId, false);
	}
	/**
	 * Returns null when there is no current perspective or no slot has that section id; with
	 * searchVisibleAndHidden true, hidden slots are searched as well.
	 */
	PerspectiveSectionSlot getSectionSlot(String sectionId, boolean searchVisibleAndHidden) {
		if (fCurrentPerspective != null) {
			ArrayList<PerspectiveSectionSlot> slots= searchVisibleAndHidden ? fCurrentPerspective.getAllContainedSectionSlots() : fCurrentPerspective.getSectionSlots();
			Iterator<PerspectiveSectionSlot> iter= slots.iterator();
			while (iter.hasNext()) {
				PerspectiveSectionSlot sectionContainer= iter.next();
				if (sectionContainer.getSectionId().equals(sectionId))
					return sectionContainer;
			}
		}
		return null;
	}

	private void init(IMemento memento, String viewId) {
		// Registry first, memento second, so saved perspectives replace registry ones that are
		// equal to them.
		loadPerspectivesFromRegistry(viewId);
		loadPerspectivesFromMemento(memento);
	}

	private void loadPerspectivesFromMemento(IMemento memento) {
		Perspective[] perspectives= Perspective.createPerspectives(memento);
		for (int i= 0; i < perspectives.length; i++) {
			Perspective perspective= perspectives[i];
			// Removing before adding keeps one entry per equal perspective, with the memento
			// version moved to the end of the list.
			if (fPerspectives.contains(perspective))
				fPerspectives.remove(perspective);
			fPerspectives.add(perspective);
		}
	}

	private void loadPerspectivesFromRegistry(String viewId) {
		IExtensionRegistry registry= Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint= registry.getExtensionPoint(EXTENSION_POINT_ID);
		if (extensionPoint == null)
			return;
		IExtension[] extensions= extensionPoint.getExtensions();
		for (int extI= 0; extI < extensions.length; extI++) {
			IConfigurationElement[] elements= extensions[extI].getConfigurationElements();
			for (int i= 0; i < elements.length; i++) {
				String requiredViewId= elements[i].getAttribute(SECTION_REQUIRED_INSTANCE);
				// An element without the requiredInstance attribute is treated as requiring this
				// fixed view id, so it only loads for that view.
				if (requiredViewId == null) {
					requiredViewId = "com.ibm.magnolia.TeamCentral";
				}
				if (requiredViewId == null || requiredViewId.equals(viewId)) {
					Perspective perspective= Perspective.createFrom(elements[i]);
					// When another element already contributed an equal perspective, its section
					// slots, hidden ones included, are merged into the existing entry instead of
					// adding a duplicate.
					if (fPerspectives.contains(perspective)) {
						int existingIndex= fPerspectives.indexOf(perspective);
						Perspective existingPerspective = fPerspectives.get(existingIndex);
						ArrayList<PerspectiveSectionSlot> sectionSlots= perspective.getAllContainedSectionSlots();
						Iterator<PerspectiveSectionSlot> iter= sectionSlots.iterator();
						while (iter.hasNext()) {
							PerspectiveSectionSlot slot= iter.next();
							existingPerspective.addSection(slot);						
						}
 					} else {
 						fPerspectives.add(perspective);
 					}
				}
			}
		}
	}

	void saveState(IMemento memento) {
		// Requires a current perspective; its id is what the constructor later looks up to restore
		// the selection.
		memento.putString(PREF_LAST_SELECTED_PERSPECTIVE, fCurrentPerspective.getId());
		Iterator<Perspective> iter= fPerspectives.iterator();
		while (iter.hasNext()) {
			Perspective perspective= iter.next();
			perspective.save(memento);
		}
	}

	void setCurrentPerspective(Perspective lastSelectedPerspective) {
		this.fCurrentPerspective= lastSelectedPerspective;
	}

}
