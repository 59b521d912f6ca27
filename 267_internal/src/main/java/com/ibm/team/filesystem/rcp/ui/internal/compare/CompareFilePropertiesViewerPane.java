/*
 * Shows a collapsible pane that compares the file or symbolic-link properties of a left (editable)
 * version with a right version and, when an ancestor exists, a third column, and writes the edited
 * left values back. The constructor builds the title bar and calls createRenderers, which picks
 * one renderer object per property row; createFieldColumn then asks every renderer to create its
 * widgets once per column, and only the LEFT combo is kept and listened to. Selecting a value
 * makes the renderer call valueChanged, which recomputes the shared propertiesDirty flag and
 * reports DIRTY_STATE through the abstract firePropertyChange. flush gathers every renderer's
 * value and passes it to ComparePropertiesState.updateState. For shareable states, display texts
 * for some properties are fetched in the background after the widgets exist.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.operations.ChangePropertiesOperation;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.core.internal.compare.ShareableComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.properties.ChangeFilePropertiesUtil;
import com.ibm.team.filesystem.rcp.ui.internal.properties.PropertyNamespaceManager;
import com.ibm.team.filesystem.rcp.ui.internal.util.SCMPropertiesUtil;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnChangeFileProperties;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.LoggedInRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.scm.common.internal.gc.ExternalLinks;
import com.ibm.team.scm.common.internal.gc.LinkUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.internal.Utilities;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Twistie;

/**
 * Subclasses supply firePropertyChange, which receives the DIRTY_STATE events raised here when the
 * dirty flag flips; everything else, from layout to saving in flush, is done in this class.
 */
public abstract class CompareFilePropertiesViewerPane extends ViewForm {

	/**
	 * Resize listener that decides the height hint of the expanded pane: the smaller of the
	 * content's full height and a cap. For example, fullSize 300 with the file cap of 180 gives a
	 * height of 180, while fullSize 150 gives 150.
	 */
	public class WidgetHeight implements Listener {
		/**
		 * Height in pixels the pane needs to show all rows plus the title, fixed at construction.
		 */
		private int fullSize;
		/**
		 * Current height cap; starts at 180 for files and 240 otherwise, and is recomputed on
		 * every resize of the parent.
		 */
		private int maxSize;
		/**
		 * True only when the constructor passed both fileProperties.isFile() and
		 * fileStreamChanges; it keeps the cap at 180 on resize.
		 */
		private final boolean isFile;
		
		public WidgetHeight(boolean isFile, int fullSize) {
			this.isFile = isFile;
			if (isFile) {
				maxSize = 180;
			} else {
				maxSize = 240;
			}
			this.fullSize = fullSize;
		}
		
		public int getHeight() {
			return Math.min(getMaximumHeight(), fullSize);
		}
		
		protected int getMaximumHeight() {
			return maxSize;
		}

		@Override
		public void handleEvent(Event event) {
			// The listener is registered on the parent composite, so the event widget is that
			// parent and its height drives the cap.
			Control parent = (Control) event.widget;
			
			int maxHeight = parent.getSize().y;
			if (isFile) {
				maxHeight = 180;
			} else {
				// For non-files the cap follows the parent, leaving 30 pixels for the rest; e.g. a
				// parent 400 high gives 370, so with fullSize 300 the height becomes 300.
				maxHeight -= 30;
			}
			// The cap never drops below 180: a non-file parent 150 high gives 120, which is raised
			// to 180.
			maxSize = Math.max(180, maxHeight);
			
			// Hook for the constructor's subclass, which re-applies the pane's current visibility
			// with the new height.
			update();
		}

		public void update() {
		}
	}

	/**
	 * Column indexes passed as the side argument to createField; LEFT is the only column whose
	 * combo can be editable.
	 */
	private static int LEFT = 0;

	private static int RIGHT = 1;

	private static int ANCESTOR = 2;

	/**
	 * Key under which ContentTypeRenderer stores the warning ControlDecoration in the combo's
	 * data, so widgetSelected can find it again.
	 */
	final static String VALIDATION_KEY = "VALIDATION_KEY";//$NON-NLS-1$

	/**
	 * One row of the comparison grid. createField is called once per column for the same renderer,
	 * so a renderer holds state across columns; handleFieldCreated keeps the LEFT combo as
	 * editableCombo and listens to its selections, while subclasses supply texts, extra choices
	 * and the change tests that choose the label color.
	 */
	private abstract class AbstractPropertyRenderer implements SelectionListener {

		/**
		 * Combo of the LEFT column; null until the LEFT field has been created, which
		 * createRenderers does before the other columns.
		 */
		protected Combo editableCombo;

		public Combo getEditableCombo() {
			return editableCombo;
		}

		/**
		 * Takes the right value only when the left has no outgoing change, the right has an
		 * incoming change, a right side exists and the user has not picked another value yet. Item
		 * 1 is the right-side choice that subclasses add second; for UserPropertyRenderer without
		 * a right value it is the placeholder with no data, so the value becomes null. Returning
		 * true tells the copy action a value was changed.
		 */
		public boolean copyIncomingFromRightToLeft() {
			if (!hasOutgoingChange() && hasIncomingChange() && fileProperties.hasRight() && !isDirty()) {

				editableCombo.select(1);
				updateValueFromSelection();

				return true;
			}
			return false;
		}

		/**
		 * Update the local value from the item selected in the editable combo.
		 * This method is called when a new selection is made. This will record
		 * the selected item.
		 */
		protected abstract void updateValueFromSelection();

		/**
		 * Create widgets necessary to display the field value for the given
		 * side of the comparison
		 * 
		 * @param toolkit
		 * @param col
		 * @param side
		 *            indicates which column the field is in
		 */
		public void createField(WidgetToolkit toolkit, Composite col, int side) {
			// Labels longer than 20 characters get their own grid row, with the combo below it in
			// the second cell; shorter labels sit beside their combo.
			String fieldLabel = getFieldLabel();

			if (!propertyPresent(side) && side != LEFT) {
				// If the field is not present in this column and not the left
				// column, we must still insert widgets so that values line up
				// one on top of another. The placeholder combo is disabled and
				// hidden.
				if (fieldLabel.length() > 20) {
					// A two-cell empty label plus a one-cell filler reproduce the cells a long
					// real label and its filler use, so the hidden combo lands in the same cell as
					// the visible one in the left column.
					Label label = toolkit.createLabel(col, null);
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(2, 1)
							.applyTo(label);
					label = toolkit.createLabel(col, null);
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(1, 1)
							.applyTo(label);
				} else {
					Label label = toolkit.createLabel(col, null);
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(1, 1)
							.applyTo(label);
				}

				Combo combo = createCombo(toolkit, col, "", ""); //$NON-NLS-1$//$NON-NLS-2$
				combo.setEnabled(false);
				combo.setVisible(false);
			} else {
				// Field label, colored according to the kind of change
				Label label = toolkit.createLabel(col, fieldLabel);
				// The color only depends on the change tests, so the same row gets the same color
				// in every column.
				Color color = getColor(hasDifference(), isThreeWay(), hasIncomingChange(), hasOutgoingChange());
				if (color != null) {
					label.setForeground(color);
				}
				if (fieldLabel.length() > 20) {
					// Span two columns width for potentially long labels so
					// values will line up underneath
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(2, 1)
							.applyTo(label);
					label = toolkit.createLabel(col, null);
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(label);
				} else {
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(label);
				}

				// First entry in the combo is always the value of the field
				// on this side
				String value = getValueText(side);
				Combo combo = createCombo(toolkit, col, value, getTooltip());
				// Only the LEFT combo may be enabled, and only when the state allows edits; some
				// subclasses change this again in handleFieldCreated.
				combo.setEnabled(side == LEFT && fileProperties.isEditable());
				// Subclasses add further choices and combo data here, after the first item has
				// been added and selected.
				handleFieldCreated(combo, side);
				createDecoration(combo);
			}
		}

		protected void createDecoration(Combo combo) {
		}

		protected boolean propertyPresent(int side) {
			return true;
		}

		/**
		 * A read-only drop-down, so the user can only pick from the items given; item 0 is this
		 * side's own value and starts selected.
		 */
		protected Combo createCombo(WidgetToolkit toolkit, Composite col, String first, String tooltip) {
			Combo combo = new Combo(col, SWT.DROP_DOWN | SWT.READ_ONLY);
			toolkit.adapt(combo, false, false);
			combo.add(first);
			combo.select(0);
			combo.setToolTipText(tooltip);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);
			return combo;
		}

