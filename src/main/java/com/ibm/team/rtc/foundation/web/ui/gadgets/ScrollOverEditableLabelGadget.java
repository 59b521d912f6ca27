/*
 * Makes an editable label switch into editing when the mouse moves over it. It switches back when
 * the mouse leaves the input while the input is not actively being edited, or when the input
 * reports FINISH. connectEvents overrides the base hook and attaches two DOM mouse handlers, whose
 * handles are kept in fHandles, plus a FINISH listener. destroy first runs the base teardown and
 * then disconnects each stored DOM handle.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;

public class ScrollOverEditableLabelGadget extends EditableLabelGadget {

	public static class ScrollOverEditableLabelGadgetParameters extends EditableLabelGadgetParameters {
		@Override
		public native ScrollOverEditableLabelGadgetParameters value(String value);

		@Override
		public native ScrollOverEditableLabelGadgetParameters labelPlaceholder(String labelPlaceholder);

		@Override
		public native ScrollOverEditableLabelGadgetParameters inputParameters(TextInputGadget.TextInputGadgetParameters textInputGadgetParameters);
	}
	/**
	 * Connection handles for the two DOM mouse handlers made in connectEvents; destroy disconnects
	 * every entry.
	 */
	private JSArray<ConnectHandle> fHandles = new JSArray<ConnectHandle>();

	private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-ScrollOverEditableLabelGadget";

	public ScrollOverEditableLabelGadget(ScrollOverEditableLabelGadgetParameters parameters) {
		super(parameters);
		addClass(CLASS_NAME);
	}

	@Override
	protected void connectEvents() {
		fHandles.push(dojo.connect(fRootElement, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent) {
				startEditing();
			}
		}));
		// Mouse-out is watched on the input rather than the root. The input's isEditing check
		// keeps the editor open while the user is typing in it, so moving the pointer away alone
		// does not end editing.
		fHandles.push(dojo.connect(fInputGadget.getHTMLElement(), MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent) {
				if (!fInputGadget.isEditing()) {
					stopEditing();
				}
			}
		}));
		// The FINISH registration handle is stored in the inherited handle field, not in fHandles.
		// Returning true counts as approval when the input combines its listener results.
		handle = fInputGadget.addListener(TextInputGadget.TextInputGadgetEvents.FINISH,
				(ListenerCollection.IListener) dojo.hitch(this, new ListenerCollection.IListener<Boolean, String>() {

					@Override
					public Boolean handle(String value) {
						stopEditing();
						return true;
					}
				}));
	}

	@Override
	public void destroy() {
		super.destroy();
		ConnectHandle[] handles = (ConnectHandle[]) fHandles.toArray();
		for (ConnectHandle handle : handles) {
			dojo.disconnect(handle);
		}
	}
}
