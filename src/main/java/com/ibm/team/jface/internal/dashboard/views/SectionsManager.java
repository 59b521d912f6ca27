/*
 * Keeps the dashboard's section descriptors and the SectionPart children of the parent composite
 * in step with the current perspective. The constructor gathers descriptors from the extension
 * registry, filtered by view id, and then from the memento. createSections later builds the parts
 * for the current perspective and restores the last selected one. Parts are shown through
 * addSection and hidden or deleted through removeSection, while PerspectivesManager holds the
 * slots whose priorities decide the order. Menu actions and cloning route through these two
 * methods, maximize and move work on the parts directly, and saveState writes the descriptors back
 * to a memento.
 */
package com.ibm.team.jface.internal.dashboard.views;

import com.ibm.team.jface.dashboard.ISection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SectionsManager {
	/**
	 * Memento key under which saveState stores the id of the last selected section and
	 * createSections reads it back.
	 */
	private static final String PREF_LAST_SELECTED_SECTION = "lastSelectedSection"; //$NON-NLS-1$
	
	/**
	 * Pairs a descriptor with its slot in the current perspective, or null when it has none, and
	 * with the priority used to sort the section menu.
	 */
	private static class SortedSection {
		private int fPriority;
		private SectionDescriptor fSectionDescriptor;
		private PerspectiveSectionSlot fSlot;
		
		private SortedSection(PerspectiveSectionSlot slot, SectionDescriptor sectionDescriptor, int priority) {
			fSlot = slot;
			fSectionDescriptor = sectionDescriptor;
			fPriority = priority;
		}
		
		int getPriority() {
			return fPriority;
		}
		
		SectionDescriptor getSectionDescriptor() {
			return fSectionDescriptor;
		}
		
		PerspectiveSectionSlot getSectionSlot() {
			return fSlot;
		}
	}
	
	private MultiTrackingSelectionProvider fMultiTracker;
	/**
	 * Sections that maximizeSection collapsed, so a second maximize of the same section can expand
	 * them again; removeSection drops deleted parts from it.
	 */
	private ArrayList<SectionPart> fRememberExpandedSections = new ArrayList<SectionPart>();
	private SectionPart fLastSelectedSection;
	/**
	 * All known descriptors, shown or not, including templates and clones; filled from the
	 * registry and then overridden from the memento in the constructor.
	 */
	private HashSet<SectionDescriptor> fSectionDescriptors;
	
	private TeamCentralView fTeamCentralView;
	private Composite fParent;
	private PerspectivesManager fPerspectivesManager;
	private IMemento fMemento;
	/**
	 * Section last maximized; together with fRememberExpandedSections it makes maximizeSection act
	 * as a toggle.
	 */
	private SectionPart fMaximizedForSection;
	/**
	 * The single context activation held for the last selected section, deactivated before the
	 * next one is activated.
	 */
	private IContextActivation fLastContextActivation;
		
	/**
	 * Registry descriptors are loaded before memento descriptors so the memento copies replace
	 * equal registry ones; no widgets are created here, createSections does that.
	 */
	public SectionsManager(TeamCentralView teamCentralView, PerspectivesManager perspectivesManager, MultiTrackingSelectionProvider multiTracker, IMemento memento, Composite parent, String viewId) {
		fTeamCentralView = teamCentralView;
		fPerspectivesManager = perspectivesManager;
		fMultiTracker = multiTracker;
		fMemento = memento;
		fParent = parent;
		fSectionDescriptors = new HashSet<SectionDescriptor>();
		loadSectionsFromRegistry(viewId);
		loadSectionsFromMemento();
	}
	
	/**
	 * Reuses the existing child part with this id, a hidden one included, and syncs its height,
	 * expansion and vertical grab to the slot, or else creates a new part. order places it by
	 * priority, isFocus gives it focus, and layout lays out the parent and redraws every teaser.
	 */
	SectionPart addSection(PerspectiveSectionSlot sectionContainer, SectionDescriptor sectionDescriptor, boolean order, boolean isFocus, boolean layout) {
		SectionPart expSection = getSection(sectionDescriptor.getId());
		if(expSection != null) {
			expSection.setSectionHeight(sectionContainer.getHeight());
			if(expSection.isExpanded() != sectionContainer.isExpanded()) {
				expSection.setSectionExpanded(sectionContainer.isExpanded(), false, false);
			}
			if(expSection.isGrabExcessVerticalSpace() != sectionContainer.isGrabExcessVerticalSpace()) {
				expSection.setGrabExcessVerticalSpace(sectionContainer.isGrabExcessVerticalSpace(), false);
			}
			expSection.setVisible(true);
		} else {
			expSection = new SectionPart(fTeamCentralView, fParent, fMultiTracker, sectionDescriptor, SWT.NONE);
		}
		// Saved user settings are cleared from the descriptor unless the part reported an error
		// while loading, in which case they stay.
		if(!expSection.isErrorLoading()) {
			sectionDescriptor.setSavedUserSettings(null);
		}
		if(isFocus) {
			expSection.setFocus();
		}
		if(order) {
			// The part first goes to the end of the child order, then moves above the topmost
			// visible section with a lower slot priority; the loop starts at length-2 because the
			// last visible entry is this part. Example: visible priorities 10, 5, 2 and new 7:
			// indexes 2 and 1 qualify, index 1 is found last, so the order becomes 10, 7, 5, 2. If
			// none is lower it stays at the bottom.
			expSection.moveBelow(null);
			
			SectionPart moveAboveThisSection = null;
			Control[] visibleSections = TeamCentralLayout.getVisibleSections(fParent);
			for (int a = visibleSections.length-2; a >= 0; a--) {
				SectionPart aboveSection = (SectionPart)visibleSections[a];
				// Each visible section is expected to have a slot in the current perspective,
				// since its priority is read from it.
				PerspectiveSectionSlot aboveContainer =fPerspectivesManager.getSectionSlot(aboveSection.getId()); 
				if(aboveContainer.getPriority() < sectionContainer.getPriority()) {
					moveAboveThisSection = aboveSection;
				}
			}
			if(moveAboveThisSection != null) {
				expSection.moveAbove(moveAboveThisSection);
			}
		}
		if(layout) {
			fParent.layout();
			redrawSectionTeaser();
		}
		return expSection;
	}
	

	/**
	 * Redraws the teaser of each visible section; does nothing when the parent is null or
	 * disposed.
	 */
	private void redrawSectionTeaser() {
		if(fParent != null && fParent.isDisposed() == false) {
			SectionPart[] visibleSections = TeamCentralLayout.getVisibleSections(fParent);
			for (SectionPart visibleSection : visibleSections) {
				visibleSection.redrawTeaser();
			}
			
		}
	}
	
	/**
	 * Builds the parts for the current perspective without laying out, then restores the last
	 * selected section from the memento; the id is matched only among visible sections, so a
	 * hidden or unknown id leaves no selection.
	 */
	void createSections() {
		// fall back to the default perspective when none is set
		if (fPerspectivesManager.getCurrentPerspective() == null) {
			fPerspectivesManager.setCurrentPerspective(fPerspectivesManager.getDefaultPerspective());
		}

		switchToPerspective(fPerspectivesManager.getCurrentPerspective(), false);
		
		if(fMemento != null && fMemento.getString(PREF_LAST_SELECTED_SECTION) != null) {
			String lastSelectedSectionId = fMemento.getString(PREF_LAST_SELECTED_SECTION);
			Control[] visibleSections = TeamCentralLayout.getVisibleSections(fParent);
			for (int a = 0; a < visibleSections.length; a++) {
				if(((SectionPart)visibleSections[a]).getId().equals(lastSelectedSectionId)) {
					// set the last selected section.
					setLastSelectedSection(((SectionPart)visibleSections[a]));
					break;
				}
			}
		}
	}

	public SectionPart getLastSelectedSection() {
		return fLastSelectedSection;
	}

	/**
	 * Searches all children of the parent, hidden ones included, and returns null when no id
	 * matches; every child is cast to SectionPart, so the parent must hold only section parts.
	 */
	public SectionPart getSection(String sectionId) {
		Control[] sections = fParent.getChildren();
		for (int i = 0; i < sections.length; i++) {
			if(((SectionPart)sections[i]).getId().equals(sectionId)) {
				return (SectionPart)sections[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Builds one menu action per descriptor whose template flag equals templates, ordered by
	 * descending priority. Sections with a slot use its priority; those without one are given
	 * priorities below all of them.
	 */
	Action[] getSectionActions(boolean templates) {
		// lowestPriority ends at or below the smallest slot priority, or stays -1, and each
		// slotless descriptor pre-decrements it, so slotless entries always sort after every slot.
		// Example: slot priorities 5 and -3 leave it at -4, so two slotless descriptors get -5 and
		// -6.
		int lowestPriority = -1;
		ArrayList<PerspectiveSectionSlot> allSlots = fPerspectivesManager.getCurrentPerspective().getAllContainedSectionSlots();
		for (PerspectiveSectionSlot slot : allSlots) {
			if(slot.getPriority() < lowestPriority) {
				lowestPriority = slot.getPriority() - 1;
			}
		}
		
		ArrayList<SortedSection> sortedSections = new ArrayList<SortedSection>();
		int i = 0;
		for (final SectionDescriptor secDesc : fSectionDescriptors) {
			if( secDesc.isTemplate() == templates) {
				PerspectiveSectionSlot slot = fPerspectivesManager.getSectionSlot(secDesc.getId(), true);
				if(slot == null) { // sections without a slot go to the bottom
					sortedSections.add(new SortedSection(slot, secDesc, --lowestPriority));
				} else {
					sortedSections.add(new SortedSection(slot, secDesc, slot.getPriority()));
				}
			}
			i++;
		}
		
		// The comparator never returns 0, so entries with equal priority are all kept rather than
		// merged as duplicates; higher priorities come first, and a newly added tie goes after the
		// entries already in the set.
		TreeSet<SortedSection> sortSet = new TreeSet<SortedSection>(new Comparator<SortedSection>() {
			public int compare(SortedSection o1, SortedSection o2) {
				SortedSection s1 = o1;
				SortedSection s2 = o2;
				int prio1 = s1.getPriority();
				int prio2 = s2.getPriority();
				return (prio1 > prio2) ? -1 : 1;
			}
		});
		
		sortSet.addAll(sortedSections);
		
		int nTemplates = 0;
		
		Iterator<SortedSection> iter2 = sortSet.iterator();
		while (iter2.hasNext()) {
			SortedSection sortedSection = iter2.next();
			if(sortedSection.getSectionDescriptor().isTemplate()) {
				nTemplates++;
				i++;
			} else {
				break;
			}
		}

		Action[] actions = new Action[sortSet.size()];		

		i = 0;
		Iterator<SortedSection> iter3 = sortSet.iterator();
		while (iter3.hasNext()) {
			final SortedSection sortedSection = iter3.next();
			final SectionDescriptor element = sortedSection.getSectionDescriptor();
			actions[i] = new Action() {
				// Template actions clone the template. Other actions read the checked state the
				// menu item toggled to: checked adds the slot, or a new slot for the section's id
				// at its sorted priority, to the current perspective and shows the section with
				// focus; unchecked hides it, but the last visible section is never hidden.
				public void run() {
					if (sortedSection.getSectionDescriptor().isTemplate()) {
						cloneSection(sortedSection.getSectionDescriptor().getId(), sortedSection.getSectionDescriptor().getName());
					} else {
						if(isChecked()) {
							PerspectiveSectionSlot sectionSlot = sortedSection.getSectionSlot() != null ? sortedSection.getSectionSlot() : new PerspectiveSectionSlot(element.getId());
							sectionSlot.setPriority(sortedSection.getPriority());
							fPerspectivesManager.getCurrentPerspective().addSection(sectionSlot);
							addSection(sectionSlot, element, true, true, true);
						} else {
							if(TeamCentralLayout.getVisibleSections(fParent).length > 1) {
								removeSection(element, true, false);
							} else {
								MessageDialog.openInformation(fParent.getShell(), Messages.SectionsManager_HIDE_SECTION, Messages.SectionsManager_UNABLE_HIDE_LAST_SECTION);
							}
						}
					}
				}
			};
				
			//Workaround: Menu won't show '&' in strings
			String name = element.getName();
			// SWT menus treat a single '&' as a mnemonic marker, so a name such as "R&D" becomes
			// "R&&D" to display as written.
			name = name.replace("&","&&"); //$NON-NLS-1$ //$NON-NLS-2$
				
			if (sortedSection.getSectionDescriptor().isTemplate()) {
				actions[i].setText(name);
			} else {
				actions[i].setText(name);
				// Non-template entries are check items whose state mirrors whether a part with
				// this id exists and is visible.
				actions[i].setChecked(isSectionVisible(element.getId()));
			}
			
			// The icon is resolved from the contributing plug-in only when both namespace and path
			// are set.
			if(element.getSectionIconPath() != null && element.getNamespace() != null) {
				actions[i].setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(element.getNamespace(), element.getSectionIconPath()));
			}
			
			i++;
			
		}
		
		return actions;
	}
	
	/**
	 * Linear search over all descriptors; null when the id is unknown.
	 */
	SectionDescriptor getSectionDescriptor(String id) {
		for(SectionDescriptor section : fSectionDescriptors) {
			if(section.getId().equals(id)) {
				return section;
			}
		}
		return null;
	}

	/**
	 * Offers open only for openable sections, then rename, duplicate for cloneable sections,
	 * delete for deletable sections or ones that failed to load, and hide. Delete and hide both
	 * refuse when this is the last visible section.
	 */
	Menu getSectionMenu(final Control parent, final SectionPart section) {  
		Menu menu = new Menu(parent);
		
		if(section.isOpenable()) {
			final MenuItem openView = new MenuItem(menu, SWT.PUSH);
			openView.setText(NLS.bind(Messages.SectionsManager_OPEN_SECTION, section.getSectionSite().getName()));
			openView.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					section.getSectionSite().fireOpen();
				}
			});
			
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		final MenuItem renameSection = new MenuItem(menu, SWT.PUSH);
		renameSection.setText(Messages.SectionsManager_RENAME_SECTION);
		renameSection.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				InputDialog inputDialog = new InputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.SectionsManager_RENAME_SECTION,
						Messages.SectionsManager_ENTER_NAME_SECTION,
						section.getSectionSite().getName(), new IInputValidator() {
							public String isValid(String newText) {
								// Names made only of whitespace are rejected; the name stored is
								// the text as typed, not trimmed.
								if( newText.trim().length() == 0) {
									return Messages.SectionsManager_INVALID_NAME;
								} 
								return null;
							}
						});
				if(inputDialog.open() == Window.OK) {
					section.getSectionSite().setName(inputDialog.getValue());
				}
			}
		});
		
		if(section.isCloneable()) {
			MenuItem cloneSection = new MenuItem(menu, SWT.PUSH);
			cloneSection.setText(Messages.SectionsManager_DUPLICATE_SECTION);
			cloneSection.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A section that failed to load cannot be duplicated; an error dialog appears
					// instead of the name prompt.
					if(section.isErrorLoading()) {
						ErrorDialog.openError(parent.getShell(), Messages.SectionsManager_ERROR_DUPLICATE_SECTION, Messages.SectionsManager_UNABLE_DUPLICATE_SECTION,
								new Status(IStatus.ERROR, "com.ibm.team.jface", -1, Messages.SectionsManager_ERROR_LOADING_SECTION, null)); //$NON-NLS-1$
						return;
					}
					InputDialog inputDialog = new InputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.SectionsManager_DUPLICATE_SECTION,
							Messages.SectionsManager_ENTER_NAME_NEW_SECTION,
							NLS.bind(Messages.SectionsManager_COPY_OF_SECTION,  section.getSectionSite().getName()), new IInputValidator() {
								public String isValid(String newText) {
									if( newText.trim().length() == 0) {
										return Messages.SectionsManager_INVALID_NAME;
									} 
									return null;
								}
							});
					if(inputDialog.open() == Window.OK) {
						cloneSection(section.getSectionDescriptor().getId(), inputDialog.getValue());
					}
				}
			});
		}
			
		new MenuItem(menu, SWT.SEPARATOR);
		
		if(section.isDeletable() || section.isErrorLoading()) {
			MenuItem deleteSection = new MenuItem(menu, SWT.PUSH);
			deleteSection.setText(Messages.SectionsManager_DELETE_SECTION);
			deleteSection.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(TeamCentralLayout.getVisibleSections(fParent).length == 1) {
						MessageDialog.openInformation(fParent.getShell(), Messages.SectionsManager_DELETE_SECTION, Messages.SectionsManager_UNABLE_DELETE_LAST_SECTION);
					} else {
						boolean confirmed = MessageDialog.openQuestion(fParent.getShell(), Messages.SectionsManager_DELETE_SECTION, 
								NLS.bind(Messages.SectionsManager_CONFIRM_DELETE_SECTION, section.getSectionDescriptor().getName()));
						if(confirmed) {
							// Passing delete=true disposes the part and drops the descriptor,
							// whereas hide passes false and keeps both for later reuse.
							removeSection(section.getSectionDescriptor(), true, true);
						}
					}
				}
			});
		}
		
		MenuItem hideSection = new MenuItem(menu, SWT.PUSH);
		hideSection.setText(Messages.SectionsManager_HIDE_SECTION);
		hideSection.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(TeamCentralLayout.getVisibleSections(fParent).length > 1) {
					removeSection(section.getSectionDescriptor(), true, false);
				} else {
					MessageDialog.openInformation(fParent.getShell(), Messages.SectionsManager_HIDE_SECTION, Messages.SectionsManager_UNABLE_HIDE_LAST_SECTION);
				}
			}
		});
		return menu;
	}
	
	/**
	 * The clone's slot is derived from the source section's slot in the current perspective, and
	 * both the descriptor and the slot are registered before addSection, so the new part appears
	 * placed by priority, with focus and a fresh layout.
	 */
	public ISection cloneSection(String sectionId, String name) {
	    // a section can be cloned more than once, so every clone gets a new id.
	    // Create a clone from the given section descriptor
	    PerspectiveSectionSlot selectedSectionContainer = fPerspectivesManager.getSectionSlot(sectionId);
	    String cloneId = createSectionId(sectionId);
	    SectionDescriptor clonedSection = SectionDescriptor.cloneFrom(getSectionDescriptor(sectionId), cloneId, name);
	    clonedSection.setDeletable(true);

	    Perspective perspective = fPerspectivesManager.getCurrentPerspective();
	    PerspectiveSectionSlot clonedContainer = PerspectiveSectionSlot.cloneFrom(selectedSectionContainer, getSectionDescriptor(sectionId), perspective, clonedSection.getId());
	    fSectionDescriptors.add(clonedSection);
	    
	    perspective.addSection(clonedContainer);

	    SectionPart part = addSection(clonedContainer, clonedSection, true, true, true);
	    
	    return part.getSectionImpl();
    }
	
	/**
	 * Appends '#' and the smallest positive number whose id is not yet a known descriptor.
	 * Example: for "tasks" with "tasks#1" and "tasks#2" present, the result is "tasks#3"; a number
	 * freed by deleting a clone is handed out again.
	 */
	public String createSectionId(String sourceId) {
		int i = 1;
		while (true) {
			String id = sourceId + '#' + i;
			if (getSectionDescriptor(id) == null) {
				return id;
			}
			i++;
		}
	}

	/**
	 * True only when a part with this id exists and is visible; a hidden part counts as not
	 * visible.
	 */
	private boolean isSectionVisible(String id) {
		SectionPart section =  getSection(id);
		if(section != null &&  section.getVisible()) {
			return true;
		} else {
			return false;
		}
	}

	private void loadSectionsFromMemento() {
		SectionDescriptor[] sections = SectionDescriptor.createSections(fMemento);

		// sections from the memento replace equal ones loaded from the registry
		for (int i = 0; i < sections.length; i++) {
			SectionDescriptor section = sections[i];
			// HashSet.add does not replace an equal element already present, so removing it first
			// is what lets the memento instance take its place; equality is whatever
			// SectionDescriptor.equals defines.
			if (fSectionDescriptors.contains(section)) {
				fSectionDescriptors.remove(section);
			}
			fSectionDescriptors.add(section);
		}

	}

	/**
	 * Reads every configuration element of the expandable section extension point; an element
	 * without requiredInstance applies to every view, otherwise only to the view whose id matches.
	 */
	private void loadSectionsFromRegistry(String viewId) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.jface.expandableSection"); //$NON-NLS-1$
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int a = 0; a < extensions.length; a++) {
			IConfigurationElement[] elements = extensions[a].getConfigurationElements();
			for (int b = 0; b < elements.length; b++) {
				String requiredInstance = elements[b].getAttribute("requiredInstance"); //$NON-NLS-1$
				if(requiredInstance == null || requiredInstance.equals(viewId)) {
					fSectionDescriptors.add(SectionDescriptor.createFrom(elements[b]));
				}
			}
		}
	}

	/**
	 * Expands the section and collapses the other visible ones, remembering them; calling it again
	 * on the same section while it is the only expanded one expands the remembered sections again.
	 * Example: A, B, C expanded; maximizing B collapses A and C, and maximizing B again expands A
	 * and C back.
	 */
	void maximizeSection(SectionPart section) {
		// The height is captured before expansion and layout and set again afterwards, so the
		// section keeps the height it had before the maximize.
		int oldSectionHeight = section.getSectionHeight();	
		SectionPart[] visibleSections = TeamCentralLayout.getVisibleSections(fParent);
		
		int countExpandedSections = 0;
		for (int a = 0; a < visibleSections.length; a++) {
			if(visibleSections[a].isExpanded()) {
				countExpandedSections++;
			}
		}
		
		// In the restore branch the remembered list and fMaximizedForSection are left unchanged.
		if(fMaximizedForSection == section && section.isExpanded() && countExpandedSections == 1) {
			// restore the previously expanded sections
			for (int i = 0; i < fRememberExpandedSections.size(); i++) {
				fRememberExpandedSections.get(i).setSectionExpanded(true, false, false);
			}
			fTeamCentralView.layoutAnimated();
			return;
		}
		fRememberExpandedSections.clear();
		
		fMaximizedForSection = section;
		
		if(section.isExpanded() == false) {
			section.setSectionExpanded(true, false, false);
		}
		
		// fill temp list with expanded sections
		boolean fillCache = fRememberExpandedSections.size() == 0;
		
		for (int i = 0; i < visibleSections.length; i++) {
			SectionPart sectionToCollapse = (SectionPart)visibleSections[i];
			
			// Sections are matched by id, so the target itself is never collapsed; afterwards it
			// becomes the last selected section.
			if(sectionToCollapse.getId().equals(section.getId()) == false && sectionToCollapse.isExpanded() == true) {
				if(fillCache) {
					fRememberExpandedSections.add(sectionToCollapse);
				}
				
				sectionToCollapse.setSectionExpanded(false, false, false);
			}
		}
		
		setLastSelectedSection(section);
		fTeamCentralView.layoutAnimated();
		section.setSectionHeight(oldSectionHeight);
	}
	
	/**
	 * Moves sectionFrom next to sectionTo one step at a time and sets its slot priority so later
	 * priority ordering keeps it there. Does nothing when either is null or not visible, or when
	 * both are the same part.
	 */
	void moveSection(SectionPart sectionFrom, SectionPart sectionTo) {
		if (sectionFrom == null || sectionTo == null) {
			return;
		}
		PerspectiveSectionSlot secContainerFrom = fPerspectivesManager.getSectionSlot(sectionFrom.getId());
		PerspectiveSectionSlot secContainerTo = fPerspectivesManager.getSectionSlot(sectionTo.getId());
		
		int sectionFromIndex = -1;
		int sectionToIndex = -1;
		
		Control[] sections = TeamCentralLayout.getVisibleSections(fParent);
		
		for (int i = 0; i < sections.length; i++) {
			SectionPart section = (SectionPart)sections[i];
			if(section == sectionFrom) {
				sectionFromIndex = i;
			} else if(section == sectionTo) {
				sectionToIndex= i;
			}
		}
		if(sectionFromIndex == -1 || sectionToIndex == -1 || sectionFromIndex == sectionToIndex) {
			return;
		}
		
		int dif = Math.max(sectionToIndex,sectionFromIndex) - Math.min(sectionToIndex,sectionFromIndex); 
		
		// Moving down steps below each following section until directly below sectionTo and takes
		// its priority minus one; moving up mirrors this with plus one. Example: from index 1 to 3
		// runs moveBelow on indexes 2 and 3, and if sectionTo has priority 5, sectionFrom gets 4.
		// Other slots keep their priorities.
		if(sectionFromIndex < sectionToIndex) {
			for (int a = 0; a < dif; a++) {
				sectionFrom.moveBelow(sections[sectionFromIndex + a + 1]);
			}
			secContainerFrom.setPriority(secContainerTo.getPriority() - 1);
		} else {
			for (int a = 0; a < dif; a++) {
				sectionFrom.moveAbove(sections[sectionFromIndex - a - 1]);
			}
			secContainerFrom.setPriority(secContainerTo.getPriority() + 1);
		}
		
		fTeamCentralView.layoutAnimated();
		sectionFrom.redrawTeaser();
		sectionTo.redrawTeaser();
	}
	
	/**
	 * Hides the section and removes it from the current perspective; with delete it also drops the
	 * descriptor, disposes the part and marks the descriptor deleted. Without delete the hidden
	 * part stays a child of the parent, so addSection can reuse it.
	 */
	public void removeSection(SectionDescriptor section, boolean layout, boolean delete) {
	    String id = section.getId(); 
	    SectionPart sectionPartToRemove = null;
	    Control[] visibleSections = TeamCentralLayout.getVisibleSections(fParent);
		for (int a = 0; a < visibleSections.length; a++) {
			if(id.equals(((SectionPart)visibleSections[a]).getId())) {
				sectionPartToRemove = (SectionPart)visibleSections[a];
				break;
			}
		}
		
		// only handle sections that are available in this view
		if(sectionPartToRemove != null) {
			sectionPartToRemove.setVisible(false);
		}
		
	    // The perspective is updated even when no visible part matched the id.
	    fPerspectivesManager.getCurrentPerspective().removeSection(section.getId(), delete);
	   
	    if(delete) {
	    	fSectionDescriptors.remove(section);
	    	
	    	if(sectionPartToRemove != null) {
	    		// forget the removed section
	    		fRememberExpandedSections.remove(sectionPartToRemove);
	    		// References are cleared before dispose so later selection and maximize calls
	    		// never reach a disposed part.
	    		if(fLastSelectedSection == sectionPartToRemove) {
	    			fLastSelectedSection = null;
	    		}
	    		
	    		if(fMaximizedForSection == sectionPartToRemove) {
	    			fMaximizedForSection = null;
	    		}
	    		
	    		sectionPartToRemove.dispose();
	    	} 
	    	section.setDeleted();
	    }
	    
	    // The selection provider is cleared on every removal, whether hide or delete.
	    fMultiTracker.clearActiveSelectionProvider();
		if(layout) {
			fTeamCentralView.layoutAnimated();
			fParent.redraw();
			redrawSectionTeaser();
		}
	}

	/**
	 * Writes the last selected id, then the descriptor of every child part, visible or hidden,
	 * then each descriptor without a part unless it is a template; so each non-template descriptor
	 * is written once, and templates only when they have a part.
	 */
	void saveState(IMemento memento) {
		if(getLastSelectedSection() != null) {
			memento.putString(PREF_LAST_SELECTED_SECTION, getLastSelectedSection().getId());
		}
		
		Control[] sections = fParent.getChildren();
		for (int i = 0; i < sections.length; i++) {
			SectionPart section = (SectionPart)sections[i];
			SectionDescriptor sectionDesc = section.getSectionDescriptor();

			sectionDesc.save(memento);
		}
		
		Iterator<SectionDescriptor> it = fSectionDescriptors.iterator();
		while (it.hasNext()) {
			SectionDescriptor sectionDesc = it.next();
			String id = sectionDesc.getId();
			
			if( getSection(id) == null ) {
				if( ! sectionDesc.isTemplate() ) {
					// only save the section description, when it was not previously saved.
					sectionDesc.save(memento);
				}
			}
		}
	}
		
	/**
	 * A null argument clears the field but leaves the previously activated context active.
	 */
	public void setLastSelectedSection(SectionPart lastSelectedSection) {
		fLastSelectedSection = lastSelectedSection;
		if(lastSelectedSection != null) {
			updateContext(lastSelectedSection);
		}
	}

	/**
	 * At most one context activation is held: the previous one is deactivated first, and a section
	 * without a context leaves none active. The context service comes from the section's view
	 * site, so that site must be an IViewSite.
	 */
	public void updateContext(SectionPart section) {
		SectionPart.SectionSite sectionSite = (SectionPart.SectionSite)section.getSectionSite();
		IViewSite viewSite = (IViewSite)sectionSite.getViewSite();
		String newContext = sectionSite.getContext();
		
		IContextService contextService = (IContextService)viewSite.getService(IContextService.class);
		
		if (fLastContextActivation != null) {
			contextService.deactivateContext(fLastContextActivation);
			fLastContextActivation = null;
		}
		
		if (newContext != null) {
			fLastContextActivation = contextService.activateContext(newContext);
		}			
	}

	/**
	 * Makes the perspective current, hides without deleting any visible section it lacks, then
	 * shows its slots in order, each placed by priority; slots whose section id has no descriptor
	 * are skipped. With layout only the parent is laid out and teasers are not redrawn.
	 */
	void switchToPerspective(Perspective perspective, boolean layout) {
	    fPerspectivesManager.setCurrentPerspective(perspective);
	    
		// remove sections that are currently shown but are not part of the perspective 
		Control sections[] =TeamCentralLayout.getVisibleSections(fParent);
		for (int i = 0; i < sections.length; i++) {
			SectionPart expSection = (SectionPart)sections[i];
			if (!perspective.containsSection(expSection.getId())) {
				removeSection(expSection.getSectionDescriptor(), false, false);
			}
		}
		
		// add the sections of the perspective to the layout.
		ArrayList<PerspectiveSectionSlot> perspectiveSectionContainers = perspective.getSectionSlots();
		Iterator<PerspectiveSectionSlot> iter = perspectiveSectionContainers.iterator();
		while (iter.hasNext()) {
			PerspectiveSectionSlot sectionContainer = iter.next();
			SectionDescriptor secDesc = getSectionDescriptor(sectionContainer.getSectionId());
		    if(secDesc != null) {
		        addSection(sectionContainer, secDesc, true, false, false);
		    }
		}
	
		if(layout) {
			fParent.layout();
		}
	}

	
	/**
	 * Returns the field itself, so changes made through the collection change this manager's
	 * descriptors.
	 */
	public Collection<SectionDescriptor> getSectionDescriptors() {
		return fSectionDescriptors;
	}
	
	public PerspectivesManager getPerspectivesManager() {
		return fPerspectivesManager;
	}
	

}
