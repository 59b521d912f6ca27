package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.events.DataTransfer;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.StorageEvent;
import com.ibm.jdojo.dom.events.StorageEventType;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.ReadOnlyInPlanAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.INativeDragDataProvider;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;

import java.util.List;

/**
 * Drag-and-drop helpers for plan elements. This class builds the payload a drag carries for each
 * MIME type and reads text back from a drop's DataTransfer.
 */
public class DragDropUtil extends DojoObject {

	/**
	 * Mutable slot that gives the storage handler the listener instance that was registered, so
	 * the handler can later remove itself from the window.
	 */
	static class StorageEventHandlerHolder extends DojoObject {
		
		public IEventHandler<StorageEvent> handler;
		
	}

	/**
	 * We receive this string on a successful plan assignment drop
	 */
	public static final String ON_DROP_COMPLETE = "dropped"; //$NON-NLS-1$
	
	/**
	 * We receive this string when the plan of the dragged entries has to be refreshed
	 */
	public static final String REFRESH = "refresh"; //$NON-NLS-1$
	
	// Static singleton for the source of the IDragData objects we will be paired with.
	public static final INativeDragDataProvider PlanElementDragDataProvider = new INativeDragDataProvider() {

		// Collects the dragged plan elements into the payload. Where local storage is supported,
		// it also watches storage events keyed by the source plan id so the dragged entries can
		// react to the drop.
		@Override
		@SuppressWarnings("unchecked")
		public JSMap<Object> getNativeDragData(IDragData dragData) {
			// Only ViewEntryDragData is expected, and the cast below fails for any other kind.
			assert (dragData instanceof ViewEntryDragData);
			final List<IViewEntry<?>> viewEntries = ((ViewEntryDragData) dragData).getViewEntries();
			DragAndDropCollection dragAndDropCollection = new DragAndDropCollection();
			final String planId; {
				String resolveId = ""; //$NON-NLS-1$
				for (IViewEntry<?> viewEntry : viewEntries) {
					Object element = viewEntry.getElement();
					if (element instanceof IPlanElement) {
						IPlanElement planElement = (IPlanElement) element;
						// Only the first plan element's plan supplies the id, and later elements
						// do not change it.
						if (resolveId == "") { //$NON-NLS-1$
							final IResolvedPlan resolvedPlan = (IResolvedPlan) planElement.getPlanModel().getAdapter(IResolvedPlan.class) ;
							resolveId = resolvedPlan.getPlanRecord().getItemId();
						}
						try {
							dragAndDropCollection.addPlanElement((IPlanElement) element,viewEntry.hasTag(PrimaryLocationTag.INSTANCE));
						} catch (DragAndDropContentsException e) {
							Console.log("Error in Drag and Drop."+
							"Could not add plan element to drag data."); // Should not happen //$NON-NLS-1$
						}
					}
				}
				
				// If no entry holds a plan element, planId keeps its initial value.
				planId = resolveId;
			}
			final DragDropUtil.StorageEventHandlerHolder handlerHolder = new DragDropUtil.StorageEventHandlerHolder();
			// listen for the drop complete / refresh values written to the local storage under the plan id
			
			final IEventHandler<StorageEvent> storageEventHandler = new IEventHandler<StorageEvent>() {
				@Override
				public void handle(StorageEvent event) {
					// Only writes under this drag's plan id are handled. ON_DROP_COMPLETE and
					// REFRESH each trigger their own branch, and every other value is ignored.
					if(event.key == planId){
						if(event.newValue == ON_DROP_COMPLETE) {
							for(IViewEntry<?> viewEntry : (List<IViewEntry<?>>)viewEntries) {
								Object element = viewEntry.getElement();
								if (element instanceof IPlanElement) {
									// Entries whose plan model is disposed are skipped, and the
									// listener is removed from the window.
									if (((PlanElement) element).getPlanModel().isDisposed()) {
										BrowserEnvironment.window.removeEventListener(StorageEventType.STORAGE, handlerHolder.handler, false);
										continue;
									}
									// alter read only planning attribute
								
									ReadOnlyInPlanAttribute.ReadOnlyInPlan readOnlyInPlan = new ReadOnlyInPlanAttribute.ReadOnlyInPlan(new String[] { Messages.ReadOnlyInPlanAttribute_OUT_OF_PLAN });
									
									//Add the ReadOnlyInPlanAttribute to the PlanElement
									((IPlanElement) element).setAttributeValue(IPlanItem.READ_ONLY_IN_PLAN, readOnlyInPlan);
								}
							}
							// we have to reset it to the empty string
							
							// set the value in this instance to empty
							BrowserEnvironment.window.localStorage.setItem(planId, ""); //$NON-NLS-1$
							return;
						}
						// A refresh publishes the whole entry list once, gated on the first entry
						// only. It then clears the key and unregisters the handler.
						if(event.newValue==REFRESH) {
							// just need to refresh the one view entry
							if(viewEntries.size() > 0) {
								Object element = viewEntries.get(0).getElement();
								if (element instanceof IPlanElement && !((PlanElement) element).getPlanModel().isDisposed()) {
									dojo.publish("rtc/plans/page/plan/torefresh", new Object[]{viewEntries}) ; //$NON-NLS-1$
								}
							}

							// have to null out the storage
							BrowserEnvironment.window.localStorage.removeItem(planId);
							BrowserEnvironment.window.removeEventListener(StorageEventType.STORAGE, handlerHolder.handler, false);
						}
					}
				}			
			};
			// Without local storage the handler is built but never registered, so the dragged
			// entries get no drop feedback.
			if (HTML5Features.LocalStorage.isSupported()) {
				handlerHolder.handler = storageEventHandler;
				// On IE 8 and older the handler is stored in the holder but never added to the
				// window.
				if (!dojo.isIE() || dojo.isIE > 8) {
					BrowserEnvironment.window.addEventListener(StorageEventType.STORAGE, handlerHolder.handler, false);
				}
			}
			
			// The payload keys must match what getUrlListString and getTextListString read on the
			// receiving side.
			return buildResponse(dragAndDropCollection);
		}
	};

