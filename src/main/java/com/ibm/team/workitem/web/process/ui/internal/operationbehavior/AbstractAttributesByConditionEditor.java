/*
 * Builds an editor that lists condition rules, each pairing a condition with selected attributes,
 * in a grid, with buttons to add a rule through a dialog and to move selected rules up or down.
 * postCreate creates the buttons and an empty grid. initialize parses the JSON content and starts
 * two chained asynchronous fetches: the work item type configuration, then all project area
 * attributes. When both arrive, the subclass's _getInput builds the model, which is set on the
 * view model, and _updateUI chooses which add button to show. Adds and moves update the view entry
 * and the model entry inside one updateModel call so the two stay in step, and modelChanged
 * reports edits to the container.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.promise.Promise.IDeferredHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArray.IComparator;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.ProvidersConfiguration.ProviderType;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModelStore;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AbstractAttributesByConditionModelEntry;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.IModelChangeHandler;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AttributesByConditionGadgetFactory;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AttributesByConditionGadgetFactory.AttributesByConditionSelectionCell.ISelectionHandler;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AttributesByConditionTransformer;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AttributeWrapper.AttributeComparator;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ConditionProviderWrapper.ConditionProviderComparator;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesByConditionDialog.EditAttributesByConditionDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesByConditionDialog.EditAttributesByConditionInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.IEditAttributesDialogCallback;

import java.util.List;

/*
 * A base class for attribute editors by condition. It contains a button for adding a condition
 * and for moving up/down a selected condition. 
 * A specific behavior dependent grid viewer has to be present to display the list of conditions and
 * the selected attributes. 
 */
