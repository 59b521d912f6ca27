/*
 * Abstract dojo widget base for choosing components: the constructor copies selection settings
 * from a ComponentSelectorWidgetParams object into protected fields, and subclasses read those
 * fields to build the selector and report the chosen components through getSelectedComponents. The
 * two handler interfaces let the caller react to selection changes and double-click confirmation.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;

/**
 * Base class for component selector widget
 */
public abstract class AbstractComponentSelectorWidget extends _Widget {
	

	public static interface IComponentSelectionChangeHandler extends IJSFunction {
		public void componentSelectionChanged(boolean value);
	}
	

	public static interface IOnDblClickHandler extends IJSFunction {
		public void closeWithSelection(ComponentDTO component);
	}
	
	
	public static class ComponentSelectorWidgetParams extends _Widget._WidgetParameters {

		public IComponentSelectionChangeHandler selectionChangeHandler;

		public IOnDblClickHandler onDblClickHandler;

		public boolean allowMultiSelection;

		public String[] idsOfSelectedComponents;
		
		public WorkspaceDTO streamOrWorkspace;
		
		public boolean isComponentIdentifiedByName;
		
		public boolean allowSelectionOfComponentsWithSameName;
		
		public String sourceComponentId;

		public boolean showSelectedComponents;
	}

	protected IComponentSelectionChangeHandler _selectionChangeHandler;
	

	protected IOnDblClickHandler _onDblClickHandler;
	

	protected boolean _allowMultipleSelection;
	

	protected String[] _idsOfSelectedComponents;
	
	
	protected boolean _isComponentIdentifiedByName;
	

	protected boolean _allowSelectionOfComponentsWithSameName;
	
	
	protected boolean _showSelectedComponents;
	

	/**
	 * The base widget is set up through super(params) before the settings are copied, and each
	 * setting is read once here, so later changes to scalar params fields are not seen.
	 */
	public AbstractComponentSelectorWidget(ComponentSelectorWidgetParams params) {
		super(params);
		
		this._selectionChangeHandler = params.selectionChangeHandler;
		this._onDblClickHandler = params.onDblClickHandler;
		this._allowMultipleSelection = params.allowMultiSelection;
		// Only the array reference is kept, so edits to the caller's array still show through this
		// field.
		this._idsOfSelectedComponents = params.idsOfSelectedComponents;
		this._isComponentIdentifiedByName = params.isComponentIdentifiedByName;
		this._allowSelectionOfComponentsWithSameName = params.allowSelectionOfComponentsWithSameName;
		this._showSelectedComponents = params.showSelectedComponents;
	}
	

	public abstract ComponentDTO[] getSelectedComponents();
}
