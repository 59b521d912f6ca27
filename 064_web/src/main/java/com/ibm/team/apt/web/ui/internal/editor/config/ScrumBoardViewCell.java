/*
 * Grid cell for a view-mode configuration element. For new board configurations it waits for the
 * plan model to load the workflow state group attribute, with the combo box disabled meanwhile,
 * and then adds a "Configure Board" button under the cell content. The first click builds a
 * floating configuration widget attached to the page body. Every click places the widget below the
 * button and connects body-click, scroll and resize listeners. Closing the widget, or destroying
 * the cell, disconnects those listeners. A changed configuration returned on close replaces the
 * cell's item in the plan mode.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.dom.events.UIEvent;
import com.ibm.jdojo.jazz.util.ResizeNotifier;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.structure.WorkflowGroupProvider;
import com.ibm.team.apt.shared.ui.internal.viewmodes.ScrumBoardViewConfiguration;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditorActionsImagePool;
import com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.BoardColumnsConfigurationWidget;
import com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.KanbanBoardConfigurationWidget;
import com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.ScrumBoardConfigurationWidget;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.FlatButton;

/**
 * 
 * Cell editor for editing scrum board view configuration. Single button on the cell.
 */
@Deprecated
public class ScrumBoardViewCell extends ConfigurationElementCell
{	
	/**
	 * Box model width for the configuration widget
	 */
	private static final int BOARD_CONFIGURATION_WIDTH = 800;

	/**
	 * Connect handle for multiple event handlers registered throughout the cell life cycle
	 */
	private ConnectHandle fConnect;
	/**
	 * Handle for the window scroll listener, non-null only while the widget's listeners are
	 * connected.
	 */
	private ConnectHandle fScrollConnect;
	/**
	 * Key returned by ResizeNotifier.register, needed to unregister the resize callback.
	 */
	private String fResizeListener;

	/**
	 * Null until the state groups have loaded and at least one exists.
	 */
	private FlatButton fConfigureScrumBoardAction;
	/**
	 * Built lazily on the first button click and placed in the page body, not in the cell, so
	 * doDestroy must destroy it explicitly.
	 */
	private ScrumBoardConfigurationWidget fConfigurationWidget;

