/*
 * Edits a single date or date-time value, keeping the text input, the cached `_date` and a
 * validation status in step. Each key-up parses the whole input text through the locale and goes
 * through `_onInputChange`. That method sets the status, stores the new date and notifies
 * input-change listeners only when the instant really differs. Blur, the clear button and the
 * popup result notify edit-complete listeners instead. `postCreate` wires the handlers and creates
 * the popup and its focus manager (only when not statically read-only), and only then applies the
 * initial date. In static read-only mode values go into a label instead of the input, and
 * `destroy` releases the bidi subscription, popup and focus manager.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.SubscribeHandle;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.jazz.app.i18n.date.locale.Locale;
import com.ibm.jdojo.jazz.app.i18n.date.locale.Locale.FormatOptions;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.rtc.foundation.api.common.CallBacks.ICallback;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.util.FocusManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.mvvm.view.DateTimePopup.DateTimePopupParams;
import com.ibm.team.workitem.web.mvvm.view.DateTimePopup.IDateTimePopupResult;

/**
 * View for entering a timestamp
 * 
 */
public class TimestampView extends AbstractView<JSDate> {

	/**
	 * Template whose attach points fill the four element fields below.
	 */
	@InitializeInPrototype
	protected final String templatePath = dojo.moduleUrl(
			"com.ibm.team.workitem.web", "mvvm/view/template/TimestampView.html");

	/**
	 * Member abstracted out from template with data-dojo-attach-point="_clearButton"
	 */
	private HTMLElement					_clearButton;

	/**
	 * Member abstracted out from template with data-dojo-attach-point="_calendarButton"
	 */
	private HTMLElement					_calendarButton;

	/**
	 * Member abstracted out from template with data-dojo-attach-point="_readOnlyLabel"
	 */
	private HTMLLabelElement			_readOnlyLabel;

	/**
	 * Member abstracted out from template with data-dojo-attach-point="_input"
	 */
	private HTMLInputElement			_input;

	/**
	 * Created in `postCreate` only when the view is not statically read-only; `destroy` sets it
	 * back to null.
	 */
	private DateTimePopup				_dateTimePopup;

	/**
	 * Last accepted value from typing or `setValue`; null stands for empty text, "None" or text
	 * that fails to parse.
	 */
	private JSDate						_date;

	/**
	 * Taken from the params and applied at the end of `postCreate`.
	 */
	private JSDate						_initialDate;

	/**
	 * Remembered so `_setBaseTextDir` can ignore a repeated direction.
	 */
	private String						_textDirection;

	/**
	 * When true, formatting and parsing use the date selector, parsed dates are pinned to noon and
	 * the popup offers no time.
	 */
	private boolean					_useDateOnly;

	/**
	 * OK unless the last input was non-empty, not "None" and unparsable; returned by `isViewValid`
	 * and used for the Clearable state.
	 */
	private IStatus						_viewStatus;

	/**
	 * Passed to both `Locale.format` and `Locale.parse` so typed text uses the same length it was
	 * shown in.
	 */
	private String						_dateFormatLength;

	/**
	 * Called whenever `_date` changes through `_onInputChange`, so programmatic `setValue` calls
	 * fire them too.
	 */
	private ICallback<ViewChangedEvent<JSDate>>[]	_userTypedListeners															= JSArrays
																												.create();

	/**
	 * Called on blur, clear click and popup result with the current `_date`.
	 */
	private ICallback<ViewChangedEvent<JSDate>>[]	_editCompleteListeners														= JSArrays
																												.create();

	/**
	 * Watches the popup, the input and the calendar button as one focus group.
	 */
	private FocusManager			 _timestampFocusManager;
	/**
	 * Set only when a base text direction existed at `postCreate`.
	 */
	private SubscribeHandle			 _onBidiStorageChangeHandle;
	
	public static class TimestampViewParms extends AbstractViewParams {
		public boolean					useDateOnly;

		public String					dateFormatLength;			// For dojo date format, undefined or one of
																	// "medium", "short", "long" or "full"

		public JSDate					initialViewValue;			// The date for this view

		public native TimestampViewParms useDateOnly(boolean useDateOnly);

		public native TimestampViewParms dateFormatLength(String dateFormatLength);

