/*
 * Grid cell that shows a plan element's duration attribute as a text label and offers two ways to
 * change it: a drop-down menu of preset durations, and an inline widget that replaces the label on
 * a click, F2 or Enter. The widget is created lazily and sized from the column width, which a
 * column size listener keeps up to date. When editing completes, a valid value is written to the
 * plan element and the label is swapped back in. The project's duration configuration and format
 * are fetched once and cached, and the labels, the menu options and the widget all share them.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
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
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridMenu;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IColumnSizeListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider;

public class DurationCell extends DropDownCell implements IFocusElementProvider {

	/**
	 * Preset menu durations, built on first use and then reused for the life of the cell.
	 */
	private IDuration[] fOptions;
	private IDurationConfiguration fConfiguration;
	private ProjectDurationFormat fProjectDurationFormat;
	private SimpleDurationWidget fDurationWidget;
	/**
	 * Label element last created by createLabel. It is swapped in and out against the widget and
	 * serves as focus element 1.
	 */
	private HTMLElement fDurationValueElement;
	/**
	 * Size of the focus ring: index 0 is the cell container and index 1 is the label.
	 */
	private int fFocusElementsLenght = 2;
	private int fFocusElementIndex = 0;
	
	protected static final String DURATION_CLASS = "duration";
	protected static final String DURATION_WIDGET_CLASS = "durationWidget";  
	protected static final String DURATION_LABEL_CLASS = "label";
	
	/**
	 * fCurrentColumnSize is the width the widget was last sized for, and fNewColumnSize is the
	 * latest width the listener reported. The widget is resized only when the two differ.
	 */
	private double fCurrentColumnSize;
	private double fNewColumnSize;
	private static final double MIN_DURATION_WIDGET_SIZE = 75;
	private static final double MAX_DURATION_WIDGET_SHORT_FORM_SIZE = 100;
	private static final double MAX_DURATION_WIDGET_LONG_FORM_SIZE = 200;
	private static final String DURATION_SELECT_ELEMENT_SHORT_FORM_SIZE ="55%";
	private static final String DURATION_SELECT_ELEMENT_LONG_FORM_SIZE ="60%";
	private static final String PIXELS_CONSTANT = "px";
	
	/**
	 * Only records the width. The widget is resized the next time it is shown, not here.
	 */
	private IColumnSizeListener fColumnSizeListener = new IColumnSizeListener() {
		
		public void onColumnSizeChange(IColumn column, int width,
				IViewModelReader viewModel) {
			//Track new size of the column.
			fNewColumnSize = width;
		}
	};
	
	public DurationCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}
	
	@Override
	protected boolean isDefaultValue(Object value) {
		// The cast is reached only when the superclass check returns false. Unspecified durations
		// also count as default.
		if(super.isDefaultValue(value) || !((IDuration)value).isSpecified()) {
			return true;
		}
		return false;
	}

	protected boolean isCellReadOnly() {
		return fAttribute.getDescription().isReadOnly() || isReadOnly();
	}
	
	protected boolean isDropDownEnabled() {
		// Requires a stored value and a writable cell. canEdit uses the same test, so it also
		// gates inline editing and the hover styling.
		return super.isDropDownEnabled() && getAttributeValue() != null && !isCellReadOnly();
	}
	
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		super.doCreateCellContent(cellContainer);
		dojo.addClass(cellContainer, DURATION_CLASS);
	}
	
	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer,
			Object value) {
		dojo.place(createLabel(getLabel((IDuration)value)), cellContainer);
	}
	
	@Override
	protected HTMLElement createLabel(String text) {
		// A null label is shown as "--". Each call replaces fDurationValueElement with the new
		// element.
		String value = text != null ? text : "--"; //$NON-NLS-1$
		fDurationValueElement = (HTMLElement)dojo.create(com.ibm.jdojo.dom.HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
			.className(DURATION_LABEL_CLASS)
			.innerHTML(value)
        );
		return fDurationValueElement;
	}
	
	@Override
	protected void doFillGridMenu(GridMenu menu) {
		IDuration[] options = getOptions();
		for(int i = 0; i < options.length; i++) {
			// The option's array index becomes the entry id, so the ids run from "0" to "8".
			createMenuEntry(menu, String.valueOf(i), options[i]);
		}
	}

	/**
	 * Selecting an entry writes that preset duration straight to the row's plan element.
	 */
	private void createMenuEntry(GridMenu gridMenu, String id, final IDuration duration) {
		gridMenu.addEntry(id, getLabel(duration), PlanImagePool.DURATION.toUri(), new GridMenu.ISelectionHandler() {
			public void handle() {
				((IPlanElement)fRowEntry.getElement()).setAttributeValue(fAttribute, duration);
			}
		});
	}
	
	protected String getLabel(IDuration duration) {
		return getProjectDurationFormat().getLabel(duration, null);
	}
	
	/**
	 * Values are in milliseconds. For example, with a working day of 28,800,000 ms and 5 days per
	 * week, the day options are 28,800,000, 57,600,000 and 86,400,000, and the week option is
	 * 144,000,000. The last entry wraps -1 and is labelled by the same format. The array is
	 * cached, so later configuration changes are not picked up.
	 */
	private IDuration[] getOptions() {
		if(fOptions == null) {
			IDurationConfiguration configuration = getDurationConfiguration();
			long workingTimePerDay = configuration.getWorkingTimePerDay();
			int daysPerWeek = configuration.getDaysPerWeek();
			//Units are expressed in milliseconds.
			fOptions = new IDuration[] {
				new Duration(1000L*60L*30L),
				new Duration(1000L*60L*60L),
				new Duration(1000L*60L*60L*2L),
				new Duration(1000L*60L*60L*4L),
				new Duration(workingTimePerDay),
				new Duration(workingTimePerDay * 2L),
				new Duration(workingTimePerDay * 3L),
				new Duration(workingTimePerDay * daysPerWeek * 1L),
				new Duration(-1L),
			};
		}
		return fOptions;
	}

	/**
	 * Resolves the project area through the row model's input, read as a plan model adapted to a
	 * resolved plan, then asks the planning client singleton for that project's configuration. The
	 * result is cached.
	 */
	private IDurationConfiguration getDurationConfiguration() {
		if(fConfiguration == null) {		
			IPlanModel planModel = (IPlanModel)fRowEntry.getModel().getInput();
			IUIItemHandle<IProjectArea> projectArea = planModel.getAdapter(IResolvedPlan.class).getPlanRecord().getProjectArea();
			fConfiguration = PlanningClient2.getInstance().getProjectConfiguration(projectArea).getDurationConfiguration();	
		}
		return fConfiguration;
	}
	
	private ProjectDurationFormat getProjectDurationFormat() {
		if(fProjectDurationFormat == null) {
			fProjectDurationFormat = new ProjectDurationFormat(getDurationConfiguration());
		}
		return fProjectDurationFormat;
	}

