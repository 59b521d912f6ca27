/*
 * Lays out a queryable combo next to a toolbar button. postCreate places each one's DOM node into
 * its placeholder. The view's value is the combo's value, and read-only state applies to both.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;

public class ComboWithButtonView extends AbstractView<QueryableComboAction> {
	
	public static class ComboWithButtonViewParams extends AbstractViewParams {
		public QueryableComboView combo;
		public Button button;
		
		public ComboWithButtonViewParams(QueryableComboView combo, Button button) {
			this.combo = combo;
			this.button = button;
		}
	}

	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/template/ComboWithButtonView.html");
	
	private HTMLElement _comboPoint, _buttonPoint;

	public final QueryableComboView combo;
	public final Button button;

	public ComboWithButtonView(ComboWithButtonViewParams params, HTMLElement domNode) {
		super(params, domNode);
		uses(this.combo = params.combo);
		uses(this.button = params.button);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		// Position.only replaces whatever the placeholder held, so each placeholder shows just its
		// own widget.
		dojo.place(combo.domNode, _comboPoint, dojo.Position.only);
		dojo.place(button.domNode, _buttonPoint, dojo.Position.only);
	}

	@Override
	public QueryableComboAction getValue() {
		return combo.getValue();
	}
	
	/**
	 * The button is enabled only while the combo is editable, so read-only covers both parts.
	 */
	public void setDynamicReadOnly(boolean isReadOnly) {
		combo.setDynamicReadOnly(isReadOnly);
		button.setEnabled(!isReadOnly);
	}
	
	public void setRequired(boolean isRequired) { }
	
}
