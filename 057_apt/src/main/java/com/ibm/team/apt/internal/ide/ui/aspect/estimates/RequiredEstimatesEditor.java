/*
 * Lets a process configuration mark, for each work item type, which duration attributes must carry
 * an estimate. init reads the type categories from the site's work item type configuration.
 * restoreState then turns the stored "estimates" children into RequiredEstimate objects, kept both
 * in an ordered list and in a map keyed by type. createControl expects both steps to have run,
 * because its providers read fCategories and fEstimateTypeMap. Editing a row opens
 * EditEstimateDialog, writes the checked attributes back into that type's estimate and marks the
 * editor dirty; saveState writes the list back out.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.estimates;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class RequiredEstimatesEditor extends OperationDetailsAspectEditor {

	/**
	 * Value pairing a stored attribute identifier with its display name; identity rests on the
	 * identifier alone.
	 */
	static final class Attribute {

		private final String fId;

		private final String fName;

		public Attribute(String id, String name) {
			fId = id;
			fName = name;
		}

		/**
		 * Only fId takes part, so two instances with the same id but different names are equal and
		 * collapse in a HashSet. Any object that is not an Attribute, including null, falls to
		 * Object.equals and yields false.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof Attribute) {
				return ((Attribute) o).fId.equals(fId);
			}
			return super.equals(o);
		}

		public String getId() {
			return fId;
		}

		public String getName() {
			return fName;
		}

		/**
		 * Kept consistent with equals by hashing the id only.
		 */
		@Override
		public int hashCode() {
			return fId.hashCode();
		}
	}

	/**
	 * Checkbox dialog listing the candidate duration attributes for one type's category; it works
	 * on a copy of the required set so the estimate is untouched until the caller applies the
	 * result.
	 */
	static final class EditEstimateDialog extends ProcessAttachmentIconSelectionDialog {

		/**
		 * Sorted candidates shown in the table: built-in attributes merged with the category's
		 * custom duration attributes.
		 */
		final List<Attribute> fAllAttributes;

		CheckboxTableViewer fAttributeViewer;

		private final RequiredEstimate fEstimate;

		/**
		 * Live set of checked attributes, kept in step with the table by the check listener.
		 */
		final Set<Attribute> fRequired;

		public EditEstimateDialog(Shell parentShell, String title, TypeCategory category, RequiredEstimate estimate,
				List<Attribute> builtInAttributes, ResourceManager resourceManager) {
			super(parentShell, title, null, null, resourceManager);
			fEstimate = estimate;
			// A HashSet is used so a custom attribute whose normalized id matches a built-in one
			// is dropped, because add keeps the element already present.
			Set<Attribute> attributes = new HashSet<Attribute>(builtInAttributes);
			for (Iterator<TypeCategory.CustomAttribute> iter = category.getCustomAttributes().iterator(); iter.hasNext();) {
				TypeCategory.CustomAttribute attr = iter.next();
				// Only custom attributes of type "duration" are offered; their ids go through
				// getPropertyIdentifier so they match the form stored by restoreState.
				if ("duration".equals(attr.getAttributeType())) { //$NON-NLS-1$
					attributes.add(new Attribute(WorkItemAttributes.getPropertyIdentifier(attr.getId())
							.getStringIdentifier(), attr.getName()));
				}
			}
			fAllAttributes = new ArrayList<Attribute>(attributes);

			// Case-insensitive order by name, falling back to the id when the name is null, e.g.
			// "estimate" sorts before "Time Spent".
			Collections.sort(fAllAttributes, new Comparator<Attribute>() {

				public int compare(Attribute o1, Attribute o2) {
					String name1 = o1.getName() != null ? o1.getName() : o1.getId();
					String name2 = o2.getName() != null ? o2.getName() : o2.getId();
					return name1.compareToIgnoreCase(name2);
				}

			});
			// A fresh copy, so checking or unchecking here never alters the estimate's own list;
			// with no estimate yet, nothing starts checked.
			fRequired = fEstimate != null ? new HashSet<Attribute>(fEstimate.getRequiredAttributes())
					: new HashSet<Attribute>();
		}

		/**
		 * Left empty so the dialog shows no icon section.
		 */
		@Override
		protected void createIconDialogPart(Composite parent) {
		}

		@Override
		protected void createUpperDialogPart(Composite parent) {
			Label l = new Label(parent, SWT.NONE);
			l.setText(Messages.RequiredEstimatesEditor_SELECT_REQUIRED_ESTIMATES);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			l.setLayoutData(data);

			Table t = new Table(parent, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);

			data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			data.verticalIndent = 5;
			t.setLayoutData(data);

			TableColumn c = new TableColumn(t, SWT.NONE);
			c.setWidth(300);

			fAttributeViewer = new CheckboxTableViewer(t);
			fAttributeViewer.setLabelProvider(new CellLabelProvider() {

				public void update(ViewerCell cell) {
					if (cell.getElement() instanceof Attribute) {
						cell.setText(((Attribute) cell.getElement()).getName());
						cell.setForeground(null);
					} else {
						cell.setText(null);
					}
				}
			});

			// Ignores the viewer input and always serves fAllAttributes.
			fAttributeViewer.setContentProvider(new IStructuredContentProvider() {

				public void dispose() {

				}

				public Object[] getElements(Object inputElement) {
					return fAllAttributes.toArray();
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}

			});

			fAttributeViewer.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					// Keeps fRequired equal to the set of checked rows, so getSelectedAttributes
					// can be read after the dialog closes.
					if (event.getChecked()) {
						fRequired.add((Attribute) event.getElement());
					} else {
						fRequired.remove(event.getElement());
					}
					fAttributeViewer.refresh();
				}
			});
			fAttributeViewer.setInput(fAllAttributes);
			// Must follow setInput, since check states can only be applied to rows the viewer has
			// already created.
			fAttributeViewer.setCheckedElements(fRequired.toArray());
		}

		/**
		 * Returns the live set, not a copy.
		 */
		protected Collection<Attribute> getSelectedAttributes() {
			return fRequired;
		}

		@Override
		protected void iconChanged() {
			validate();
		}
	}

	/**
	 * Required attributes for one work item type; the list is mutable and handed out directly, so
	 * editProperty clears and refills it in place.
	 */
	static class RequiredEstimate {

		private final List<RequiredEstimatesEditor.Attribute> fRequiredAttributes;

		private final Type fType;

		public RequiredEstimate(Type type) {
			fType = type;
			fRequiredAttributes = new ArrayList<RequiredEstimatesEditor.Attribute>();
		}

		/**
		 * Adds without checking for duplicates, so repeated ids in stored data stay in the list.
		 */
		public void addRequiredAttribute(RequiredEstimatesEditor.Attribute attribute) {
			fRequiredAttributes.add(attribute);
		}

		public List<RequiredEstimatesEditor.Attribute> getRequiredAttributes() {
			return fRequiredAttributes;
		}

		public Type getType() {
			return fType;
		}
	}

	/**
	 * Identifier of the process aspect this editor configures.
	 */
	public static final String ASPECT_ID = "com.ibm.team.apt.advisor.requiredEstimates"; //$NON-NLS-1$

	/**
	 * Memento keys: one PROPERTIES child per estimate, holding the type and one PROPERTY child per
	 * required attribute, each with an ID string.
	 */
	private static final String ID = "id"; //$NON-NLS-1$

	private static final String PROPERTIES = "estimates"; //$NON-NLS-1$

	private static final String PROPERTY = "estimate"; //$NON-NLS-1$

	private static final String WORKITEMTYPE = "workItemType"; //$NON-NLS-1$

	private static final String WORKITEMTYPECATEGORY = "workItemTypeCategory"; //$NON-NLS-1$

	/**
	 * Built-in duration attributes, loaded once on demand by getBuiltInAttributes.
	 */
	private List<Attribute> fBuiltInAttributes;

	private List<TypeCategory> fCategories;

	/**
	 * Looks up a type's estimate; every estimate in fRequiredEstimates is also reachable here
	 * under its type.
	 */
	private Map<ModeledElement, RequiredEstimate> fEstimateTypeMap;

	private TableViewer fPropertiesViewer;

	/**
	 * Estimates in the order saveState writes them.
	 */
	private List<RequiredEstimate> fRequiredEstimates;

	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * Category created on demand for stored type ids that no configured category knows.
	 */
	private TypeCategory fUnspecified;

	/**
	 * Builds a two-column table of every configured type and its required estimates, plus an Edit
	 * button and context menu that both open the edit dialog for a single selected row.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		Table t = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		t.setLayoutData(new GridData(GridData.FILL_BOTH));
		t.setHeaderVisible(true);

		TableColumn c = new TableColumn(t, SWT.NONE);
		c.setWidth(250);
		c.setResizable(true);
		c.setText(Messages.RequiredEstimatesEditor_0);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(200);
		c.setResizable(true);
		c.setText(Messages.RequiredEstimatesEditor_1);
		fPropertiesViewer = new TableViewer(t);
		fPropertiesViewer.setColumnProperties(new String[] { Messages.RequiredEstimatesEditor_2,
				Messages.RequiredEstimatesEditor_3 });
		fPropertiesViewer.setLabelProvider(new CellLabelProvider() {

			// Builds the text for column 1: names sorted with the shared collator and folded
			// together pairwise through the RequiredEstimatesEditor_4 pattern. For names
			// "Estimate" and "Time Spent" the first pass yields "Estimate" and the second binds
			// "Estimate" and "Time Spent" into the pattern; with no attributes the
			// RequiredEstimatesEditor_5 text is shown instead.
			private String getAttributes(ModeledElement element) {
				// The set drops attributes with a repeated id before display.
				Set<Attribute> attributes = new HashSet<Attribute>();
				RequiredEstimate prop = fEstimateTypeMap.get(element);
				if (prop != null) {
					attributes.addAll(prop.getRequiredAttributes());
				}
				String result = ""; //$NON-NLS-1$
				List<Attribute> atts = new ArrayList<Attribute>(attributes);
				Collections.sort(atts, new Comparator<Attribute>() {
					Collator collator = CollatorCache.getInstance();

					public int compare(Attribute o1, Attribute o2) {
						if (o1.getName() != null && o2.getName() != null) {
							return collator.compare(o1.getName(), o2.getName());
						}
						return -1;
					}

				});
				if (!atts.isEmpty()) {
					for (Iterator<Attribute> iter = atts.iterator(); iter.hasNext();) {
						final Attribute a = iter.next();
						if (!result.equals("")) { //$NON-NLS-1$
							result = NLS.bind(Messages.RequiredEstimatesEditor_4, result, a.getName());
						} else {
							result = a.getName();
						}
					}
				} else {
					result = Messages.RequiredEstimatesEditor_5;
				}
				return result;
			}

			public void update(ViewerCell cell) {
				final Object element = cell.getElement();
				if (cell.getColumnIndex() == 0) {
					if (element instanceof Type) {
						if (((Type) element).getIcon() != null) {
							cell.setImage(getImage(element, ((Type) element).getIcon()));
						} else {
							cell.setImage(null);
						}
						cell.setText(((Type) element).getName());
					}
				} else if (cell.getColumnIndex() == 1) {
					String attributes = getAttributes((ModeledElement) element);
					cell.setText(attributes);
					// Types without any required attribute are drawn with the mid-shadow colour in
					// both columns so configured rows stand out.
					if (fEstimateTypeMap.get(element) != null
							&& !fEstimateTypeMap.get(element).getRequiredAttributes().isEmpty()) {
						cell.setForeground(null);
						cell.getViewerRow().setForeground(0, null);
					} else {
						cell.setForeground(PlanningUIPlugin.getDefault().getMidShadow());
						cell.getViewerRow().setForeground(0, PlanningUIPlugin.getDefault().getMidShadow());
					}
				}
			}

			// The runnable handed to AspectEditorUtil.getImage fires a label change for this
			// element, so the viewer redraws the row whenever that callback is invoked.
			private Image getImage(Object element, String iconPath) {
				return AspectEditorUtil.getImage(getAspect().getProcessContainerWorkingCopy(), iconPath,
						fResourceManager, new Runnable() {
							public void run() {
								fireChanged(element);
							}
						});
			}

			private void fireChanged(Object element) {
				fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
			}
		});
		fPropertiesViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			// Flattens the types of all categories in list order, ignoring the viewer input;
			// before categories are read, the table is empty.
			public Object[] getElements(Object inputElement) {
				if (fCategories != null) {
					ArrayList<Type> types = new ArrayList<Type>();
					for (Iterator<TypeCategory> iter = fCategories.iterator(); iter.hasNext();) {
						TypeCategory category = iter.next();
						types.addAll(category.getTypes());
					}
					return types.toArray();
				}
				return new Object[0];
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		fPropertiesViewer.addOpenListener(new IOpenListener() {

			public void open(OpenEvent event) {
				editProperty((IStructuredSelection) event.getSelection());
			}

		});
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt on every show, so Edit appears only while exactly one row is
		// selected.
		menuMgr.setRemoveAllWhenShown(true);
		final IAction edit = new Action(Messages.RequiredEstimatesEditor_EDIT) {
			@Override
			public void run() {
				editProperty((IStructuredSelection) fPropertiesViewer.getSelection());
			}
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {

				if (fPropertiesViewer != null) {
					if (((IStructuredSelection) fPropertiesViewer.getSelection()).size() == 1) {
						manager.add(edit);
					}
				}
				// Leaves an "additions" slot for contributed menu items.
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		Menu menu = menuMgr.createContextMenu(fPropertiesViewer.getControl());
		fPropertiesViewer.getControl().setMenu(menu);
		final Button editButton = toolkit.createButton(parent, Messages.RequiredEstimatesEditor_EDIT, SWT.FLAT);
		GridData data = new GridData(SWT.CENTER, SWT.TOP, false, false);
		// Pushing the button down by the header height lines it up with the first table row.
		data.verticalIndent = fPropertiesViewer.getTable().getHeaderHeight();
		editButton.setLayoutData(data);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editProperty((IStructuredSelection) fPropertiesViewer.getSelection());
			}
		});
		// Starts disabled and is enabled only for a single selection, matching the one-row
		// assumption in editProperty.
		editButton.setEnabled(false);
		fPropertiesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!editButton.isDisposed()) {
					editButton.setEnabled(((IStructuredSelection) fPropertiesViewer.getSelection()).size() == 1);
				}
			}
		});
		fPropertiesViewer.setInput(fCategories);
	}

	/**
	 * Makes a placeholder type for an unknown id, using the id as its name and putting it in the
	 * lazily created unspecified category, which is appended to fCategories and so appears in the
	 * table.
	 */
	private TypeCategory.Type createTypeInUnspecifiedCategory(String typeId) {
		if (fUnspecified == null) {
			fUnspecified = new TypeCategory(Messages.RequiredEstimatesEditor_8);
			fCategories.add(fUnspecified);
		}
		TypeCategory.Type type = new TypeCategory.Type(fUnspecified, typeId, typeId, null, null, new ArrayList());
		fUnspecified.addType(type);
		return type;
	}

	/**
	 * Nulling the field makes a second call do nothing.
	 */
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	/**
	 * Uses only the first selected element and casts it to a type; the dialog result is applied to
	 * the existing estimate or to a new one registered in both fRequiredEstimates and
	 * fEstimateTypeMap.
	 */
	private void editProperty(IStructuredSelection selection) {
		ModeledElement element = (ModeledElement) selection.getFirstElement();
		TypeCategory.Type type = (TypeCategory.Type) element;
		TypeCategory category = type.getCategory();

		RequiredEstimate estimate = fEstimateTypeMap.get(element);
		EditEstimateDialog d = new EditEstimateDialog(Display.getCurrent().getActiveShell(), NLS.bind(
				Messages.RequiredEstimatesEditor_9, element.getName()), category, estimate, getBuiltInAttributes(),
				fResourceManager);
		if (d.open() == Window.OK) {
			Collection<Attribute> selectedAttributes = d.getSelectedAttributes();
			// Only apply when the required attributes actually changed
			if (!(estimate == null || estimate.getRequiredAttributes().isEmpty()) || !selectedAttributes.isEmpty()) {
				// Mutual containsAll compares the two as sets: old [A, B] against new {B, A}
				// counts as unchanged and leaves the editor clean, while old [A] against new {A,
				// B} rewrites the list.
				if (estimate == null || !(estimate.getRequiredAttributes().containsAll(selectedAttributes)
						&& selectedAttributes.containsAll(estimate.getRequiredAttributes()))) {
					if (estimate == null) {
						estimate = new RequiredEstimate(type);
						fRequiredEstimates.add(estimate);
						fEstimateTypeMap.put(element, estimate);
					}
					// Clearing down to an empty selection keeps the estimate in the list, so
					// saveState still writes it with no attribute children.
					estimate.getRequiredAttributes().clear();
					estimate.getRequiredAttributes().addAll(selectedAttributes);
					setDirty();
					fPropertiesViewer.refresh();
				}
			}
		}
	}

	/**
	 * Linear search across all categories by type id; returns null when the categories are not
	 * loaded, the id is null or nothing matches.
	 */
	private Type findType(String typeId) {
		if (fCategories != null && typeId != null) {
			for (TypeCategory cat : fCategories) {
				Iterator typeIterator = cat.getTypes().iterator();
				while (typeIterator.hasNext()) {
					Type t = (Type) typeIterator.next();
					if (t.getId().equals(typeId)) {
						return t;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches a category by its identifier, returning null when categories are not loaded, the id
	 * is null or no category matches.
	 */
	private TypeCategory findTypeCategory(String typeCategoryId) {
		if (fCategories != null && typeCategoryId != null) {
			for (Iterator iterator = fCategories.iterator(); iterator.hasNext();) {
				TypeCategory t = (TypeCategory) iterator.next();
				if (typeCategoryId.equals(t.getIdentifier())) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Looks the id up first among built-in attributes, then among every category's custom
	 * attributes, and falls back to the id itself so a restored attribute always has a name.
	 */
	private String getAttributeName(String attributeId) {
		for (Iterator<Attribute> iter = getBuiltInAttributes().iterator(); iter.hasNext();) {
			Attribute a = iter.next();
			if (a.getId().equals(attributeId)) {
				return a.getName();
			}
		}
		for (TypeCategory cat : fCategories) {
			Iterator iterator = cat.getCustomAttributes().iterator();
			while (iterator.hasNext()) {
				TypeCategory.CustomAttribute c = (TypeCategory.CustomAttribute) iterator.next();
				if (c.getId().equals(attributeId)) {
					return c.getName();
				}
			}

		}
		return attributeId;
	}

	/**
	 * Fetches and caches the built-in attributes; how depends on whether the working copy belongs
	 * to a process area or to a process definition.
	 */
	private List<Attribute> getBuiltInAttributes() {
		if (fBuiltInAttributes == null) {
			final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
			final List<IAttribute> attributes = new ArrayList<IAttribute>(4);
			if (processItem instanceof IProcessArea) {
				try {
					// Runs forked and cancellable in the active workbench window; the call blocks
					// until the query finishes, so the collected attributes are complete when read
					// below.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							final IProcessArea processArea = (IProcessArea) processItem;
							ITeamRepository teamRepository = (ITeamRepository) processItem.getOrigin();
							final IWorkItemClient workitemClient = (IWorkItemClient) teamRepository
									.getClientLibrary(IWorkItemClient.class);
							try {
								List<IAttributeHandle> builtInAttributes = workitemClient.findBuiltInAttributes(
										processArea.getProjectArea(), monitor);
								List<IAttribute> resolved = workitemClient.getAuditableCommon().resolveAuditables(
										builtInAttributes, IAttribute.SMALL_PROFILE, monitor);
								for (IAttribute attribute : resolved) {
									// Only attributes of type "duration" are kept from the
									// repository query.
									if ("duration".equals(attribute.getAttributeType())) {
										attributes.add(attribute);
									}
								}
							} catch (TeamRepositoryException e) {
								PlanningUIPlugin.log(e);
							}
						}
					});
				} catch (InvocationTargetException e) {
					// Logs the underlying cause when there is one; returning without setting the
					// cache lets the next call retry the query, as does a cancelled run below.
					Throwable cause = e.getCause();
					if (cause != null) {
						PlanningUIPlugin.log(cause);
					} else {
						PlanningUIPlugin.log(e);
					}
					return Collections.emptyList();
				} catch (InterruptedException e) {
					return Collections.emptyList();
				}
				fBuiltInAttributes = new ArrayList<Attribute>();
				for (Iterator<IAttribute> iterator = attributes.iterator(); iterator.hasNext();) {
					IAttribute a = iterator.next();
					// Internal attributes are dropped, and ids are normalized through
					// getPropertyIdentifier to the form used for stored estimates.
					if (!a.isInternal()) {
						Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(a.getIdentifier());
						fBuiltInAttributes.add(new Attribute(ident.getStringIdentifier(), a.getDisplayName()));
					}
				}
			} else if (processItem instanceof IProcessDefinition) {
				fBuiltInAttributes = new ArrayList<Attribute>();
				// For a process definition the static descriptor table is used with no repository
				// access, taking every descriptor that is not internal.
				for (AttributeDescriptor desc : AttributeIdentifiers.ATTRIBUTE_DESCRIPTORS) {
					if (!desc.isInternal()) {
						Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(desc.getIdentifier());
						fBuiltInAttributes.add(new Attribute(ident.getStringIdentifier(), desc.getDisplayName()));
					}
				}
			} else {
				throw new UnsupportedOperationException("Neither an IProcessArea nor a IProcessDefinition"); //$NON-NLS-1$
			}
		}
		return fBuiltInAttributes;
	}

	/**
	 * Categories are read after super.init so getSite returns the site passed in here.
	 */
	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		readCategories();
	}

	private void readCategories() {
		ModelElement typeElement = (ModelElement) getSite().getConfigurationData(
				"com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		fCategories = TypeManager.readTypeCategories(typeElement);
	}

	/**
	 * Rebuilds the estimates from scratch. Entries naming the same type merge into one estimate
	 * through the map, so their attribute lists add up.
	 */
	public void restoreState(IMemento memento) {
		fRequiredEstimates = new ArrayList<RequiredEstimate>();
		fEstimateTypeMap = new HashMap<ModeledElement, RequiredEstimate>();
		for (IMemento properties : memento.getChildren(PROPERTIES)) {
			String typeCategory = properties.getString(WORKITEMTYPECATEGORY);
			String type = properties.getString(WORKITEMTYPE);
			Collection<Type> types = getTypes(typeCategory, type);
			for (Iterator<Type> iter = types.iterator(); iter.hasNext();) {
				Type tp = iter.next();
				RequiredEstimate prop = fEstimateTypeMap.get(tp);
				if (prop == null) {
					prop = new RequiredEstimate(tp);
					fEstimateTypeMap.put(tp, prop);
					fRequiredEstimates.add(prop);
				}
				for (IMemento property : properties.getChildren(PROPERTY)) {
					String id = property.getString(ID);
					if (id != null) {
						// The stored id is normalized before both the identifier and the name
						// lookup.
						prop.addRequiredAttribute(new Attribute(WorkItemAttributes.getPropertyIdentifier(id)
								.getStringIdentifier(), getAttributeName(WorkItemAttributes.getPropertyIdentifier(id)
								.getStringIdentifier())));
					}
				}
			}
		}
	}

	/**
	 * Resolves a stored entry: with no category and no type it covers every configured type; a
	 * category id covers all types in that category, which is created and registered if unknown;
	 * otherwise the single type with that id, placed in the unspecified category when it is not
	 * found.
	 */
	private Collection<Type> getTypes(String typeCategory, String typeId) {
		if (typeCategory == null && typeId == null) {
			ArrayList<Type> types = new ArrayList<Type>();
			for (TypeCategory cat : fCategories) {
				types.addAll(cat.getTypes());
			}
			return types;
		} else if (typeCategory != null) {
			TypeCategory typeOrCategory = findOrCreateTypeCategory(typeCategory);
			return typeOrCategory.getTypes();
		}
		com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type tp = findType(typeId);
		if (tp == null) {
			tp = createTypeInUnspecifiedCategory(typeId);
		}
		return Collections.singleton(tp);
	}

	private TypeCategory findOrCreateTypeCategory(String typeCategoryId) {
		if (fCategories != null && typeCategoryId != null) {
			for (Iterator iterator = fCategories.iterator(); iterator.hasNext();) {
				TypeCategory t = (TypeCategory) iterator.next();
				if (typeCategoryId.equals(t.getIdentifier())) {
					return t;
				}
			}
			TypeCategory typeCategory = new TypeCategory(typeCategoryId);
			fCategories.add(typeCategory);
			return typeCategory;
		}
		return null;
	}

	/**
	 * Returns false and writes nothing when there are no estimates; otherwise writes one child per
	 * estimate carrying only the type's identifier, not its category.
	 */
	public boolean saveState(IMemento memento) {
		if (fRequiredEstimates.size() == 0) {
			return false;
		}
		for (Iterator<RequiredEstimate> iter = fRequiredEstimates.iterator(); iter.hasNext();) {
			RequiredEstimate prop = iter.next();
			IMemento properties = memento.createChild(PROPERTIES);

			properties.putString(WORKITEMTYPE, prop.getType().getIdentifier());

			for (Iterator<Attribute> propIter = prop.getRequiredAttributes().iterator(); propIter.hasNext();) {
				Attribute a = propIter.next();
				IMemento attr = properties.createChild(PROPERTY);
				attr.putString(ID, a.getId());
			}
		}
		return true;
	}
}
