/*
 * Formats plan item attribute values for display and lets the user pick or type them in. getLabel
 * and getIcon turn a value into text and an image by its runtime type, recursing into collections
 * and arrays. Both rely on resolveHandle to turn item handles into full items, fetching from the
 * repository under a busy cursor when needed. AttributeValueSetDropDownAction lists an attribute's
 * value set, resolving handles the same way, and renders its menu entries with those labels and
 * icons. For integer attributes, both it and OpenIntegerDialogAction open NumberSelectionDialog
 * and write its result back to the plan item.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Helpers for showing IPlanningAttributes of plan items.
 */
public class AttributeUtils {

	/**
	 * Modal dialog for entering a whole number; the value is held as a long while editing and is
	 * narrowed to the requested Number type only when it is read.
	 */
	static class NumberSelectionDialog extends StatusDialog {

		private final String fAttributeName;
		/**
		 * Updated on each keystroke that parses; an unparsable entry leaves the last parsed value
		 * here and only reports an error status.
		 */
		long fValue;
		private final Class<? extends Number> fType;

		public NumberSelectionDialog(Shell parent, String attributeName,
				Number value, Class<? extends Number> type) {
			super(parent);
			setTitle(NLS.bind(
					Messages.GPlanItemWorkItemAttribute_INTEGER_DIALOG_TITLE,
					attributeName));
			fAttributeName = attributeName;
			fValue = value.longValue();
			fType = type;
		}

		/**
		 * Converts the edited long to the type given at construction, e.g. 42L stays a Long for
		 * Long.class and becomes Integer 42 for Integer.class; any other type throws
		 * IllegalStateException.
		 */
		public Number getResult() {
			if (Long.class.equals(fType)) {
				return fValue;
			} else if (Integer.class.equals(fType)) {
				return (int) fValue;
			}
			throw new IllegalStateException();
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite result = new Composite(parent, SWT.NONE);
			result.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			result.setLayout(new GridLayout(2, false));

			Label label = new Label(result, SWT.NONE);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label.setText(fAttributeName + ':');

			final Text text = new Text(result, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			text.setText(String.valueOf(fValue));

			// The whole text is reparsed on every change, so the dialog status always reflects the
			// current entry.
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					String currentText = text.getText();
					try {
						fValue = Long.parseLong(currentText);
						updateStatus(validate());
					} catch (NumberFormatException ex) {
						updateStatus(new Status(IStatus.ERROR, PlanningUI
								.getPluginId(),
								Messages.GPlanItemWorkItemAttribute_INTEGER_DIALOG_ERROR_MESSAGE));
					}
				}
			});

