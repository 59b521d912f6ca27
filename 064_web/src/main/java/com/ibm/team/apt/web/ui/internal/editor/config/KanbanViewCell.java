/*
 * Edits the Kanban limits kept in three parameters of a configuration element: "kanban-config", a
 * JSON map from state group id to integer limit, plus the limit kind and the strictness. The
 * constructor parses these into fData, fLimit and fStrategy. doFillCellContent asks the plan model
 * to load the workflow state group attribute and, in the future's callback, renders two combo
 * boxes and one in-place editor per state group. Every edit calls updatePlanMode, which writes all
 * three parameters into a fresh element and swaps it into the plan mode. The mouse handlers find
 * the Data whose span holds the event target, to show hover and to start editing.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewConfiguration;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.util.JsonIO;

/**
 * A grid cell which edits the Kanban limits of a configuration element
 * (per state group limits, the limit kind and the limit strictness).
 */
public class KanbanViewCell extends ConfigurationElementCell
implements IMouseClickHandler, IMouseOverListener {

	/**
	 * CSS classes for the cell container, the hovered state group span, each state group span, the
	 * edit icon and the span that wraps all state groups.
	 */
	private static final String CLASS_KANBAN = "kanban"; //$NON-NLS-1$
	private static final String CLASS_HOVER = "hover"; //$NON-NLS-1$
	private static final String CLASS_STATE_GROUP = "state-group"; //$NON-NLS-1$
	private static final String CLASS_ICON = "state-group-icon"; //$NON-NLS-1$
	private static final String CLASS_CONTAINER = "state-group-container"; //$NON-NLS-1$

	/**
	 * Lets MyInPlaceEditor read its value from a caller-supplied function instead of keeping its
	 * own.
	 */
	private static interface InPlaceEditorValueProvider extends IJSFunction {
		String getValue();
	}

	/**
	 * Receives each value MyInPlaceEditor is asked to set, so the caller decides what the label
	 * shows.
	 */
	private static interface InPlaceEditorValueReactor extends IJSFunction {
		void setValue( String value );
	}


	private static class MyInPlaceEditorAttrs extends InPlaceLabelEditor.InPlaceLabelEditorAttrs {
		protected InPlaceEditorValueProvider fValueProvider;
		protected InPlaceEditorValueReactor fValueReactor;

		public MyInPlaceEditorAttrs( HTMLElement fLabelNode, InPlaceLabelEditor.IInPlaceInputChanged fCallback, InPlaceEditorValueProvider fValueProvider, InPlaceEditorValueReactor fValueReactor) {
			super(fLabelNode, fCallback);
			this.fValueProvider = fValueProvider;
			this.fValueReactor = fValueReactor;
		}
	}

	/**
	 * In-place editor whose getValue and setValue are delegated, so both the edit text and the
	 * label rendering come from a Data entry.
	 */
	private static class MyInPlaceEditor extends InPlaceLabelEditor {

		protected InPlaceEditorValueProvider fValueProvider;
		protected InPlaceEditorValueReactor fValueReactor;

		public MyInPlaceEditor( MyInPlaceEditorAttrs params ) {
			super(params);
			fValueProvider = params.fValueProvider;
			fValueReactor = params.fValueReactor;
		}

		@Override
		public void setValue(String newValue) {
			fValueReactor.setValue( newValue );
		}

		@Override
		public String getValue() {
			return fValueProvider.getValue();
		}

	}

	/**
	 * State for one state group: its limit, where 0 means no limit and is shown as "--", plus the
	 * span and editor, which stay null until the group is rendered.
	 */
	private static class Data {
		Integer limit;
		HTMLElement element;
		InPlaceLabelEditor editor;

	}
	private static final ImageSource ICON_URL = ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/editor/config/images/kanban-edit-icon.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	private KanbanViewConfiguration.Limit fLimit;
	private KanbanViewConfiguration.LimitStrategy fStrategy;

	/**
	 * Keyed by state group id. Entries parsed from the stored config are kept even if no current
	 * state group has that id, and they are written back by stringifyConfig.
	 */
	private final JSMap<Data> fData = new JSMap<Data>();

	/**
	 * Set by doDestroy so that a plan model callback arriving later does not render into a
	 * destroyed cell.
	 */
	private boolean fDestroyed;
	/**
	 * The last entered Data, whose hover class onMouseLeave removes.
	 */
	private Data fCurrentData;

	public KanbanViewCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		IConfigurationElement element = (IConfigurationElement)fItem;
		String value = element.getParameter( "kanban-config" ); //$NON-NLS-1$
		// Without this parameter fData starts empty, and every state group receives a 0 limit when
		// it is rendered.
		if( value != null ) {
			parseConfig( value );
		}
		fLimit = KanbanViewConfiguration.Limit.parseValue( element.getParameter( "kanban-config-limit" ) ); //$NON-NLS-1$
		fStrategy = KanbanViewConfiguration.LimitStrategy.parseValue( element.getParameter( "kanban-config-limit-strategy" ) ); //$NON-NLS-1$
	}

	private void parseConfig( String value )
	{
		// Expects a JSON object of integers. For example {"g1": 3} gives fData an entry g1 with
		// limit 3.
		JSMap<Integer> limits = (JSMap<Integer>)JsonIO.parse(value);
		String[] keys = limits.keys();
		for (int i = 0; i < keys.length; i++) {
			Data data = new Data();
			data.limit = limits.get( keys[i] );
			fData.put( keys[i], data );
		}
	}

	/**
	 * Reverses parseConfig and skips null entries. For example, g1 with limit 3 and g2 with limit
	 * 0 give {"g1":3,"g2":0}.
	 */
	private String stringifyConfig() {
		JSMap<Integer> limits = new JSMap<Integer>();
		String[] keys = fData.keys();
		for (int i = 0; i < keys.length; i++) {
			Data d = fData.get( keys[i] );
			if( d != null ) {
				limits.put( keys[i], d.limit );
			}
		}
		return JsonIO.stringify( limits );
	}

	/**
	 * @see com.ibm.team.apt.web.ui.internal.editor.config.ConfigurationElementCell#areSame(com.ibm.team.apt.api.common.planning.IConfigurationElement, com.ibm.team.apt.api.common.planning.IConfigurationElement)
	 */
	@Override
	protected boolean areSame(IConfigurationElement item1,
			IConfigurationElement item2) {
		boolean areSame = super.areSame(item1, item2);
		if( areSame ) {
			boolean isNewBoard1 = BoardColumnsAndLimitsViewConfiguration.isNewBoardConfiguration( item1 );
			boolean isNewBoard2 = BoardColumnsAndLimitsViewConfiguration.isNewBoardConfiguration( item2 );
			// The flags are compared for equality: both must be new board configurations, or
			// neither may be.
			areSame = (isNewBoard1 && isNewBoard2) || (!isNewBoard1 && !isNewBoard2);
		}
		return areSame;
	}

	/**
	 * @see com.ibm.team.apt.web.ui.internal.editor.config.ConfigurationElementCell#doFillCellContent(com.ibm.jdojo.dom.HTMLElement)
	 */
	@Override
	protected void doFillCellContent(final HTMLElement container) {
		super.doFillCellContent(container);
		dojo.addClass( container, CLASS_KANBAN );
		IPlanModel planModel = fInput.planModel;
		// Without a plan model or a state group attribute, only the base content is shown and the
		// problem is logged.
		if( planModel == null) {
			showErrorMessage( null );
			return;
		}
		final IPlanningAttribute<Object> attribute = planModel.findAttribute( IPlanItem.WORKFLOW_STATEGROUP );
		if( attribute == null ) {
			showErrorMessage( null );
			return;
		}
		Future<Void, Object> future = new Future<Void, Object>();
		// The error callback is looked up by method name, so renaming showErrorMessage would break
		// it.
		future.setErrCallback((IFuture.IResultCallback)Functions.getFunction(this, "showErrorMessage")); //$NON-NLS-1$
		future.setCallback(new IFuture.IResultCallback<Void>() {

			public void call(Void result) {
				// Initialization is asynchronous and may finish after the cell is destroyed.
				if( fDestroyed ) {
					return;
				}
				// Undoes the disabling done just before initialize is called.
				fComboBox.setEnabled(true);
				IWorkflowStateGroup[] stateGroups = (IWorkflowStateGroup[])attribute.getValueSet( null ).getAllValues();
				if( stateGroups.length == 0 ) { // no state groups
					return;
				}

				HTMLElement limitLabel = (HTMLElement)dojo.create( HTMLTags.SPAN , new HTMLElement.HTMLElementAttrs().className( "labelHeader" ), container ); //$NON-NLS-1$
				dojo.place(dojo.doc.createTextNode( "Limits: " ),limitLabel);  //$NON-NLS-1$

				ComboBox limitBox = new ComboBox( new ComboBox.ComboBoxParameters() );
				limitBox.add( KanbanViewConfiguration.Limit.values() );
				container.appendChild( limitBox.domNode );
				limitBox.setSelected( fLimit );
				limitBox.getListener().addListener( new ComboBox.ISelectionListener() {

					public void onSelection(IUIItem entry) {
						// Reselecting the current value is ignored, so no plan mode replacement
						// happens.
						if( fLimit == entry ) {
							return;
						}
						fLimit = (KanbanViewConfiguration.Limit)entry;
						updatePlanMode();
					}
				});

				Sprites.create( ICON_URL, new HTMLElement.HTMLElementAttrs().className( CLASS_ICON ), container );
				HTMLElement configContainer = (HTMLElement)dojo.create( HTMLTags.SPAN , new HTMLElement.HTMLElementAttrs().className( CLASS_CONTAINER ), container );
				// configure each of the buckets
				for (int i = 0; i < stateGroups.length; i++) {
					IWorkflowStateGroup stateGroup = stateGroups[i];
					// A group with no stored limit gets 0 and is added to fData, so the next
					// updatePlanMode serializes it.
					Data data = fData.get( stateGroup.getId() );
					if( data == null ) {
						data = new Data();
						data.limit = Integer.valueOf(0);
						fData.put( stateGroup.getId(), data );
					}
					appendStateGroupInfo( stateGroups[i], data, configContainer );
					// Separators go only between groups. With three groups the output is g1, g2,
					// g3.
					if( ( i+1 ) < stateGroups.length ) {
						dojo.create( HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML( ", " ), configContainer ); //$NON-NLS-1$
					}
				}

				HTMLElement limitStrategyLabel = (HTMLElement)dojo.create( HTMLTags.SPAN , new HTMLElement.HTMLElementAttrs().className( "labelHeader" ), container ); //$NON-NLS-1$
				dojo.place(dojo.doc.createTextNode( "Strictness: " ),limitStrategyLabel);  //$NON-NLS-1$

				ComboBox.ComboBoxParameters params = new ComboBox.ComboBoxParameters();
				// Strictness choices are ordered by item id.
				params.comparator = new JSArrays.IComparator<IUIItem>() {

					public int compare(IUIItem left, IUIItem right) {
						return left.getItemId().compareTo( right.getItemId() );
					}
				};
				ComboBox strategyBox = new ComboBox( params );
				strategyBox.add( KanbanViewConfiguration.LimitStrategy.values() );
				container.appendChild( strategyBox.domNode );
				strategyBox.setSelected( fStrategy );
				strategyBox.getListener().addListener( new ComboBox.ISelectionListener() {

					public void onSelection(IUIItem entry) {
						if( fStrategy == entry ) {
							return;
						}
						fStrategy = (KanbanViewConfiguration.LimitStrategy)entry;
						updatePlanMode();
					}
				});


			}

		});
		// The box stays disabled until the state group attribute has loaded and the callback above
		// runs.
		fComboBox.setEnabled(false);
		// Requests the state group attribute for this plan model. All rendering of limits happens
		// in the future's callback.
		planModel.initialize(
				new IPlanningAttributeIdentifier[] { attribute },
				new IPlanElement[] { planModel },
				future,
				new Flag[0]);
	}


	/**
	 * @see com.ibm.team.apt.web.ui.internal.editor.config.ConfigurationElementCell#doDestroy()
	 */
	@Override
	protected void doDestroy() {
		super.doDestroy();
		fDestroyed = true;
	}

	/**
	 * Creates the span and editor for one group. The final setValue only triggers the reactor,
	 * which builds the label from data.limit and ignores the passed string.
	 */
	private void appendStateGroupInfo( final IWorkflowStateGroup stateGroup, final Data data, HTMLElement parent )
	{
		data.element = (HTMLElement)dojo.create( HTMLTags.SPAN,  new HTMLElement.HTMLElementAttrs().className( CLASS_STATE_GROUP ), parent );
		data.editor = new MyInPlaceEditor(new MyInPlaceEditorAttrs(data.element, new InPlaceLabelEditor.IInPlaceInputChanged() {

			public String textChanged(String newValue, String oldValue) {
				/* update the count and report back the same value */
				newValue = dojo.trim( newValue );
				int parsedInt = JSNumbers.parseInt(newValue);
				// Anything that is not a positive integer becomes 0. For example, " 5 " gives 5,
				// while "-2" and "abc" give 0.
				data.limit = Integer.valueOf( (JSNumbers.isNaN(parsedInt) == false && parsedInt > 0 )? parsedInt: 0 );
				updatePlanMode();
				return newValue;
			}
		}, new InPlaceEditorValueProvider() {
					public String getValue() {
						return String.valueOf( data.limit );
					}
				}, new InPlaceEditorValueReactor() {
					public void setValue( String value ) {
						String text;
						// A limit of 4 shows as "<label>: 4", and a limit of 0 shows as "<label>:
						// --".
						if( data.limit.intValue() != 0 ) {
							text = (String)NLS.bind( "${0}: ${1}", stateGroup.getLabel(), new Object[] { data.limit });
						}
						else {
							text = (String)NLS.bind( "${0}: --", stateGroup.getLabel(), new Object[] {});
						}
						// Clears the previous text so the label is replaced rather than appended
						// to.
						data.element.innerHTML = ""; //$NON-NLS-1$
						dojo.place( dojo.doc.createTextNode( text ), data.element );
					}}));
		data.editor.setValue( String.valueOf( data.limit ) );
	}
	/**
	 * Also reached as the future's error callback through the name lookup at setErrCallback.
	 */
	private void showErrorMessage(Object o) {
		Console.error(o);
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler#onMouseClick(com.ibm.jdojo.dom.events.MouseEvent)
	 */
	public boolean onMouseClick(MouseEvent event) {
		// A click inside a group's span opens that group's editor.
		Data targetData = findDataForEvent( (HTMLElement)event.target );
		if( targetData != null ) {
			targetData.editor.startEdit();
		}
		// stop event processing if we found the target data.
		return targetData == null;
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener#onMouseEnter(com.ibm.jdojo.dom.HTMLElement)
	 */
	public boolean onMouseEnter(HTMLElement element) {
		Data dataForEvent = findDataForEvent( element );
		if( dataForEvent != null ) {
			// Remembered so that onMouseLeave knows which span to unhighlight.
			fCurrentData = dataForEvent;
			dojo.addClass( fCurrentData.element, CLASS_HOVER );
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener#onMouseLeave(com.ibm.jdojo.dom.HTMLElement)
	 */
	public boolean onMouseLeave(HTMLElement element) {
		// Acts on the last entered Data, not on the element passed in.
		if( fCurrentData != null ) {
			dojo.removeClass( fCurrentData.element, CLASS_HOVER );
			return true;
		}
		return false;
	}

	/**
	 * Searches fData linearly and returns the first rendered entry whose span contains the
	 * element, or null if there is none. Unrendered entries have a null span and are skipped.
	 */
	private Data findDataForEvent( HTMLElement element )
	{
		Data targetData = null;
		String[] keys = fData.keys();
		for (int i = 0; (targetData == null) && (i < keys.length); i++) {
			Data data = fData.get(keys[i]);
			if( (data.element != null) && dojo.isDescendant( element, data.element ) ) {
				targetData = data;
			}
		}
		return targetData;
	}

	private void updatePlanMode() {
		// Builds a new element from fItem, sets all three parameters from the current state and
		// replaces fItem with it, so each edit writes every limit, the kind and the strictness.
		IConfigurationElement newElement = (IConfigurationElement)ResolvedPlanMode.newInstance( fItem );
		newElement.setParameter( "kanban-config", stringifyConfig() ); //$NON-NLS-1$
		newElement.setParameter( "kanban-config-limit", fLimit.name() ); //$NON-NLS-1$
		newElement.setParameter( "kanban-config-limit-strategy", fStrategy.name() ); //$NON-NLS-1$
		fInput.planMode.replaceConfigurationElement(fItem, newElement);
	}
}
