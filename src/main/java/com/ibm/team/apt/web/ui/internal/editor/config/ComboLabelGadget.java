/*
 * Builds a labelled combo box gadget from a ComboLabelParams object: a span with the given class
 * that holds a label and a ComboView. The element is built on the first getHTMLElement call and
 * reused on every later call.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.ComboView;

public class ComboLabelGadget extends AbstractDojoObjectHTMLGadget {
	
	/**
	 * Each declared native setter returns the params object so settings can be chained. The public
	 * fields hold the settings that getHTMLElement reads.
	 */
	public static class ComboLabelParams {

		public native ComboLabelParams label(String string);
		public native ComboLabelParams checkListener(CheckboxLabelGadget.CheckListener listener);
		public native ComboLabelParams values(ComboView.ComboViewElement[] values);
		public native ComboLabelParams className(String className);
		public native ComboLabelParams selectedValue(ComboView.ComboViewElement selectedValue);
		public native ComboLabelParams selectionChangedCallback(CallBacks.ICallback<AbstractView.ViewChangedEvent<ComboView.ComboViewElement>> callback);
		
		public String label;
		public CheckboxLabelGadget.CheckListener checkListener;
		public ComboView.ComboViewElement[] values;
		public String className;
		public ComboView.ComboViewElement selectedValue;
		public CallBacks.ICallback<AbstractView.ViewChangedEvent<ComboView.ComboViewElement>> selectionChangedCallback;
		
	}
	
	private final ComboLabelParams fParams;
	
	public ComboLabelGadget(ComboLabelParams params) {
		this.fParams=params;
	}

	@Override
	public HTMLElement getHTMLElement() {
		if(fRootElement==null) {
			fRootElement=(HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(fParams.className));
			// The label text is set as innerHTML, so it is rendered as markup.
			dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().innerHTML(fParams.label), fRootElement);
			ComboView.ComboViewParams comboParams=new ComboView.ComboViewParams();
			ComboView comboView=new ComboView(comboParams, (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), fRootElement));
			// values must hold at least one element. The first element is the initial value, and
			// an entry identical to selectedValue, if one exists, is then set in its place.
			comboView.setInput(fParams.values[0], fParams.values);
			for(ComboView.ComboViewElement action : fParams.values) {
				if(action==fParams.selectedValue) {
					comboView.setValue(action);
					break;
				}
			}
			// No listener is attached when no callback was given.
			if(fParams.selectionChangedCallback!=null) {
				comboView.addSelectionChangedListener(fParams.selectionChangedCallback);
			}
		}
		return fRootElement;
	}
	
}
