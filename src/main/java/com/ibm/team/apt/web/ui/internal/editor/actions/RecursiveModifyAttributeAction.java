/*
 * Sets one attribute to a value on the chosen plan elements and on the elements reachable from
 * them through a reference attribute, such as children of children. handle starts an asynchronous
 * breadth-first walk. Each round loads the needed attributes for the current frontier, collects
 * the elements its references point to, and recurses with them until a round finds none. The value
 * is then applied to everything gathered.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class RecursiveModifyAttributeAction extends ModifyAttributeAction {
	
	/**
	 * Attribute whose IReferences value links an element to the elements the change spreads to.
	 */
	protected IPlanningAttributeIdentifier fReferenceAttribute;

	public RecursiveModifyAttributeAction(JSArray<IPlanElement> elements,
			IPlanningAttributeIdentifier attribute, IUIItem value, IPlanningAttributeIdentifier referenceAttribute) {
		super(elements, attribute, value);
		this.fReferenceAttribute = referenceAttribute;
	}

	@Override
	public String getId() {
		// Each action is identified by the item id of the value it sets, so actions offering
		// different values get distinct ids.
		return fValue.getItemId();
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public void handle() {
		IFuture.IResultCallback<Object> errCallback = new IFuture.IResultCallback<Object>() {
			@Override public void call(Object e) {
			}
		};

		final Future<IPlanElement[], Object> onReferencesFound = new Future<IPlanElement[], Object>();
		onReferencesFound.setCallback(new IFuture.IResultCallback<IPlanElement[]>() {
			@Override
			public void call(IPlanElement[] elements) {
				// Runs only after the whole walk has finished, with the starting elements first
				// and each later round's elements after them.
				modifyAttibute(elements, fAttribute, fValue);
			}
		});
		onReferencesFound.setErrCallback(errCallback);
		
		findReferences(fElements, onReferencesFound);
    }

	protected void findReferences(IPlanElement[] elements, final IFuture<IPlanElement[], Object> callback) {	
		// Seeded with the identifiers of the starting elements, so references back to them are not
		// queued again.
		final JSSet alreadyVisitedElements = new JSSet();
		for (IPlanElement element : elements) {
			alreadyVisitedElements.add(element.getIdentifier());
		}
		
		findReferencesRecursive(elements, callback, new IPlanElement[0], alreadyVisitedElements);
	}

	protected void findReferencesRecursive(final IPlanElement[] queue, final IFuture<IPlanElement[], Object> callback, final IPlanElement[] result, final JSSet alreadyVisitedElements) {
		// An empty frontier ends the walk and hands over everything accumulated. With no starting
		// elements the callback gets an empty array and no model load happens.
		if (queue.length == 0) {
			callback.callback(result);
			return;
		}
		
		// References can be read only after the model has loaded both attributes for this
		// frontier, so processing waits on this future, and load errors go straight to the
		// caller's error callback.
		Future<Void,Object> onInitialize = new Future<Void, Object>();
		onInitialize.setErrCallback(callback.getErrCallback());
		onInitialize.setCallback(new IFuture.IResultCallback<Void>() {
			@Override
			public void call(Void nothing) {
				IPlanElement[] validReferences = new IPlanElement[0];
				for (IPlanElement element : queue) {
					IReferences references = (IReferences) element.getAttributeValue(fReferenceAttribute);
					IPlanElement[] referencedElements = getReferencedElements(references.getReferences());
					JSArrays.pushArray(validReferences, (IPlanElement[]) dojo.filter(referencedElements, new dojo.Selector<IPlanElement>() {
						@Override
						public boolean select(IPlanElement element, int index,
								IPlanElement[] array) {
							// Drops referenced elements whose identifier is already in the visited
							// set.
							return !alreadyVisitedElements.contains(element.getIdentifier());
						}
					}));
				}
				// The frontier is appended to the result in place before recursing. For example,
				// if A references B and C, the result is [A] after the first round and [A, B, C]
				// once B and C yield nothing further.
				JSArrays.pushArray(result, queue);
				findReferencesRecursive(validReferences, callback, result, alreadyVisitedElements);
			}
		});
		
		fPlanModel.initialize(new IPlanningAttributeIdentifier[] { fAttribute, fReferenceAttribute }, queue, onInitialize, new Flag[0]);
	}
	
	protected IPlanElement[] getReferencedElements(final IReference[] references) {
		// Resolves references to elements the plan model already holds, skipping references
		// without an item handle and items the model does not return.
		IPlanElement[] result = (IPlanElement[]) JSArrays.create();
		for (int i = 0; i < references.length; i++) {
			IReference reference = references[i];
			IUIItemHandle<IUIItem> handle = reference.getItemHandle();
			if (handle != null) {
				IPlanElement element = fPlanModel.getPlanElement(handle.getItemId());
				if (element != null) {
					JSArrays.push(result, element);
				}
			}
		}
		return result;
	}
	
}
