/*
 * Drives a keyboard-controlled proposal popup over an AutoCompleteModel and its
 * AutoCompleteWidget, taking actions from one of several IProposalProvider instances at a time.
 * Typed text arrives through setFilter, which opens the popup when a provider accepts it as a
 * trigger and refreshes the proposals while the popup is open. Keys arrive through handleKey,
 * which opens the popup, cycles providers, moves the selection or confirms. Visibility lives only
 * in the model, so isActive reads it back. Each refresh asks the current provider for a Deferred
 * whose result replaces the model data. Providers hand chosen text back through complete, which
 * fires onComplete.
 */
package com.ibm.team.rtc.foundation.web.ui.views.autocomplete;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.OS;

/**
 * A keyboard driven auto complete widget
 *
 */
public class AutoComplete extends DojoObject implements IAutoCompleteTarget<String> {

	/**
	 * Payload of onComplete; complete builds it by chaining text(...) and isHtml(...).
	 */
	public static class CompleteEvent {
		public String text;
		public boolean isHtml;

		public native CompleteEvent text(String text);

		public native CompleteEvent isHtml(boolean isHtml);
	}

	private static final int MAX_ACTIONS = 15;

	public final EventSource<Void> onOpen = new EventSource<Void>();

	public final EventSource<Void> onClose = new EventSource<Void>();

	public final EventSource<Void> onAction = new EventSource<Void>();

	public final EventSource<CompleteEvent> onComplete = new EventSource<CompleteEvent>();

	private AutoCompleteWidget _widget;

	private AutoCompleteModel _model;

	private IProposalProvider<String>[] _providers;

	/**
	 * Index into _providers of the source currently shown; it is reset to 0 when the popup closes.
	 */
	private int _currentProvider;

	private String _filter;

	/**
	 * True only while _setActive fires its events and queries the provider, so a setFilter call
	 * made meanwhile, for example from an onOpen or onClose listener, skips the trigger check.
	 */
	private boolean _activating;

	public AutoComplete(final AutoCompleteWidget w, final AutoCompleteModel model, final IProposalProvider<String>[] providers) {
		this._model = model;
		this._widget = w;
		this._providers = providers;
		this._currentProvider = 0;
		this._filter = "";

		// Confirming with the mouse in the widget takes the same path as Enter and activates the
		// currently selected action.
		this._widget.onConfirmed.addListener(new CallBacks.ICallback<Void>() {

			public void invokeCallback(final Void callbackArg) {
				AutoComplete.this._activate(AutoComplete.this._model.getSelectedAction());

			}

		});

	}

	public _Widget getWidget() {
		return this._widget;
	}

