/*
 * Edits a duration attribute in a plan row. The gadget shows a formatted label with a drop-down of
 * preset durations, and can switch that label into an inline SimpleDurationWidget for typed input.
 * Both the presets and the label format come from the project's duration configuration, which is
 * looked up from the plan's project area once and cached. A click, or F2 or Enter, on the label
 * hides the menu, builds the widget on first use, sizes it to the column, puts it in place of the
 * label and fires EDIT_START. When editing completes, onEditComplete saves a valid value or resets
 * the widget, then restores the label and fires EDIT_FINISH.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.common.util.ProjectDurationFormat;
import com.ibm.team.apt.web.ui.internal.parts.DurationUtil;
import com.ibm.team.apt.web.ui.internal.parts.SimpleDurationWidget;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.common.Severity;

public class DurationGadget extends AbstractDropDownGadget<IDuration> {

	private IDuration[] fOptions;
	private IDurationConfiguration fConfiguration;
	private ProjectDurationFormat fProjectDurationFormat;
	private SimpleDurationWidget fDurationWidget;

	public DurationGadget(AttributeGadget.AttributeGadgetParameters params) {
		super(params);
	}
	
	@Override
	public boolean isDropDownEnabled() {
		// An item with a null model value gets no drop-down, and because canEdit uses this check
		// it gets no inline editing either.
		if (super.isDropDownEnabled() && _getModelValue() != null) 
			return true;
		return false;
	}

	@Override
	protected String getDefaultLabel() {
		return "--";
	}

	private ProjectDurationFormat getProjectDurationFormat() {
		if (fProjectDurationFormat == null) {
			fProjectDurationFormat = new ProjectDurationFormat(getDurationConfiguration());
		}
		return fProjectDurationFormat;
	}

	@Override
	protected String getLabelTextValue(IDuration value) {
		// Null and unspecified values both show the default label "--".
		if (value != null && value.isSpecified()) {
			return getProjectDurationFormat().getLabel(value, null);
		}
		return getDefaultLabel();
	}

	/**
	 * No icon is drawn for a duration value.
	 */
	@Override
	protected void fillIconContainer(IDuration value) {
	}

	@Override
	protected void fillDropDownMenu(DropDownMenu menu) {
		// One menu entry is added per cached option, in array order.
		final IDuration[] options = _getModelValueSetFunction();
		for (int i = 0; i < options.length; i++) {
			addMenuEntry(menu, options[i]);
		}
	}

	@Override
	protected void addMenuEntry(DropDownMenu menu, final IDuration value) {
		final DurationGadget self = this;
		// Every entry is given the inherited id and the duration icon, and its label is formatted
		// the same way as the gadget label.
		menu.addEntry(id, getLabelTextValue(value), PlanImagePool.DURATION.toUri(), new DropDownMenu.ISelectionHandler() {
			public void handle() {
				// Updates the displayed value first, then writes it to the model.
				self._setGadgetValue(value);
				self._setModelValue(value);
			}
		});
	}

	@Override
	protected IDuration[] _getModelValueSetFunction() {
		// Options are built once and cached. The first four are minutes times 60000, that is
		// milliseconds: 30 minutes and 1, 2 and 4 hours. Then come one, two and three working days
		// and one working week. For example, an 8-hour day gives 28,800,000, with multiples of
		// 57,600,000 and 86,400,000; with 5 days a week the week is 144,000,000. The last entry is
		// built from -1L.
		if (fOptions == null) {
			final IDurationConfiguration configuration = getDurationConfiguration();
			final long workingTimePerDay = configuration.getWorkingTimePerDay();
			final int daysPerWeek = configuration.getDaysPerWeek();
			fOptions = new IDuration[] 
			                         { 
					new Duration(30L * 60000L), 
					new Duration(60L * 60000L), 
					new Duration(120L * 60000L), 
					new Duration(240L * 60000L), 
					new Duration(workingTimePerDay * 1), 
					new Duration(workingTimePerDay * 2), 
					new Duration(workingTimePerDay * 3),
					new Duration(workingTimePerDay * daysPerWeek * 1), 
					new Duration(-1L),
					};
		}
		return fOptions;
	}

	private IDurationConfiguration getDurationConfiguration() {
		// Resolved once and cached. The cast requires that the plan model can adapt to
		// IResolvedPlan.
		if (fConfiguration == null) {
			IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan) fElement.getPlanModel()
					.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
			fConfiguration = PlanningClient2.getInstance().getProjectConfiguration(projectArea).getDurationConfiguration();
		}
		return fConfiguration;
	}

	/**
	 * Keyboard focus cycles over two elements, with index 0 for the drop-down container and index
	 * 1 for the label.
	 */
	private final int fFocusElementsLenght = 2;
	private int fFocusElementIndex = 0;	// 0:dropdown cue, 1:label 

	public HTMLElement getFocusElement() {
		// Any index other than 0 or 1 gives null.
		if (fFocusElementIndex == 0) {
			return fContainer ;
		} else {
			if (fFocusElementIndex == 1) {
				return fLabelContainer;
			} else {
				return null;
			}
		}
	}

	/**
	 * A reset jumps to the first element when moving left to right and to the last otherwise. A
	 * normal step that would leave the range returns false and keeps the index. For example, index
	 * 1 moving right gives 2, which is not below 2, so the result is false and the index stays at
	 * 1.
	 */
	public boolean nextFocusElement(boolean reset, boolean leftToRight) {
		if (reset) {
			fFocusElementIndex = leftToRight ? 0 : 1;
			return true;
		}
		int nextFocusRingElement = leftToRight ? fFocusElementIndex + 1 : fFocusElementIndex - 1;
		if (nextFocusRingElement < 0 || nextFocusRingElement >= fFocusElementsLenght) {
			return false;
		} else {
			fFocusElementIndex = nextFocusRingElement;
			return true;
		}
	}
	
	protected static final String DURATION_WIDGET_CLASS = "durationWidget";
	protected static final String DURATION_LABEL_CLASS = "label";
	protected static final String DURATION_HIDDEN_CLASS = "hidden";
	private static final double MIN_DURATION_WIDGET_SIZE = 75 ;
	private static final double MAX_DURATION_WIDGET_SHORT_FORM_SIZE = 100 ;
	private static final double MAX_DURATION_WIDGET_LONG_FORM_SIZE = 200 ;
	private static final String DURATION_SELECT_ELEMENT_SHORT_FORM_SIZE = "50%";
	private static final String DURATION_SELECT_ELEMENT_LONG_FORM_SIZE = "55%";
	private static final String PIXELS_CONSTANT = "px";
	
	@Override
	public boolean onMouseClick(MouseEvent event) {
		// A click on the label starts inline editing when it is allowed, and a click on the menu
		// cue opens the drop-down through the superclass. Any other click is reported as not
		// handled.
		HTMLElement element = (HTMLElement) event.target;
		if (dojo.hasClass(element, DURATION_LABEL_CLASS)) {
			if (canEdit()) {
				doShowAndEditDurationWidget();
				return true;
			}
		} else if (dojo.hasClass(element, "menu-cue")) {
			return super.onMouseClick(event);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(KeyboardEvent event) {
		HTMLElement element = (HTMLElement) event.target;
		// Keys are routed by the class of the target element. On the label, F2 or Enter starts
		// editing. On the drop-down, keys go to the superclass. In the text input, Enter moves
		// focus to the unit selector and Escape stops editing. In the unit selector, Enter or
		// Escape stops editing. Keys in the input and the selector are always claimed.
		if (dojo.hasClass(element, DURATION_LABEL_CLASS)) {
			// F2 or Enter
			if (event.keyCode == 113 || event.keyCode == 13) {
				if (canEdit()) {
					doShowAndEditDurationWidget();
					return true;
				}
			} 
		} else if (dojo.hasClass(element, "dropdown")) {
			return super.onKeyDown(event);
		} else if (dojo.hasClass(element, "input")) {
			if (event.keyCode == 13)	{
				// Enter moves the focus to the unit selector
				dijit.focus(fDurationWidget.getDurationUnitSelectElement() );
				dojo.stopEvent(event);
			} else if (event.keyCode == 27){
				fDurationWidget.stopEditing();
				dojo.stopEvent(event);
			}
			return true;
		} else if (dojo.hasClass(element, "select")) {
			if (event.keyCode == 13 || event.keyCode == 27)	{
				fDurationWidget.stopEditing();
			}
			return true;
		}
		return false;
	}
	
	private void doShowAndEditDurationWidget(){
		// showDurationWidget must come first, because it creates the widget on first use.
		showDurationWidget();
		fDurationWidget.startEditing();
		fDurationWidget.addAllConnectors();
	}
	
	private void showDurationWidget(){
		// The menu stays hidden while the inline widget replaces the label.
		dojo.addClass(fMenuContainer, DURATION_HIDDEN_CLASS);
		createDurationWidget();
		// Recomputed on every show from the current column width.
		setDurationWidgetSizeAndUnitsLabel();
		// Puts the widget in place of the label; hideDurationWidget swaps them back.
		dojo.place(fDurationWidget.domNode, fLabelContainer, dojo.Position.replace);
		fListeners.callListeners(EditableGadget.EditableGadgetListenerType.EDIT_START.name(), this);
	}
	
	private void hideDurationWidget(){
		dojo.removeClass(fMenuContainer, DURATION_HIDDEN_CLASS);
		// Restores the label only while the widget still has a DOM node.
		if (fDurationWidget.domNode != null){
			dojo.place(fLabelContainer, fDurationWidget.domNode, dojo.Position.replace);
		}
		fListeners.callListeners(EditableGadget.EditableGadgetListenerType.EDIT_FINISH.name(), this);
	}
	
	private boolean canEdit(){
		if(isDropDownEnabled() && !isReadOnly()){
			return true;
		}else{
			return false;
		}
	}
	
	private void createDurationWidget() {
		// Created once and reused for later edits.
		if (fDurationWidget == null){
			final DurationGadget self = this;
			SimpleDurationWidget.SimpleDurationWidgetParameters params = new SimpleDurationWidget.SimpleDurationWidgetParameters();
			params.useShortForm = true;
			params.errorMessage = "Enter a positive number";
			params.statusIndicatorContainerClass = "statusIconDurationTextContainer";
			SimpleDurationWidget.IEditCompleteCallBack callBack = new SimpleDurationWidget.IEditCompleteCallBack () {
				public void onCompleted() {
					self.onEditComplete();
				}
			};
			params.onEditCompleteCallBack = callBack;
			fDurationWidget = new SimpleDurationWidget(params);
			fDurationWidget.setDurationFormat(getProjectDurationFormat());
			// The read-only state is read only when the widget is created.
			fDurationWidget.setReadOnly(isReadOnly());

			// Seeds the widget with the gadget's current value.
			resetDuationWidgetToCurrentValue();
		
			dojo.addClass(fDurationWidget.domNode, DURATION_WIDGET_CLASS);
			setDurationWidgetSizeAndUnitsLabel(); 	
		}
	}
	
	private void setDurationWidgetSizeAndUnitsLabel(){
		double widgetWidth = MIN_DURATION_WIDGET_SIZE;
		// The available width is the width of the parent cell.
		final int columnSize = dojo.position((Element) domNode.parentNode).w;
		
		// The long form is used when the column minus 75 is over 100, that is when the column is
		// wider than 175 px. For example, a 200 px column leaves 125, so the long form with a 55%
		// selector is used. A 150 px column leaves 75, so the short form is used with a fixed
		// width of 75px and a 50% selector.
		if (columnSize- widgetWidth > MAX_DURATION_WIDGET_SHORT_FORM_SIZE ){
			fDurationWidget.setUseShortForm(false);
			fDurationWidget.setSelectElementWidth(DURATION_SELECT_ELEMENT_LONG_FORM_SIZE);
		} else {
			fDurationWidget.setUseShortForm(true);
			fDurationWidget.setSelectElementWidth(DURATION_SELECT_ELEMENT_SHORT_FORM_SIZE);
			dojo.style(fDurationWidget.domNode, CSSAttributeName.WIDTH, String.valueOf(widgetWidth)+PIXELS_CONSTANT);
		}
	}

	/**
	 * Only an OK status saves the value, to both the gadget and the model. Any other status
	 * discards the typed input by resetting the widget to the gadget's value. The label is
	 * restored in both cases.
	 */
	protected void onEditComplete() {
		if (Severity.OK == fDurationWidget.getStatus().getSeverity()) {
			IDuration newDuration = DurationUtil.getDuration(fDurationWidget.getDurationValue());
			_setGadgetValue(newDuration);
			_setModelValue(newDuration);
		} else {
			resetDuationWidgetToCurrentValue();
		}
		
		hideDurationWidget();
	}
	
	private void resetDuationWidgetToCurrentValue(){
		// A missing gadget value is shown as Duration.UNSPECIFIED.
		Object value = _getGadgetValue();
		if (value == null){
			value = Duration.UNSPECIFIED;
		}
		fDurationWidget.setValue(DurationUtil.getAttributeValueFromDuration((IDuration) value, getProjectDurationFormat()));
	}
	
	public void uninitialize() {
		super.uninitialize();
		// The widget exists only if inline editing was used at least once.
		if (fDurationWidget != null)
			fDurationWidget.destroy(false);
	}


}