			return result;
		}

		/**
		 * Only Integer-typed dialogs get a range check; a Long-typed dialog accepts anything
		 * Long.parseLong accepted, e.g. 3000000000 passes for Long but fails for Integer.
		 */
		protected IStatus validate() {
			if (Integer.class.equals(fType)
					&& (fValue > Integer.MAX_VALUE || fValue < Integer.MIN_VALUE))
				return new Status(IStatus.ERROR, PlanningUI.getPluginId(),
						Messages.GPlanItemWorkItemAttribute_INTEGER_DIALOG_ERROR_MESSAGE);
			return Status.OK_STATUS;
		}
	}

	/**
	 * A drop down action which selects a value from an items
	 * IPlanningAttribute's value set.
	 * 
	 */
	public static class AttributeValueSetDropDownAction extends
			ValueSetDropDownAction<Object> {

		final IPlanningAttribute fAttribute;
		final PlanItem fPlanItem;
		private final OutlineResources fOutlineResources;

		public AttributeValueSetDropDownAction(PlanItem planItem,
				IPlanningAttribute<PlanItem, ?> attribute,
				final OutlineResources outlineResources) {
			fPlanItem = planItem;
			fAttribute = attribute;
			fOutlineResources = outlineResources;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected MenuItem createMenuItem(Menu menu, Object object) {
			// Override implementation to set icon if available and to translate
			// workitem objects into the actual objects.
			MenuItem item = new MenuItem(menu, SWT.NONE);
			// Labels and icons come from the same formatting used for the attribute's rendered
			// value, so menu entries read the same as the cell.
			String label = getLabel(fPlanItem, object, fOutlineResources);
			item.setText(label);
			Image icon = getIcon(fPlanItem, object, fOutlineResources);
			if (icon != null) {
				item.setImage(icon);
			}

			return item;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected List<Object> fastResolveValues() {
			// If any value is a handle that is not already a full item, null tells the caller to
			// fall back to slowResolveValues; a handle that already carries full state still
			// forces this fallback.
			Collection result = fAttribute.getValueSet().getValues();
			for (Object object : result) {
				if (object instanceof IItemHandle && !(object instanceof IItem)) {
					return null; // force slow resolve
				}
			}

			// Copied into a new list so the caller never holds the value set's own collection.
			return new ArrayList<Object>(result);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void setValue(Object data) {
			fAttribute.setValue(fPlanItem, data);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected List<Object> slowResolveValues(IProgressMonitor monitor)
				throws TeamRepositoryException {

			// translate handles into real objects.
			ArrayList<Object> result = new ArrayList<Object>();
			// Each handle is replaced by its resolved item; when resolution fails, resolveHandle
			// yields null and that null is added in the handle's place, so the list keeps the
			// value set's size.
			Collection values = fAttribute.getValueSet().getValues();
			for (Object object : values) {
				if (object instanceof IItemHandle) {
					IItem item = resolveHandle((IItemHandle) object, fPlanItem
							.getPlan().getTeamRepository());
					result.add(item);
				} else {
					result.add(object);
				}
			}
			return result;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void addMenuItems(final Menu menu) {
			// Only INTEGER attributes get the extra entry that opens a number dialog.
			if (PlanningAttributeType.INTEGER.equals(fAttribute
					.getAttributeType())) {
				MenuItem item = new MenuItem(menu, SWT.NONE);
				item.setText(Messages.GPlanItemWorkItemAttribute_OPEN_DIALOG_ACTION_LABEL_1);
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The current value is cast to Integer, while the dialog is asked for a
						// Long, so the value written back is a Long.
						NumberSelectionDialog dialog = new NumberSelectionDialog(
								menu.getShell(), fAttribute.getDisplayName(),
								(Integer) fAttribute.getValue(fPlanItem),
								Long.class);
						if (dialog.open() == StatusDialog.OK) {
							Number value = dialog.getResult();
							fAttribute.setValue(fPlanItem, value);
						}
					}
				});
			}
		}
	}

	/**
	 * Stand-alone action that opens the number dialog for an attribute and sets the entered value
	 * on the plan item only when the dialog closes with OK.
	 */
	public static class OpenIntegerDialogAction extends Action {

		private final Shell fShell;
		private final IPlanningAttribute fAttribute;
		private final PlanItem fPlanItem;

		public OpenIntegerDialogAction(PlanItem planItem,
				IPlanningAttribute<PlanItem, ?> attribute, Shell shell) {
			super(Messages.GPlanItemWorkItemAttribute_OPEN_DIALOG_ACTION_LABEL_2);
			fPlanItem = planItem;
			fAttribute = attribute;
			fShell = shell;
		}

		@Override
		public void run() {
			// The current value is narrowed to int before entering the dialog, and the result is
			// returned as a Long.
			NumberSelectionDialog dialog = new NumberSelectionDialog(
					fShell,
					fAttribute.getDisplayName(),
					((Number) fAttribute.getValue(fPlanItem)).intValue(),
					Long.class);
			if (dialog.open() == StatusDialog.OK) {
				Number value = dialog.getResult();
				fAttribute.setValue(fPlanItem, value);
			}
		}
	}

	/**
	 * Gets the label for the value of an attribute of a plan item
	 * 
	 * @param workItem
	 * @param attribute
	 * @param outlineResources
	 * @return the label of the attribute value
	 */
	public static String getLabel(PlanItem workItem,
			IPlanningAttribute<PlanItem, ?> attribute,
			OutlineResources outlineResources) {
		// TODO need work item on which the attribute is defined
		return getLabel(workItem, (Object) attribute.getValue(workItem),
				outlineResources);
	}

	/**
	 * Gets the icon for the value of an attribute of a plan item
	 * 
	 * @param workItem
	 * @param attribute
	 * @param resources
	 * @return the icon of the attribute value, or <code>null</code>
	 */
	public static Image getIcon(PlanItem workItem,
			IPlanningAttribute<PlanItem, ?> attribute, OutlineResources resources) {
		// TODO need work item on which the attribute is defined
		return getIcon(workItem, (Object) attribute.getValue(workItem), resources);
	}

	/**
	 * Picks a label by runtime type in a fixed order: literals by name, handles resolved to items,
	 * durations in the plan's duration format, dates in short form, collections and arrays joined,
	 * and strings flattened. Anything else, including resolved handles, goes to the standard label
	 * provider, and null becomes "--".
	 */
	private static String getLabel(PlanItem workItem, Object value,
			OutlineResources outlineResources) {

		if (value instanceof ILiteral) {
			return ((ILiteral) value).getName();
		}
		if (value instanceof IItemHandle) {
			// There is no return here: the resolved item falls through to the final null check, so
			// a handle that cannot be resolved is shown as "--".
			value = resolveHandle((IItemHandle) value, workItem.getPlan().getTeamRepository());
		} else if (value instanceof Duration) {
			// TODO Format with user locale
			return getDurationText((Duration) value, outlineResources, workItem.getPlan());
		} else if (value instanceof Date) {
			// TODO Format with user locale and time zone
			return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)
					.format(value);
		} else if (value instanceof Collection) {
			Collection collection = ((Collection) value);
			if (collection.isEmpty()) {
				return ""; //$NON-NLS-1$
			}

			StringBuilder result = new StringBuilder();
			// Elements are labelled recursively and joined with ", "; the separator is only added
			// once some text exists, so elements labelled "" and "a" give "a".
			for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
				Object element = iterator.next();
				if (result.length() > 0) {
					result.append(", "); //$NON-NLS-1$
				}
				result.append(getLabel(workItem, element, outlineResources));
			}
			return result.toString();
		} else if (value != null && value.getClass().isArray()) {
			// Reflection handles primitive arrays as well as object arrays, boxing each element
			// before labelling it recursively.
			int length = Array.getLength(value);

			if (length == 0) {
				return ""; //$NON-NLS-1$
			}

			StringBuilder result = new StringBuilder();
			for (int i = 0; i < length; ++i) {
				Object element = Array.get(value, i);
				if (result.length() > 0) {
					result.append(", "); //$NON-NLS-1$
				}
				result.append(getLabel(workItem, element, outlineResources));
			}
			return result.toString();
		} else if (value instanceof String) {
			// join the lines and show only the beginning
			String plainText = (String) value;
			// An empty string is returned at once, skipping the markup parsing.
			if (plainText.length() == 0) {
				return plainText;
			}

			// strip markup
			plainText = XMLString.createFromXMLText(plainText).getPlainText();

			// The lines of the plain text are joined with single spaces into one line.
			BufferedReader reader = new BufferedReader(new StringReader(
					plainText));
			String line;
			try {
				StringBuilder result = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					if (result.length() > 0) {
						result.append(' ');
					}
					result.append(line);
					// Stops as soon as more than 75 characters are gathered, e.g. a single
					// 100-character line gives its first 75 characters plus "...", and later lines
					// are never read.
					if (result.length() > 75) { // enough characters
						return result.substring(0, 75) + "..."; //$NON-NLS-1$
					}
				}
				return result.toString();
			} catch (IOException e) {
				// A read failure is logged and shown as an empty label.
				PlanningUIPlugin.log(e);
				return ""; //$NON-NLS-1$
			}
		}

		if (value == null) {
			return "--"; //$NON-NLS-1$
		} else {
			return outlineResources.getStandardLabelProvider().getText(value);
		}
	}

	/**
	 * Mirrors getLabel's type dispatch for images: null, and literals without an icon URL, give
	 * null; handles are resolved first; durations share one image; anything else goes to the
	 * standard label provider.
	 */
	private static Image getIcon(PlanItem workItem, Object value,
			OutlineResources resources) {

		if (value == null) {
			return null;
		}

		if (value instanceof ILiteral) {
			URL iconURL = ((ILiteral) value).getIconURL();
			if (iconURL == null) {
				return null;
			} else {
				return resources.getImage(WorkItemUI
						.getImageDescriptor(iconURL));
			}
		} else if (value instanceof IItemHandle) {
			IItem item = resolveHandle((IItemHandle) value, workItem.getPlan()
					.getTeamRepository());

			return resources.getStandardLabelProvider().getImage(item);
		} else if (value instanceof Duration) {
			return getDurationImage(resources);
		}

		return resources.getStandardLabelProvider().getImage(value);
	}

	private static String getDurationText(Duration duration,
			OutlineResources outlineResources, ResolvedPlan plan) {
		// Assumes the resources are PlanOutlineResources; any other OutlineResources fails here
		// with a ClassCastException.
		return ((PlanOutlineResources) outlineResources).getDurationFormat(plan).format(
				duration);
	}

	private static Image getDurationImage(OutlineResources outlineResources) {
		return ((PlanOutlineResources) outlineResources).getDurationImage();
	}

	/**
	 * Resolves an IItemHandle to an IItem
	 * 
	 * @param itemHandle
	 *            the handle to resolve.
	 * @param repository
	 *            the repository to fetch the item from.
	 */
	static IItem resolveHandle(final IItemHandle itemHandle,
			ITeamRepository repository) {
		// Resolution tries the cheap sources first: the handle itself if it is already an item,
		// then its own full state, then the item manager's shared copy, and only then the
		// repository.
		if (itemHandle instanceof IItem) {
			return (IItem) itemHandle;
		}

		if (itemHandle.hasFullState()) {
			return itemHandle.getFullState();
		}

		final IItemManager itemManager = repository.itemManager();

		// Take resolved item.
		IItem shared = itemManager.getSharedItemIfKnown(itemHandle);
		if (shared != null) {
			return shared;
		}

		// Ensure item is fetched (the fetch may fail, in which case we rely
		// on the item not being known afterwards)
		final IProgressService progressService = PlatformUI.getWorkbench()
				.getProgressService();
		try {
			// The fetch runs behind a busy cursor; a repository exception is wrapped so it can
			// leave the runnable as an InvocationTargetException.
			progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						itemManager.fetchCompleteItem(itemHandle,
								0,
								new NullProgressMonitor());
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Fetch errors and interruptions are logged and reported as null, which getLabel shows
			// as "--".
			PlanningUIPlugin.log(e);
			return null;
		} catch (InterruptedException e) {
			PlanningUIPlugin.log(e);
			return null;
		}

		// Take now resolved item if fetched, or return not found.
		return itemManager.getSharedItemIfKnown(itemHandle);
	}
}
