/*
 * Renders an AutoCompleteModel as a list of div rows inside a templated widget and keeps the rows
 * in step with the model. postCreate subscribes to the model's selection, change, visibility and
 * help-text events and hooks up the mouse. Moving over a row selects it in the model, and
 * releasing the button fires onConfirmed, which AutoComplete handles like Enter. _listItems holds
 * one row per model action at the same index, so rows are reused on re-render and surplus rows are
 * removed; hiding drops them all.
 */
package com.ibm.team.rtc.foundation.web.ui.views.autocomplete;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.EventSource;

public class AutoCompleteWidget extends _Widget implements _Templated {

	public static class AutoCompleteWidgetParams extends _Widget._WidgetParameters {

		public AutoCompleteModel model;

		public AutoCompleteWidgetParams(final AutoCompleteModel model) {
			this.model = model;
		}

	}

	private static final String LIST_TEXT_CLASS = "ListText";

	private static final String SELECTED_CLASS = "Selected";

	public final EventSource<Void> onConfirmed = new EventSource<Void>();

	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/autocomplete/templates/AutoCompleteWidget.html");

	private HTMLElement _container;

	private HTMLElement _helpInfo;

	private AutoCompleteModel _model;

	/**
	 * Row i is the DOM node for model action i, and both _setSelected and the mouse handler rely
	 * on that alignment.
	 */
	private HTMLElement[] _listItems = (HTMLElement[]) JSArrays.create();

	/**
	 * @see {@link _Widget#_Widget(_WidgetParameters, HTMLElement)}
	 *
	 * @param params
	 * @param srcNodeRef
	 */
	public AutoCompleteWidget(final AutoCompleteWidgetParams params, final HTMLElement srcNodeRef) {
		super(params, srcNodeRef);
		this._model = params.model;
	}

	@Override
	public void postCreate() {
		super.postCreate();

		this._model.onSelection.addListener(new CallBacks.ICallback<AutoCompleteModel.SelectionEvent>() {

			public void invokeCallback(final AutoCompleteModel.SelectionEvent sel) {
				AutoCompleteWidget.this._setSelected(sel.newIndex, sel.oldIndex);

			}
		});

		this._model.onChanged.addListener(new CallBacks.ICallback<AutoCompleteModel.ChangeEvent>() {

			public void invokeCallback(final AutoCompleteModel.ChangeEvent data) {
				AutoCompleteWidget.this._renderEntries();

			}

		});

		this._model.onVisibilityChanged.addListener(new CallBacks.ICallback<Void>() {

			public void invokeCallback(final Void arg) {
				AutoCompleteWidget.this._setVisible(AutoCompleteWidget.this._model.isVisible());

			}
		});

		this._model.onHelpTextChanged.addListener(new CallBacks.ICallback<Void>() {

			public void invokeCallback(final Void arg) {
				String help = AutoCompleteWidget.this._model.getHelpText();

				// Position.only replaces the previous help text, and a null help text shows as
				// empty.
				dojo.place(dojo.doc.createTextNode(help != null ? help : ""), AutoCompleteWidget.this._helpInfo, dojo.Position.only);

			}
		});

		this.connect(this._container, MouseEventType.MOUSE_MOVE, new IEventHandler<MouseEvent>() {

			public void handle(final MouseEvent evt) {
				// A hit on a row's ListText wrapper maps to the row itself. A target that is
				// neither a row nor a wrapper, such as a Highlight span, matches no row and leaves
				// the selection unchanged.
				int index = JSArrays.indexOf(AutoCompleteWidget.this._listItems, dojo.hasClass((Element) evt.target, AutoCompleteWidget.LIST_TEXT_CLASS) ? evt.target.parentNode : evt.target);

				if (index != -1) {
					AutoCompleteWidget.this._model.setSelectedIndex(index);
				}

			}
		});

		this.connect(this._container, MouseEventType.MOUSE_UP, new IEventHandler<MouseEvent>() {

			public void handle(final MouseEvent evt) {

				AutoCompleteWidget.this.onConfirmed.fire(null);

				// Stop the event from propagating further
				dojo.stopEvent(evt);
			}
		});

		// Applies the model's current visibility once, because visibility changes made before
		// these listeners were added were not heard.
		this._setVisible(this._model.isVisible());
	}

	/**
	 * Hiding empties the container and forgets all rows, so the next show builds them again.
	 * Showing renders the current entries. The Hidden class on the root node is toggled to match.
	 */
	private void _setVisible(final boolean isVisible) {
		if (!isVisible) {
			dojo.empty(this._container);
			this._listItems = (HTMLElement[]) JSArrays.create();
		} else {
			this._renderEntries();
		}
		dojo.toggleClass(this.domNode, "Hidden", !isVisible);
	}

	/**
	 * Reuses existing rows by replacing each row's content with a fresh ListText wrapper, and
	 * creates and appends rows only for new indexes. Growing from 3 to 5 actions reuses rows 0-2
	 * and appends rows 3 and 4. Shrinking from 5 to 3 splices rows 3 and 4 out of _listItems and
	 * removes them from the DOM.
	 */
	private void _renderEntries() {
		int size = this._model.size();

		for (int i = 0; i < size; i++) {
			HTMLElement listItem = this._listItems[i] != null ? this._listItems[i] : (HTMLElement) dojo.create("div", new HTMLElement.HTMLElementAttrs().className("ListItem"));

			HTMLElement wrapper = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(AutoCompleteWidget.LIST_TEXT_CLASS), listItem, dojo.Position.only);

			AutoCompleteAction.highlight(wrapper, this._model.getAction(i));

			// Item is new
			if (this._listItems[i] == null) {
				JSArrays.push(this._listItems, listItem);
				this._container.appendChild(listItem);
			}

		}

		// remove surplus list items
		for (HTMLElement n : (HTMLElement[]) JSArrays.splice(this._listItems, size, this._listItems.length)) {
			n.parentNode.removeChild(n);
		}

		// The undefined old index tells _setSelected there is no earlier row to clear.
		this._setSelected(this._model.getSelectedIndex(), Undefined.INT());
	}

	/**
	 * Either index may point past the rendered rows, and a missing row is skipped.
	 */
	private void _setSelected(final int newIndex, final int oldIndex) {

		if (oldIndex != Undefined.INT()) {
			if (this._listItems[oldIndex] != null) {
				dojo.removeClass(this._listItems[oldIndex], AutoCompleteWidget.SELECTED_CLASS);
			}
		}
		HTMLElement selectedItem = this._listItems[newIndex];

		if (selectedItem != null) {
			dojo.addClass(selectedItem, AutoCompleteWidget.SELECTED_CLASS);

		}
	}
}
