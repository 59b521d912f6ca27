/*
 * Builds a panel where the user picks public, private or protected visibility, and turns that
 * choice into an IReadScope. The constructor selects the starting radio button from the given
 * scope, loads the connected project areas into a table through ProjectAreasQuery, then calls
 * updateSelection. Each radio change or table selection calls updateSelection again, which
 * replaces readScope from the widget state and reports to the subclass through setPartComplete
 * whether the choice is usable. A protected choice needs a selected project area, and the table is
 * enabled only while protected is chosen.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.PrivateScope;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

public abstract class VisibilityPart {
	private IReadScope readScope;
	private IProjectAreaHandle projectArea;
	private Button publicButton;
	private Button privateButton;
	private Button protectedButton;
	private SimpleTableViewer projectAreas;
	/**
	 * Static, so every instance shares one registry; ProjectAreasQuery reads the connected project
	 * areas from it.
	 */
	private static ConnectedProjectAreaRegistry fgRegistry = ConnectedProjectAreaRegistry.getDefault();
	private IOperationRunner runner;
	private ITeamRepository repo;

	/**
	 * Feeds the table with the project areas connected for the repository it was built with; its
	 * listener hooks do nothing.
	 */
	public class ProjectAreasQuery extends RepositoryQuery<IProjectArea> {
		public ProjectAreasQuery(ITeamRepository repository, IOperationRunner runner) {
			super(repository, runner);
		}

		protected void attachListeners() {
			// No listeners
		}

		protected void detachListeners() {
			// No listeners
		}

		/**
		 * Fetches full items for the registry's handles and drops any null results, so the table
		 * only holds real areas; for example, three handles with one null result give two rows.
		 */
		protected List<IProjectArea> fetchResult(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
			List<IProjectArea> areas = new ArrayList<IProjectArea>();
			List<IProjectAreaHandle> cParts = fgRegistry.getConnectedProjectAreas(getRepository());
			List<IProjectArea> projects = getRepository().itemManager().fetchCompleteItems(cParts,
					0, monitor);
			for (IProjectArea pa : projects) {
				if (pa != null) {
					areas.add(pa);
				}
			}
			return areas;
		}

		public String getName() {
			return ""; //$NON-NLS-1$
		}
	}

	public VisibilityPart(Composite parent, WidgetFactoryContext context, ITeamRepository repo, final IReadScope readScope,
			boolean isComponent) {
		WidgetToolkit toolkit = context.getToolkit();
		// Stored before setInput runs at the end of the constructor, because each
		// ProjectAreasQuery is built with this runner.
		runner = context.getBackgroundOperationRunner();
		Composite area = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(area);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(area);
		publicButton = new Button(area, SWT.RADIO);
		publicButton.setText(Messages.VisibilityPart_PUBLIC_RADIO_LABEL);
		Label l = new Label(area, SWT.WRAP);
		String publicMessage = isComponent
				? Messages.VisibilityPart_COMPONENT_PUBLIC_MESSAGE
				: Messages.VisibilityPart_PUBLIC_RADIO_DESCRIPTION;
		l.setText(publicMessage);
		setAccessibleDescription(publicButton, publicMessage);
		// The 17-pixel indent lines the description up under the radio text, and the 250-pixel
		// width hint gives the wrapping label a width to wrap at.
		GridDataFactory.fillDefaults().indent(17, 0).grab(true, false).hint(250, SWT.DEFAULT).applyTo(l);
		publicButton.setSelection(readScope instanceof IPublicScope);
		publicButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelection();
			}
		});

		privateButton = new Button(area, SWT.RADIO);
		privateButton.setText(Messages.VisibilityPart_PRIVATE_RADIO_LABEL);
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(privateButton);
		l = new Label(area, SWT.WRAP);
		String privateMessage = isComponent
				? Messages.VisibilityPart_PRIVATE_COMPONENT_MESSAGE
				: Messages.VisibilityPart_PRIVATE_RADIO_DESCRIPTION;
		l.setText(privateMessage);
		setAccessibleDescription(privateButton, privateMessage);
		GridDataFactory.fillDefaults().indent(17, 0).grab(true, false).hint(250, SWT.DEFAULT).applyTo(l);
		// Checks the concrete PrivateScope class, while the other two buttons check interfaces.
		privateButton.setSelection(readScope instanceof PrivateScope);
		privateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelection();
			}
		});

		protectedButton = new Button(area, SWT.RADIO);
		protectedButton.setText(Messages.VisibilityPart_PROTECTED_RADIO_LABEL);
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(protectedButton);
		l = new Label(area, SWT.WRAP);
		String protectedMessage = isComponent
				? Messages.VisibilityPart_COMPONENT_PROTECTED_MESSAGE
				: Messages.VisibilityPart_PROTECTED_RADIO_DESCRIPTION;
		l.setText(protectedMessage);
		setAccessibleDescription(protectedButton, protectedMessage);
		GridDataFactory.fillDefaults().indent(17, 0).grab(true, false).hint(250, SWT.DEFAULT).applyTo(l);
		// Three scope kinds count as protected; a readScope that matches none of the checks, such
		// as null, leaves no radio selected, and updateSelection then builds a private scope.
		protectedButton.setSelection(readScope instanceof IProcessAreaScope ||
				readScope instanceof IContributorDeferringScope ||
				readScope instanceof ITeamAreaPrivateScope);
		protectedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelection();
			}
		});

		Table table = new Table(area, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		table.setHeaderVisible(false);
		projectAreas = new SimpleTableViewer(table, null, null);
		new LabelColumn(projectAreas, "", SWT.DEFAULT); //$NON-NLS-1$

		// Preselects the row whose item id matches the process area of an IProcessAreaScope; every
		// other scope type leaves the table unselected.
		projectAreas.setSelectionCriteria(new IFilter() {
			public boolean select(Object object) {
				IProjectArea area = (IProjectArea) object;
				if (readScope instanceof IProcessAreaScope) {
					return area.sameItemId(((IProcessAreaScope) readScope).getProcessArea());
				}
				return false;
			}
		});

		projectAreas.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelection();
			}
		});
		Table projectAreaTable = projectAreas.getTable();
		// Keeps room for three rows; for example, an item height of 20 and a border width of 1
		// give a minimum height of 61.
		int minHeight = projectAreaTable.getItemHeight() * 3 + projectAreaTable.getBorderWidth();
		GridDataFactory.fillDefaults().grab(true, true).indent(17, 0).minSize(-1, minHeight).
				hint(250, SWT.DEFAULT).applyTo(projectAreaTable);

		Dialog.applyDialogFont(area);

		// Runs last because updateSelection reads every button and the table; repo is still null
		// here, so a non-null repo always loads the table.
		setInput(repo);
		updateSelection();
	}

	/**
	 * Folds the explanatory text into the button's accessible name, so assistive tools announce it
	 * with the label.
	 */
	private void setAccessibleDescription(final Button button, final String supplementalDescription) {
		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = NLS.bind(
						Messages.VisibilityPart_ACCESSIBLE_BUTTON_DESCRIPTION,
						button.getText(),
						supplementalDescription);
			}
		});
	}

	private void updateSelection() {
		boolean finished = false;
		if (projectAreas != null) {
			// Takes the first selected element, or null when nothing is selected.
			projectArea = (IProjectAreaHandle) projectAreas.getSelection().getFirstElement();
		}
		Object o;
		if (publicButton.getSelection()) {
			o = IReadScope.FACTORY.createPublicScope();
		} else if (protectedButton.getSelection()) {
			// Protected becomes a contributor-deferring scope tied to the selected project area,
			// which may be null if no row is selected.
			o = IReadScope.FACTORY.createContributorDeferringScope();
			IContributorDeferringScope cScope = (IContributorDeferringScope) o;
			cScope.setScope(projectArea);
		} else {
			o = IReadScope.FACTORY.createPrivateScope();
		}
		readScope = (IReadScope)o;
		// Complete unless protected is chosen with no row selected; for example, protected with an
		// empty table selection gives false.
		finished = !(readScope instanceof IContributorDeferringScope) || !projectAreas.getSelection().isEmpty();
		setPartComplete(finished);
		// The project area choice only matters for protected, so the table is disabled for the
		// other two options.
		projectAreas.getTable().setEnabled(protectedButton.getSelection());
	}

	/**
	 * @return The newly created read scope.
	 */
	public IReadScope getReadScope() {
		return readScope;
	}

	/**
	 * Also called from this class's constructor through updateSelection, which runs before any
	 * subclass constructor body and its field initializers.
	 */
	protected abstract void setPartComplete(boolean complete);

	public void setInput(ITeamRepository newRepo) {
		if (newRepo != null) {
			// Reloads only when a different repository instance arrives; passing the same instance
			// keeps the current query, and null is ignored so the table keeps its old input.
			if (repo == null || repo != newRepo) {
				repo = newRepo;
				projectAreas.setInput(new ProjectAreasQuery(repo, runner));
			}
		}
	}
}