	/**
	 * Normal dragging on safari and mozilla is done with this type string.
	 * @return the url list extracted from the dataTransfer object passed in.
	 */
	public static String getUrlListString(DataTransfer dataTransfer) {
		// IE reads "Text" and falls back to "text". Other browsers read only "text/x-moz-url".
		String str = ""; //$NON-NLS-1$
		if (dojo.isIE()) {
			// try "Text" first, then "text"
			str = (String) dataTransfer.getData("Text"); //$NON-NLS-1$
			if(str==null || str.length() == 0){
				str = (String) dataTransfer.getData("text"); //$NON-NLS-1$
			}
		} else {
			str = (String) dataTransfer.getData("text/x-moz-url"); //$NON-NLS-1$
		}
		return str;
	}
	
	/**
	 * @return the text extracted from the dataTransfer object passed in.
	 */
	public static String getTextListString(DataTransfer dataTransfer) {
		// try "Text" first, then "text"
		String str = (String) dataTransfer.getData("Text"); //$NON-NLS-1$
		// The first non-empty value wins, tried in this order: "Text", "text", then "text/html"
		// and "text/plain" on browsers other than IE.
		if(str==null || str.length() == 0) {
			str = (String) dataTransfer.getData("text"); //$NON-NLS-1$
		}
		if (!dojo.isIE() && (str == null || str.length() == 0)) {
			str = (String) dataTransfer.getData("text/html"); //$NON-NLS-1$
		}
		if (!dojo.isIE() && (str == null || str.length() == 0)) {
			str = (String) dataTransfer.getData("text/plain"); //$NON-NLS-1$
		}
		return str;
	}
	
	/**
	 * IE gets only a "text" entry, which holds the x-moz-url form. Other browsers get html,
	 * x-moz-url and plain entries, and every browser except Safari also gets uri-list.
	 */
	public static final JSMap<Object> buildResponse(DragAndDropCollection dragAndDropCollection) {
		JSMap<Object> result = new JSMap<Object>();
		if (dojo.isIE()) {
			// ie only gets the "text" entry
			result.put("text", dragAndDropCollection.getXMozUrlProperty()); //$NON-NLS-1$
		} else {
			result.put("text/html", dragAndDropCollection.getHTMLProperty()); //$NON-NLS-1$
			result.put("text/x-moz-url", dragAndDropCollection.getXMozUrlProperty()); //$NON-NLS-1$
			if (!dojo.isSafari()) { // Put normal url list up on all except safari
				result.put("text/uri-list", dragAndDropCollection.getUriListProperty()); //$NON-NLS-1$
			}
			result.put("text/plain",dragAndDropCollection.getPlainProperty()); //$NON-NLS-1$
		}
		return result;
	}
}
