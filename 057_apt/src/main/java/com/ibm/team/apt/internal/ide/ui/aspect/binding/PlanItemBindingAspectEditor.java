/*
 * Shows every available work item type as a checklist sorted by display name and checks those
 * currently bound as top-level plan item types. createContents builds the viewer and loads it
 * through updateUI. The check listener then records each toggle in fCheckedTypes by id and marks
 * the editor dirty. On save, those ids are merged into the base class's bound set before the base
 * writes it, and revert reloads the bound set from configuration and resets the checklist.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.binding;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class PlanItemBindingAspectEditor extends AbstractBindingAspectEditor {

	public static final String						ASPECT_ID	= "com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding"; //$NON-NLS-1$

	/**
	 * Keeps available types whose id is bound, in available-list order; bound ids with no matching
	 * available type get no element but remain bound.
	 */
	private static AbstractBindingAspectEditor.WorkItemType[] getCheckedTypes(final Collection<AbstractBindingAspectEditor.WorkItemType> types, final Collection<String> saved) {
		final Collection<AbstractBindingAspectEditor.WorkItemType> result= new ArrayList<AbstractBindingAspectEditor.WorkItemType>(types.size());
		for (final Iterator<AbstractBindingAspectEditor.WorkItemType> iterator= types.iterator(); iterator.hasNext();) {
			final AbstractBindingAspectEditor.WorkItemType type= iterator.next();
			if (saved.contains(type.id))
				result.add(type);
		}
		return result.toArray(new AbstractBindingAspectEditor.WorkItemType[result.size()]);
	}

	/**
	 * Changes savedTypes in place so that ids still present keep their position and new ids are
	 * appended. Example: saved [a, b] and new {b, c} remove a and add c, giving [b, c].
	 */
	private static void synchronizeTypes(final Collection<String> newTypes, final Collection<String> savedTypes) {
		final Collection<String> willRemove= new ArrayList<String>(savedTypes);
		willRemove.removeAll(newTypes);

		final Collection<String> willAdd= new ArrayList<String>(newTypes);
		willAdd.removeAll(savedTypes);

		savedTypes.removeAll(willRemove);
		savedTypes.addAll(willAdd);
	}

	/**
	 * Pending selection as ids; it only becomes the bound set when doSaveState merges it.
	 */
	private Collection<String>						fCheckedTypes;
	private CheckboxTableViewer						fViewer;

	public PlanItemBindingAspectEditor() {
		fCheckedTypes= new HashSet<String>(16);
	}

	protected void createContents(final Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);

		final Label label= new Label(parent, SWT.WRAP);
		label.setText(Messages.PlanItemBindingAspectEditor_TOP_LEVEL_WORK_ITEM_TYPES);

		// The viewer must exist before updateUI runs, because updateUI sets its input and checked
		// elements.
		fViewer= CheckboxTableViewer.newCheckList(parent, SWT.CHECK | SWT.BORDER);
		fViewer.setSorter(new ViewerSorter() {
			Collator	collator= CollatorCache.getInstance();

			@Override
			public int compare(final Viewer viewer, final Object element1, final Object element2) {
				final AbstractBindingAspectEditor.WorkItemType type1= (AbstractBindingAspectEditor.WorkItemType)element1;
				final AbstractBindingAspectEditor.WorkItemType type2= (AbstractBindingAspectEditor.WorkItemType)element2;
				// Locale-aware comparison of display names, which may equal the id when no label
				// was configured.
				return collator.compare(type1.name, type2.name);
			}
		});

		fViewer.setContentProvider(new ArrayContentProvider());
		fViewer.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(final Object element) {
				return null;
			}

			@Override
			public String getText(final Object element) {
				final AbstractBindingAspectEditor.WorkItemType type= (AbstractBindingAspectEditor.WorkItemType)element;
				return type.name;
			}
		});

		// Fills the viewer and seeds fCheckedTypes from the bound ids before any user toggle is
		// recorded.
		updateUI();

		fViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(final CheckStateChangedEvent event) {
				final AbstractBindingAspectEditor.WorkItemType type= (AbstractBindingAspectEditor.WorkItemType)event.getElement();
				if (event.getChecked())
					fCheckedTypes.add(type.id);
				else
					fCheckedTypes.remove(type.id);
				setDirty();
			}
		});

		UI.hookHelpListener(parent, "com.ibm.team.apt.ide.ui.aspect_top_level_types"); //$NON-NLS-1$
	}

	@Override
	protected String getElementName() {
		return "topLevelPlanWorkItemBinding";
	}

	@Override
	protected String getOptionName() {
		return Messages.PlanItemBindingAspectEditor_TOP_LEVEL_WORK_ITEM_TYPE;
	}

	@Override
	protected void doSaveState(final IMemento memento) {
		// The merge must come before the base save, because the base class writes exactly what
		// getBoundWorkItemTypes holds.
		synchronizeTypes(fCheckedTypes, getBoundWorkItemTypes());
		super.doSaveState(memento);
	}

	public void revert() {
		// Configuration is re-read before updateUI so the checklist shows stored state, and the
		// editor is then marked clean.
		refreshBoundWorkItemTypes();
		updateUI();
		setDirty(false);
	}

	private void updateUI() {
		final Collection<AbstractBindingAspectEditor.WorkItemType> types= getAvailableWorkItemTypes();
		final Collection<String> saved= getBoundWorkItemTypes();
		fViewer.setInput(types);
		// Discards unsaved toggles by resetting the pending selection to the bound ids.
		fCheckedTypes.clear();
		fCheckedTypes.addAll(saved);
		fViewer.setCheckedElements(getCheckedTypes(types, saved));
	}
}
