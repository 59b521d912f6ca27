/*
 * Keeps the set of work item type ids bound by this editor's configuration and lists the work item
 * types that could be bound. On input, it reads the ids from child configuration elements named by
 * the subclass's element name. On save, it writes one child memento per id under that same name.
 * Available types come from a separate work item types aspect, reached by walking from this aspect
 * to its grandparent and then down into the work item category. The bound set is one mutable
 * collection that subclasses read and change through getBoundWorkItemTypes before the save writes
 * it.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.binding;

import com.ibm.team.apt.internal.ide.ui.aspect.AbstractProcessAspectEditor;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class AbstractBindingAspectEditor extends AbstractProcessAspectEditor {

	protected static final String										WORK_ITEM_CATEGORY	= "com.ibm.team.workitem.category"; //$NON-NLS-1$

	protected static final String										WORK_ITEM_TYPES		= "com.ibm.team.workitem.configuration.workItemTypes"; //$NON-NLS-1$

	private static final String											ATTRIBUTE_ICON_URL	= "icon";						//$NON-NLS-1$

	private static final String											ATTRIBUTE_ID		= "id";							//$NON-NLS-1$

	private static final String											ATTRIBUTE_NAME		= "name";						//$NON-NLS-1$

	private static final String											ATTRIBUTE_TYPE		= "workitemType";				//$NON-NLS-1$

	private static final String											ELEMENT_TYPE		= "type";						//$NON-NLS-1$

	/**
	 * Plain holder for one available work item type; name falls back to the id when no label is
	 * configured, and iconURL may be null.
	 */
	protected static final class WorkItemType {

		public String id;

		public String	name;

		public String	iconURL;
	}

	/**
	 * LinkedHashSet drops duplicate ids and keeps the order in which they were first read, so a
	 * save writes each id once in that order.
	 */
	private Collection<String>											fBoundTypes;

	protected AbstractBindingAspectEditor() {
		fBoundTypes= new LinkedHashSet<String>(4);
	}

	/**
	 * The same name is the child tag written by doSaveState and the name searched by
	 * refreshBoundWorkItemTypes, so saved bindings can be read back.
	 */
	protected abstract String getElementName();

	@Override
	protected void doSaveState(final IMemento memento) {
		// An empty bound set writes no children.
		for (final Iterator<String> iterator= fBoundTypes.iterator(); iterator.hasNext();) {
			final String url= iterator.next();
			final IMemento childMemento= memento.createChild(getElementName());
			childMemento.putString(ATTRIBUTE_TYPE, url);
		}
	}

	@Override
	protected final void doSetInput(final ProcessAspect input) {
		// The passed input is ignored; the bound types are reloaded from getAspect().
		refreshBoundWorkItemTypes();
	}

	protected final void refreshBoundWorkItemTypes() {
		// Clearing first means that when the aspect or its configuration element is null, the set
		// ends up empty instead of keeping stale ids.
		fBoundTypes.clear();
		final ProcessAspect aspect= getAspect();
		if (aspect != null) {
			final ModelElement element= aspect.getConfigurationElement();
			if (element != null) {
				final Collection<ModelElement> types= findConfigurationElements(element, getElementName());
				for (final Iterator<ModelElement> iterator= types.iterator(); iterator.hasNext();) {
					final ModelElement type= iterator.next();
					final String value= type.getAttribute(ATTRIBUTE_TYPE);
					// Children with a missing or empty workitemType attribute are skipped.
					if (value != null && !"".equals(value)) //$NON-NLS-1$
						fBoundTypes.add(value);
				}
			}
		}
	}

	/**
	 * Builds a new list on each call; it is empty when any step of the aspect lookup or the
	 * configuration element is missing.
	 */
	protected final Collection<WorkItemType> getAvailableWorkItemTypes() {
		final Collection<WorkItemType> result= new ArrayList<WorkItemType>(32);
		final ProcessAspect aspect= getWorkItemAspect(WORK_ITEM_TYPES);
		if (aspect != null) {
			final ModelElement element= aspect.getConfigurationElement();
			if (element != null) {
				final Collection<ModelElement> types= element.getChildElements();
				for (final Iterator<ModelElement> iterator= types.iterator(); iterator.hasNext();) {
					final ModelElement type= iterator.next();
					if (ELEMENT_TYPE.equals(type.getName())) {
						final String identifier= type.getAttribute(ATTRIBUTE_ID);
						final String label= type.getAttribute(ATTRIBUTE_NAME);
						final String url= type.getAttribute(ATTRIBUTE_ICON_URL);
						// Entries without an id are dropped; for example id "defect" with name ""
						// yields name "defect".
						if (identifier != null && !"".equals(identifier)) { //$NON-NLS-1$
							final WorkItemType value= new WorkItemType();
							value.id= identifier;
							if (label == null || ("".equals(label))) //$NON-NLS-1$
								value.name= identifier;
							else
								value.name= label;
							value.iconURL= url;
							result.add(value);
						}
					}
				}
			}
		}
		return result;
	}

	public String[] getRelatedDataIds() {
		return new String[] { WORK_ITEM_TYPES };
	}

	/**
	 * Path taken: this aspect, its parent, its grandparent, that aspect's WORK_ITEM_CATEGORY
	 * child, then the child named elementName; a null at any step returns null.
	 */
	protected final ProcessAspect getWorkItemAspect(final String elementName) {
		ProcessAspect aspect= getAspect();
		if (aspect == null)
			return null;
		aspect= aspect.getParentAspect();
		if (aspect == null)
			return null;
		aspect= aspect.getParentAspect();
		if (aspect == null)
			return null;
		aspect= aspect.getChildAspect(WORK_ITEM_CATEGORY);
		if (aspect == null)
			return null;
		return aspect.getChildAspect(elementName);
	}

	/**
	 * Returns the live set rather than a copy, so changes made by callers are what doSaveState
	 * later writes.
	 */
	protected final Collection<String> getBoundWorkItemTypes() {
		return fBoundTypes;
	}
}
