/*
 * Offers a cascading menu for the selected queries that either creates a new query section in the
 * Team Central view or adds the queries to an existing query section of the current perspective.
 * The workbench calls selectionChanged, which keeps the selection and installs this object as the
 * menu creator. getMenu(Menu) returns a submenu that fillMenu empties and rebuilds each time it is
 * shown, so its entries follow the latest selection and sections. Menu item listeners reach the
 * sections manager and the sections only through weak references.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.jface.dashboard.ISection;
import com.ibm.team.jface.internal.dashboard.views.Perspective;
import com.ibm.team.jface.internal.dashboard.views.PerspectiveSectionSlot;
import com.ibm.team.jface.internal.dashboard.views.PerspectivesManager;
import com.ibm.team.jface.internal.dashboard.views.SectionPart;
import com.ibm.team.jface.internal.dashboard.views.SectionsManager;
import com.ibm.team.jface.internal.dashboard.views.TeamCentralView;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.dashboard.QuerySection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddQueryToTeamCentralAction implements IObjectActionDelegate, IMenuCreator {

	/**
	 * Last structured selection passed to selectionChanged; fillMenu reads it whenever the submenu
	 * opens.
	 */
	private IStructuredSelection fSelection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Registering as menu creator makes the action appear as a cascading submenu built by
		// getMenu(Menu).
		action.setMenuCreator(this);
		action.setEnabled(TeamCentralView.getDefault() != null);
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
			if (!fSelection.isEmpty()) {
				for (Iterator<?> it = fSelection.iterator(); it.hasNext();) {
					Object cur = it.next();
					action.setEnabled(cur instanceof IQueryDescriptor
							&& ! ((IQueryDescriptor) cur).hasParameterVariables());
				}
			}
		}
	}

	public Menu getMenu(Control parent) {
		// will not be used
		return null;
	}

	/**
	 * Adds a create-section entry, then one entry per query section of the current perspective.
	 * The menu stays empty when nothing is selected or when the Team Central view or its sections
	 * manager is missing.
	 */
	private void fillMenu(Menu menu) {
		if (fSelection.isEmpty()) {
			return;
		}
		final List<IQueryDescriptorHandle> queryList = new ArrayList<IQueryDescriptorHandle>();
		// Only query descriptor handles are collected and other selected elements are ignored, so
		// queryList may be empty.
		for (Iterator<?> it = fSelection.toList().iterator(); it.hasNext();) {
			Object selected = it.next();
			if (selected instanceof IQueryDescriptorHandle) {
				IQueryDescriptorHandle queryDescriptor = (IQueryDescriptorHandle) selected;
				queryList.add(queryDescriptor);
			}
		}
		
		TeamCentralView view = TeamCentralView.getDefault();
		if (view == null) {
			return;
		}
		SectionsManager sectionManager = view.getSectionsManager();
		if (sectionManager == null) {
			return;
		}
		// Held weakly so the menu item's listener does not keep the sections manager alive; if it
		// has been collected by the time the item is chosen, nothing happens.
		final WeakReference<SectionsManager> weakSectionsManager = new WeakReference<SectionsManager>(sectionManager);
		PerspectivesManager perspectivesManager = sectionManager.getPerspectivesManager();
		Perspective perspective = perspectivesManager.getCurrentPerspective();

		MenuItem createItem = new MenuItem(menu, SWT.NONE);
		createItem.setText(Messages.AddQueryToTeamCentralAction_CREATE_SECTION); 
		createItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SectionsManager sectionManager = weakSectionsManager.get();
				if (sectionManager == null) {
					return;
				}
				String sectionName = getDefaultSectionName(queryList);

				InputDialog inputDialog = new InputDialog(
						menu.getShell(),
						Messages.AddQueryToTeamCentralAction_CREATE_SECTION,
						Messages.AddQueryToTeamCentralAction_ENTER_NAME,
						sectionName,
						new IInputValidator() {
							// Any non-null result marks the input invalid and disables OK, so a
							// blank or whitespace-only name cannot be confirmed; the empty string
							// is the message shown.
							public String isValid(String newText) {
								if (newText.trim().length() == 0) {
									return ""; //$NON-NLS-1$
								}
								return null;
							}
						});

				if (inputDialog.open() == Window.OK) {
					// The cloned section is cast to QuerySection; if cloning yields null, no
					// queries or name are set.
					QuerySection section = (QuerySection) sectionManager.cloneSection("com.ibm.magnolia.workitems.views.userDefinedSection", ""); //$NON-NLS-1$ //$NON-NLS-2$
					if (section != null) {
						section.setQueries(queryList);
						section.getSectionSite().setName(inputDialog.getValue());
					}
				}
			}

			private String getDefaultSectionName(
					final List<IQueryDescriptorHandle> queryList) {
				// A name is proposed only for exactly one selected query whose full state is
				// loaded, e.g. one query named X gives X; two queries, or a bare handle, give
				// empty text that the user must replace.
				if (queryList.size() == 1 && queryList.get(0).hasFullState()) {
					return ((IQueryDescriptor) queryList.get(0)).getName();
				}
				return ""; //$NON-NLS-1$
			}
		});
		
		// Puts a single separator before the first existing query section, and none when the
		// perspective has no query sections.
		boolean first = true;
		for (Iterator<PerspectiveSectionSlot> it = perspective.getSectionSlots().iterator(); it.hasNext();) {
			PerspectiveSectionSlot sectionSlot = it.next();
			String sectionId = sectionSlot.getSectionId();
			SectionPart part = sectionManager.getSection(sectionId);
			// Slots whose section the manager does not return, or whose implementation is not a
			// QuerySection, get no entry.
			if (part == null) {
				continue;
			}
			ISection objSection = (ISection) part.getSectionImpl();
			
			if (! (objSection instanceof QuerySection)) {
				continue;
			}
			
			QuerySection section = (QuerySection) objSection;
			final WeakReference<QuerySection> weakQuerySection = new WeakReference<QuerySection>(section);
			if (first) {
				new MenuItem(menu, SWT.SEPARATOR);
				first = false;
			}
			
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setText(section.getSectionSite().getName());
			// Disabled when the section already contains every selected query; e.g. a section
			// holding A and B disables the entry for selection A but enables it for A and C.
			item.setEnabled(!containsAll(queryList, section.getQueries()));
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					QuerySection querySection = weakQuerySection.get();
					if (querySection != null) {
						querySection.addQueries(queryList);
					}
				}
			});
		}
	}

	/**
	 * Puts the section's queries into an ItemHandleAwareHashSet and asks whether it holds every
	 * handle in source; an empty source yields true.
	 */
	private boolean containsAll(final List<IQueryDescriptorHandle> source, Collection<IQueryDescriptorHandle> target) {
		ItemHandleAwareHashSet<IQueryDescriptorHandle> existing = new ItemHandleAwareHashSet<IQueryDescriptorHandle>(target);
		return existing.containsAll(source);
	}

	public void dispose() {
	}

	public void run(IAction action) {
	}

	/**
	 * Each menuShown disposes the current items before refilling, so entries do not pile up across
	 * openings and reflect the selection at that moment.
	 */
	public Menu getMenu(final Menu parent) {
		// make sure the menu is filled whenever needed
		Menu menu= new Menu(parent);
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				Menu m= (Menu) e.widget;
				MenuItem[] items= m.getItems();
				for (int i= 0; i < items.length; i++) {
					items[i].dispose();
				}
				fillMenu(m);
			}
		});
		return menu;
	}

}