// BEGIN implementation IFocusElementProvider
	public HTMLElement getFocusElement() {
		if (fFocusElementIndex == 0) {
			return fContainer;
		} else if (fFocusElementIndex == 1) {
			return fDurationValueElement;
		} else {
			return null;
		}
	}
	
	/**
	 * With clear set, the ring restarts at 0 when moving forward and at 1 when moving back.
	 * Otherwise it steps one place. When the step would leave the ring it returns false and keeps
	 * the index: from 1 going forward, 2 is not below 2, so the result is false.
	 */
	public boolean nextFocusElement(boolean clear, boolean lookForw) {
		if (clear) {
			fFocusElementIndex = lookForw ? 0 : fFocusElementsLenght - 1;
			return true;
		}
		int nextFocusRingElement = lookForw ? fFocusElementIndex + 1 : fFocusElementIndex - 1;
		if (nextFocusRingElement >= 0 && nextFocusRingElement < fFocusElementsLenght) {
			fFocusElementIndex = nextFocusRingElement;
			return true;
		} else
			return false;
	}
// END implementation of IFocusElementProvider
	
	public boolean onMouseClick(MouseEvent event) {
		// A label click opens the widget only when editing is allowed. Clicks on the drop-down go
		// to the superclass, and any other target is not handled.
		HTMLElement element = (HTMLElement)event.target;
		if(dojo.hasClass(element, DURATION_LABEL_CLASS)) {
			if(canEdit()){
				doShowAndEditDurationWidget();
				return true;		
			}
		} else if(dojo.hasClass(element, "dropdown")) {
			return super.onMouseClick(event);
		}
		return false;
	}
	
	public boolean onKeyDown(KeyboardEvent event) {
		HTMLElement element = (HTMLElement)event.target;
		if(dojo.hasClass(element, DURATION_LABEL_CLASS)) {
			// If editing is not allowed, the switch falls out and the method returns false at the
			// end.
			switch(event.keyCode) {
				case 113: // F2
				case 13: // Enter
					if(canEdit()){
						doShowAndEditDurationWidget();
						return true;
					}
			}
		} else if(dojo.hasClass(element, "dropdown")) {
			return super.onKeyDown(event);
		} else if(dojo.hasClass(element, "input")) {
			switch(event.keyCode) {
			case 13: // Enter
				dijit.focus(fDurationWidget.getDurationUnitSelectElement());
				dojo.stopEvent(event);
				break;
			case 27: // Escape
				fDurationWidget.stopEditing();
				dojo.stopEvent(event);
				break;
			}
			return true;
		} else if (dojo.hasClass(element, "select")) {
			switch(event.keyCode) {
			case 13: // Enter
			case 27: // Escape
				fDurationWidget.stopEditing();
				return true;
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onMouseEnter(HTMLElement element) {
		if(isDropDownEnabled() && dojo.hasClass(element, DURATION_LABEL_CLASS))
			dojo.addClass(fDurationValueElement, "editable");
		return super.onMouseEnter(element);
	}

	@Override
	public boolean onMouseLeave(HTMLElement element) {
		if(isDropDownEnabled() && dojo.hasClass(element, DURATION_LABEL_CLASS))
			dojo.removeClass(fDurationValueElement, "editable");
		return super.onMouseLeave(element);
	}

	/**
	 * The widget must be in the DOM before editing starts and its connectors are attached.
	 */
	private void doShowAndEditDurationWidget() {
		showDurationWidget();
		fDurationWidget.startEditing();
		fDurationWidget.addAllConnectors();
	}

	private void showDurationWidget() {
		//Create the widget if not already created.
		createDurationWidget();
		// Resizes only when the listener has reported a width different from the one the widget
		// was last sized for.
		if(fNewColumnSize!=fCurrentColumnSize){
			//Adjust widget size and units label
			setDurationWidgetSizeAndUnitsLabel();
			//Save current column size.
			fCurrentColumnSize=fNewColumnSize;
		}
		// The widget takes the label's place in the DOM, and hideDurationWidget reverses this.
		dojo.place(fDurationWidget.domNode, fDurationValueElement, dojo.Position.replace);
	}

	private void hideDurationWidget() {
		// Swaps the label back only while the widget still has a DOM node.
		if (fDurationWidget.domNode != null) {
			dojo.place(fDurationValueElement, fDurationWidget.domNode, dojo.Position.replace);
		}
	}
	
	private boolean canEdit() {
		return isDropDownEnabled();
	}

	private void createDurationWidget() {
		// Runs once per cell. Completion of an edit is routed to onEditComplete, and the column
		// listener registered here is removed in doDestroy.
		if(fDurationWidget==null) {
			SimpleDurationWidget.SimpleDurationWidgetParameters params = new SimpleDurationWidget.SimpleDurationWidgetParameters();
			params.useShortForm = true;
			params.errorMessage = "Enter a positive number";
			params.statusIndicatorContainerClass = "statusIconDurationTextContainer";
			SimpleDurationWidget.IEditCompleteCallBack callBack = new SimpleDurationWidget.IEditCompleteCallBack() {
				public void onCompleted() {
					onEditComplete();
				}
			};
			params.onEditCompleteCallBack = callBack;
			fDurationWidget = new SimpleDurationWidget(params);
			fDurationWidget.setDurationFormat(getProjectDurationFormat());
			fDurationWidget.setReadOnly(isCellReadOnly());
			resetDuationWidgetToCurrentValue();
			dojo.addClass(fDurationWidget.domNode, DURATION_WIDGET_CLASS);
			
			//Initialize current column size.
			initializeColumnSizeValues();
			//Adjust widget size and units label.
			setDurationWidgetSizeAndUnitsLabel();
			//Listen to column size change.
			fViewer.addColumnSizeListener(fColumn,fColumnSizeListener);
			
		}
	}
	
	private void initializeColumnSizeValues(){
		//Take the width from the gadget node directly.
		fCurrentColumnSize = getGadgetNode().offsetWidth;		
		fNewColumnSize = fCurrentColumnSize;
	}
	
	/**
	 * Reserves 30 px for the drop-down button and padding, never goes below 75 px and caps at 200
	 * px. For example, a 200 px column gives 170 px, which uses long-form units with a 60% select.
	 * A 90 px column gives 75 px, which uses short form with a 55% select. A 300 px column is
	 * capped at 200 px.
	 */
	private void setDurationWidgetSizeAndUnitsLabel(){
			//To take care of space taken by the cell's dropdown menu button and little padding.
			double sizeInPixels = MIN_DURATION_WIDGET_SIZE;
			double offsetFromColumnSize = 30;
			if((fNewColumnSize-sizeInPixels)>offsetFromColumnSize){
				//Column size is big enough. 
				//Size widget based on column size.			
				sizeInPixels = fNewColumnSize-offsetFromColumnSize;
			}
			if (sizeInPixels>MAX_DURATION_WIDGET_LONG_FORM_SIZE)
				sizeInPixels = MAX_DURATION_WIDGET_LONG_FORM_SIZE;
							
			dojo.style(fDurationWidget.domNode, CSSAttributeName.WIDTH, sizeInPixels+PIXELS_CONSTANT);
			
			boolean useShortFormLabel = sizeInPixels < MAX_DURATION_WIDGET_SHORT_FORM_SIZE ? true: false;
			fDurationWidget.setUseShortForm(useShortFormLabel);
			String units_select_widget_size_percentage = useShortFormLabel ? 
													DURATION_SELECT_ELEMENT_SHORT_FORM_SIZE :
													DURATION_SELECT_ELEMENT_LONG_FORM_SIZE ;
			fDurationWidget.setSelectElementWidth(units_select_widget_size_percentage);
	}
	
	protected void onEditComplete() {
		// Only an OK status is committed: the label text is updated and the value is written to
		// the plan element. Otherwise the widget is reset to the stored value and the input is
		// discarded. The widget is hidden in both cases.
		if(Severity.OK==fDurationWidget.getStatus().getSeverity()) {
			IDuration newDuration = DurationUtil.getDuration(fDurationWidget.getDurationValue());
			fDurationValueElement.innerHTML = getLabel(newDuration);
			((IPlanElement)fRowEntry.getElement()).setAttributeValue(fAttribute, newDuration);				
		} else {
			resetDuationWidgetToCurrentValue();
		}
		hideDurationWidget();
	}

	private void resetDuationWidgetToCurrentValue() {
		Object value = getAttributeValue();
		// A missing attribute value is shown as Duration.UNSPECIFIED.
		if(value==null) {
			value = Duration.UNSPECIFIED;
		}
		fDurationWidget.setValue(DurationUtil.getAttributeValueFromDuration((IDuration)value, getProjectDurationFormat()));
	}

	@Override
	protected void doDestroy() {
		//Remove column size listener.
		if(fDurationWidget!=null) {
			fViewer.removeColumnSizeListener(fColumn, fColumnSizeListener);			
			fDurationWidget.destroy(false);
		}
		super.doDestroy();
	}
}
