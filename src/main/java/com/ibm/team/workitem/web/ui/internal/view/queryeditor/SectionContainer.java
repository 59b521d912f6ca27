/*
 * Frames one query condition section with a header holding its title, an optional condition-type
 * menu, a parameter toggle and a close button. The constructor records the section and its flags,
 * and postCreate puts the section's node in the body, builds both buttons and hands itself to the
 * section as its site. The menu is created lazily on first use. Closing asks the section whether
 * to destroy, after which destroy tears down the menu, section and buttons before the widget
 * itself.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.ui.toolbar.TwoStateButton;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.query.OperatorDTO;

public class SectionContainer extends _Widget implements _Templated {

	/**
	 * Set on the prototype, so every instance loads the same template from the bundle module URL.
	 */
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/templates/SectionContainer.html");

	private HTMLElement _header;
	private HTMLElement _headerText;
	private HTMLElement _headerMenu;
	private HTMLElement _headerButtons;
	private HTMLElement _middleSection;
	private HTMLElement _bodyContainer;

	public ConditionSection sectionWidget;
	public final boolean isOperationsPart;
	public final boolean isTermSection;
	
	public static class SectionContainerParameters extends _Widget._WidgetParameters {
		public ConditionSection sectionWidget;
		public boolean isOperationsPart;
		public boolean isTermSection;
	}
	
	public SectionContainer(SectionContainerParameters args) {
		// The toggle action starts enabled; only setToggleParameterAction can turn it off, and
		// only for editor parts.
		this._isToggleParamActionEnabled = true;
		this.sectionWidget = args.sectionWidget;
		this.isOperationsPart = args.isOperationsPart;
		this.isTermSection = args.isTermSection;
	}
	
	@Override
	public void postCreate() {
		// sectionWidget must be set by now, because its node is moved into the body before
		// anything else.
		_bodyContainer.appendChild(sectionWidget.domNode);
		// Term sections hide the whole button strip, so neither the toggle nor the close button is
		// visible.
		if (isTermSection)
			_headerButtons.style.display = "none";

		TwoStateButton.TwoStateButtonParameters params = new TwoStateButton.TwoStateButtonParameters();
		params.title = "Enable Input of Condition Values when Query is Run";
		params.titlePressed = "Disable Input of Condition Values when Query is Run";
		params.imgClass = Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/images/assign _values_co.gif"));
		params.onClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent evt) {
				dojo.stopEvent(evt);
				SectionContainer.this.onToggleParameterVariable(evt);
			}
		};
		_toggleParamButton = new TwoStateButton(params);

		Button.ButtonParameters cparams = new Button.ButtonParameters();
		cparams.title = "Close";
		cparams.imgClass = Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/images/close-hov-fixed.gif"));
		cparams.onClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent evt) {
				dojo.stopEvent(evt);
				SectionContainer.this.onClose((Event)evt);
			}
		};
		_closeButton = new Button(cparams);
		
		_headerButtons.appendChild(_toggleParamButton.domNode);
		_headerButtons.appendChild(_closeButton.domNode);
		
		// setSectionSite is called only when the section defines it, so sections without it can
		// still be hosted.
		if (Functions.isFunction(this.sectionWidget, "setSectionSite")) {
			this.sectionWidget.setSectionSite(this);
		}
		if (isOperationsPart) {
			_toggleParamButton.domNode.style.display = "none";
		}
		
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Children go first, each guarded for null since the menu may never have been built; the
		// widget itself is destroyed last.
		if (_menuWidget!=null) {
			_menuWidget.destroy();
		}
		if (sectionWidget !=null) {
			sectionWidget.destroy(preserveDom);
		}
		if (_closeButton!=null) {
			_closeButton.destroy(preserveDom);
		}
		if (_toggleParamButton!=null) {
			_toggleParamButton.destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}
	
	public void setTitle(String title) {
		parser.replaceChildren(_headerText, dojo.doc.createTextNode(title));
		_headerText.innerHTML = _headerText.innerHTML;
		_headerText.title = title;
		_applyMaxWidth();
	}

	/**
	 * Call before the menu is first built: the label property is read only when _getMenu creates
	 * the menu, whereas the callback is read on each selection.
	 */
	public void setupMenu(String property, IEventHandler<Event> callback) {
		this._labelProperty = property;
		this._callback = callback;
	}

	public void setMenuItems(String[] menuItems, Object callBackFunction) {
		PopupButton _menuWidget = _getMenu();
		_menuWidget.setValues(menuItems);
	}

	/**
	 * Gives the title whatever header width the menu, the buttons and the title's own margins
	 * leave, minus one pixel. Example: header content 500, menu 120, buttons 60, title margin box
	 * 210 and content 200 give 500-120-60-10-1, a max-width of 309px; if nothing is left, the
	 * previous max-width stays.
	 */
	private void _applyMaxWidth() {
		int availableSpace = dojo.contentBox(_header).w;
		availableSpace -= dojo.marginBox(_headerMenu).w;
		availableSpace -= dojo.marginBox(_headerButtons).w;
		int hMargin = dojo.marginBox(_headerText).w - dojo.contentBox(_headerText).w;
		availableSpace -= hMargin;
		if (availableSpace > 0) {
			availableSpace--;
			dojo.style(_headerText, CSSAttributeName.MAX_WIDTH, (availableSpace) + "px");
		}
	}

	public void setSelectedMenuItem(OperatorDTO item) {
		PopupButton _menuWidget = _getMenu();
		_menuWidget.setSelection(item);
		this._applyMaxWidth();
	}

	/**
	 * Only editor parts change the enabled flag and visibility; the pressed state is synced with
	 * the section in every case.
	 */
	public void setToggleParameterAction(boolean enabled) {
		if (isEditorPart()) {
			_isToggleParamActionEnabled = enabled;
			_toggleParamButton.domNode.style.display = enabled ? "" : "none";
		}
		_toggleParamButton.setPressed(sectionWidget.hasParameterValue);
	}

	public boolean isEditorPart() {
		if (isOperationsPart)
			return false;
		return true;
	}

	// query editor API
	public ConditionSection getSection() {
		return sectionWidget;
	}

	// private below here
	private TwoStateButton _toggleParamButton;
	private Button _closeButton;

	private String _labelProperty = "name";
	private PopupButton _menuWidget;
	private IEventHandler<Event> _callback;
	private boolean _isToggleParamActionEnabled;

	/**
	 * Built once and kept; its callback refits the title and then forwards to the handler from
	 * setupMenu, which must be non-null by then.
	 */
	protected PopupButton _getMenu() {
		if (this._menuWidget==null) {
			PopupButton.PopupButtonParameters params = new PopupButton.PopupButtonParameters();
			params.labelProperty = this._labelProperty;
			params.callback = new IEventHandler<Event>() {
				public void handle(Event evt) {
					SectionContainer.this._applyMaxWidth();
					SectionContainer.this._callback.handle(evt);
				}
			};
			params.menuLabel = "Condition type: ";
			this._menuWidget = new PopupButton(params);
			_headerMenu.appendChild(this._menuWidget.domNode);
		}
		return this._menuWidget;
	}

	/**
	 * A null event is accepted; the section's onClose result decides whether to destroy, and a
	 * section without onClose is always destroyed.
	 */
	public void onClose(Event e) {
		if (e!=null) {
			dojo.stopEvent(e);
		}
		boolean destroy = true;
		if (sectionWidget!=null && Functions.isFunction(sectionWidget, "onClose")){
			destroy = (Boolean) sectionWidget.onClose();
		}
		if (destroy) {
			this.destroy(false);
		}
	}

	public void checkEnterForClose(KeyboardEvent e){
		((Object)e).getClass();
		int characterCode = 0;
		if (characterCode == 13){
			onClose(null);
		}
	}

	public void onToggleParameterVariable(Object e) {
		// Flips the section's parameter flag only when the section supports it and the action is
		// enabled, then announces the change on the query/editorChanged topic; the button is
		// resynced either way, so a refused toggle shows the unchanged state.
		if (Functions.isFunction(sectionWidget, "setParameterValue") && this._isToggleParamActionEnabled) {
			sectionWidget.setParameterValue(!sectionWidget.hasParameterValue);
			dojo.publish("query/editorChanged", new Object[0]);
		}
		_toggleParamButton.setPressed(sectionWidget.hasParameterValue);
	}

}
