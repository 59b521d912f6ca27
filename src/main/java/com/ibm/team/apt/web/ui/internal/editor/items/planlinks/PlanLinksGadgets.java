package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;

/**
 * This file contains a set of gadgets used in the plan links area.
 *
 */
public class PlanLinksGadgets extends DojoObject {

	/**
	 * Gadget implementation used for displaying messages in the plan links area.
	 * 
	 */
	public static class MessageRow extends GridRow {

		/**
		 * Constructor.
		 * 
		 * @param entry The entry for this row.
		 * @param entryColumn The column.
		 * @param readAccessor The read accessor.
		 * @param gadgetFactory The gadget factory.
		 * @param viewer The grid viewer.
		 */
		public MessageRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn,
				IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
			// The raw cast lets the wildcard-typed entry reach the parent constructor.
			super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);
		}
		
		/**
		 * Defined by parent type.
		 */
		@Override
		protected HTMLElement doCreateContent() {
			HTMLElement result = super.doCreateContent();
	        // Added after the parent builds the row so message rows carry their own style class.
	        dojo.addClass(result, "message"); //$NON-NLS-1$
			return result;
		}
		
	}
	
	/**
	 * CellGadget implementation for the message displayed in the links area.
	 * 
	 */
	public static class MessageCell extends CellGadget {
		/**
		 * Stays null when the row element is not a MessageElement; then no message content is
		 * drawn.
		 */
		private MessageElement fMessageElement;
		/**
		 * Null until doCreateCellContent runs. Message changes are written into it.
		 */
		HTMLElement fMessageHTMLElement;
		
		/**
		 * Constructor.
		 * 
		 * @param column The column associated with the cell.
		 * @param rowEntry The row entry associated with the cell.
		 * @param viewer The grid viewer.
		 */
		public MessageCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, (IViewEntry) rowEntry, viewer);
			
			IMappable element = (IMappable) fRowEntry.getElement();
			if (element != null && element instanceof MessageElement) {
				fMessageElement = (MessageElement) element;

				// A listener is registered only for MessageElement rows. Changes are written
				// straight into the displayed element.
				IMessageChangeListener messageChangeListener = new IMessageChangeListener() {
					
					@Override
					public void onMessageChange(String newMessage) {
						// A change that arrives before the content exists is skipped. The current
						// message is read when the content is created.
						if (fMessageHTMLElement != null) {
							// The message is set as HTML, so markup in it is rendered.
							fMessageHTMLElement.innerHTML = newMessage;
						}	
					}
				};
		
				((MessageElement) fRowEntry.getElement()).addMessageChangeListener(messageChangeListener);
			}
		}
		
		
		@Override
		protected void doCreateCellContent(final HTMLElement cellContainer) {
			if (fMessageElement != null) {
				fMessageHTMLElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("messageCell").innerHTML(fMessageElement.getMessage()), cellContainer); //$NON-NLS-1$
				// The fixed height is applied only when a message is drawn.
				dojo.style(cellContainer, "height", "20px"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Runs whether or not a message was drawn, so the cell never has a tooltip.
			cellContainer.removeAttribute("title");
		}
		
	}

	/**
	 * Represents a message displayed in the plan links area.
	 */
	public static class MessageElement extends DojoObject implements IMappable {
		/**
		 * Shared by all MessageElements. Identifiers are "0", "1", "2", and so on in creation
		 * order.
		 */
		private static int fRunningId = 0;
		private static final String BLANK_STRING = ""; //$NON-NLS-1$
		
		private String fId;
		/**
		 * The message that will get displayed.
		 */
		private String fMessage;
		
		/**
		 * The arrays of message change listeners that get called whenever the message is changed.
		 */
		private JSArray<IMessageChangeListener> fMessageChangeListeners;

		/**
		 * Constructor.
		 * @param message The message that will get set in the row.
		 */
		public MessageElement(String message) {
			fMessage = message;
			fId = "" + fRunningId++; //$NON-NLS-1$
			
			fMessageChangeListeners = JSArray.create();
		}
		
		/**
		 * Defined by parent interface.
		 */
		@Override
		public String getIdentifier() {
			return fId;
		}
		
		/**
		 * Get this messages element's message.
		 * @return The instance of the message.
		 */
		public String getMessage() {
			return fMessage;
		}
		
		/**
		 * Add a message change listener so that we can listen to when the message value is changed.
		 * @param listener The message change listener to be added to the array.
		 */
		public void addMessageChangeListener(IMessageChangeListener listener) {
			fMessageChangeListeners.push(listener);
		}
		
		/**
		 * Sets the message and notifies the message change listeners.
		 * @param message The new message for this message element.
		 */
		protected void setMessage(String message) {
			// Stores the new message, then notifies listeners in registration order with the
			// stored value.
			fMessage = message;
			for (IMessageChangeListener listener : fMessageChangeListeners.toArray()) {
				listener.onMessageChange(fMessage);
			}
		}
	}
	
	/**
	 * The method interface for message change listeners (used to fire events whenever the message value changes).
	 */
	public interface IMessageChangeListener extends IJSFunction {
		public void onMessageChange(String newMessage); 
	}
}
