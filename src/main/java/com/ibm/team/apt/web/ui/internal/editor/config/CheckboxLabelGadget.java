/*
 * Renders a checkbox followed by an icon label and an optional extra element, built once and
 * reused on later getHTMLElement calls. A click reports the box's current state to the optional
 * check listener. The nested factory creates new gadgets that share one parameter object.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.LabelGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;

public class CheckboxLabelGadget extends AbstractDojoObjectHTMLGadget {

	public interface CheckListener extends IJSFunction {
		void check(boolean checked);
	}
	
	public interface SelectListener extends IJSFunction {
		void clicked();
	}
	
	/**
	 * Settings for one gadget; the native methods set the matching field and return the object, so
	 * calls can be chained.
	 */
	public static class CheckboxLabelParams {
		
		public String label;
		
		public CheckListener checkListener;
		
		public boolean checked;

		public String iconUri;
		
		public String cssClass;
		
		public native CheckboxLabelParams label(String label); 
		public native CheckboxLabelParams checkListener(CheckListener listener); 
		public native CheckboxLabelParams checked(boolean checked); 
		public native CheckboxLabelParams iconUri(String iconUri);
		public native CheckboxLabelParams cssClass(String cssClass);
		public native CheckboxLabelParams infoElement(HTMLElement infoElement);

		public HTMLElement infoElement;
	}
	
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-editor-config-CheckboxLabelGadget";
	
	private final CheckboxLabelParams fParams;
	
	private CheckBox fButton;
	
	public CheckboxLabelGadget(CheckboxLabelParams params) {
		fParams = params;
	}

	@Override
	public HTMLElement getHTMLElement() {
		if (fRootElement == null){
			
			fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
			
			// The extra class is added next to the fixed class name, not in place of it.
			if (fParams.cssClass != null){
				dojo.addClass(fRootElement, fParams.cssClass);
			}
			
			CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
			// The checkbox has no text of its own; the label gadget placed after it shows the
			// label and icon.
			params.label = "";
			params.checked = fParams.checked;
			
			// A click handler is installed only when a listener exists; without one, clicks just
			// toggle the box.
			if (fParams.checkListener != null){
				params.onClickHandler = new AbstractFormWidget.IClickHandler() {
										
					@Override
					public boolean handleClick(MouseEvent e) {
						// Reads the state from fButton at click time; fButton is assigned below,
						// before the box is placed and can be clicked.
						fParams.checkListener.check(fButton.isChecked());
						return true;
					}
				};
			}
			
			fButton = new CheckBox(params);

			fButton.placeAt(fRootElement);
			
			dojo.place(new LabelGadget(fParams.label, fParams.iconUri).getHTMLElement(), fRootElement);
			
			// The info element is appended last, after the label.
			if (fParams.infoElement != null){
				dojo.place(fParams.infoElement, fRootElement);
			}
		}
		return fRootElement;
	}

	/**
	 * Every gadget from this factory receives the same parameter object, so changing it affects
	 * gadgets that have not built their element yet.
	 */
	public static class CheckboxLabelGadgetFactory extends DojoObject implements IHTMLGadgetFactory<CheckboxLabelGadget> {
		
		private final CheckboxLabelParams fParams;

		public CheckboxLabelGadgetFactory(CheckboxLabelParams params) {
			fParams = params;						
		}		
				
		@Override
		public CheckboxLabelGadget createGadget() {
			return new CheckboxLabelGadget(fParams);
		}		
	}
	
	
}