		public native TimestampViewParms initialViewValue(JSDate initialViewData);
	} 
	

	/**
	 * Status starts OK; a missing `dateFormatLength` falls back to "medium".
	 */
	public TimestampView(TimestampViewParms params, HTMLElement domNode) {
		super(params, domNode);
		this._useDateOnly = params.useDateOnly;
		this._initialDate = params.initialViewValue;
		this._dateFormatLength = (params.dateFormatLength != null) ? params.dateFormatLength
				: "medium";   //$NON-NLS-1$
		this._viewStatus = Status.OK_STATUS;
	}

	public void focus() {
		this._input.focus();
	}

	/**
	 * Null-safe equality by instant: two nulls are equal, one null is unequal, otherwise `getTime`
	 * is compared, so two separate objects for the same millisecond count as equal.
	 */
	private boolean _isEqualDate(JSDate date1, JSDate date2) {
		if (date1 == null)
			if (date2 == null)
				return true;
			else
				return false;
		else if (date2 != null)
			if (date1.getTime() == date2.getTime())
				return true;
			else
				return false;
		else
			return false;
	}

	public HTMLInputElement dateField() {
		return this._input;
	}

	/**
	 * onChange
	 */
	protected void _onUserInputChange(Event event) {
		// Parses on every key-up, so half-typed text yields null and an error status until it
		// forms a full date.
		JSDate newDate = this._convertToDate(this._input.value);
		this._onInputChange(newDate);
	}

	/**
	 * on input change
	 */
	protected void _onInputChange(JSDate newDate) {
		String dateString = this._input.value;
		this._viewStatus = Status.OK_STATUS;
		// Example: "abc" parses to null and is neither "" nor "None", so the status becomes ERROR;
		// "" also gives null but keeps OK, which clears the value.
		if ((newDate == null) && (dateString != "") && (dateString != "None")) {  //$NON-NLS-1$//$NON-NLS-2$
			// No date rep for this timestamp
			this._viewStatus = new Status(Severity.ERROR,
					"The input can not be parsed as a date"); //nls
		}
		// Do we change anything?
		this.setStatus(this._viewStatus);
		// Going from a valid date to unparsable text still counts as a change and fires listeners
		// with null.
		if (!this._isEqualDate(newDate, this._date)) {
			this._date = newDate;
			// Notify Respondents
			for ( ICallback<ViewChangedEvent<JSDate>> userChangeListener : this._userTypedListeners ) {
				userChangeListener.invokeCallback(new ViewChangedEvent<JSDate>(this._date));
			}
		}
		// Recomputed after every input change, using the input's disabled flag as the dynamic
		// read-only state.
		this._updateCanClearState(this._input.disabled);
	}
	
	/**
	 * Notify edit-complete interested parties
	 */
	protected void _notifyEditCompleteListeners() {
		// Returns before the assertion when nobody listens.
		if(this._editCompleteListeners.length == 0)
			return;
		// Expects the input text to parse back to the cached date by the time editing completes.
		assert _isEqualDate(this._convertToDate(this._input.value), this._date);
		
		for ( ICallback<ViewChangedEvent<JSDate>> editCompleteListener : this._editCompleteListeners ) {
			editCompleteListener.invokeCallback(new ViewChangedEvent<JSDate>(this._date));
		}			
	}