	/**
	 * Returns true when the key was consumed here. The activator works whether or not the popup is
	 * open, the navigation keys work only while it is open, and any other key returns false.
	 */
	public boolean handleKey(final int key, final boolean ctrl, final boolean alt, final boolean shift) {
		if (this._isActivator(key, ctrl, alt, shift)) {
			this._toggle();
			return true;
		}

		if (this.isActive()) {
			switch (key) {
			case 40: // down arrow
				// The model wraps out-of-range indexes, so down on the last entry selects the
				// first and up on the first selects the last.
				this._model.setSelectedIndex(this._model.getSelectedIndex() + 1);
				return true;
			case 38: // up arrow
				this._model.setSelectedIndex(this._model.getSelectedIndex() - 1);
				return true;
			case 13: // enter
				this._activate(this._model.getSelectedAction());
				return true;
			case 27: // escape
				this.setActive(false);
				return true;
			case 36: // home
				this._model.setSelectedIndex(0);
				return true;
			case 35: // end
				this._model.setSelectedIndex(this._model.size() - 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * An action without a callback, such as the Retrieving placeholder, is ignored and the popup
	 * stays open. Otherwise onAction fires before the callback runs, and then the popup closes.
	 */
	private void _activate(final AutoCompleteAction action) {

		if (action.getCallBack() != null) {
			this.onAction.fire(null);
			action.getCallBack().invokeCallback();
			this.setActive(false);
		}

	}

	private boolean _isActivator(final int key, final boolean ctrl, final boolean alt, final boolean shift) {
		if (this._isAlernativeKeybinding()) {
			// Alt+/
			if (alt && key == 191 && !ctrl && !shift) {
				return true;
			}
			return false;

		}
		// Ctrl+Space
		if (ctrl && key == 32 && !alt && !shift) {
			return true;
		}
		return false;
	}

	public void setPosition(final dojo.Coordinates positon) {
		this._widget.domNode.style.top = positon.y + "px";
		this._widget.domNode.style.left = positon.x + "px";

	}

	public void setActive(final boolean active) {
		this._setActive(active, 0);
	}

	/**
	 * Does nothing when the state already matches. The model's visibility changes last, so
	 * isActive still reports the old state while onOpen or onClose fire and the provider is
	 * queried. provider picks the source to open with, and setActive passes 0.
	 */
	private void _setActive(final boolean active, final int provider) {
		if (active == this.isActive()) {
			return;
		}

		this._activating = true;

		if (active) {
			this.onOpen.fire(null);

			this._setCurrentProvider(provider);
		} else {
			this.onClose.fire(null);
			this._currentProvider = 0;
		}

		this._activating = false;

		this._model.setVisible(active);
	}

	public boolean isActive() {
		return this._model.isVisible();
	}

	/**
	 * When closed, the activator opens with provider 0. When open, it moves to the next provider
	 * and wraps: with 3 providers, index 2 becomes (2+1)%3 = 0.
	 */
	private void _toggle() {
		if (!this.isActive()) {
			this.setActive(true);
		} else {
			int provider = this._currentProvider + 1;

			provider = provider % this._providers.length;
			this._setCurrentProvider(provider);

		}
	}

	/**
	 * An index past the end maps to provider 0, so with 2 providers and current index 1 the help
	 * text names provider 0.
	 */
	private IProposalProvider<String> _getNextProvider(final int index) {
		final int p = index < this._providers.length ? index : 0;

		return this._providers[p];
	}

	public void complete(final String text, final boolean isHtml) {
		this.onComplete.fire(new CompleteEvent().text(text).isHtml(isHtml));

	}

	/**
	 * While closed, each provider whose isTrigger accepts the new text is asked to open the popup.
	 * After the first one opens it, the rest return early in _setActive, so the lowest matching
	 * index wins. While open, a changed filter refetches the proposals.
	 */
	public void setFilter(final String text) {

		String oldText = this._filter;
		this._filter = text;
		if (!this._activating && !this.isActive()) {
			for (int i = 0; i < this._providers.length; i++) {
				if (this._providers[i].isTrigger(text)) {
					this._setActive(true, i);
				}
			}
		}

		if (this.isActive() && oldText != this._filter) {
			this._updateModel();
		}

	}

	private void _setCurrentProvider(final int index) {
		this._currentProvider = index;
		this._updateModel();
	}

	/**
	 * Asks the current provider for up to MAX_ACTIONS actions for the filter. An unresolved result
	 * first shows one placeholder with no callback. The real list replaces it when the Deferred
	 * resolves, and an empty list or an error closes the popup.
	 */
	private void _updateModel() {
		final Deferred<AutoCompleteAction[]> deferred = this._providers[this._currentProvider].getActions(this, this._filter, AutoComplete.MAX_ACTIONS);

		if (!deferred.isResolved()) {
			this._model.setData(new AutoCompleteAction[] { new AutoCompleteAction("Retrieving...", null) });
		}

		String keyText = this._isAlernativeKeybinding() ? "Alt+/" : "Ctrl+Space";

		// Help text appears only when there is more than one provider, and it names the provider
		// the activator would switch to next.
		this._model.setHelpText(this._providers.length > 1 ? NLS.bind("Press '${0}' to show ${1} proposals", keyText, new Object[] { this._getNextProvider(this._currentProvider + 1).getName() }) : "");

		deferred.then(new Promise.IDeferredHandler<AutoCompleteAction[]>() {

			public AutoCompleteAction[] handle(final AutoCompleteAction[] results) {

				AutoComplete.this._model.setData(results);
				if (results.length == 0) {
					AutoComplete.this.setActive(false);
				}
				return results;
			}
		}, new Promise.IDeferredHandler<JSError>() {

			public JSError handle(final JSError error) {

				Console.log("[AutoCompleteListWidget] Error fetching possible entries: " + error);
				AutoComplete.this.setActive(false);
				return error;
			}

		});
	}

	/**
	 * Builds a new model and a widget with no source node, appends the widget root to the document
	 * body, and passes both to the constructor.
	 */
	public static AutoComplete create(final IProposalProvider<String>... providers) {
		AutoCompleteModel model = new AutoCompleteModel();
		AutoCompleteWidget w = new AutoCompleteWidget(new AutoCompleteWidget.AutoCompleteWidgetParams(model), null);
		BrowserEnvironment.window.document.body.appendChild(w.domNode);

		return new AutoComplete(w, model, providers);
	}

	public void destroy() {
		this._widget.destroy(false);
		this._providers = null;

	}

	/**
	 * Chooses Alt+/ when the normalized locale contains zh anywhere, or on Linux when it contains
	 * ja or ko; every other case uses Ctrl+Space. The help text uses the same test to pick the key
	 * name.
	 */
	private boolean _isAlernativeKeybinding() {
		String locale = I18N.normalizeLocale();
		boolean localeString = JSStrings.indexOf(locale, "zh") > -1 || (OS.isLinux() && JSStrings.indexOf(locale, "ja") > -1) || (OS.isLinux() && JSStrings.indexOf(locale, "ko") > -1);
		return localeString;
	}

}
