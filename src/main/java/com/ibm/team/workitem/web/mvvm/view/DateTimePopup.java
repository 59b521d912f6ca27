/*
 * Provides a popup for picking a date from a calendar and, when useDateTime is set, a time from
 * two or three combo boxes (hour, minute and an optional AM/PM). The constructor stores the
 * starting date through the view model. postCreate then builds the calendar, orders the combo
 * boxes by the model's positions, places the separator, fills the combos from the starting date
 * and wires keyboard and double-click handling. show positions and reveals the popup. OK, Enter or
 * double-click go through _acceptIfValid, and _handleEventDialogClosed hands the result callback
 * either the combined value or null, depending on the shared _doIt flag, then hides the popup.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dijit.form.ValidationTextBox;
import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.app.I18n;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.workitem.web.mvvm.viewmodel.DateTimePopupViewModel;
import com.ibm.team.workitem.web.ui.internal.WidgetMessages;

public class DateTimePopup extends _Widget implements _Templated {
	
	/**
	 * Constructor options: resultCallback receives the accepted date or null, useDateTime reveals
	 * the time combos, and a null initialValue falls back to the current time.
	 */
	public static class DateTimePopupParams extends _WidgetParameters {
		public IDateTimePopupResult resultCallback;
		public boolean useDateTime;
		public JSDate initialValue;
	}

	/**
	 * Java view of dijit.form.ComboBox; textbox() compiles inline to the widget's textbox
	 * property, which is used to make the AM/PM field read-only.
	 */
	@Stub("dijit.form.ComboBox")
	static class ComboBox extends ValidationTextBox {

		public ComboBox(ComboBoxParameters params, HTMLInputElement element) {
			super(params, element);
		}

		@Inline("#{expression}.textbox")
		public native HTMLElement textbox();

		/**
		 * Options object handed to the ComboBox constructor; each native setter returns the same
		 * object so calls can be chained.
		 */
		static class ComboBoxParameters extends
				ValidationTextBox.ValidationTextBoxParameters {
			
			private Object value;
			public native ComboBoxParameters value(Object value) ;
			
			private String id;
			public native ComboBoxParameters id(String value) ;
			
			private String name;
			public native ComboBoxParameters name(String value);
			
			private Object store;
			public native ComboBoxParameters store(Object value) ;
			
			private String searchAttr;
			public native ComboBoxParameters searchAttr(String value);
			
			private String maxlength;
			public native ComboBoxParameters maxlength(String value);

			private String className;
			public native ComboBoxParameters className(String value);
		}
	}

	/**
	 * Backing store for the combo lists; put is called once per display string.
	 */
	@Stub("dojo.store.Memory")
	static class Memory extends DojoObject {
		static class StoreOptions {
			String id;
			Object before;
			Object parent;
			boolean overwrite;
		}
		
		native void put(Object entry, StoreOptions options);
	}
	
	/**
	 * dateRowsNode is the day grid that receives the double-click accept handler.
	 */
	@Stub("dijit.Calendar")
	static class Calendar extends _Widget {
		static class CalendarParameters extends _WidgetParameters {
			private Object value;
			public native CalendarParameters value(Object val);
			
			private String id;
			public native CalendarParameters id(String val);
			
			private String name;
			public native CalendarParameters name(String val);
			
			private String dir;
			public native CalendarParameters dir(String val);
			
			private String lang;
			public native CalendarParameters lang(String val);
			
			private String constraints;
			public native CalendarParameters constraints(String val);
			
			private String filterString;
			public native CalendarParameters filterString(String val);
			
			private String datePackage;
			public native CalendarParameters datePackage(String val);
			
			private String className;
			public native CalendarParameters className(String val);
			
			private boolean focused;
			public native CalendarParameters focused(boolean val);
		}
		HTMLElement dateRowsNode;
		public Calendar(_WidgetParameters params, HTMLElement element) {
			super(params, element);
		}
	}

	/**
	 * Called once per close with the chosen date, or with null when the popup is cancelled.
	 */
	public interface IDateTimePopupResult extends IJSFunction {
		public void callback(JSDate date);
	}

	/**
	 * Marks which field a placement describes so that, after sorting, _initializeComboBox can
	 * store the widget in the matching field.
	 */
	public enum ComboPlacementTag {
		AMPM, HOURS, MINUTES;
	}

	/**
	 * Describes one combo before it is created; sortValue decides which of the input slots A, B or
	 * C it occupies.
	 */
	static class ComboPlacementParams {
		private int sortValue;
		public native ComboPlacementParams sortValue(int value);

		private String id;
		public native ComboPlacementParams id(String value);

		private String[] displayStrings;
		public native ComboPlacementParams displayStrings(String[] value);

		private String prompt;
		public native ComboPlacementParams prompt(String value);

		private String errorMessage;
		public native ComboPlacementParams errorMessage(String value);

		private JSRegExp validator;
		public native ComboPlacementParams validator(JSRegExp value);

		private ComboPlacementTag placementTag;
		public native ComboPlacementParams placementTag(ComboPlacementTag value);
		
		private String maxLength;
		public native ComboPlacementParams maxLength(String value);
	}

	/**
	 * The id is both the text listed in the combo and the attribute it searches on (searchAttr
	 * "id").
	 */
	static class ComboEntry {
		public String id;

		public ComboEntry(String id) {
			this.id = id;
		}
	}

	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/template/DateTimePopup.html");
	
	private Calendar _datePicker;
	private HTMLElement _datePickerAttachPoint;
	
	private ComboBox _hourCombo;
	private ComboBox _minuteCombo;
	private ComboBox _ampmCombo;
	private HTMLElement _timePickerAttachPoint;
	
	/**
	 * Input slots filled in sorted order; _inputC is hidden when there are only two combos.
	 */
	private HTMLInputElement _inputA;
	private HTMLInputElement _inputB;
	private HTMLInputElement _inputC;
	
	private HTMLElement _separatorSlotOne;
	private HTMLElement _separatorSlotTwo;
	
	private JSDate _initialValue;
	
	private DateTimePopupViewModel _model;
	
	/**
	 * When true, closing passes getValue() to the callback; when false, it passes null.
	 */
	private boolean _doIt;
	
	private Class<WidgetMessages> _messages = WidgetMessages.class;

	private IDateTimePopupResult _resultCallback;
	private boolean _useDateTime;
	/**
	 * Guards show and hide so that repeated calls are no-ops.
	 */
	private boolean _isShown;

	/**
	 * _model must exist before setValue, which calls prepInput. The calendar does not exist yet at
	 * this point, so only _initialValue is stored.
	 */
	public DateTimePopup(DateTimePopupParams params) {
		super(params);
		_useDateTime = params.useDateTime;
		_resultCallback = params.resultCallback;
		_model = new DateTimePopupViewModel();
		setValue(params.initialValue != null ? params.initialValue : new JSDate());
	}

	@Override
	public void postCreate() {
		super.postCreate();
		
		// Moved under the document body so the pixel top/left/right values set in show place it
		// against the page.
		BrowserEnvironment.window.document.body.appendChild(domNode);
		
		dojo.toggleClass(_timePickerAttachPoint, "Hidden", !_useDateTime);
		
		// The model must be initialized before the combos are placed, because placement reads its
		// strings, positions and validators.
		this._model.initializeModel();
		
		this._placeCalendar();
		this._placeComboBoxes();
		this._placeSeparator();
		// Must follow _placeComboBoxes, since it writes into _hourCombo, _minuteCombo and
		// _ampmCombo.
		this._initializeComboValues();
		
		// Enter (13) attempts to accept. Tab (9) has its default focus move suppressed. Other keys
		// pass through.
		IEventHandler<KeyboardEvent> keyHandler = new IEventHandler<KeyboardEvent>() {
			public void handle(com.ibm.jdojo.dom.events.KeyboardEvent event) {
				// 13 = Enter, 9 = Tab
				if (event.keyCode == 13) {
					_acceptIfValid(event);
				} else if (event.keyCode == 9) {
					dojo.stopEvent(event);
				}
			}
		};
		
		this.connect(this.domNode, KeyboardEventType.KEY_DOWN, keyHandler);
		this.connect(this._datePicker.domNode, KeyboardEventType.KEY_DOWN, keyHandler);
		// Double-clicking a day accepts directly, without pressing OK.
		this.connect(this._datePicker.dateRowsNode, MouseEventType.DBL_CLICK, new IEventHandler<MouseEvent>() {
			public void handle(com.ibm.jdojo.dom.events.MouseEvent event) {
				_acceptIfValid(event);
			}
		});
	}
	
	/**
	 * Clears _doIt so the result callback receives null.
	 */
	public void onCancel(Event event) {
		dojo.stopEvent(event);
		this._doIt = false;
		this._handleEventDialogClosed();
	}
			
	public void onOk(Event event) {
		dojo.stopEvent(event);
		this._doIt = true;
		this._acceptIfValid(event);
	}

	/**
	 * The value is normalized by the model. The calendar is updated only once postCreate has
	 * created it.
	 */
	public void setValue(JSDate value) {
		// Store the initial value in preparation for creating the date picker
		value = this._model.prepInput(value);
		this._initialValue = value;
		if (this._datePicker != null) {
			this._datePicker.set("value", value);
		}
	}
	
	/**
	 * Non-Gregorian calendar packages return date objects with toGregorian; those are converted,
	 * and anything else is returned unchanged.
	 */
	@Inline("${date}.toGregorian ? ${date}.toGregorian() : ${date}")
	private native JSDate _toGregorian(Object date);

	/**
	 * An empty calendar selection yields the current time instead of null.
	 */
	private JSDate datePickerValue() {	
		Object rawDate = this._datePicker.get("value");
		return (rawDate == null) ? new JSDate() : _toGregorian(rawDate);
	}

	public boolean isShown() {
		return this._isShown;
	}
	
	public void hide() {
		if (!this._isShown) {
			return;
		}
		dojo.addClass(this.domNode, "Hidden");
		this._isShown = false;
	}
	
	/**
	 * The width is at least 193 px; for example, a parent 150 px wide gives a 193 px popup. If the
	 * popup would pass the viewport's right edge, it is pinned to that edge: with a viewport 1000
	 * px wide, x = 900 and width 193, 1093 > 1000, so right becomes 0px and left is cleared.
	 */
	public void show(dojo.Coordinates parentCoordinates, JSDate initialValue) {
		
		if (this._isShown) {
			return;
		}
		
		dijit.ViewportDescription viewport = dijit.getViewport();
		int popupWidth = JSMath.max(193, parentCoordinates.w);
		
		this.domNode.style.top = new StringBuilder().append(
				parentCoordinates.y).append("px").toString();
		this.domNode.style.width = new StringBuilder().append(popupWidth)
				.append("px").toString();
		if (viewport.w < (parentCoordinates.x + popupWidth)) {
			this.domNode.style.right = "0px";
			this.domNode.style.left = "";
		} else {
			this.domNode.style.right = "";
			this.domNode.style.left = new StringBuilder().append(
					parentCoordinates.x).append("px").toString();
		}

		dojo.removeClass(this.domNode, "Hidden");
		this.setValue(initialValue != null ? initialValue : new JSDate());
		this.domNode.focus();
		this._isShown = true;
	}

	/**
	 * Returns the current time if the widgets have not been built or have been destroyed. In
	 * date-only mode the time is forced to 12:00:00.000. Otherwise the model combines the calendar
	 * date with the combo texts, and AM/PM is "" when there is no AM/PM combo.
	 */
	public JSDate getValue() {
		if (this._datePicker == null || this._hourCombo == null
				|| this._minuteCombo == null) {
			return new JSDate();
		}
		if (!this._useDateTime) {
			JSDate date = this.datePickerValue();
			// make it noon
			date.setHours(12);
			date.setMinutes(0);
			date.setSeconds(0);
			date.setMilliseconds(0);
			return date;
		}
		return this._model.prepOutput(this.datePickerValue(),
				this._hourCombo.value, this._minuteCombo.value, this.ampmValue());
	}

	public void focus() {
		this._datePicker.set("currentFocus", this._initialValue);
	}

	private String ampmValue() {
		return this._ampmCombo != null ? this._ampmCombo.value : "";
	}
	
	/**
	 * Date-only mode always sets _doIt. In time mode, valid combo texts set it and invalid ones
	 * stop the event. Either way the dialog close logic runs next.
	 */
	private void _acceptIfValid(Event event) {
		if (!this._useDateTime
				|| this._model.isValid(this._hourCombo.value,
						this._minuteCombo.value, this.ampmValue())) {
			this._doIt = true;
		} else {
			dojo.stopEvent(event);
		}
		this._handleEventDialogClosed();
	}

	/**
	 * The id gets a "_popup" suffix. Gregorian uses an empty datePackage and other calendars use
	 * "dojox.date." plus the calendar name. The attach point's class name is carried over to the
	 * widget that replaces it.
	 */
	private void _placeCalendar() {
		I18n.Calendar calendar = I18n.getCalendar();
		Calendar.CalendarParameters calendarParams = new Calendar.CalendarParameters();
		calendarParams.id = this.id + "_popup";
		calendarParams.dir = this.dir;
		calendarParams.lang = this.lang;
		calendarParams.value = this._initialValue;
		calendarParams.datePackage = calendar == I18n.Calendar.GREGORIAN ? ""
				: "dojox.date." + calendar;
		calendarParams.className = this._datePickerAttachPoint.className;
		calendarParams.focused = true;
		
		this._datePicker = new Calendar(calendarParams, this._datePickerAttachPoint);
	}

	/**
	 * Builds two or three placements and sorts them ascending by model position, so the lowest
	 * position lands in _inputA. For example, if the AM/PM position were 0, hour 1 and minute 2,
	 * AM/PM would fill _inputA, hour _inputB and minute _inputC.
	 */
	private void _placeComboBoxes() {
		JSArray<ComboPlacementParams> sortables = new JSArray<ComboPlacementParams>();
		sortables.push(new ComboPlacementParams()
				.sortValue(this._model.hourPosition()).id("hour")
				.displayStrings(this._model.hourStrings())
				.prompt(this._model.hoursPrompt())
				.errorMessage(this._model.hoursErrorMessage())
				.validator(this._model.hoursValidator())
				.placementTag(ComboPlacementTag.HOURS)
				.maxLength(this._model.hoursMaxLength())
				);

		sortables.push(new ComboPlacementParams()
				.sortValue(this._model.minutePosition()).id("minute")
				.displayStrings(this._model.durationStrings())
				.prompt(this._model.minutesPrompt())
				.errorMessage(this._model.minutesErrorMessage())
				.validator(this._model.minutesValidator())
				.placementTag(ComboPlacementTag.MINUTES)
				.maxLength(this._model.minutesMaxLength())
			);

		if (this._model.hasAmPm()) {
			sortables.push(new ComboPlacementParams()
					.sortValue(this._model.ampmPosition())
					.id("ampm")
					.displayStrings(this._model.ampmStrings())
					.prompt(this._model.ampmPrompt())
					.errorMessage(this._model.ampmErrorMessage())
					.validator(this._model.ampmValidator())
					.placementTag(ComboPlacementTag.AMPM)
					.maxLength(this._model.ampmMaxLength())
			);
		}

		// The subtraction comparator gives ascending order by sortValue.
		sortables = sortables.sort(new JSArray.IComparator<ComboPlacementParams>() {
			public int compare(ComboPlacementParams a,	ComboPlacementParams b) {
				return a.sortValue - b.sortValue;
			}
		});

		this._initializeComboBox(this._inputA, sortables.get(0));
		this._initializeComboBox(this._inputB, sortables.get(1));
		// Without AM/PM there are only two placements, so the third slot is hidden.
		if (sortables.length > 2) {
			this._initializeComboBox(this._inputC, sortables.get(2));
		} else {
			dojo.addClass(this._inputC, "Hidden");
		}
	}

	private void _placeSeparator() {
		String separator = this._model.separator();
		// Exactly one of the two slots receives the separator, chosen by the model's
		// hasAmPmBeforeSeparator answer.
		if (!this._model.hasAmPmBeforeSeparator(separator)) {
			this._separatorSlotOne.innerHTML = separator;
		} else {
			this._separatorSlotTwo.innerHTML = separator;
		}
	}

	/**
	 * Sets AM/PM first (only when present), then hour and minute, from the hours and minutes of
	 * _initialValue. Nothing is set when _initialValue is null.
	 */
	private void _initializeComboValues() {
		if (this._initialValue != null) {
			int hours = this._initialValue.getHours();
			if (this._model.hasAmPm()) {
				this._ampmCombo.set("value", this._model
						.ampmStringFromHours(hours));
			}
			this._hourCombo.set("value", this._model.hoursToString(hours));
			this._minuteCombo
					.set("value", this._model
							.minutesToString(this._initialValue.getMinutes()));
		}
	}
	
	/**
	 * A null options argument becomes an empty StoreOptions. Each string becomes one ComboEntry,
	 * added in array order.
	 */
	private Memory _createComboBoxEntries(String[] strings, Memory.StoreOptions options) {
		if (options == null) {
			options = new Memory.StoreOptions();
		}
		Memory store = new Memory();
		for (String string : strings) {
			store.put(new ComboEntry(string), options);
		}
		return store;
	}

	/**
	 * Gives the node a random UUID id when it has none, because the ComboBox is created with
	 * node.id. The first display string is the default value, so the array must be non-empty. The
	 * regExp comes from the validator's source and the field is required.
	 */
	private void _initializeComboBox(HTMLInputElement node, ComboPlacementParams comboPlacementParams) {
		ComboBox.ComboBoxParameters comboParams = new ComboBox.ComboBoxParameters();
		if (node.id == null || node.id.length() == 0) {
			node.id = uuid.generateRandomUuid();
		}
		comboParams.id(node.id);
		comboParams.name( "id");
		comboParams.value(comboPlacementParams.displayStrings[0]);
		comboParams.store(this._createComboBoxEntries(comboPlacementParams.displayStrings, null));
		comboParams.searchAttr("id");
		comboParams.required(true);
		comboParams.promptMessage(comboPlacementParams.prompt);
		comboParams.invalidMessage(comboPlacementParams.errorMessage);
		comboParams.regExp(comboPlacementParams.validator.source);
		comboParams.maxlength( comboPlacementParams.maxLength);
		ComboBox comboBox = new ComboBox(comboParams, node);
		dojo.addClass(comboBox.domNode, node.className);
		
		// Stops the combo's change event where it is handled here.
		this.connect(comboBox, EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(Event event) {
				dojo.stopEvent(event);
		}});
		
		// The tag, not the slot, decides which field the widget is stored in. The AM/PM text box
		// is made read-only, so its value can only come from the list.
		if (comboPlacementParams.placementTag == ComboPlacementTag.HOURS) {
			this._hourCombo = comboBox;
		} else if (comboPlacementParams.placementTag == ComboPlacementTag.MINUTES) {
			this._minuteCombo = comboBox;
		} else if (comboPlacementParams.placementTag == ComboPlacementTag.AMPM) {
			assert this._model.hasAmPm();
			this._ampmCombo = comboBox;
			this._ampmCombo.textbox().setAttribute("readOnly", "true");
		}
	}

	/**
	 * Detaches the node from its parent (the body after postCreate), destroys each child widget
	 * and nulls the reference. A later getValue then falls back to the current time.
	 */
	public void destroy(boolean preserveDom) {
		if (this.domNode.parentNode != null) {
			this.domNode.parentNode.removeChild(this.domNode);
		}
		if (this._datePicker != null) {
			this._datePicker.destroy(preserveDom);
			this._datePicker = null;
		}
		if (this._hourCombo != null) {
			this._hourCombo.destroy(preserveDom);
			this._hourCombo = null;
		}
		if (this._minuteCombo != null) {
			this._minuteCombo.destroy(preserveDom);
			this._minuteCombo = null;
		}
		if (this._ampmCombo != null) {
			this._ampmCombo.destroy(preserveDom);
			this._ampmCombo = null;
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * _doIt is not reset here, so the next close reuses whatever the last onOk, onCancel or
	 * _acceptIfValid call left in it.
	 */
	private void _handleEventDialogClosed() {
		if (this._doIt) {
			this._resultCallback.callback(this.getValue());
		} else {
			this._resultCallback.callback(null);
		}
		this.hide();
	}
}