	/**
	 * Also the callback for bidi-storage-change messages. Only "ltr", "rtl" and "auto" are applied
	 * to the input and label, while the clear button's RTL class is toggled for any value.
	 */
	private void _setBaseTextDir(String textDir) {
		if (this._textDirection == textDir) {
			return;
		}
		this._textDirection = textDir;
		if (textDir == "ltr" || textDir == "rtl" || textDir == "auto") {  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			this._input.dir = textDir;
			this._readOnlyLabel.dir = textDir;
		}
		dojo.toggleClass(this._clearButton, "clearImgLinkRTL", textDir == "rtl");  //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * postCreate()
	 */
	@Override
	public void postCreate() {
		super.postCreate();
	  dojo
					.addClass(
							this._clearButton,
							Sprites
									.cssClassName(com.ibm.team.rtc.foundation.web.ui.views.ImagePool.CLEAR));
		dojo.addClass(this._calendarButton, Sprites.cssClassName(com.ibm.team.workitem.web.ui.internal.view.common.ImagePool.CALENDAR));
		// Without a direction at this point no subscription is made, so later bidi changes are not
		// followed.
		String textDir = WorkItemUtil.getWidgetBaseTextDir();
		if (textDir != null) {
			this._setBaseTextDir(textDir);
			this._onBidiStorageChangeHandle = dojo.subscribe(WorkItemUtil.BIDI_STORAGE_CHANGED, this,
					"_setBaseTextDir");  //$NON-NLS-1$
		}
		// A statically read-only view gets no key or blur handlers, popup or focus manager.
		if (!this._isStaticReadOnly) {
			this.connect(this._input, KeyboardEventType.KEY_UP,
					(IEventHandler)Functions.getFunction(this, "_onUserInputChange")); //$NON-NLS-1$
			this.connect(this._input, EventType.BLUR,
			  new IEventHandler<Event>() {
					public void handle(Event event) {
						TimestampView.this._notifyEditCompleteListeners();
					}
				});
			DateTimePopupParams params = new DateTimePopupParams();
			// The popup offers a time part unless the view is date-only.
			params.useDateTime = !this._useDateOnly;
			params.resultCallback = new IDateTimePopupResult(){

				// A null result leaves the value alone, but edit-complete listeners are notified
				// either way.
				public void callback(JSDate result) {
					if(result != null) {
						TimestampView.this.setValue(result);
					}
					TimestampView.this._notifyEditCompleteListeners();
				}
			};
			
			// Since `setValue` runs only at the end of `postCreate`, `_date` is null here unless
			// set earlier, so the popup starts at noon today.
			JSDate initialValue = this._date;
			if(initialValue == null) {
				initialValue = new JSDate();
				initialValue.setHours(12);
				initialValue.setMinutes(0);
				initialValue.setSeconds(0);
				initialValue.setMilliseconds(0);
			}
			params.initialValue = initialValue;
			
			this._dateTimePopup = new DateTimePopup(params);
		
			//Create the focus manager for the date time popup. Properly handles closing the popup when it loses focus.
			this._timestampFocusManager = new FocusManager(new HTMLElement[] {this._dateTimePopup.domNode, this._input, this._calendarButton});
			// Hides the popup once focus leaves all three watched elements.
			this._timestampFocusManager.onBlur.addListener(new ICallback<Void>() {
				public void invokeCallback(Void callbackArg) {
					TimestampView.this._dateTimePopup.hide();
				}
			});
			
			this._timestampFocusManager.connect();
		}
		// With a null initial date in editable mode this still writes "None" and runs
		// `_onInputChange`, setting status and Clearable.
		this.setValue(this._initialDate);
	}
	
	public JSDate getValue() {
		return this._date;
	}

	public String getDisplayString() {
		return _convertToDisplayString(_date);
	}
	
	/**
	 * In static read-only mode only the label is written and `_date` is left untouched. Null is
	 * always reapplied: with text "abc" and `_date` null, `setValue(null)` writes "None" and
	 * resets the status to OK.
	 */
	public void setValue(JSDate inDate) {
		if (this._isStaticReadOnly) {
			this._readOnlyLabel.innerHTML = this._convertToDisplayString(inDate);
		} else if (inDate == null || !this._isEqualDate(this._date, inDate)) {
			this._input.value = this._convertToDisplayString(inDate);
			this._onInputChange(inDate);
		}
	}

	public void addInputChangeListener(
			ICallback<ViewChangedEvent<JSDate>> userChangeListener) {
		// Duplicates are not filtered; a listener added twice is called twice.
		JSArrays.push(this._userTypedListeners, userChangeListener, new ICallback[0]);
	}
	
	/**
	 * Add a listener for edit-complete listeners
	 */
	public void addEditCompleteListener(ICallback<ViewChangedEvent<JSDate>> editCompleteListener) {
		JSArrays.push(this._editCompleteListeners, editCompleteListener, new ICallback[0]);
	}
	/**
	 * Enables or disables editing of the input.
	 * 
	 * @param isReadOnly
	 *            whether the input is disabled
	 */
	public void setDynamicReadOnly(boolean isReadOnly) {
		// Disabling the input also drops the Clearable class.
		this._input.disabled = isReadOnly;
		dojo.toggleClass(this.domNode, "DynamicReadOnly", isReadOnly); //$NON-NLS-1$
		this._updateCanClearState(isReadOnly);
	}

	/**
	 * Notify view of the required state.
	 * 
	 * @param isRequired
	 *            whether a value is required
	 */
	public void setRequired(boolean isRequired) {
		// We don't currently do anything with this
	}

	/**
	 * Clearable only when editable and either a date is held or the text is in error, so bad text
	 * can be cleared too.
	 */
	private void _updateCanClearState(boolean isDynamicReadOnly) {
		dojo
				.toggleClass(
						this.domNode,
						"Clearable", !isDynamicReadOnly && !this._isStaticReadOnly && ((this._date != null) || //$NON-NLS-1$
                 (this._viewStatus.getSeverity() == Severity.ERROR)));//$NON-NLS-1$
	}

	/**
	 * Null, or a format result that is null or empty, becomes "None"; the result is HTML-escaped
	 * because it is also written into the label's `innerHTML`.
	 */
	private String _convertToDisplayString(JSDate date) {
		FormatOptions options = new FormatOptions();
		options.formatLength = this._dateFormatLength;
		options.fullYear = true;
		if (this._useDateOnly)
			options.selector = "date"; //$NON-NLS-1$
		String stringDate = (date != null) ? Locale.format(date, options) : "None";   //$NON-NLS-1$
		return Html.escape((stringDate != null) && (stringDate.length() > 0) ? stringDate : "None"); //$NON-NLS-1$
	}

	/**
	 * "" and "None" map to null without parsing, matching what `_convertToDisplayString` writes
	 * for null. Date-only results are pinned to noon, like the popup's default.
	 */
	private JSDate _convertToDate(String dateString) {
		if ((dateString == "") || (dateString == "None"))  //$NON-NLS-1$//$NON-NLS-2$
			return null;
		FormatOptions options = new FormatOptions();
		options.formatLength = this._dateFormatLength;
		if (this._useDateOnly)
			options.selector = "date";   //$NON-NLS-1$
		JSDate date = Locale.parse(dateString, options);
		if ((date != null) && this._useDateOnly) {
			date.setHours(12);
			date.setMinutes(0);
			date.setSeconds(0);
			date.setMilliseconds(0);
		}
		return date;
	}

	/**
	 * Clears through `setValue(null)` so status, listeners and Clearable update, then reports the
	 * edit as complete.
	 */
	protected void _onClearFilterClick(Event e) {
		dojo.stopEvent(e);
		this.setValue(null);
		this._notifyEditCompleteListeners();
	}
	
	protected void _onCalendarButtonClick(Event e) {
		dojo.stopEvent(e);
		// Toggles the popup, relying on it having been created in `postCreate`.
		if(this._dateTimePopup.isShown()) {
			this._dateTimePopup.hide();
		}else {
			JSDate initialValue = this._date;
			if(initialValue == null) {
				initialValue = new JSDate();
				initialValue.setHours(12);
				initialValue.setMinutes(0);
				initialValue.setSeconds(0);
				initialValue.setMilliseconds(0);
			}
			
			// Positioned from the view's own DOM node and opened at the current date, or at noon
			// today when there is none.
			this._dateTimePopup.show(ViewUtils.getDomNodePosition(this.domNode), initialValue);
		}
	}
	
	/**
	 * return the error message to display, if any
	 * 
	 * @return an IStatus object
	 */
	public IStatus isViewValid() {
		return this._viewStatus;
	}
	

	
	/**
	 * Each reference is nulled after release, so a second `destroy` skips it; the parent teardown
	 * runs last.
	 */
	public void destroy(boolean preserveDom) {
		if(this._onBidiStorageChangeHandle != null) {
			dojo.unsubscribe(this._onBidiStorageChangeHandle);
			this._onBidiStorageChangeHandle = null;
		}
		if(this._dateTimePopup != null) {
			this._dateTimePopup.destroy(preserveDom);
			this._dateTimePopup = null;
		}
		if(this._timestampFocusManager != null) {
			this._timestampFocusManager.destroy();
			this._timestampFocusManager = null;
		}
		super.destroy(preserveDom);
	}
}
