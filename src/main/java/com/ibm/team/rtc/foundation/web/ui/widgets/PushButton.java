/*
 * Button widget that builds a native button element inside its DOM node during postCreate and
 * forwards its clicks to an optional IClickHandler.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;

/**
 * A simple push button widget interacting with an {@link IClickHandler} callback.
 * <p>Can be enabled and disabled via {@link #setEnabled(boolean)}.
 */
public class PushButton extends AbstractFormWidget {

	private String fLabel;
	private IClickHandler fOnClickHandler;
	private HTMLButtonElement fButton;

	public static class PushButtonParameters extends _Widget._WidgetParameters {
		public String label;
		public IClickHandler onClickHandler;
	}

	public PushButton(PushButtonParameters params) {
		fLabel = params.label;
		fOnClickHandler = params.onClickHandler;
	}

	@Override
	public void postCreate() {
		super.postCreate();

		fButton = (HTMLButtonElement) dojo.create(HTMLTags.BUTTON, null,
				domNode, dojo.Position.only);

		// The label goes in as a text node, so any markup in it is shown literally rather than
		// parsed.
		dojo.place(dojo.doc.createTextNode(fLabel), fButton);

		connect(fButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				if (fOnClickHandler != null)
					fOnClickHandler.handleClick(e);
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		// An empty string clears the disabled state and "true" sets it. fButton exists only after
		// postCreate, so this relies on that having run.
		String value = enabled ? "" : "true"; //$NON-NLS-1$ //$NON-NLS-2$
		fButton.disabled = value;
	}
}