	public ScrumBoardViewCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected boolean areSame(IConfigurationElement item1, IConfigurationElement item2)
	{
		boolean areSame = super.areSame(item1, item2);
		if (areSame)
		{
			boolean isNewBoard1 = ScrumBoardViewConfiguration.isNewBoardConfiguration(item1);
			boolean isNewBoard2 = ScrumBoardViewConfiguration.isNewBoardConfiguration(item2);
			// Two items count as the same only when the superclass agrees and both or neither are
			// new board configurations, so switching between those kinds re-renders the cell.
			areSame = (isNewBoard1 && isNewBoard2) || (!isNewBoard1 && !isNewBoard2);
		}
		return areSame;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.apt.web.ui.internal.editor.config.ConfigurationElementCell#doFillCellContent(com.ibm.jdojo.dom.
	 * HTMLElement)
	 */
	@Override
	protected void doFillCellContent(HTMLElement container)
	{
		super.doFillCellContent(container);
		// Only new board configurations get the configure button; other items keep the superclass
		// content only.
		if (!ScrumBoardViewConfiguration.isNewBoardConfiguration((IConfigurationElement) fItem))
			return;

		// A taskboard view mode gets a button only when the group provider is a workflow provider
		// that has at least one default group id.
		if ("com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode" == ((IViewModeDescription)fItem).getImplementationName()) {
			final IGroupProvider groupProvider = fInput.planMode.getGroupProvider();
			if (groupProvider != null && !(groupProvider instanceof WorkflowGroupProvider))
				return;

			if (groupProvider.getDefaultGroupIds() == null || groupProvider.getDefaultGroupIds().length == 0)
				return;
		}

		final IPlanModel planModel = fInput.planModel;
		if (planModel == null)
			return;

		final IPlanningAttribute<Object> attribute = planModel.findAttribute(IPlanItem.WORKFLOW_STATEGROUP);
		if (attribute == null)
			return;

		// The error callback ignores failures, so no button is added when loading fails.
		final Future<Void, Object> future = new Future<Void, Object>();
		future.setErrCallback(new IFuture.IResultCallback<Object>()
		{
			public void call(Object result)
			{
				// nothing to do
			}
		});
		future.setCallback(new IFuture.IResultCallback<Void>()
		{
			public void call(Void result)
			{
				// Re-enables the combo box that was disabled before initialize was called.
				fComboBox.setEnabled(true);
				final IWorkflowStateGroup[] stateGroups = (IWorkflowStateGroup[]) attribute.getValueSet(null).getAllValues();
				
				// With no state groups there is nothing to configure, so no button is created.
				if (stateGroups.length == 0)
				{
					return;	
				}
				
				createConfigureScrumBoardButton(stateGroups, (IViewModeDescription) fItem);
				HTMLElement actionContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), container);
				dojo.place(fConfigureScrumBoardAction.domNode, actionContainer);
			}
		});
		// Disabled before initialize starts, so the selection can't change while the attribute is
		// loading.
		fComboBox.setEnabled(false);
		// Loads only the workflow state group attribute for the plan model itself. The future's
		// callbacks run once loading ends.
		planModel.initialize(new IPlanningAttributeIdentifier[] { attribute }, new IPlanElement[] { planModel }, future, new Flag[0]);
	}
	
	/**
	 * Creates "Configure Board" button which, on click, spawns configuration widget
	 * @param stateGroups
	 * @param viewMode
	 */
	private void createConfigureScrumBoardButton(final IWorkflowStateGroup[] stateGroups, final IViewModeDescription viewMode)
	{
		AbstractFormWidget.IClickHandler handler = new AbstractFormWidget.IClickHandler()
		{
			public boolean handleClick(MouseEvent event)
			{
				// The widget is created once and reused on later clicks.
				if (fConfigurationWidget == null) {
					createBoardConfigurationWidget(stateGroups, viewMode);
					dojo.place(fConfigurationWidget.domNode, dojo.body());
				}
				
				positionConfigurationWidget();
				
				connectHandlers();
				// The button stays disabled until the widget's close handler re-enables it. This
				// keeps a second click from connecting the listeners again and overwriting the
				// stored handles.
				fConfigureScrumBoardAction.setEnabled(false);
				
				// Returns false from the click handler.
				return false;
			}
		};
		FlatButton.FlatButtonParameters params = new FlatButton.FlatButtonParameters("Configure Board", EditorActionsImagePool.EDIT_WORK_ITEM.toUri(), handler);

		fConfigureScrumBoardAction = new FlatButton(params);
	}

	

	/**
	 * Creates configuration widget
	 * @param stateGroups
	 * @param viewMode
	 */
	private void createBoardConfigurationWidget(final IWorkflowStateGroup[] stateGroups, final IViewModeDescription viewMode) {
		ScrumBoardConfigurationWidget.ScrumBoardConfigurationWidgetParams params = new ScrumBoardConfigurationWidget.ScrumBoardConfigurationWidgetParams();
		params.data = fInput;
		params.stateGroups = stateGroups;
		params.closeHandler = new ScrumBoardConfigurationWidget.ICloseHandler(){

			@Override
			public void onClose(IConfigurationElement changedConfiguration) {
				fConfigureScrumBoardAction.setEnabled(true);
				disconnectHandlers();
				// A null configuration means nothing changed, so the plan mode is left alone.
				if (changedConfiguration != null) {
					fInput.planMode.replaceConfigurationElement(fItem, changedConfiguration);
				}
			}
			
		};
		params.configuration = viewMode;
		
		// Kanban view modes get the Kanban subclass with the same params object. Every other
		// implementation gets the plain scrum board widget.
		if ("com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode" == viewMode.getImplementationName()) {
			fConfigurationWidget = new KanbanBoardConfigurationWidget((BoardColumnsConfigurationWidget.BoardColumnsAndLimitsConfigurationWidgetParams)params);			
		} else {
			fConfigurationWidget = new ScrumBoardConfigurationWidget(params);
		}
		
		// The fixed width must match BOARD_CONFIGURATION_WIDTH, because
		// positionConfigurationWidget uses that constant to keep the widget inside the viewport.
		fConfigurationWidget.domNode.style.width = BOARD_CONFIGURATION_WIDTH + "px";
	}
	
	/**
	 * Registers event handlers for this cell.
	 */
	private void connectHandlers() {
		fConnect = dojo.connect(dojo.body(), MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent event) {
				// Clicks inside the widget or its descendants are ignored. Any other click on the
				// body closes the widget if it is shown and shows it otherwise.
				if (event.target != fConfigurationWidget.domNode
						&& !dojo.isDescendant((HTMLElement) event.target, fConfigurationWidget.domNode)) {
					if(fConfigurationWidget.isShown()) {
						fConfigurationWidget.close();
					}
					else {
						fConfigurationWidget.show();
					}
				}
			}
		});
		
		// Scrolling and resizing move the button, so both listeners place the widget again.
		fScrollConnect = dojo.connect(BrowserEnvironment.window, "onscroll", new IEventHandler<UIEvent>(){

			@Override
			public void handle(UIEvent event) {
				positionConfigurationWidget();
			}
			
		});
		
		fResizeListener = ResizeNotifier.register(new ResizeNotifier.ResizeNotifierParameters(new Window.IDeferredRunnable() {
			@Override
			public void run() {
				positionConfigurationWidget();
			}
		}));
	}

	/**
	 * Disconnects all event listeners registered by this cell
	 */
	private void disconnectHandlers() {
		// Each handle is cleared after disconnecting, so calling this from both onClose and
		// doDestroy does no harm.
		if (fConnect != null) {
			dojo.disconnect(fConnect);
			fConnect = null;
		}
		
		if (fScrollConnect != null) {
			dojo.disconnect(fScrollConnect);
			fScrollConnect = null;
		}
		
		if (fResizeListener != null) {
			ResizeNotifier.unregister(fResizeListener);
			fResizeListener = null;
		}
	}

	/**
	 * Tries to make sure that the configuration widget is fully visible on the screen
	 */
	private void positionConfigurationWidget()
	{
		dojo.Coordinates buttonPosition = dojo.position(fConfigureScrumBoardAction.domNode);
		// The widget's top sits 30px below the button's top.
		fConfigurationWidget.domNode.style.top = (buttonPosition.y + 30) + "px"; 
		
		int paddingLeft = 10;
		int x = buttonPosition.x + paddingLeft;
		dijit.ViewportDescription viewport = dijit.getViewport();
		// If the widget would spill past the right edge, it is aligned to that edge. Example:
		// button x 500 in a 1200px viewport gives x = 510, and 510 + 800 > 1200, so x becomes 400.
		if (viewport.w < x + BOARD_CONFIGURATION_WIDTH) {
			x = (viewport.w - BOARD_CONFIGURATION_WIDTH);
		}
		
		// Left is never less than 35px. Example: a 700px viewport gives x = 700 - 800 = -100, so
		// left is set to 35px.
		if (x < 35) {
			fConfigurationWidget.domNode.style.left = "35px"; 
		}
		else {
			fConfigurationWidget.domNode.style.left = (x) + "px"; 
		}
	}
	
	@Override
	protected void doDestroy()
	{
		// Listeners are removed first, so no scroll or resize callback can reach the widget after
		// it has been destroyed.
		disconnectHandlers();
		if (fConfigurationWidget != null)
		{
			fConfigurationWidget.destroy(false);
			fConfigurationWidget = null;
		}

		if (fConfigureScrumBoardAction != null)
		{
			fConfigureScrumBoardAction.destroy(false);
			fConfigureScrumBoardAction = null;
		}
		// The superclass cleanup runs last, after this cell's own widgets are gone.
		super.doDestroy();
	}

}
