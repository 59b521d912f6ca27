/*
 * Shows a contributor's team areas in a one-column table, sorted by name, with each label possibly
 * extended by the team area's development line. createContent builds the table, its double-click
 * handling, tooltips and context menu, so it must run before setInput, which uses the viewer.
 * setInput registers this part as a listener on the contributor context and loads the team areas
 * from the editor input. Later context changes reload the table from the event's editor input on
 * the display thread.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.INamed;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.ide.ui.wizards.ContextChangedEvent;
import com.ibm.team.process.internal.ide.ui.wizards.IContextListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.TeamFormPart;

import java.text.Collator;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;

public class TeamAreaPart extends TeamFormPart implements IContextListener {

	private TableViewer fTeamTable;
	private Composite fViewerContainer;

	/**
	 * Label provider that keeps the inherited label but, for team areas, replaces the text with
	 * the development-line decorated form from getDecoratedText.
	 */
	private static class TeamAreasLabelProvider extends ProcessLabelProvider {
		public TeamAreasLabelProvider() {
			super(false);
		}

		public void updateLabel(ViewerLabel label, Object element) {
			super.updateLabel(label, element);
			if (element instanceof ITeamArea)
				label.setText(getDecoratedText(getProcessText(element), (ITeamArea) element));
		}
	}

	/**
	 * Returns baseText unless every step succeeds: the repository is logged in with error state 0,
	 * the project area is returned by getSharedItemIfKnown, its teamAreaHierarchy property is set,
	 * the hierarchy maps the team area to a development line, and that line is also returned. Only
	 * then is Messages.TeamAreaPart_1 bound with the base text and the line's label. Any null
	 * along the way, or an unset property, yields the plain base text.
	 */
	private static String getDecoratedText(String baseText, ITeamArea teamArea) {
		IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();
		// find out if project area is configured for dev lines
		ITeamRepository repository = (ITeamRepository) teamArea.getOrigin();
		if (repository != null && repository.loggedIn() && (repository.getErrorState() == 0)) {
			IProjectArea projectArea = (IProjectArea) repository.itemManager().getSharedItemIfKnown(projectAreaHandle);
			if (projectArea != null) {
				// The hierarchy is read only when this property is set on the project area;
				// otherwise the base text is used.
				if (projectArea
						.isPropertySet(ProcessCommon.getPropertyName(IProjectArea.class, "teamAreaHierarchy"))) {
					ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
					IDevelopmentLineHandle devLineHandle = hierarchy.getDevelopmentLine(teamArea);
					if (devLineHandle != null) {
						IDevelopmentLine devLine = (IDevelopmentLine) repository.itemManager().getSharedItemIfKnown(devLineHandle);
						if (devLine != null)
							return NLS.bind(Messages.TeamAreaPart_1, new Object[] { baseText, devLine.getLabel() });
					}
				}
				// fall back to base text
				return baseText;
			}
		}
		// fall back to base text
		return baseText;
	}

	/**
	 * Lays out a two-column grid on the parent, with a bordered container holding the table in the
	 * first cell, filling both directions.
	 */
	public void createContent(Composite parent) {
		FormToolkit toolkit = this.getSite().getToolkit();
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);

		fViewerContainer = toolkit.createComposite(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		fViewerContainer.setLayout(gridLayout);
		GridData data = new GridData(4, 4, true, true, 1, 1);
		fViewerContainer.setLayoutData(data);
		fViewerContainer.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		toolkit.paintBordersFor(fViewerContainer);

		Table table = toolkit.createTable(fViewerContainer, 84738);
		table.setLayoutData(new GridData(4, 4, true, true, 1, 1));
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		table.setEnabled(true);
		// A single column whose weight takes the whole table width.
		tableLayout.addColumnData(new ColumnWeightData(100, 0, true));

		fTeamTable = new TableViewer(table);
		fTeamTable.setContentProvider(new TeamAreasTableContentProvider());
		fTeamTable.setLabelProvider(new TeamAreasLabelProvider());
		// Sorts by name with the default-locale Collator; every element must implement INamed, or
		// the cast fails.
		fTeamTable.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				Collator collator = Collator.getInstance();
				return collator.compare(((INamed) e1).getName(), ((INamed) e2).getName());
			}
		});

		fDoubleClickListener = new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected element is opened, and it is assumed to be an
				// ITeamAreaHandle.
				ITeamAreaHandle teamArea = (ITeamAreaHandle) ((IStructuredSelection) event.getSelection()).getFirstElement();
				EditorUtilities.openProcessContainerEditor(getSite().getWorkbenchPage(), teamArea);
			}
		};
		fTeamTable.addDoubleClickListener(fDoubleClickListener);

		new TooltipSupport(table, true, false) {
			protected Object mapElement(int x, int y) {
				Object element = super.mapElement(x, y);
				if (element instanceof ITeamArea)
					return element;
				return element;
			}
		};

		registerContextMenus();
	}

	/**
	 * The menu is emptied and rebuilt each time it is shown, so the actions always reflect the
	 * selection at that moment. It is also registered under the id "teamAreaPart" so that other
	 * contributions can add to it.
	 */
	private void registerContextMenus() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		IMenuListener listener = new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);

				ContextMenuHelper.addNewSubmenu(manager, false);

				manager.add(new Separator("additions"));
				// The selection is captured here, when the menu opens; the actions below act on
				// this snapshot, not on a later selection.
				final IStructuredSelection selection = (IStructuredSelection) fTeamTable.getSelection();
				if (selection != null && !selection.isEmpty()) {
					Action action = new Action(Messages.TeamAreaPart_2) {
						public void run() {
							// Opens one team area editor per selected element, each on its
							// "processAreaOverview" page.
							for (Iterator teamAreas = selection.iterator(); teamAreas.hasNext();)
								EditorUtilities.openTeamAreaEditor(getSite().getWorkbenchPage(), (ITeamAreaHandle) teamAreas.next(), "processAreaOverview"); //$NON-NLS-1$
						}
					};
					action.setId("jazz.open"); //$NON-NLS-1$
					manager.appendToGroup("jazz.open.group", action); //$NON-NLS-1$

					// Showing the item in the explorer is offered only when exactly one element is
					// selected.
					if (selection.size() == 1) {
						action = new Action(Messages.TeamAreaPart_3) {
							public void run() {
								try {
									IViewPart explorer = getSite().getWorkbenchPage().showView("com.ibm.team.process.projectAreaExplorer"); //$NON-NLS-1$
									if (explorer != null) {
										IShowInTarget target = (IShowInTarget) explorer.getAdapter(IShowInTarget.class);
										if (target != null) {
											// The explorer is asked to reveal the whole captured
											// selection; a missing explorer or adapter silently
											// does nothing.
											target.show(new ShowInContext(null, selection));
										}
									}
								} catch (PartInitException x) {
									// A failure to open the explorer view is only logged, so the
									// menu action never throws.
									ProcessIdeUIPlugin.getDefault().log(x);
								}
							}
						};
						manager.appendToGroup("jazz.open.group", action); //$NON-NLS-1$
					}
				}
			}
		};
		menuMgr.addMenuListener(listener);

		getSite().registerContextMenu("teamAreaPart", menuMgr, fTeamTable); //$NON-NLS-1$
		final Menu menu = menuMgr.createContextMenu(fTeamTable.getControl());
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fTeamTable.getSelection();
				Object firstElement = selection.getFirstElement();
				// When the first selected element is a team area, the open action is made the
				// menu's default item.
				if (firstElement instanceof ITeamArea)
					menu.setDefaultItem(findItemForAction(menu, "jazz.open")); //$NON-NLS-1$
			}

			// Scans the top-level items for one backed by an ActionContributionItem with the given
			// id; returns null when none matches.
			private MenuItem findItemForAction(Menu menu, String id) {
				MenuItem[] items = menu.getItems();
				for (int i = 0; i < items.length; i++) {
					MenuItem item = items[i];
					if (item.getData() instanceof ActionContributionItem) {
						ActionContributionItem ci = (ActionContributionItem) item.getData();
						if (id.equals(ci.getId()))
							return item;
					}
				}
				return null;
			}
		});
		fTeamTable.getControl().setMenu(menu);
	}

	/**
	 * Any input other than a ContributorEditorInput clears the table; there is no matching
	 * removeListener call here.
	 */
	public void setInput(Object input) {
		if (input instanceof ContributorEditorInput) {
			ContributorEditorInput contributorInput = (ContributorEditorInput) input;
			contributorInput.getContributorContext().addListener(this);
			update(contributorInput);
		} else
			fTeamTable.setInput(null);
	}

	private void update(ContributorEditorInput contributorInput) {
		fTeamTable.setInput(contributorInput.getContributorTeamAreas());
	}

	//~ Implementation of IContextListener ====================================

	private IDoubleClickListener fDoubleClickListener;

	/**
	 * Reloads the table asynchronously on the workbench display. The site is checked both before
	 * scheduling and inside the runnable, which runs later.
	 */
	public void contextChanged(final ContextChangedEvent event) {
		if (getSite() == null)
			return;
		Display display = getSite().getWorkbenchPage().getWorkbenchWindow().getShell().getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				if (getSite() == null)
					return;
				update(event.getEditorInput());
			}
		});
	}

	//~ FormPart overrides --------------------------------------------------------

	public boolean stretchHorizontally() {
		// Both stretch methods return true, so the part grows in both directions within the form.
		return true;
	}

	public boolean stretchVertically() {
		return true;

	}

	public TableViewer getViewer() {
		return fTeamTable;
	}
}