public abstract  class AbstractAttributesByConditionEditor extends AbstractOperationBehaviorCustomEditor 
				implements _Templated, 
						   IModelChangeHandler, 
						   ISelectionHandler 
{
    /**
     * The _Templated mixin builds this widget's DOM from this template, and the HTMLElement fields
     * below are filled from that DOM.
     */
    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/AbstractAttributesByConditionEditor.html"); //$NON-NLS-1$
    
    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /////////////////////////////////////////////////////////
    // Dojo attach points
    /////////////////////////////////////////////////////////    

    /* all condition rules are shown in this table */
    private HTMLElement _conditionsTableNode;
    
    /* to move selected condition rule up */
    private HTMLElement _upConditionsButtonNode;
    
    /* to move selected condition rule down */ 
    private HTMLElement _downConditionsButtonNode;
    
    /* to add a new condition rule */
    private HTMLElement _addConditionsButtonNode;
    
    /* tooltip for Add/No Condition buttons */
    private HTMLElement _informationTextNode;

    private Button _moveUpButton;
    private Button _moveDownButton;
    private Button _addConditionsButton;
    private Button _noConditionsButton;
    
    /**
     * Whichever of _addConditionsButton or _noConditionsButton is currently placed in
     * _addConditionsButtonNode. _updateUI removes it before placing another, so the node holds at
     * most one of them.
     */
    private Button _currentAddTableButton;
    
    private GridViewer _gridViewer;
    private ViewModel _viewModel;
    private AttributesByConditionTransformer _transformer;
    /**
     * Stays null until _onReceivingAttributes runs. getContent, changesPending, the add dialog and
     * the move and enable logic all dereference it, so they rely on both fetches having succeeded.
     */
    private AbstractAttributesByConditionModel _attributesByConditionModel;
    
    /**
     * Parsed form of the content string passed to initialize, available to subclasses.
     */
    protected Object _content;
    protected WorkItemTypesModel _workItemTypesModel;
    /**
     * Starts as an empty map and is replaced only when a non-null attribute map arrives.
     */
    protected JSMap<Attribute> _attributeIdToObject = new JSMap<Attribute>();
    protected AttributeComparator _attributeComparator = new AttributeComparator();

    /**
     * Set by destroy and checked by both fetch callbacks, so results that arrive after destruction
     * do not touch destroyed widgets.
     */
    private boolean _isDestroyed;
	/**
	 * Decides between the working add button and the disabled no-conditions button in _updateUI;
	 * it is written both by _getConditionProviders and by _onReceivingAttributes.
	 */
	private boolean _hasConditionProviders = false;
	/**
	 * Controls whether the information node shows the subclass's "no configured attributes" text;
	 * it becomes true once a rule exists or is added.
	 */
	protected boolean _hasConfiguredAttributes = false;

	
    public AbstractAttributesByConditionEditor(AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }
    
    /**
     * The template nodes exist by this point, so the buttons and the grid can be placed into them.
     * The flag is reset so that async callbacks accept their results.
     */
    @Override
    public void postCreate() {
        super.postCreate();
        _isDestroyed = false;
		_addActionButtons();
		_addGridViewer();
	}

    /**
     * Only starts loading; the grid stays empty until the configuration and attribute fetches both
     * succeed.
     */
    @Override
	public void initialize(final String content, String operationBehaviorId) {
    	super.initialize(content, operationBehaviorId);
        _content = dojo.fromJson(content);
        
        // Get WorkItem type data defined in the process. 
        ProcessInfo processInfo = getProcessInformation();
        // Functions.getFunction looks up the handler by its method name as a string, so renaming
        // _onReceivingConfigurationData or _onReceivingError would break this lookup without a
        // compile error.
        IDeferredHandler<WorkItemTypesModel> onSuccess = (IDeferredHandler<WorkItemTypesModel>) Functions
                .getFunction(this, "_onReceivingConfigurationData"); //$NON-NLS-1$
        IDeferredHandler<JSError> onFailure = (IDeferredHandler<JSError>) Functions
                .getFunction(this, "_onReceivingError"); //$NON-NLS-1$
        Deferred<WorkItemTypesModel> result = WorkItemTypesModelStore.fetchConfigurationData(processInfo);
        // Success continues the chain in _onReceivingConfigurationData; failure only logs through
        // _onReceivingError.
        result.then(onSuccess, onFailure);
    }  
    
	// Returns the content of editor as JSON content.
	protected String getContent() {
		// Serialization is delegated to the model, which must already have been built by
		// _onReceivingAttributes.
		return _attributesByConditionModel.getPreconditionData();
	}

	// Returns if there are unsaved changes in the viewer.
	protected boolean changesPending() {
		return _attributesByConditionModel.changesPending();
	}
	
	// Returns whether this editor can be saved.
	protected boolean canSave() {
		return true;
	}
	
	// Validates the editor content.
	protected String validate() {
		return null;
	}	
	
	// Returns all Condition Providers. The list is sorted.
	protected ConditionProviderWrapper[] _getConditionProviders() {
		JSArray<ConditionProviderWrapper> conditionProviderWrappers = new JSArray<ConditionProviderWrapper>();

		// Wraps each non-null provider with its id, sorts the wrappers with
		// ConditionProviderComparator and records whether any providers exist.
		ProviderType[] conditionProviders = _workItemTypesModel.getAllConditionProviders();
		if (conditionProviders != null) {
			for (ProviderType conditionProvider : conditionProviders) {
				if (conditionProvider != null) {
					ConditionProviderWrapper conditionProviderWrapper = new ConditionProviderWrapper();
					conditionProviderWrapper.conditionId = conditionProvider.id;
					conditionProviderWrapper.conditionprovider = conditionProvider;
					conditionProviderWrappers.push(conditionProviderWrapper);
				}
			}
		}

		// sort list of condition providers
		conditionProviderWrappers.sort(new ConditionProviderComparator());

		// The flag uses the length of the raw array, so null entries skipped above still count
		// toward it.
		_hasConditionProviders = (conditionProviders != null && conditionProviders.length > 0);

		return (ConditionProviderWrapper[]) conditionProviderWrappers.toArray();
	}

	// Enable/disable both buttons whenever selection changes in the viewer.
	public void selectionChanged() {
		// Selection can move to or away from the first or last row, which changes what up and down
		// may do.
		_enableDisableUpDownButton();
	}
	
	// called when contents change in grid viewer e.g. rules are added/moved/deleted.
	public void modelChanged() {
		// Moves, adds and deletes all change which rows are first and last, so the container is
		// notified and the buttons are re-evaluated.
		notifyContentChanged();
		_enableDisableUpDownButton();
	}	

    public void destroy(boolean preserveDom) {
    	// Set first, so any fetch callback that is still pending returns early instead of using
    	// the widgets destroyed below.
    	_isDestroyed = true;
    	if(_moveUpButton != null) {
    		_moveUpButton.destroy(preserveDom);
    	}
    	if(_moveDownButton != null) {
    		_moveDownButton.destroy(preserveDom);
    	}
    	if(_addConditionsButton != null) {
    		_addConditionsButton.destroy(preserveDom);
    	}
    	// Both add buttons are destroyed, whether or not they are currently placed, because each
    	// was created in _addActionButtons.
    	if(_noConditionsButton != null) {
    		_noConditionsButton.destroy(preserveDom);
    	}
    	
    	if(_gridViewer != null) {
    		_gridViewer.destroy(preserveDom);
    	}
        super.destroy(preserveDom);
    }
    
    /**
     * Called from _onReceivingAttributes after _workItemTypesModel and _attributeIdToObject have
     * been assigned, so implementations can read both.
     */
    protected abstract AbstractAttributesByConditionModel _getInput();
    /**
     * Shown in the information node when condition providers exist but no rules are configured
     * yet.
     */
    protected abstract String _getNoConfiguredAttributesText();
    
    /**
     * Disables up when any selected entry is first in the model and disables down when any is
     * last. Example with three rules: selecting indices 0 and 2 disables both buttons, while
     * selecting only index 1 enables both. With an empty selection both are disabled.
     */
    private void _enableDisableUpDownButton( ) {
    	List<IViewEntry<?>> selectedEntries = _viewModel.getSelectedEntries();
    	final JSArray<AbstractAttributesByConditionModelEntry> modelEntries = _attributesByConditionModel.getRootElements();

    	boolean isSelected = (selectedEntries.size()>0);

    	if (isSelected) {
    		boolean isFirstSelected = false;
    		boolean isLastSelected = false;
    		// When the model has no root elements, neither flag is set, so a non-empty selection
    		// leaves both buttons enabled.
    		if (modelEntries != null && modelEntries.length > 0) {
    			int lastIndex = modelEntries.length - 1;
    			for (IViewEntry<?> selectedEntry : selectedEntries) {
    				//now we can enable button:
    				if (modelEntries.indexOf((AbstractAttributesByConditionModelEntry)selectedEntry.getElement()) == 0) {
    					isFirstSelected = true;
    				}

    				if (modelEntries.indexOf((AbstractAttributesByConditionModelEntry)selectedEntry.getElement()) == lastIndex) {
    					isLastSelected = true;
    				}
    			}
    		}
    		_moveUpButton.setEnabled(!isFirstSelected);
    		_moveDownButton.setEnabled(!isLastSelected);
    	} else {
    		_moveUpButton.setEnabled(false);
    		_moveDownButton.setEnabled(false);
    	}
    }
    
    /**
     * Up and down start disabled until something is selected. The add and no-conditions buttons
     * are created here but not placed; _updateUI places one of them once data has loaded.
     */
    private void _addActionButtons() {
        ButtonParameters upConditionButtonParams =  new ButtonParameters();
        upConditionButtonParams.title = "Move up the selected condition(s)"; //$NON-NLS-1$
        upConditionButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.MOVE_UP);
        upConditionButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                // dojo.stopEvent cancels the click's default action and its propagation, so the
                // toolbar click does nothing beyond the move.
                dojo.stopEvent(event);
                _moveUpSelectedEntries();
            }
        };
        _moveUpButton = new Button(upConditionButtonParams);
        _moveUpButton.setEnabled(false);
        dojo.place(_moveUpButton.domNode, _upConditionsButtonNode);
        
        ButtonParameters downConditionButtonParams =  new ButtonParameters();
        downConditionButtonParams.title = "Move down the selected condition(s)"; //$NON-NLS-1$
        downConditionButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.MOVE_DOWN);
        downConditionButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                _moveDownSelectedEntries();
            }
        };
        _moveDownButton = new Button(downConditionButtonParams);
        _moveDownButton.setEnabled(false);
        dojo.place(_moveDownButton.domNode, _downConditionsButtonNode);
        
        ButtonParameters addConditionsButtonParams =  new ButtonParameters();
        addConditionsButtonParams.label = "Add...";  //$NON-NLS-1$
        addConditionsButtonParams.title = "Select a condition and configure attributes"; //$NON-NLS-1$
        addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                _configureAttributes();
            }
        };
        _addConditionsButton = new Button(addConditionsButtonParams);
        
        ButtonParameters noConditionsButtonParams =  new ButtonParameters();
        noConditionsButtonParams.label = "Add...";  //$NON-NLS-1$
        noConditionsButtonParams.title = "No conditions are available to configure"; //$NON-NLS-1$
        // This button has no click handler and stays disabled; it only shows that no conditions
        // can be added.
        noConditionsButtonParams.enabled = false;
        _noConditionsButton = new Button(noConditionsButtonParams);
    }
    
    /**
     * The gadget factory receives this editor, which implements ISelectionHandler. The view model
     * is connected to the viewer and the transformer here, but its input is set later in
     * _onReceivingAttributes.
     */
    private void _addGridViewer() {
    	// Initialize Grid Viewer
        _gridViewer = new GridViewer(new GridViewerAttrs(new AttributesByConditionGadgetFactory(this), new JazzTableStyle()));
        
        // Initialize View Model
        _viewModel = new ViewModel();
        _viewModel.setViewer(_gridViewer);
        
        // Transformer class
        _transformer = new AttributesByConditionTransformer();
        
        // Attach transformer
        _viewModel.setModelTransformer(_transformer);
        
        // Place the grid viewer in the dom
        dojo.place(_gridViewer.domNode, _conditionsTableNode);
    }
    
    /**
     * First stage of the load chain. It returns its argument, so the deferred's value passes
     * through unchanged, and it starts the attribute fetch whose result goes to
     * _onReceivingAttributes.
     */
    private WorkItemTypesModel _onReceivingConfigurationData(WorkItemTypesModel workItemTypesModel) {
        if (_isDestroyed) {
            return workItemTypesModel;
        }

        _workItemTypesModel = workItemTypesModel;

		IDeferredHandler<JSMap<Attribute>> onSuccess = (IDeferredHandler<JSMap<Attribute>>) Functions
			.getFunction(this, "_onReceivingAttributes"); //$NON-NLS-1$
		IDeferredHandler<JSError> onError = (IDeferredHandler<JSError>) Functions
			.getFunction(this, "_onReceivingError"); //$NON-NLS-1$
		Deferred<JSMap<Attribute>> deferred = _workItemTypesModel.getAllAttributesInProjectArea();
		deferred.then(onSuccess, onError);
		return workItemTypesModel;    	
    }
    
    /**
     * The error is only logged. The model stays null and no add button is placed.
     */
    private JSError _onReceivingError(JSError error) {
        Console.error(error);
        return error;
    }
    
    /**
     * Final stage of the load chain. It stores the attributes, builds the model through the
     * subclass, feeds the model to the grid and then sets up the add button and the information
     * text.
     */
    private JSMap<Attribute> _onReceivingAttributes(JSMap<Attribute> attributeIdToObject) {
        if (_isDestroyed) {
            return attributeIdToObject;
        }

        if (attributeIdToObject != null) {
        	_attributeIdToObject = attributeIdToObject;
        }
        
        _attributesByConditionModel = _getInput();
        
        _viewModel.setInput(_attributesByConditionModel);
        
        // find out if we have condition providers available
        _hasConditionProviders = _attributesByConditionModel.getConditionProviders().length > 0;
        // find out if there are already configured rules
        _hasConfiguredAttributes = (_attributesByConditionModel.getRootElements().length > 0);

        _updateUI();

        return attributeIdToObject;
    }    
    
    // Based on the fact if there are condition providers and if there are attribute rules defined
    // the 'add' button is enabled or not.
    // The 'add' button is the same button that is used to 'add' a new condition rule.
    private void _updateUI() {
    	
    	if (_currentAddTableButton != null) {
    		_addConditionsButtonNode.removeChild(_currentAddTableButton.domNode);
    	}
    	
        if (!_hasConditionProviders) {
        	// if there are no configured Condition Providers, setup 'no conditions' button
        	dojo.place(_noConditionsButton.domNode, _addConditionsButtonNode);
        	_currentAddTableButton = _noConditionsButton;
            if (_informationTextNode != null) {
            	 _informationTextNode.innerHTML = "No conditions are available to configure. To add conditions, use the Rational Team Concert client for Eclipse IDE."; //$NON-NLS-1$
            }           
        } else {
        	dojo.place(_addConditionsButton.domNode, _addConditionsButtonNode);
        	_currentAddTableButton = _addConditionsButton;
            // When rules already exist, the information text is left as it is.
            if (!_hasConfiguredAttributes) {
                if (_informationTextNode != null) {
                    _informationTextNode.innerHTML = _getNoConfiguredAttributesText();
                }                
            }
        }    	
    }
    
    /**
     * Opens the dialog with labels, supported attributes and providers taken from the model. On OK
     * with pending changes, it appends the new rule to both the view and the model.
     */
    private void _configureAttributes() {
    	
    	EditAttributesByConditionDialogParams params =	new EditAttributesByConditionDialogParams();
    	params.title = _attributesByConditionModel.getAddDialogTitle();
    	params.selectAttributesLabel = _attributesByConditionModel.getSelectAttributesLabel();
    	params.supportedAttributes = _attributesByConditionModel.getSupportedAttributes();
    	params.conditionProviders = _attributesByConditionModel.getConditionProviders();
    	params.okCallback = new IEditAttributesDialogCallback() {
    		public void invoke(final EditAttributesInfo result) {
    			if (result.changesPending) {
    				_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
    					@Override
    					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
    						// The view entry is added at the root, given the empty path, and the
    						// model entry is appended in the same update, so the row order matches
    						// the model order.
    						AbstractAttributesByConditionModelEntry entry = _attributesByConditionModel.getModelEntry((EditAttributesByConditionInfo)result);
    						updateAccessor.addEntry(Domain.Content, new Object[0], entry);
    						_attributesByConditionModel.addEntry(entry);
    						return null;
    					}
    				});
    				// Only the first added rule clears the information text; later additions skip
    				// this.
    				if (!_hasConfiguredAttributes) {
						_hasConfiguredAttributes = true;
						// the tooltip field is cleared as soon as the first entry is added to the gridviewer
						_informationTextNode.innerHTML = "";
					}
    			}
    		}
    	};
    	
    	EditAttributesByConditionDialog dialog = new EditAttributesByConditionDialog(params);
        dialog.show();
    }
    
    // Move selected entries up
    private void _moveUpSelectedEntries() {
    	List<IViewEntry<?>> selectedEntries = _viewModel.getSelectedEntries();
    	// The selection list is copied into a JSArray so it can be sorted with a comparator.
    	JSArray<IViewEntry<?>> sortedSelectedEntries = new JSArray<IViewEntry<?>>(selectedEntries.toArray(new IViewEntry<?>[selectedEntries.size()]));

    	// Sort the selected entries in ascending order
    	sortedSelectedEntries.sort(new IComparator<IViewEntry<?>>() {
    		public int compare(IViewEntry<?> left, IViewEntry<?> right) {
    			return left.getOwnIndex() - right.getOwnIndex();
    		}
    	}); 

    	// Move entries
    	final JSArray<AbstractAttributesByConditionModelEntry> modelEntries = _attributesByConditionModel.getRootElements();
    	if(modelEntries != null) { 
    		// Move selected entries
    		for(final IViewEntry<?> selectedEntry : (IViewEntry<?>[]) sortedSelectedEntries.toArray()) {
    			// The index is taken from the model each time through the loop, so it reflects the
    			// swaps made earlier in the same loop.
    			final int index = modelEntries.indexOf((AbstractAttributesByConditionModelEntry) selectedEntry.getElement());
    			if(index > 0) {
    				_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
    					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
    						// move the view entry
    						updateAccessor.move(selectedEntry, index - 1);
    						// move down the model entry 
    						AbstractAttributesByConditionModelEntry previousEntry = modelEntries.get(index-1);
    						modelEntries.set(index, previousEntry);
    						modelEntries.set(index-1, (AbstractAttributesByConditionModelEntry)selectedEntry.getElement());
    						_attributesByConditionModel.markDirty();
    						return null;
    					}
    				});	
    			}
    		}
    	}
    	return; 
    }

    // Move selected entries down
    private void _moveDownSelectedEntries() {
    	List<IViewEntry<?>> selectedEntries = _viewModel.getSelectedEntries();
    	JSArray<IViewEntry<?>> sortedSelectedEntries = new JSArray<IViewEntry<?>>(selectedEntries.toArray(new IViewEntry<?>[selectedEntries.size()]));

    	// Sort the selected entries in descending order
    	sortedSelectedEntries.sort(new IComparator<IViewEntry<?>>() {
    		public int compare(IViewEntry<?> left, IViewEntry<?> right) {
    			return right.getOwnIndex() - left.getOwnIndex();
    		}
    	}); 

    	// Move entries
    	final JSArray<AbstractAttributesByConditionModelEntry> modelEntries = _attributesByConditionModel.getRootElements();
    	if(modelEntries != null) { 
    		// Move selected entries
    		int lastIndex = modelEntries.length - 1;
    		for(final IViewEntry<?> selectedEntry : (IViewEntry<?>[]) sortedSelectedEntries.toArray()) {
    			final int index = modelEntries.indexOf((AbstractAttributesByConditionModelEntry) selectedEntry.getElement());
    			// Instead of moving the selected row down, the row just below it is moved up into
    			// its index, which gives the same swap.
    			if(index < lastIndex) {
    				_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
    					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

    						// get entry at index+1
    						final AbstractAttributesByConditionModelEntry nextEntry = 
    							modelEntries.get(index+1);     						

    						// The view entry for the next model element is looked up inside the
    						// running update.
    						IViewEntry<?> nextViewEntry = _viewModel.readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {
    							@Override    							
    							public IViewEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
    								// Determine the view entry that belongs to the next model entry
    								return readAccessor.getElementEntry(Domain.Content, new Object[0], nextEntry);
    							}
    						});
    						// If entry was not found in viewer nothing can be moved.
    						if(nextViewEntry != null) {
    							// move down the view entry
    							updateAccessor.move(nextViewEntry, index);
    							
    							// move down the model entry	    					
    							modelEntries.set(index, nextEntry);
    							modelEntries.set(index+1, (AbstractAttributesByConditionModelEntry)selectedEntry.getElement());
    							_attributesByConditionModel.markDirty();    								    						
    						}
    						return null;
    					}
    				});

    			}
    		}
    	}
    	return; 
    }

}
