/*
 * A gadget holding a single text input built from its parameters: postCreate adds a CSS class and
 * creates the input with the given maxLength, size and initial value. When a change listener is
 * supplied, blur events are watched. On blur, if the input differs from params.value, the listener
 * is called with both values, and a false result restores params.value in the input. This class
 * never writes params.value, so each comparison is against that stored value.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;

public class InputGadget extends AbstractWidgetHTMLGadget {

	/**
	 * Returns true to keep the new text, or false to have the input reset.
	 */
	public interface InputValueChangeListener extends IJSFunction {

		boolean onValueChanged( String oldValue, String newValue );

	}
	/**
	 * Fluent native setters fill the matching public fields.
	 */
	public static class InputGadgetParams extends _Widget._WidgetParameters {
		public int maxLength;
		public String size;
		public String value;
		public InputValueChangeListener inputValueChangeListener;

		public native InputGadgetParams value( String value );

		public native InputGadgetParams maxLength( int maxLength );

		public native InputGadgetParams size( String size );

		public native InputGadgetParams inputValueChangeListener( InputValueChangeListener inputValueChangeListener );

	}

	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-editor-config-InputLabel"; //$NON-NLS-1$

	private final InputGadgetParams fParams;
	private HTMLInputElement fInputElement;

	public InputGadget(InputGadgetParams params) {
		super(params);
		fParams = params;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget#postCreate()
	 */
	@Override
	public void postCreate() {
		dojo.addClass( domNode, CLASS_NAME );
		fInputElement = (HTMLInputElement) dojo.create(
				HTMLTags.INPUT,
				new HTMLInputElement.HTMLInputElementAttrs().type( "text" ).maxLength(fParams.maxLength).size( fParams.size ).value( fParams.value ), domNode);
		if( fParams.inputValueChangeListener != null )
		{
			// Connecting through own lets the widget release the blur handler when it is
			// destroyed.
			own( new ConnectHandle[] { connect(fInputElement, EventType.BLUR, new IEventHandler<Event>() {

				public void handle(Event event) {
					// The listener runs only when the text differs from params.value.
					if(fParams.value != fInputElement.value) {
						if( ! fParams.inputValueChangeListener.onValueChanged( fParams.value, fInputElement.value ) ) {
							fInputElement.value = fParams.value;
						}
					}
				}
			})});
		}
	}
}
