package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public class AbstractBoardKeyboardNavigationHandler extends DojoObject {

	protected final AbstractBoardViewer fAbstractBoardViewer;
	// to handle events on this
	private ConnectHandle[] fEventHandlers = new ConnectHandle[0];
	// the current selected entry
	private IViewEntry<?> fFocusIViewEntry;

	/**
	 * Constructor
	 * 
	 * @param _abstractBoardViewer the associated AbstractBoardViewer
	 */
	public AbstractBoardKeyboardNavigationHandler(AbstractBoardViewer _abstractBoardViewer) {
		this.fAbstractBoardViewer = _abstractBoardViewer;
	}

	// listeners on _AbstractBoardViewer for "click" and "focus" events
	/**
	 * Add all the listener to the _AbstractBoardViewer for onClick and OnFocus events
	 */
	public void initialize() {
		// Both listeners use the capture phase (third argument true), so the container sees focus
		// on its descendants even though focus does not bubble, and it sees clicks before handlers
		// on the target do.
		Functions.applyDirect(this.fAbstractBoardViewer.getContainingDomElement(), "addEventListener", new Object[] { "click", this.fOnSelectionChangeHandler, true }); //$NON-NLS-1$ //$NON-NLS-2$
		Functions.applyDirect(this.fAbstractBoardViewer.getContainingDomElement(), "addEventListener", new Object[] { "focus", this.fOnSelectionChangeHandler, true }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Disconnects all event handles.
	 */
	public void dispose() {
		if (this.fEventHandlers != null) {
			for (ConnectHandle handle : this.fEventHandlers) {
				dojo.disconnect(handle);
			}
			// Nulled after disconnecting, so a second dispose does nothing.
			this.fEventHandlers = null;
		}
	}

	/** the onOnSelectionChangeHandler handler : updates the currently selected IViewEntry */
	private final IEventHandler<Event> fOnSelectionChangeHandler = new IEventHandler<Event>() {

		public void handle(Event event) {
			// updates and get the current selection
			IViewEntry<?> lIViewEntry = AbstractBoardKeyboardNavigationHandler.this.fAbstractBoardViewer.updateSelectedEntry((HTMLElement) event.target);
			// A null result leaves the previous focused entry in place, so a click outside any
			// entry keeps the last one.
			if (lIViewEntry != null) {
				// set the fFocusEntry
				fFocusIViewEntry = lIViewEntry;
			}
		}

	};

	/**
	 * @return the currently selected {@link IViewEntry}
	 */
	public IViewEntry<?> getFocusedIViewEntry() {
		// Null until a click or focus first resolves to an entry.
		return this.fFocusIViewEntry;
	}
}
