/*
 * Builds the columns tab of a plan-mode editor: a table of attributes that can still be added, a
 * table of the columns already chosen, and buttons that move attributes between them or reorder
 * them. Every action reads the current column array from getInput(), builds a new array and writes
 * it back with setLegacyColumns, then refreshes the tables so their contents follow the model. The
 * available table shows the shared fAvailableAttributes list, filtered so that chosen columns drop
 * out of it. createControl must run before setInput, because setInput refreshes both viewers.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUICustomizationSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PlanModeColumnsTab extends AbstractPlanModeTab {

	public static final String ID = "com.ibm.team.apt.planmodes.ui.fields";

	/**
	 * Base for the tab's buttons: it listens to a source table's selection and stays enabled only
	 * while that selection is non-empty and updateEnabled agrees. With a null source it never
	 * registers a listener, so it keeps the default enabled state of Action.
	 */
	private abstract class ColumnAction extends Action implements ISelectionChangedListener {

		private final ISelectionProvider fSource;

		public ColumnAction(String text, ImageDescriptor image, ISelectionProvider source) {
			fSource = source;
			setText(text);
			setImageDescriptor(image);
			if (source != null) {
				source.addSelectionChangedListener(this);
			}
		}

		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			setEnabled(selection != null && !selection.isEmpty() && updateEnabled());
		}

		protected boolean updateEnabled() {
			return true;
		}

		protected List<IAttributeDefinitionDescriptor> getSelection() {
			return getSelection(fSource);
		}

		/**
		 * The cast assumes the provider is a structured viewer such as the tables here. No
		 * provider, or an empty selection, gives an empty list rather than null, but callers that
		 * take get(0) still need a non-empty selection.
		 */
		protected List<IAttributeDefinitionDescriptor> getSelection(ISelectionProvider provider) {
			if (provider != null) {
				IStructuredSelection selection = (IStructuredSelection) provider.getSelection();
				if (selection != null && !selection.isEmpty()) {
					return selection.toList();
				}
			}
			return Collections.emptyList();
		}

	}

	/**
	 * Resets the chosen columns to the default set: it has no source table, so it stays enabled
	 * whatever is selected.
	 */
	private class DefaultColumnsAction extends ColumnAction {

		private final List<String> fgDefaultColumns = Arrays.asList(new String[] { PlanItem.PRIORITY.getId() });

		public DefaultColumnsAction() {
			super(Messages.PlanModeColumnsTab_SET_DFL_LABEL, null, null);
		}

		@Override
		public void run() {
			// Keeps only the available attributes whose id is in fgDefaultColumns, in the order of
			// fAvailableAttributes. If none of the defaults is available, the chosen columns end
			// up empty.
			ArrayList<IAttributeDefinitionDescriptor> result = new ArrayList<IAttributeDefinitionDescriptor>(fAvailableAttributes);
			Iterator<IAttributeDefinitionDescriptor> iter = result.iterator();
			while (iter.hasNext()) {
				IAttributeDefinitionDescriptor attr = iter.next();
				if (!fgDefaultColumns.contains(attr.getId())) {
					iter.remove();
				}
			}
			getInput().setLegacyColumns(result.toArray(new IAttributeDefinitionDescriptor[0]));
			fTblSelectedColumns.refresh();
			fTblAvialableColumns.refresh();

		}

	}

	/**
	 * Handles the four add and remove buttons. Adding reads the selection of the available table
	 * and removing reads the selection of the chosen table, so enablement follows the table the
	 * action acts on.
	 */
	private class ManageColumnAction extends ColumnAction {

		private final boolean fAll;
		private final boolean fAdd;

		public ManageColumnAction(boolean add, boolean all) {
			super(add ? (all ? Messages.PlanModeColumnsTab_LBL_ADD_ALL : Messages.PlanModeColumnsTab_LBL_ADD) : (all ? Messages.PlanModeColumnsTab_LBL_REMOVE_ALL
					: Messages.PlanModeColumnsTab_LBL_REMOVE), null, add ? fTblAvialableColumns : fTblSelectedColumns);
			fAdd = add;
			fAll = all;
		}

		@Override
		public void run() {
			if (fAll) {
				if (fAdd) {
					// Add-all starts from every available attribute and drops any that a filter of
					// the available table rejects. Since SelectedColumnsFilter rejects attributes
					// that are already chosen, the result has no duplicates; the new attributes go
					// in front of the existing columns.
					ArrayList<IAttributeDefinitionDescriptor> availableAttributes = new ArrayList<IAttributeDefinitionDescriptor>();
					availableAttributes.addAll(fAvailableAttributes);
					for (ViewerFilter filter : fTblAvialableColumns.getFilters()) {
						Iterator<IAttributeDefinitionDescriptor> iter = availableAttributes.iterator();
						while (iter.hasNext()) {
							IAttributeDefinitionDescriptor attribute = iter.next();
							if (!filter.select(fTblAvialableColumns, null, attribute)) {
								iter.remove();
							}
						}
					}
					availableAttributes.addAll(Arrays.asList(getInput().getLegacyColumns()));
					getInput().setLegacyColumns(availableAttributes.toArray(new IAttributeDefinitionDescriptor[0]));
				} else {
					// Remove-all clears the columns through setColumns with an empty array instead
					// of going through the legacy-column list.
					getInput().setColumns(new IColumnDescriptor[0]);
				}
			} else {
				List<IAttributeDefinitionDescriptor> columns = new ArrayList<IAttributeDefinitionDescriptor>(Arrays.asList(getInput().getLegacyColumns()));
				// Single add or remove acts on the first selected element of the source table; the
				// tables are SWT.SINGLE, so there is at most one.
				IAttributeDefinitionDescriptor attr = getSelection().get(0);
				if (fAdd) {
					int index = -1;
					// A selected row in the chosen table sets where the new column goes: it is
					// placed just after that row. Example: columns [A,B,C] with B selected and X
					// added gives index 1, insert at 2, result [A,B,X,C]. With nothing selected, X
					// goes at the end.
					List<IAttributeDefinitionDescriptor> insertion = getSelection(fTblSelectedColumns);
					if (!insertion.isEmpty()) {
						index = indexOf(getInput().getLegacyColumns(), insertion.get(0));
					}
					if (index != -1) {
						columns.add(index + 1, attr);
					} else {
						columns.add(attr);
					}
				} else {
					// List.remove drops the first element equal to attr; the list keeps the order
					// of the others.
					columns.remove(attr);
				}
				getInput().setLegacyColumns(columns.toArray(new IAttributeDefinitionDescriptor[0]));
			}
			fTblAvialableColumns.refresh();
			fTblSelectedColumns.refresh();
		}

	}

	/**
	 * Swaps the selected chosen column with the one above or below it.
	 */
	private class MoveColumnAction extends ColumnAction {

		private final boolean fUp;

		public MoveColumnAction(boolean up) {
			super(up ? Messages.PlanModeColumnsTab_LBL_UP : Messages.PlanModeColumnsTab_LBL_DOWN, null, fTblSelectedColumns);
			fUp = up;
		}

		@Override
		protected boolean updateEnabled() {
			IAttributeDefinitionDescriptor attr = getSelection().get(0);
			IAttributeDefinitionDescriptor[] columns = getInput().getLegacyColumns();
			int len = columns.length;
			int index = indexOf(columns, attr);
			return index != -1 && fUp ? index > 0 : index < len - 1;
		}

		@Override
		public void run() {
			IAttributeDefinitionDescriptor attr = getSelection().get(0);
			IAttributeDefinitionDescriptor[] columns = getInput().getLegacyColumns();
			// Works on a copy, so the array returned by getLegacyColumns is not changed in place
			// before setLegacyColumns gets the new one.
			IAttributeDefinitionDescriptor[] newColumns = new IAttributeDefinitionDescriptor[columns.length];
			System.arraycopy(columns, 0, newColumns, 0, columns.length);
			int index = indexOf(newColumns, attr);
			// Example: [A,B,C] with B moved up gives index 1 and newIndex 0, and after the swap
			// [B,A,C]. The swap relies on updateEnabled having kept the action disabled at the
			// matching end of the list.
			int newIndex = fUp ? index - 1 : index + 1;
			IAttributeDefinitionDescriptor tmp = newColumns[newIndex];
			newColumns[newIndex] = attr;
			newColumns[index] = tmp;
			getInput().setLegacyColumns(newColumns);
			fTblSelectedColumns.refresh();
			// Setting the same selection again passes it through the viewer, so selection
			// listeners such as the up and down actions work out their enabled state for the row's
			// new position.
			fTblSelectedColumns.setSelection(fTblSelectedColumns.getSelection());
		}

	}

	/**
	 * Lets opening a row (for example by double-click) add it from the available table or remove
	 * it from the chosen table. It builds a new single-item ManageColumnAction and runs it on that
	 * table's current selection.
	 */
	private class AttributeToggleAction implements IOpenListener {

		private final boolean fAdd;

		public AttributeToggleAction(boolean add) {
			fAdd = add;
		}

		public void open(OpenEvent event) {
			ManageColumnAction action = new ManageColumnAction(fAdd, false);
			if (action.isEnabled()) {
				action.run();
			}
		}

	}

	/**
	 * Decides which attributes the available table shows. It hides the V3 attributes, the fixed
	 * ignore list and anything already chosen. Of what is left it keeps only built-in or proxied
	 * work item attributes, or those with a display name.
	 */
	private class SelectedColumnsFilter extends ViewerFilter {

		private final List<String> fgIgnoreList = Arrays.asList(new String[] { PlanItem.ID.getId(), PlanItem.SUMMARY.getId(), PlanItem.DESCRIPTION.getId(),
				PlanItem.SEQUENCE_VALUE.getId() });

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) element;
			if (PlanningUICustomizationSupport.V3_ATTRIBUTES.contains(attribute.getId())) {
				return false;
			}
			if (fgIgnoreList.contains(attribute.getId())) {
				return false;
			}
			if (indexOf(getInput().getLegacyColumns(), attribute) != -1) {
				return false;
			}
			return PlanItemAttributes.isWorkItemBuiltIn(attribute) || PlanItemAttributes.isWorkItemProxied(attribute) || attribute.getDisplayName() != null;
		}

	}

	/**
	 * Content provider for the chosen table. It ignores the viewer's input and always returns the
	 * current column array of getInput(), so a refresh is enough to show a change.
	 */
	private class SelectedColumnsLabelProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			return getInput().getLegacyColumns();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	private class AttributeLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof IAttributeDefinitionDescriptor) {
				IAttributeDefinitionDescriptor attr = (IAttributeDefinitionDescriptor) element;
				// Falls back to the id when there is no display name, so every row gets some text.
				return attr.getDisplayName() != null ? attr.getDisplayName() : attr.getId();
			}
			return super.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof IAttributeDefinitionDescriptor) {
				ImageDescriptor img = PlanItemAttributes.isWorkItemProxied((IAttributeDefinitionDescriptor) element) ? ImagePool.ATTR_CUSTOM : ImagePool.ATTR_BUILT_IN;
				// Images come from fResources, which is tied to the parent control and is disposed
				// with it.
				return fResources.createImage(img);
			}
			return super.getImage(element);
		}

	}

	/**
	 * Sorts proxied (custom) attributes before the others. Within each group it uses the default
	 * ViewerComparator order, which compares the label text.
	 */
	private class AttributeComparator extends ViewerComparator {

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			IAttributeDefinitionDescriptor a1 = (IAttributeDefinitionDescriptor) e1;
			IAttributeDefinitionDescriptor a2 = (IAttributeDefinitionDescriptor) e2;
			if (PlanItemAttributes.isWorkItemProxied(a1) ^ PlanItemAttributes.isWorkItemProxied(a2)) {
				return PlanItemAttributes.isWorkItemProxied(a1) ? -1 : 1;
			}
			return super.compare(viewer, e1, e2);
		}

	}

	private Section fSection;
	private LocalResourceManager fResources;
	/**
	 * The same list instance is the input of the available table, so setAvailableAttributes fills
	 * it in place rather than replacing it.
	 */
	private List<IAttributeDefinitionDescriptor> fAvailableAttributes = new ArrayList<IAttributeDefinitionDescriptor>();

	private TableViewer fTblAvialableColumns;
	private TableViewer fTblSelectedColumns;

	@Override
	public String getIdentifier() {
		return ID;
	}

	@Override
	public String getName() {
		return Messages.PlanModeFieldsTab_LABEL;
	}

	@Override
	public Control createControl(Composite parent, FormToolkit toolkit) {
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		parent.setLayout(new FillLayout());
		fSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
		fSection.setText(getName());

		Composite composite = toolkit.createComposite(fSection);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(composite);

		// The table height hint is eight lines of the parent's font. For example, a 15-pixel font
		// height gives a 120-pixel hint. The GC is disposed in finally because it holds a native
		// resource.
		int tblHeight = -1;
		GC gc = new GC(parent);
		try {
			gc.setFont(parent.getFont());
			tblHeight = gc.getFontMetrics().getHeight() * 8;
		} finally {
			gc.dispose();
		}

		fTblAvialableColumns = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().hint(-1, tblHeight).grab(true, true).applyTo(fTblAvialableColumns.getControl());
		fTblAvialableColumns.setContentProvider(new ArrayContentProvider());
		fTblAvialableColumns.setLabelProvider(new AttributeLabelProvider());
		fTblAvialableColumns.setComparator(new AttributeComparator());
		fTblAvialableColumns.setFilters(new ViewerFilter[] { new SelectedColumnsFilter() });
		fTblAvialableColumns.setInput(fAvailableAttributes);
		fTblAvialableColumns.addOpenListener(new AttributeToggleAction(true));

		fTblSelectedColumns = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().hint(-1, tblHeight).grab(true, true).applyTo(fTblSelectedColumns.getControl());
		fTblSelectedColumns.setContentProvider(new SelectedColumnsLabelProvider());
		fTblSelectedColumns.setLabelProvider(new AttributeLabelProvider());
		fTblSelectedColumns.addOpenListener(new AttributeToggleAction(false));

		Composite toolbar = toolkit.createComposite(composite);
		GridLayoutFactory.fillDefaults().applyTo(toolbar);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(toolbar);
		// In the four-column grid this puts the first button column between the two tables, so the
		// order is: available table, add/remove buttons, chosen table, move buttons.
		toolbar.moveAbove(fTblSelectedColumns.getControl());

		Button btn = createActionBtn(toolbar, toolkit, new DefaultColumnsAction());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn);

		btn = createActionBtn(toolbar, toolkit, new ManageColumnAction(true, true));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn);

		btn = createActionBtn(toolbar, toolkit, new ManageColumnAction(true, false));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn);

		btn = createActionBtn(toolbar, toolkit, new ManageColumnAction(false, true));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn);

		btn = createActionBtn(toolbar, toolkit, new ManageColumnAction(false, false));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn);

		toolbar = toolkit.createComposite(composite);
		GridLayoutFactory.fillDefaults().applyTo(toolbar);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(toolbar);

		btn = createActionBtn(toolbar, toolkit, new MoveColumnAction(true));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn);

		btn = createActionBtn(toolbar, toolkit, new MoveColumnAction(false));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn);

		fSection.setClient(composite);

		return fSection;
	}

	@Override
	public Control getControl() {
		return fSection;
	}

	/**
	 * Creates a push button that runs the action and follows its enabled state. The property
	 * listener copies every change to isEnabled, including changes the selection listeners of
	 * ColumnAction trigger, onto the button.
	 */
	protected Button createActionBtn(Composite parent, FormToolkit toolkit, final Action action) {
		final Button btn = toolkit.createButton(parent, action.getText(), SWT.PUSH);
		btn.setEnabled(action.isEnabled());
		btn.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				action.run();
			}

		});
		action.addPropertyChangeListener(new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				btn.setEnabled(action.isEnabled());
			}

		});
		return btn;
	}

	/**
	 * Copies the given attributes into the shared list but does not refresh; the available table
	 * shows them at its next refresh, for example in setInput.
	 */
	public void setAvailableAttributes(List<IAttributeDefinitionDescriptor> availableAttributes) {
		fAvailableAttributes.clear();
		fAvailableAttributes.addAll(availableAttributes);
	}

	@Override
	protected void setInput(PlanModeState input) {
		super.setInput(input);
		fTblAvialableColumns.refresh();
		fTblSelectedColumns.setInput(getInput());
	}

	/**
	 * Compares with equals rather than identity, and calls equals on each array entry, so entries
	 * must not be null. Gives -1 when the element is absent.
	 */
	private static <T> int indexOf(T[] array, T element) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(element)) {
				return i;
			}
		}
		return -1;
	}

}