		/**
		 * Only the LEFT column's combo becomes the editable one; this renderer then receives its
		 * selection events through widgetSelected.
		 */
		protected void handleFieldCreated(Combo combo, int side) {
			if (side == LEFT) {
				editableCombo = combo;
				editableCombo.addSelectionListener(this);
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		protected abstract String getTooltip();

		protected abstract String getFieldLabel();

		/**
		 * Two-way: black when the sides differ, otherwise gray. Three-way: changed on both sides
		 * gives red, only incoming gives blue, only outgoing gives black, no change gives gray;
		 * e.g. isThreeWay true, incoming true, outgoing false returns blue.
		 */
		protected final Color getColor(boolean hasDifference, boolean isThreeWay, boolean hasIncomingChange,
				boolean hasOutgoingChange) {
			Color RED = getDisplay().getSystemColor(SWT.COLOR_RED);
			Color BLUE = getDisplay().getSystemColor(SWT.COLOR_BLUE);
			Color BLACK = getDisplay().getSystemColor(SWT.COLOR_BLACK);
			Color GRAY = getDisplay().getSystemColor(SWT.COLOR_GRAY);

			// If two way, only consider differenes. If the two values differ
			// use BLACK. Otherwise use GRAY.
			if (!isThreeWay) {
				if (hasDifference) {
					return BLACK;
				}
			} else {
				// If three way, we have more to consider. If both sides had a
				// change, use RED. If only incoming change use BLUE. If we have
				// an outgoing change use BLACK. If no change, use GRAY.
				if (hasIncomingChange && hasOutgoingChange) {
					return RED;
				} else if (hasIncomingChange) {
					return BLUE;
				} else if (hasOutgoingChange) {
					return BLACK;
				}
			}
			return GRAY;
		}

		protected abstract String getValueText(int side);

		/**
		 * The comparison counts as three-way exactly when an ancestor state exists.
		 */
		protected boolean isThreeWay() {
			return fileProperties.hasAncestor();
		}

		protected abstract boolean hasOutgoingChange();

		protected abstract boolean hasIncomingChange();

		protected abstract boolean hasDifference();

		public abstract boolean isDirty();
	}

	/**
	 * Row for one named entry of the properties maps. Combo items show the value shortened by
	 * asShortText, and the combo data maps each item text to the full value, so selecting an item
	 * recovers the untruncated string.
	 */
	private class UserPropertyRenderer extends AbstractPropertyRenderer {

		protected String propertyName;
		/**
		 * Full value chosen for the left side; null means the property has no value and is left
		 * out when flush builds the properties map.
		 */
		private String value;

		public UserPropertyRenderer(String name) {
			propertyName = name;
		}

		@Override
		protected String getTooltip() {
			return NLS.bind(Messages.CompareFilePropertiesViewerPane_2, propertyName);
		}

		@Override
		protected String getFieldLabel() {
			return NLS.bind(Messages.CompareFilePropertiesViewerPane_15,
					PropertyNamespaceManager.getInstance().getDisplayLabel(propertyName));
		}

		@Override
		protected void handleFieldCreated(Combo combo, int side) {
			super.handleFieldCreated(combo, side);
			// Extra choices are added only to the LEFT combo, in order: left value, right value or
			// placeholder, ancestor value, and finally the edit item.
			if (side == LEFT && fileProperties.hasLeft()) {

				// Add first node
				value = fileProperties.getLeft().getProperties().get(propertyName);
				if (value != null) {
					// Maps the first item's text to the full left value; when the left lacks the
					// property no data is stored, so selecting that item yields null.
					combo.setData(getValueText(LEFT), value);
				}

				// Add second node
				boolean hasRightValue = false;
				// The right value is offered only when it differs from the left, and a missing
				// right value falls back to the placeholder item below.
				if (fileProperties.hasRight() && hasDifference()) {
					String vr = fileProperties.getRight().getProperties().get(propertyName);
					if (vr != null) {
						String key = asShortText(vr);
						combo.add(key);
						combo.setData(key, vr);
						hasRightValue = true;
					}
				}
				if (!hasRightValue) {
					// The placeholder has no combo data, so choosing it sets value to null, the
					// same as removing the property on the left.
					combo.add(Messages.CompareFilePropertiesViewerPane_18);
				}

				// Add third node
				if (fileProperties.hasAncestor() && hasOutgoingChange()) {
					String va = fileProperties.getAncestor().getProperties().get(propertyName);
					if (va != null) {
						String key = asShortText(va);
						combo.add(key);
						combo.setData(key, va);
					}
				}
				// Add last node
				if (hasConflict() || (hasDifference() && valueHasMultipleLines())) {
					combo.add(getEditActionLabel());
				}
			}
		}

		/**
		 * Looks at the current value, which at field creation is the left value, and reports
		 * whether it contains a newline.
		 */
		private boolean valueHasMultipleLines() {
			if (value != null && value.indexOf('\n') != -1) {
				return true;
			}
			return false;
		}

		/**
		 * A conflict needs left and right to differ while both have moved away from the ancestor.
		 */
		private boolean hasConflict() {
			if (hasDifference() && hasOutgoingChange() && hasIncomingChange()) {
				return true;
			}
			return false;
		}

		private String getEditActionLabel() {
			return Messages.CompareFilePropertiesViewerPane_17;
		}

		/**
		 * A missing value reads as deleted only when the ancestor had it; otherwise, or when there
		 * is no ancestor, it reads as empty. The ancestor column itself only uses the empty text.
		 */
		@Override
		protected String getValueText(int side) {

			if (side == LEFT && fileProperties.hasLeft()) {
				String value = fileProperties.getLeft().getProperties().get(propertyName);
				if (value == null) {
					// If the value is not present on the left but is present on
					// the ancestor, it was deleted so use "<deleted>".
					if (fileProperties.hasAncestor() && fileProperties.getAncestor().getProperties().get(propertyName) != null) {
						return getDeletedValueIndicator();
					}
					return getEmptyValueIndicator();
				}
				return asShortText(value);
			} else if (side == RIGHT && fileProperties.hasRight()) {
				String value = fileProperties.getRight().getProperties().get(propertyName);
				if (value == null) {
					// If the value is not present on the right but is present on
					// the ancestor, it was deleted so use "<deleted>".
					if (fileProperties.hasAncestor() && fileProperties.getAncestor().getProperties().get(propertyName) != null) {
						return getDeletedValueIndicator();
					}
					return getEmptyValueIndicator();
				}
				return asShortText(value);
			} else if (side == ANCESTOR && fileProperties.hasAncestor()) {
				String value = fileProperties.getAncestor().getProperties().get(propertyName);
				if (value == null) {
					return getEmptyValueIndicator();
				}
				return asShortText(value);
			} else {
				return getEmptyValueIndicator();
			}
		}

		private String getDeletedValueIndicator() {
			return Messages.CompareFilePropertiesViewerPane_21;
		}

		private String getEmptyValueIndicator() {
			return Messages.CompareFilePropertiesViewerPane_16;
		}

		/**
		 * Items and combo data keys use the value shortened to 32 characters by
		 * SCMPropertiesUtil.getShortValue.
		 */
		protected String asShortText(String value) {
			return SCMPropertiesUtil.getShortValue(value, 32);
		}

		/**
		 * Compares the left with the original and with the ancestor; a difference from either one
		 * counts as an outgoing change.
		 */
		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				// Check against original if present
				if (fileProperties.hasOriginal()) {
					if (!NullUtil.equals(fileProperties.getLeft().getProperties().get(propertyName), fileProperties
							.getOriginal().getProperties().get(propertyName))) {
						return true;
					}
				}
				// Against ancestor if present
				if (fileProperties.hasAncestor()) {
					if (!NullUtil.equals(fileProperties.getLeft().getProperties().get(propertyName), fileProperties
							.getAncestor().getProperties().get(propertyName))) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		/**
		 * Needs both ancestor and right; without them there is no incoming change.
		 */
		@Override
		protected boolean hasIncomingChange() {
			if (fileProperties.hasAncestor() && fileProperties.hasRight()) {
				return !NullUtil.equals(fileProperties.getRight().getProperties().get(propertyName), fileProperties
						.getAncestor().getProperties().get(propertyName));
			} else {
				return false;
			}
		}

		/**
		 * Compares right and left directly, so it also works in two-way comparisons.
		 */
		@Override
		protected boolean hasDifference() {
			if (fileProperties.hasLeft() && fileProperties.hasRight()) {
				return !NullUtil.equals(fileProperties.getRight().getProperties().get(propertyName), fileProperties
						.getLeft().getProperties().get(propertyName));
			} else {
				return false;
			}
		}

		/**
		 * Handles the edit item specially; any other selection simply looks up the full value
		 * stored for the selected text.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			String text = getEditableCombo().getText();
			if (text.equals(getEditActionLabel())) {
				String newValue = openEditDialog();
				// A null result from the dialog means no new value, so the combo is put back on
				// the item for the current value.
				if (newValue == null) {
					// Reset combo to previous value
					if (value == null) {
						// With no value the first item is selected; otherwise setText on the
						// read-only combo selects the item whose text matches the shortened value.
						getEditableCombo().select(0);
					} else {
						getEditableCombo().setText(asShortText(value));
					}
				} else {
					// Put new value in combo
					String key = asShortText(newValue);
					// The edit item is removed and appended again after the new value, so it stays
					// the last entry of the combo.
					getEditableCombo().remove(text);
					getEditableCombo().add(key);
					getEditableCombo().setData(key, newValue);
					getEditableCombo().setText(key);
					getEditableCombo().add(text);
					// Update value
					value = newValue;
					// We have captured a change
					valueChanged(this);
				}
			} else {
				// Items without stored data, such as the placeholder, give null here.
				value = (String) getEditableCombo().getData(text);
				valueChanged(this);
			}
		}

		/**
		 * Builds a compare input from the current left value and the raw right and ancestor
		 * values, reusing the pane's column labels, and returns the input's result after the modal
		 * dialog closes.
		 */
		private String openEditDialog() {
			String left = value;
			String right = null;
			if (fileProperties.hasRight()) {
				right = fileProperties.getRight().getProperties().get(propertyName);
			}
			String ancestor = null;
			if (fileProperties.hasAncestor()) {
				ancestor = fileProperties.getAncestor().getProperties().get(propertyName);
			}
			CompareConfiguration configuration = new CompareConfiguration();
			// In the dialog, left is editable when the properties are editable
			// since it represents the current value of local changes. The right
			// is never editable because that represents incoming changes
			configuration.setLeftEditable(fileProperties.isEditable());
			configuration.setRightEditable(false);
			configuration.setLeftLabel(compareConfiguration.getLeftLabel(null));
			configuration.setRightLabel(compareConfiguration.getRightLabel(null));
			configuration.setAncestorLabel(compareConfiguration.getAncestorLabel(null));
			PropertyCompareEditorInput input = new PropertyCompareEditorInput(propertyName, left, right, ancestor,
					configuration);
			// Open dialog and return the result
			CompareUI.openCompareDialog(input);
			return input.getResult();
		}

		/**
		 * Full chosen value read by flush; null when the property should carry no value.
		 */
		public String getValue() {
			return value;
		}

		public String getName() {
			return propertyName;
		}

		/**
		 * Dirty when the chosen value differs from the left value.
		 */
		@Override
		public boolean isDirty() {
			if (fileProperties.hasLeft()) {
				// Dirty when the chosen value differs from the left value.
				String leftValue = fileProperties.getLeft().getProperties().get(propertyName);
				return !NullUtil.equals(value, leftValue);
			} else {
				return false;
			}
		}

		/**
		 * Called by copyIncomingFromRightToLeft after it selects item 1; reads the full value from
		 * the combo data without firing valueChanged.
		 */
		@Override
		protected void updateValueFromSelection() {
			value = (String) getEditableCombo().getData(getEditableCombo().getText());

		}

		/**
		 * A column shows a real field only where that side's map holds a non-null value; elsewhere
		 * createField draws a hidden placeholder.
		 */
		@Override
		protected boolean propertyPresent(int side) {
			if (side == LEFT) {
				if (fileProperties.hasLeft() && fileProperties.getLeft().getProperties().get(propertyName) != null) {
					return true;
				}
				return false;
			} else if (side == RIGHT) {
				if (fileProperties.hasRight() && fileProperties.getRight().getProperties().get(propertyName) != null) {
					return true;
				}
				return false;
			} else if (side == ANCESTOR) {
				if (fileProperties.hasAncestor()
						&& fileProperties.getAncestor().getProperties().get(propertyName) != null) {
					return true;
				}
				return false;
			} else {
				// Shouldn't get here
				return super.propertyPresent(side);
			}
		}

	}

	/**
	 * User property whose namespace has display values. It remembers both its LEFT and RIGHT
	 * combos so their item texts can be swapped for display texts once fetchDisplayProperties has
	 * them.
	 */
	private class DisplayPropertyRenderer extends UserPropertyRenderer {

		/**
		 * The RIGHT column's combo, set in handleFieldCreated; stays null when there is no right
		 * side.
		 */
		private Combo combo = null;

		public DisplayPropertyRenderer(String namespace) {
			super(namespace);
		}

		/**
		 * Gives this the opportunity to add its display values to the given
		 * map. Called before the display values are fetched in a background
		 * thread.
		 * 
		 * @param displayValues
		 *            map of pattern to display value for a given property.
		 *            pattern is the key and the display value is returned as
		 *            map value
		 */
		public void populateDisplayValues(Map<String, String> displayValues) {
			// Each item is first mapped to itself, so an item the background fetch does not
			// resolve keeps its own text.
			for (Combo c : new Combo[] { getEditableCombo(), combo }) {
				if (c != null) {
					for (String item : c.getItems()) {
						displayValues.put(item, item);
					}
				}
			}
		}

		/**
		 * Updates the display values based on the given map. Called after the
		 * background fetch provided new display values.
		 * 
		 * @param displayValues
		 *            map of pattern to display value for a given property.
		 *            pattern is the key and the display value is returned as
		 *            map value.
		 */
		public void updateDisplayValues(Map<String, String> displayValues) {
			// For each item index j the lookup result becomes the new item text, and the combo
			// data maps that new text back to the text it replaced. For example, item "abc"
			// resolved to "Open" becomes "Open" with data "Open" -> "abc".
			for (Combo c : new Combo[] { getEditableCombo(), combo }) {
				if (c == null) {
					continue;
				}
				String[] items = c.getItems();
				int j = 0;
				for (String item : items) {
					String displayValue = displayValues.get(item);
					c.setData(displayValue, c.getItem(j));
					c.setItem(j++, displayValue);
				}
			}
		}

		@Override
		protected void handleFieldCreated(Combo comb, int side) {
			super.handleFieldCreated(comb, side);
			// Only a real right field reaches here, since placeholders skip handleFieldCreated.
			if (side == RIGHT && fileProperties.hasRight()) {
				combo = comb;
			}
		}

	}

	/**
	 * Row shown only when external links differ. It appears in the LEFT column alone with a fixed
	 * message and carries no value: it is never dirty and flush ignores it.
	 */
	private class ExternalLinksRenderer extends AbstractPropertyRenderer {

		@Override
		public void widgetSelected(SelectionEvent event) {
		}

		@Override
		protected void updateValueFromSelection() {
			// The value of this row cannot change, so this method only asserts.
			assert (false) : "Value cannot be changed";
		}

		@Override
		protected String getTooltip() {
			return Messages.CompareFilePropertiesViewerPane_RelatedArtifactsChangeToolTip;
		}

		@Override
		protected String getFieldLabel() {
			return Messages.CompareFilePropertiesViewerPane_RelatedArtifactsLabel;
		}

		/**
		 * Only the LEFT column has text; the other columns get hidden placeholders through
		 * propertyPresent.
		 */
		@Override
		protected String getValueText(int side) {
			if (side == LEFT) {
				return Messages.CompareFilePropertiesViewerPane_RelatedArtifactsChangedMessage;
			} else {
				return ""; //$NON-NLS-1$
			}
		}

		/**
		 * The original takes precedence: when present, only it is compared with the left, and the
		 * ancestor is used only when there is no original.
		 */
		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				ExternalLinks left = fileProperties.getLeft().getExternalLinks();

				if (fileProperties.hasOriginal()) {
					ExternalLinks original = fileProperties.getOriginal().getExternalLinks();
					return !LinkUtils.areUnchanged(left, original);
				}
				else if (fileProperties.hasAncestor()) {
					ExternalLinks ancestor = fileProperties.getAncestor().getExternalLinks();
					return !LinkUtils.areUnchanged(left, ancestor);
				}
			}
			return false;
		}

		@Override
		protected boolean hasIncomingChange() {
			if (fileProperties.hasAncestor() && fileProperties.hasRight()) {
				ExternalLinks incoming = fileProperties.getRight().getExternalLinks();
				ExternalLinks ancestor = fileProperties.getAncestor().getExternalLinks();
				return !LinkUtils.areUnchanged(incoming, ancestor);
			}
			return false;
		}

		@Override
		protected boolean hasDifference() {
			if (fileProperties.hasLeft() && fileProperties.hasRight()) {
				ExternalLinks left = fileProperties.getLeft().getExternalLinks();
				ExternalLinks right = fileProperties.getRight().getExternalLinks();
				return !LinkUtils.areUnchanged(left, right);
			}
			return false;
		}

		@Override
		public boolean isDirty() {
			return false;
		}

		/**
		 * Returning false for RIGHT and ANCESTOR makes createField insert hidden placeholders so
		 * later rows line up.
		 */
		@Override
		protected boolean propertyPresent(int side) {
			if (side == LEFT) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Row for the content type. Items are the raw type strings without combo data, so the value
	 * comes from the combo text itself.
	 */
	private class ContentTypeRenderer extends AbstractPropertyRenderer {

		/**
		 * Content type chosen for the left; set from the left state in handleFieldCreated and read
		 * by flush.
		 */
		String value;

		@Override
		protected String getFieldLabel() {
			return Messages.CompareFilePropertiesViewerPane_4;
		}

		@Override
		protected String getTooltip() {
			return Messages.CompareFilePropertiesViewerPane_5;
		}

		@Override
		protected void handleFieldCreated(Combo combo, int side) {
			super.handleFieldCreated(combo, side);
			// Adds the right type when it differs and the ancestor type when the left changed;
			// null types are not added.
			if (side == LEFT && fileProperties.hasLeft()) {
				value = fileProperties.getLeft().getContentType();

				if (fileProperties.hasRight() && hasDifference()) {
					String type = fileProperties.getRight().getContentType();
					if (type != null) {
						combo.add(type);
					}
				}
				if (fileProperties.hasAncestor() && hasOutgoingChange()) {
					String type = fileProperties.getAncestor().getContentType();
					if (type != null) {
						combo.add(type);
					}
				}
			}
		}

		/**
		 * A null content type is shown as the placeholder message.
		 */
		private String getValueText(String contentType) {
			contentType = (contentType == null) ? Messages.CompareFilePropertiesViewerPane_10 : contentType;
			return contentType;
		}

		@Override
		protected String getValueText(int side) {
			if (side == LEFT && fileProperties.hasLeft()) {
				return getValueText(fileProperties.getLeft().getContentType());
			} else if (side == RIGHT && fileProperties.hasRight()) {
				return getValueText(fileProperties.getRight().getContentType());
			} else if (side == ANCESTOR && fileProperties.hasAncestor()) {
				return getValueText(fileProperties.getAncestor().getContentType());
			} else {
				return getValueText(null);
			}
		}

		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				// Check against original if present
				if (fileProperties.hasOriginal()) {
					if (!NullUtil.equals(fileProperties.getLeft().getContentType(), fileProperties.getOriginal()
							.getContentType())) {
						return true;
					}
				}
				// Against ancestor if present
				if (fileProperties.hasAncestor()) {
					if (!NullUtil.equals(fileProperties.getLeft().getContentType(), fileProperties.getAncestor()
							.getContentType())) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasIncomingChange() {
			if (fileProperties.hasAncestor() && fileProperties.hasRight()) {
				return !NullUtil.equals(fileProperties.getRight().getContentType(), fileProperties.getAncestor()
						.getContentType());
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasDifference() {
			if (fileProperties.hasLeft() && fileProperties.hasRight()) {
				return !NullUtil.equals(fileProperties.getLeft().getContentType(), fileProperties.getRight()
						.getContentType());
			} else {
				return false;
			}
		}

		/**
		 * The chosen text is trimmed and lowercased before validation and storage; the warning
		 * decoration is shown only for an enabled combo with an invalid MIME type.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			Combo editableCombo = getEditableCombo();
			value = editableCombo.getText().trim().toLowerCase();
			ControlDecoration decoration = (ControlDecoration) editableCombo.getData(VALIDATION_KEY);
			// Warn when the value is not a valid mime type.
			if (editableCombo.isEnabled() && !ChangePropertiesOperation.validMimeType(value)) {
				decoration.setDescriptionText(Messages.bind(Messages.CompareFilePropertiesViewerPane_24, value));
				decoration.show();
			} else {
				decoration.hide();
			}
			valueChanged(this);
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean isDirty() {
			if (fileProperties.hasLeft()) {
				// Dirty when the chosen value differs from the left value.
				return !NullUtil.equals(value, fileProperties.getLeft().getContentType());
			} else {
				return false;
			}
		}

		@Override
		protected void updateValueFromSelection() {
			// Unlike widgetSelected, this keeps the combo text as it is, without trimming or
			// lowercasing.
			value = getEditableCombo().getText();
		}

		/**
		 * Skips the placeholder text; otherwise attaches a warning icon, hidden by default, stores
		 * it under VALIDATION_KEY and shows it at once if the starting value fails
		 * ChangePropertiesOperation.validMimeType.
		 */
		@Override
		protected void createDecoration(Combo combo) {
			String value = combo.getText().trim().toLowerCase();
			if (Messages.CompareFilePropertiesViewerPane_10.equals(value))
				return;
			ControlDecoration decoration = new ControlDecoration(combo, SWT.LEFT);
			decoration.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));
			decoration.setShowHover(true);
			combo.setData(VALIDATION_KEY, decoration);
			decoration.hide();

			// Warn when the value is not a valid mime type.
			if (combo.isEnabled() && !ChangePropertiesOperation.validMimeType(value)) {
				decoration.setDescriptionText(Messages.bind(Messages.CompareFilePropertiesViewerPane_24, value));
				decoration.show();
			}
		}
	}

	/**
	 * Row for the line delimiter. Item texts come from ChangeFilePropertiesUtil.delimiterToString,
	 * and the combo data maps each text back to its FileLineDelimiter; the change tests compare
	 * delimiters with != (by reference).
	 */
	private class LineDelimiterRenderer extends AbstractPropertyRenderer {

		/**
		 * Delimiter chosen for the left; read by flush.
		 */
		private FileLineDelimiter value;

		@Override
		protected void handleFieldCreated(Combo combo, int side) {
			super.handleFieldCreated(combo, side);
			if (side == LEFT && fileProperties.hasLeft()) {
				value = fileProperties.getLeft().getLineDelimiter();

				FileLineDelimiter lld = fileProperties.getLeft().getLineDelimiter();
				// Maps the first item's text to the left delimiter, so reselecting it restores the
				// left value.
				combo.setData(getValueText(side), lld);

				if (fileProperties.hasRight() && hasDifference()) {
					FileLineDelimiter rld = fileProperties.getRight().getLineDelimiter();
					String text = getValueText(rld);
					combo.add(text);
					combo.setData(text, rld);
				}

				// isThreeWay guarantees an ancestor, so getAncestor is safe to call here.
				if (isThreeWay() && hasOutgoingChange()) {
					FileLineDelimiter ald = fileProperties.getAncestor().getLineDelimiter();
					String text = getValueText(ald);
					combo.add(text);
					combo.setData(text, ald);
				}
			}
		}

		@Override
		protected String getFieldLabel() {
			return Messages.CompareFilePropertiesViewerPane_6;
		}

		@Override
		protected String getTooltip() {
			return Messages.CompareFilePropertiesViewerPane_7;
		}

		@Override
		protected String getValueText(int side) {
			if (side == LEFT && fileProperties.hasLeft()) {
				return getValueText(fileProperties.getLeft().getLineDelimiter());
			} else if (side == RIGHT && fileProperties.hasRight()) {
				return getValueText(fileProperties.getRight().getLineDelimiter());
			} else if (side == ANCESTOR && fileProperties.hasAncestor()) {
				return getValueText(fileProperties.getAncestor().getLineDelimiter());
			} else {
				return getValueText(null);
			}
		}

		private String getValueText(FileLineDelimiter delimiter) {
			return ChangeFilePropertiesUtil.delimiterToString(delimiter);
		}

		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				// Check against original if present
				if (fileProperties.hasOriginal()) {
					if (fileProperties.getLeft().getLineDelimiter() != fileProperties.getOriginal().getLineDelimiter()) {
						return true;
					}
				}
				// Against ancestor if present
				if (fileProperties.hasAncestor()) {
					if (fileProperties.getLeft().getLineDelimiter() != fileProperties.getAncestor().getLineDelimiter()) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasIncomingChange() {
			if (fileProperties.hasAncestor() && fileProperties.hasRight()) {
				if (fileProperties.getRight().getLineDelimiter() != fileProperties.getAncestor().getLineDelimiter()) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasDifference() {
			if (!fileProperties.hasLeft() || !fileProperties.hasRight()) {
				return false;
			} else if (fileProperties.getRight().getLineDelimiter() != fileProperties.getLeft().getLineDelimiter()) {
				return true;
			}
			return false;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			value = (FileLineDelimiter) getEditableCombo().getData(getEditableCombo().getText());
			valueChanged(this);
		}

		public FileLineDelimiter getValue() {
			return value;
		}

		/**
		 * A null value counts as clean, so only a chosen delimiter that differs from the left one
		 * makes the row dirty.
		 */
		@Override
		public boolean isDirty() {
			if (fileProperties.hasLeft() && value != null) {
				if (!fileProperties.getLeft().getLineDelimiter().equals(value)) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void updateValueFromSelection() {
			value = (FileLineDelimiter) getEditableCombo().getData(getEditableCombo().getText());
		}

	}

	/**
	 * Row for the character encoding. It is shown for comparison only: handleFieldCreated disables
	 * every combo, isDirty returns false and flush skips it.
	 */
	private class CharacterEncodingRenderer extends AbstractPropertyRenderer {

		/**
		 * Starts empty and takes the left encoding when the LEFT field is created.
		 */
		private String fCharacterEncoding = "";//$NON-NLS-1$

		public String getCharacterEncoding() {
			return fCharacterEncoding;
		}

		@Override
		protected void handleFieldCreated(Combo combo, int side) {
			super.handleFieldCreated(combo, side);
			if (side == LEFT && fileProperties.hasLeft()) {
				String leftEncoding = fileProperties.getLeft().getCharacterEncoding();
				fCharacterEncoding = leftEncoding;
				// Maps the first item's text to the left encoding.
				combo.setData(getValueText(side), leftEncoding);

				if (fileProperties.hasRight() && hasDifference()) {
					String rightEncoding = fileProperties.getRight().getCharacterEncoding();
					combo.add(rightEncoding);
					combo.setData(rightEncoding, rightEncoding);
				}

				if (isThreeWay() && hasOutgoingChange()) {
					String ancestorEncoding = fileProperties.getAncestor().getCharacterEncoding();
					combo.add(ancestorEncoding);
					combo.setData(ancestorEncoding, ancestorEncoding);

				}

			}
			// The encoding is not editable here
			combo.setEnabled(false);
		}

		@Override
		protected String getFieldLabel() {
			return Messages.CompareFilePropertiesViewerPane_CharacterEncodingRenderer_Label;
		}

		@Override
		protected String getTooltip() {
			return Messages.CompareFilePropertiesViewerPane_CharacterEncodingRenderer_Tooltip;
		}

		@Override
		protected String getValueText(int side) {
			if (side == LEFT && fileProperties.hasLeft()) {
				return fileProperties.getLeft().getCharacterEncoding();
			}
			if (side == RIGHT && fileProperties.hasRight()) {
				return fileProperties.getRight().getCharacterEncoding();
			}
			if (side == ANCESTOR && fileProperties.hasAncestor()) {
				return fileProperties.getAncestor().getCharacterEncoding();
			}
			return "";//$NON-NLS-1$
		}

		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				// Check against original if present
				if (fileProperties.hasOriginal()) {
					if (!fileProperties.getLeft().getCharacterEncoding()
							.equals(fileProperties.getOriginal().getCharacterEncoding())) {
						return true;
					}
				}
				// Against ancestor if present
				if (fileProperties.hasAncestor()) {
					if (!fileProperties.getLeft().getCharacterEncoding()
							.equals(fileProperties.getAncestor().getCharacterEncoding())) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasIncomingChange() {
			if (fileProperties.hasAncestor() && fileProperties.hasRight()) {
				if (!fileProperties.getRight().getCharacterEncoding()
						.equals(fileProperties.getAncestor().getCharacterEncoding())) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasDifference() {
			if (fileProperties.hasLeft() && fileProperties.hasRight()) {
				return !fileProperties.getRight().getCharacterEncoding()
						.equals(fileProperties.getLeft().getCharacterEncoding());
			} else {
				return false;
			}
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
		}

		@Override
		public boolean isDirty() {
			return false;
		}

		@Override
		protected void updateValueFromSelection() {
			fCharacterEncoding = (String) getEditableCombo().getData(getEditableCombo().getText());
		}

	}

	/**
	 * Row for the executable bit. The LEFT combo always holds both texts, with the left's own
	 * value first; the indexes record where each text ended up.
	 */
	private class ExecutableBitRenderer extends AbstractPropertyRenderer {

		/**
		 * The bit reported to flush; set by getValueText, by a selection and by
		 * updateValueFromSelection.
		 */
		boolean executable = false;

		int falseIndex = -1;

		int trueIndex = -1;

		@Override
		protected void handleFieldCreated(Combo combo, int side) {
			super.handleFieldCreated(combo, side);
			if (side == LEFT && fileProperties.hasLeft()) {
				// If the left's text is the "true" text, true sits at index 0 and false is
				// appended at 1; otherwise the reverse. Either way the select below picks index 0,
				// the left's value.
				if (combo.getItem(0).equals(getValueText(true))) {
					trueIndex = 0;
					falseIndex = 1;
					combo.add(getValueText(false));
				} else {
					trueIndex = 1;
					falseIndex = 0;
					combo.add(getValueText(true));
				}

				combo.select(fileProperties.getLeft().isExectuable() ? trueIndex : falseIndex);
			}
		}

		@Override
		protected String getValueText(int side) {
			if (side == LEFT && fileProperties.hasLeft()) {
				return getValueText(fileProperties.getLeft().isExectuable());
			} else if (side == RIGHT && fileProperties.hasRight()) {
				return getValueText(fileProperties.getRight().isExectuable());
			} else if (side == ANCESTOR && fileProperties.hasAncestor()) {
				return getValueText(fileProperties.getAncestor().isExectuable());
			} else {
				return getValueText(false);
			}
		}

		/**
		 * Also stores its argument in executable, so getValue reports the bit of the column
		 * rendered last until a selection sets it again.
		 */
		private String getValueText(boolean isExecutable) {
			executable = isExecutable;
			return isExecutable ? Messages.CompareFilePropertiesViewerPane_8
					: Messages.CompareFilePropertiesViewerPane_9;
		}

		private Boolean getValue() {
			return executable;
		}

		@Override
		protected String getFieldLabel() {
			return Messages.CompareFilePropertiesViewerPane_3;
		}

		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				// Check against original if present
				if (fileProperties.hasOriginal()) {
					if (fileProperties.getLeft().isExectuable() != fileProperties.getOriginal().isExectuable()) {
						return true;
					}
				}
				// Against ancestor if present
				if (fileProperties.hasAncestor()) {
					if (fileProperties.getLeft().isExectuable() != fileProperties.getAncestor().isExectuable()) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasIncomingChange() {
			if (isThreeWay() && fileProperties.hasRight()) {
				// On booleans ^ is true exactly when the two differ, e.g. right true and ancestor
				// false gives an incoming change.
				return fileProperties.getRight().isExectuable() ^ fileProperties.getAncestor().isExectuable();
			} else {
				return false;
			}

		}

		@Override
		protected boolean hasDifference() {
			if (fileProperties.hasLeft() && fileProperties.hasRight()) {
				return fileProperties.getRight().isExectuable() ^ fileProperties.getLeft().isExectuable();
			} else {
				return false;
			}
		}

		@Override
		protected String getTooltip() {
			return Messages.CompareFilePropertiesViewerPane_1;
		}

		@Override
		protected void updateValueFromSelection() {
			// The bit is true exactly when the selected text equals the "true" message.
			executable = Messages.CompareFilePropertiesViewerPane_8.equals(getEditableCombo().getText());

		}

		@Override
		public boolean isDirty() {
			if (fileProperties.hasLeft()) {
				if (fileProperties.getLeft().isExectuable() != executable) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			executable = Messages.CompareFilePropertiesViewerPane_8.equals(getEditableCombo().getText());
			valueChanged(this);
		}

	}

	/**
	 * Row for a symbolic link's target. The LEFT combo data maps the left's text to its target and
	 * each extra item to itself.
	 */
	private class LinkTargetRenderer extends AbstractPropertyRenderer {

		private String value;

		@Override
		protected void handleFieldCreated(Combo combo, int side) {

			// Choices are added before super.handleFieldCreated, which then keeps the LEFT combo
			// and registers the listener.
			if (side == LEFT && fileProperties.hasLeft()) {
				value = fileProperties.getLeft().getTarget();
				// A null left target stores no data, so selecting the first item gives a null
				// value.
				if (value != null) {
					combo.setData(getValueText(LEFT), value);
				}
				if (fileProperties.hasRight() && hasDifference()) {
					String target = fileProperties.getRight().getTarget();
					combo.add(target);
					combo.setData(target, target);
				}
				if (fileProperties.hasAncestor() && hasOutgoingChange()) {
					String target = fileProperties.getAncestor().getTarget();
					combo.add(target);
					combo.setData(target, target);
				}

			}
			super.handleFieldCreated(combo, side);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			String text = getEditableCombo().getText();
			value = (String) getEditableCombo().getData(text);
			valueChanged(this);
		}

		@Override
		protected void updateValueFromSelection() {
			value = (String) getEditableCombo().getData(getEditableCombo().getText());
		}

		@Override
		protected String getTooltip() {
			return Messages.CompareFilePropertiesViewerPane_19;
		}

		@Override
		protected String getFieldLabel() {
			return Messages.CompareFilePropertiesViewerPane_20;
		}

		/**
		 * Sides that are missing show an empty string.
		 */
		@Override
		protected String getValueText(int side) {
			if (side == LEFT) {
				if (fileProperties.hasLeft()) {
					return fileProperties.getLeft().getTarget();
				}
			} else if (side == RIGHT) {
				if (fileProperties.hasRight()) {
					return fileProperties.getRight().getTarget();
				}
			} else if (side == ANCESTOR) {
				if (fileProperties.hasAncestor()) {
					return fileProperties.getAncestor().getTarget();
				}
			}
			return "";//$NON-NLS-1$
		}

		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				// Check against original if present
				if (fileProperties.hasOriginal()) {
					if (!NullUtil.equals(fileProperties.getLeft().getTarget(), fileProperties.getOriginal().getTarget())) {
						return true;
					}
				}
				// Against ancestor if present
				if (fileProperties.hasAncestor()) {
					if (!NullUtil.equals(fileProperties.getLeft().getTarget(), fileProperties.getAncestor().getTarget())) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasIncomingChange() {
			if (fileProperties.hasAncestor() && fileProperties.hasRight()) {
				return !NullUtil.equals(fileProperties.getRight().getTarget(), fileProperties.getAncestor().getTarget());
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasDifference() {
			if (fileProperties.hasLeft() && fileProperties.hasRight()) {
				return !NullUtil.equals(fileProperties.getLeft().getTarget(), fileProperties.getRight().getTarget());
			} else {
				return false;
			}
		}

		/**
		 * Dirty when the chosen target differs from the left one.
		 */
		@Override
		public boolean isDirty() {
			if (fileProperties.hasLeft()) {
				return !NullUtil.equals(value, fileProperties.getLeft().getTarget());
			} else {
				return false;
			}
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * Row for whether a symbolic link points to a directory. The LEFT combo holds the left's value
	 * at index 0 and its opposite at index 1.
	 */
	private class LinkDirectoryTypeRenderer extends AbstractPropertyRenderer {

		@Override
		protected void handleFieldCreated(Combo combo, int side) {
			super.handleFieldCreated(combo, side);
			if (side == LEFT) {
				// Reads the left state without checking hasLeft, so the left side must exist when
				// the LEFT column is built.
				value = fileProperties.getLeft().isDirectoryLink();
				initialized = true;
				combo.add(getValueText(!fileProperties.getLeft().isDirectoryLink()), 1);
				combo.select(0);
			}
		}

		/**
		 * Stays false until the LEFT field is created; until then isDirty reports clean.
		 */
		boolean initialized = false;

		@Override
		protected String getValueText(int side) {
			if (side == LEFT && fileProperties.hasLeft()) {
				return getValueText(fileProperties.getLeft().isDirectoryLink());
			} else if (side == RIGHT && fileProperties.hasRight()) {
				return getValueText(fileProperties.getRight().isDirectoryLink());
			} else if (side == ANCESTOR && fileProperties.hasAncestor()) {
				return getValueText(fileProperties.getAncestor().isDirectoryLink());
			} else {
				return getValueText(false);
			}
		}

		private String getValueText(boolean isDirectoryLink) {
			return isDirectoryLink ? Messages.CompareFilePropertiesViewerPane_8
					: Messages.CompareFilePropertiesViewerPane_9;
		}

		@Override
		protected String getFieldLabel() {
			return Messages.CompareFilePropertiesViewerPane_22;
		}

		/**
		 * Directory-link flag handed to flush; it starts false and takes the left value when the
		 * LEFT field is created.
		 */
		boolean value = false;

		public boolean getValue() {
			return value;
		}

		@Override
		protected boolean hasOutgoingChange() {
			if (fileProperties.hasLeft()) {
				if (fileProperties.hasOriginal()) {
					if (fileProperties.getLeft().isDirectoryLink() != fileProperties.getOriginal()
							.isDirectoryLink()) {
						return true;
					}
				}
				if (fileProperties.hasAncestor()) {
					if (fileProperties.getLeft().isDirectoryLink() != fileProperties.getAncestor()
							.isDirectoryLink()) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasIncomingChange() {
			if (isThreeWay() && fileProperties.hasRight()) {
				return fileProperties.getRight().isDirectoryLink()
						^ fileProperties.getAncestor().isDirectoryLink();
			} else {
				return false;
			}
		}

		@Override
		protected boolean hasDifference() {
			if (fileProperties.hasLeft() && fileProperties.hasRight()) {
				return fileProperties.getRight().isDirectoryLink() ^ fileProperties
						.getLeft().isDirectoryLink();
			} else {
				return false;
			}
		}

		@Override
		protected String getTooltip() {
			return Messages.CompareFilePropertiesViewerPane_23;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The value is set from whether item 0 is the selected item.
			value = getEditableCombo().getSelectionIndex() == 0;
			valueChanged(this);
		}

		@Override
		public boolean isDirty() {
			if (fileProperties.hasLeft() && initialized) {
				return fileProperties.getLeft().isDirectoryLink() != value;
			} else {
				return false;
			}
		}

		@Override
		protected void updateValueFromSelection() {
			value = getEditableCombo().getSelectionIndex() == 0;
		}

	}

	/**
	 * Combined dirty flag of all rows; valueChanged and the copy action update it and report each
	 * change as a DIRTY_STATE event.
	 */
	private boolean propertiesDirty = false;

	/**
	 * The compared state; all renderers read it through the pane, and flush writes the chosen
	 * values back through updateState.
	 */
	private ComparePropertiesState fileProperties;

	private IWorkbenchPartSite site;

	/**
	 * Rows in display order; built once in createRenderers and walked for layout, dirty checks,
	 * copying, display-value fetching and flush.
	 */
	private List<AbstractPropertyRenderer> renderers;

	private final CompareConfiguration compareConfiguration;

	/**
	 * Job runner whose problems are shown in an error dialog; reportProblem returns false after
	 * queueing the dialog.
	 */
	private PartSiteJobRunner fRunner;

	/**
	 * Wraps fRunner; fetchDisplayProperties queues its repository work here.
	 */
	private LoggedInRunner loggedInRunner;

	public CompareFilePropertiesViewerPane(Composite parent, CompareConfiguration cc,
			ComparePropertiesState compareFileProperties, IWorkbenchPartSite site, boolean fileStreamChanges) {
		super(parent, SWT.BORDER | SWT.FLAT);
		this.compareConfiguration = cc;
		this.fileProperties = compareFileProperties;
		this.site = site;
		final Composite parentForDisplay = parent;
		final Display display = parent.getDisplay();
		// reportProblem can run off the UI thread, so the dialog is opened through asyncExec and
		// skipped when the parent has been disposed.
		fRunner = new PartSiteJobRunner(site, false) {
			protected boolean reportProblem(final String opName, Operation op, final IStatus reason) {
				display.asyncExec(new Runnable() {
					public void run() {
						if (!parentForDisplay.isDisposed()) {
							IStatus adjustedReason = reason;
							ErrorDialog.openError(site.getShell(),
									NLS.bind(Messages.CompareFilePropertiesViewerPane_OperationError, opName), null,
									adjustedReason);
						}
					}
				});

				return false;
			}
		};
		loggedInRunner = new LoggedInRunner(fRunner);

		// Create left side of caption area
		Composite leftArea = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0)
				.applyTo(leftArea);

		// Add twistie
		Twistie twistie = new Twistie(leftArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(twistie);

		// Add label
		Label title = new Label(leftArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(title);
		title.setText(Messages.CompareFilePropertiesViewerPane_0);

		setTopLeft(leftArea);

		// createRenderers already sets the scrolled composite as content, so the widgets exist and
		// can be measured before showPropertiesPane decides whether to show them.
		final ScrolledComposite sc = createRenderers(cc);

		// Minimum size: full content height, no minimum width.
		Point size = sc.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// A minimum width of 0 lets the content follow the viewport width, while the full content
		// height triggers vertical scrolling.
		sc.setMinSize(0, size.y);

		Point titleSize = leftArea.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The full height adds the title height and 5 pixels; e.g. content 200 and title 20 give
		// 225, capped to 180 for a file.
		final WidgetHeight sizer = new WidgetHeight(fileProperties.isFile() && fileStreamChanges, size.y + titleSize.y + 5) {
			public void update() {
				// Re-applies the current expanded or collapsed state so a resize updates the
				// height hint.
				showPropertiesPane(sc, twistie, this, getContent() != null);
			}
		};
		parent.addListener(SWT.Resize, sizer);

		// Show the pane if there are differences
		showPropertiesPane(sc, twistie, sizer, fileProperties.hasDifference());

		listenForFilePropertyChanges();
		// When the title is double-clicked or the twistie is activated, toggle the pane.
		title.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				boolean isVisible = getContent() != null;
				showPropertiesPane(sc, twistie, sizer, !isVisible);
			}
		});
		twistie.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				boolean isVisible = getContent() != null;
				showPropertiesPane(sc, twistie, sizer, !isVisible);
			}
		});

		final IAction copyRightToLeftAction = createCopyRightToLeftAction();

		ToolBar tb = new ToolBar(this, SWT.FLAT);
		final ToolBarManager toolBarManager = new ToolBarManager(tb);
		setTopCenter(tb);

		ActionContributionItem action = new ActionContributionItem(copyRightToLeftAction);
		// Enabled only in three-way comparisons; the action disables itself after one run.
		copyRightToLeftAction.setEnabled(fileProperties.hasAncestor());
		action.setVisible(true);
		toolBarManager.add(action);
		toolBarManager.update(true);

		// The tool bar manager is disposed with the pane.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolBarManager.removeAll();
				toolBarManager.dispose();
			}
		});

		// Only shareable states can reach a repository, so display values are fetched only for
		// them.
		if (compareFileProperties instanceof ShareableComparePropertiesState) {
			final ShareableComparePropertiesState shareableState = (ShareableComparePropertiesState) compareFileProperties;
			fetchDisplayProperties(parent, shareableState);
		}
	}

	/**
	 * Runs through the workbench progress service with fork false, so the outer runnable runs on
	 * the UI thread. It builds one map per property name from the current combo items, queues a
	 * repository operation that fills the maps in the background, then goes back to the display to
	 * rewrite the combos.
	 */
	private void fetchDisplayProperties(final Composite parent, final ShareableComparePropertiesState shareableState) {
		try {
			PlatformUI.getWorkbench().getProgressService().run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					IShareable shareable = shareableState.getShareable();
					IShare share = null;
					try {
						// A failure to get the share is ignored; with no share nothing is fetched
						// and the combos keep their raw texts.
						share = shareable.getShare(monitor);
					} catch (FileSystemException ignored) {
					}
					if (share != null) {
						Map<String, Map<String, String>> allDisplayValues = new HashMap<String, Map<String, String>>();
						for (AbstractPropertyRenderer r : renderers) {
							if (r instanceof DisplayPropertyRenderer) {
								DisplayPropertyRenderer dr = (DisplayPropertyRenderer) r;
								Map<String, String> displayValues = allDisplayValues.get(((DisplayPropertyRenderer) r).propertyName);
								if (displayValues == null) {
									displayValues = new LinkedHashMap<String, String>();
									allDisplayValues.put(dr.propertyName, displayValues);
								}
								dr.populateDisplayValues(displayValues);
							}
						}

						final ISharingDescriptor desc = share.getSharingDescriptor();
						final ITeamRepository repo = getTeamRepository(desc);

						// Cancels operations already queued on this runner before queueing the new
						// fetch.
						loggedInRunner.cancelAll();
						loggedInRunner.enqueue(repo, Messages.CompareFilePropertiesViewerPane_25, new RepositoryOperation() {
							public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
									throws OperationFailedException {
								// Runs in the repository operation; after it, the combo updates
								// are handed back to the display thread.
								SCMPropertiesUtil.populatePropertiesBG(allDisplayValues, repo, monitor);
								try {
									SWTUtil.runOnce(getDisplay(), parent, new Runnable() {
										public void run() {
											for (AbstractPropertyRenderer r : renderers) {
												if (r instanceof DisplayPropertyRenderer) {
													DisplayPropertyRenderer dr = (DisplayPropertyRenderer) r;
													Map<String, String> displayValues = allDisplayValues.get(((DisplayPropertyRenderer) r).propertyName);
													dr.updateDisplayValues(displayValues);
												}
											}
										}
									});
								} catch (SWTException ignored) {
								}
							}
						});
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Errors thrown inside the runnable are logged, not shown.
			IStatus statusFromException = StatusUtil.newStatus(this, e.getTargetException());
			StatusUtil.log(statusFromException);
		} catch (InterruptedException e) {
			// Nothing to do if it is interrupted.
		}
	}

	/**
	 * Looks up the repository that the sharing descriptor names by id.
	 */
	public static ITeamRepository getTeamRepository(ISharingDescriptor desc) {
		final UUID repositoryId = desc.getRepositoryId();
		return getTeamRepository(repositoryId);
	}

	/**
	 * Linear search of the known team repositories by id; returns null when none matches.
	 * repositoryId must not be null, since equals is called on it.
	 */
	public static ITeamRepository getTeamRepository(final UUID repositoryId) {
		final ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (final ITeamRepository repository : repositories) {
			if (repositoryId.equals(repository.getId())) {
				return repository;
			}
		}
		return null;
	}

	/**
	 * Rows come in this order: built-in rows for a file or for a symbolic link, user properties
	 * sorted by name, then the external-links row if links differ. The LEFT column is built first,
	 * which sets each renderer's editable combo before the RIGHT and ANCESTOR columns.
	 */
	private ScrolledComposite createRenderers(CompareConfiguration cc) {
		WidgetToolkit toolkit = WidgetToolkit.createFormToolkit();
		final ScrolledComposite sc = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);

		setContent(sc);
		toolkit.adapt(sc);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);

		// Create the controls that show each file property
		Composite composite = toolkit.createComposite(sc, SWT.NONE);

		// Three grid columns when there is an ancestor, otherwise two.
		int columns = (fileProperties.hasAncestor()) ? 3 : 2;

		renderers = new ArrayList<AbstractPropertyRenderer>();

		if (fileProperties.isFile()) {
			renderers.add(new ExecutableBitRenderer());
			renderers.add(new ContentTypeRenderer());
			renderers.add(new LineDelimiterRenderer());
			renderers.add(new CharacterEncodingRenderer());
		} else if (fileProperties.isSymbolicLink()) {
			renderers.add(new LinkTargetRenderer());
			renderers.add(new LinkDirectoryTypeRenderer());
		}

		Set<String> properties = getPropertyNames();
		List<String> list = new ArrayList<String>(properties.size());
		list.addAll(properties);
		Collections.sort(list);
		final PropertyNamespaceManager namespaceManager = PropertyNamespaceManager.getInstance();
		for (String propertyName : list) {
			AbstractPropertyRenderer r;
			// Properties whose namespace has display values get a DisplayPropertyRenderer so their
			// texts can be replaced later.
			if (namespaceManager.hasDisplayValue(propertyName)) {
				r = new DisplayPropertyRenderer(propertyName);
			} else {
				r = new UserPropertyRenderer(propertyName);
			}
			renderers.add(r);
		}

		if (anyExternalLinkDifferences()) {
			renderers.add(new ExternalLinksRenderer());
		}

		// Only RIGHT and ANCESTOR get a vertical separator before them.
		createFieldColumn(toolkit, composite, cc.getLeftLabel(null), renderers, LEFT, false);
		createFieldColumn(toolkit, composite, cc.getRightLabel(null), renderers, RIGHT, true);
		if (fileProperties.hasAncestor()) {
			createFieldColumn(toolkit, composite, cc.getAncestorLabel(null), renderers, ANCESTOR, true);
		}

		// Equal widths keep the side columns aligned, one grid column per side.
		GridLayoutFactory.fillDefaults()
				.margins(LayoutConstants.getMargins())
				.numColumns(columns)
				.equalWidth(true)
				.applyTo(composite);

		sc.setContent(composite);
		return sc;
	}

	/**
	 * Null content hides the scrolled area; the height hint is the sizer's height when shown and
	 * -1 (default size) when hidden, then the parent is laid out again.
	 */
	void showPropertiesPane(final ScrolledComposite sc, Twistie twistie, WidgetHeight sizer, boolean show) {
		setContent(show ? sc : null);
		twistie.setExpanded(show);
		if (show) {
			GridDataFactory.fillDefaults().grab(true, false).hint(-1, sizer.getHeight()).applyTo(CompareFilePropertiesViewerPane.this);
		} else {
			GridDataFactory.fillDefaults().grab(true, false).hint(-1, -1).applyTo(CompareFilePropertiesViewerPane.this);
		}
		getParent().layout();
	}

	/**
	 * Union of the left and right property names; e.g. left {a, b} and right {b, c} give {a, b,
	 * c}. Names present only on the ancestor get no row.
	 */
	private Set<String> getPropertyNames() {
		// Names of the properties present on either side
		Set<String> result = new HashSet<String>();
		if (fileProperties.hasLeft()) {
			result.addAll(fileProperties.getLeft().getProperties().keySet());
		}
		if (fileProperties.hasRight()) {
			result.addAll(fileProperties.getRight().getProperties().keySet());
		}
		return result;
	}

	/**
	 * External changes to the state recompute the dirty flag on the UI thread; the listener is
	 * removed when the pane is disposed.
	 */
	private void listenForFilePropertyChanges() {

		final ComparePropertiesState.IChangeListener filePropertiesChangeListener = new ComparePropertiesState.IChangeListener() {
			public void handleChange(List<ComparePropertiesState.ChangeEvent> event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							// Passing null skips the single-renderer shortcut, so every row is
							// checked.
							valueChanged(null); // property changed externally
						}
					}
				});
			}
		};

		fileProperties.addListener(filePropertiesChangeListener);

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fileProperties.removeListener(filePropertiesChangeListener);
			}
		});
	}

	/**
	 * Without a left, any right links count as a difference, and without a right, any left links
	 * do; with both sides it compares them with LinkUtils.areUnchanged.
	 */
	private boolean anyExternalLinkDifferences() {

		if (!fileProperties.hasLeft()) {
			// left not available, any external links from right?
			if (fileProperties.hasRight() && !fileProperties.getRight().getExternalLinks().isEmpty()) {
				return true;
			}
			return false;
		}

		if (!fileProperties.hasRight()) {
			// left but no right, any external links from left?
			if (fileProperties.hasLeft() && !fileProperties.getLeft().getExternalLinks().isEmpty()) {
				return true;
			}
			return false;
		}

		ExternalLinks left = fileProperties.getLeft().getExternalLinks();
		ExternalLinks right = fileProperties.getRight().getExternalLinks();
		return !LinkUtils.areUnchanged(left, right);
	}

	/**
	 * Runs copyIncomingFromRightToLeft on every row. The dirty flag is set from whether any row
	 * copied a value, and DIRTY_STATE is fired only if that flips it.
	 */
	private IAction createCopyRightToLeftAction() {

		IAction copyAction = new Action() {
			public void run() {
				boolean isDirty = false;
				for (AbstractPropertyRenderer renderer : renderers) {
					// |= keeps calling every renderer even after one returned true.
					isDirty |= renderer.copyIncomingFromRightToLeft();
				}
				boolean oldDirty = propertiesDirty;
				propertiesDirty = isDirty;
				if (oldDirty != propertiesDirty)
					firePropertyChange(new PropertyChangeEvent(this, "DIRTY_STATE", oldDirty, propertiesDirty)); //$NON-NLS-1$
				setEnabled(false);
			}
		};

		Utilities.initAction(copyAction, ResourceBundle.getBundle("org.eclipse.compare.contentmergeviewer.TextMergeViewerResources"), //$NON-NLS-1$
				"action.CopyRightToLeft."); //$NON-NLS-1$

		return copyAction;
	}

	/**
	 * Builds one column: with a separator, a wrapper holds a vertical line and the inner column
	 * side by side. The side label spans both cells of the inner two-column grid, and then every
	 * renderer adds its row or placeholder.
	 */
	private void createFieldColumn(WidgetToolkit toolkit, Composite composite, String label,
			List<AbstractPropertyRenderer> renderers, int side, boolean hasSeparator) {
		Composite c;
		if (hasSeparator) {
			Composite col = toolkit.createComposite(composite, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(col);
			Label l = toolkit.createSeparator(col, SWT.VERTICAL);
			GridDataFactory.fillDefaults().grab(false, true).applyTo(l);
			c = toolkit.createComposite(col, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(col);
		} else {
			c = toolkit.createComposite(composite, SWT.NONE);
		}
		Label l = toolkit.createLabel(c, label);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(l);
		for (AbstractPropertyRenderer renderer : renderers) {
			renderer.createField(toolkit, c, side);
		}
		// Two cells per row, label then combo, matching the spans used in createField.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(c);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(c);
	}

	/**
	 * Notification that the value of one of the renderers has changed.
	 * 
	 * @param renderer
	 */
	protected void valueChanged(AbstractPropertyRenderer renderer) {
		boolean oldDirty = propertiesDirty;
		boolean isDirty;

		// No need to check other renderers if this one is dirty
		if (renderer != null && renderer.isDirty()) {
			isDirty = true;
		} else {
			isDirty = isPropertiesDirty();
		}
		propertiesDirty = isDirty;

		// Fire state change
		if (oldDirty != propertiesDirty)
			firePropertyChange(new PropertyChangeEvent(this, "DIRTY_STATE", oldDirty, propertiesDirty)); //$NON-NLS-1$
	}

	/**
	 * Uses |= so every renderer's isDirty is evaluated, with no early exit.
	 */
	private boolean isPropertiesDirty() {
		boolean isDirty = false;
		for (AbstractPropertyRenderer r : renderers) {
			isDirty |= r.isDirty();
		}
		return isDirty;
	}

	public boolean isDirty() {
		return propertiesDirty;
	}

	protected abstract void firePropertyChange(PropertyChangeEvent event);

	/**
	 * Does nothing unless dirty. DisplayPropertyRenderer rows fall into the UserPropertyRenderer
	 * branch because they extend it, and the encoding and external-link rows contribute nothing.
	 * executable stays null when there is no ExecutableBitRenderer, as for symbolic links.
	 */
	public void flush(IProgressMonitor monitor) throws CoreException {
		if (!isDirty())
			return;

		// Collect the values of all renderers.
		String newContentType = null;
		FileLineDelimiter newLineDelimiter = null;
		String linkTarget = null;
		boolean directoryLink = false;
		Boolean executable = null;
		Map<String, String> properties = new HashMap<String, String>();
		for (AbstractPropertyRenderer renderer : renderers) {
			if (renderer instanceof ExecutableBitRenderer) {
				ExecutableBitRenderer executableBitRenderer = (ExecutableBitRenderer) renderer;
				executable = executableBitRenderer.getValue();
			} else if (renderer instanceof LineDelimiterRenderer) {
				LineDelimiterRenderer ldr = (LineDelimiterRenderer) renderer;
				newLineDelimiter = ldr.getValue();
			} else if (renderer instanceof ContentTypeRenderer) {
				ContentTypeRenderer ctr = (ContentTypeRenderer) renderer;
				newContentType = ctr.getValue();
			} else if (renderer instanceof CharacterEncodingRenderer) {
				// Do nothing
			} else if (renderer instanceof LinkTargetRenderer) {
				LinkTargetRenderer ltr = (LinkTargetRenderer) renderer;
				linkTarget = ltr.getValue();
			} else if (renderer instanceof LinkDirectoryTypeRenderer) {
				LinkDirectoryTypeRenderer ldr = (LinkDirectoryTypeRenderer) renderer;
				directoryLink = ldr.getValue();
			} else if (renderer instanceof UserPropertyRenderer) {
				UserPropertyRenderer upr = (UserPropertyRenderer) renderer;
				// Properties without a value are left out.
				if (upr.getValue() != null) {
					properties.put(upr.getName(), upr.getValue());
				}
			}
		}

		final String contentType = newContentType;
		final FileLineDelimiter lineDelimiter = newLineDelimiter;

		// The monitor is given 100 units; sub.done in the finally block ends it even if
		// updateState fails.
		SubMonitor sub = SubMonitor.convert(monitor, Messages.CompareFilePropertiesViewerPane_13, 100);
		try {
			sub.beginTask(Messages.CompareFilePropertiesViewerPane_13, 100);
			// Dilemmas raised while changing properties are answered through
			// WarnChangeFileProperties, using the site's shell.
			ChangePropertiesDilemmaHandler dilemmaHandler = new WarnChangeFileProperties(site.getShell(),
					Messages.CompareFilePropertiesViewerPane_14);
			fileProperties.updateState(executable, contentType, lineDelimiter, linkTarget, directoryLink,
					properties, dilemmaHandler, sub);
		} catch (TeamRepositoryException e) {
			// Repository errors are wrapped in a CoreException built from the exception.
			throw new CoreException(StatusUtil.newStatus(this, e));
		} finally {
			sub.done();
		}
	}

}
