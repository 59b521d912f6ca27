/*
 * Shows the components of the input's project area as a flat checkbox tree and keeps the UUIDs of
 * checked components in the inherited selected-value list, whose entry at index 1 records whether
 * only components owned in the current project area are shown. Two viewer filters hide components:
 * one keeps those whose owner, found through the input provider's component-to-owner map, is a key
 * of the owner map loaded in setPAOwners, and the other keeps those in the statement's stream
 * scope. Any component hidden by a filter is unchecked and dropped from the selected values.
 * setInput loads the owners and registers the control as a query listener, createContent installs
 * the filters, and stream scope changes rerun the filters on the UI thread.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.common.IMetadataQueryChangeListener;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ComponentTreeViewerControl extends TreeViewConditionControl implements IMetadataQueryChangeListener{

    /**
     * Preferred tree size in characters and lines, passed to the superclass by the constructor.
     */
    private static int WIDTH_HINT_INCHARS = 65;
    private static int HEIGHT_HINT_INCHARS = 7;

    
    //check current project area button
    private Button fCurrentProjectAreaBtn = null;
    
    /**
     * Keyed by owner UUID; only containsKey is used here. setPAOwners leaves it non-null.
     */
    private Map<String,String> fComOwnerNameMap = null;
    
    private ComponentProjectAreaFilter fComPAFilter = null;
    
    private ComponentStreamFilter fComStreamFilter = null;
    
    /**
     * Kept as a field because the owner checks in the project area filter and in
     * isInputObjectChecked read the map it builds in createInput.
     */
    private ComponentInputProvider fComInputProvider = null;
    
    /**
     * Flat content: no element has children or a parent, so the tree shows a single level.
     */
    private class ComponentContentProvider implements ITreeContentProvider {
	
	private Object[] fComponents;
	

	/**
	 * Only array inputs are cached; other inputs are handled by getElements directly.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	    if(oldInput != newInput) {
        	if(newInput instanceof Object[]) {
        	    fComponents = (Object[]) newInput;
        	}
	    }
	}

	public void dispose() {
	    
	}

	public Object[] getChildren(Object parentElement) {
	    return new Object[0];
	}

	public Object getParent(Object element) {
	    return null;
	}

	public boolean hasChildren(Object element) {
	    Object[] children = getChildren(element);
	    if(children != null && children.length > 0){
		return true;
	    }
	    return false;
	}

	/**
	 * A ConditionControlInput yields its value list as an array, or null when that value is not a
	 * List; any other input falls back to the cached array, or else to an empty one.
	 */
	public Object[] getElements(Object inputElement) {
	    Object[] result = null;
	    if(inputElement instanceof ConditionControlInput) {
		Object obj =((ConditionControlInput)inputElement).getValue();
		if(obj instanceof List<?>) {
		    result = ((List<?>) obj).toArray();
		}
	    } else if(this.fComponents != null){
		result = this.fComponents;
	    } else {
		result = new Object[0];
	    }
	    return result;
	}
	
    }

    private class ComponentInputProvider implements IInputProvider {
	
	private Map<String, String> compOwnerMap = null;

	/**
	 * Loads the project area's components and, when there are any, the map from component UUID to
	 * owner UUID; the component list is returned either way. When no components come back, the map
	 * from an earlier call is kept.
	 */
	public Object createInput(IProjectAreaHandle projectAreaHandle, Object element, IProgressMonitor monitor) throws TeamRepositoryException {
	    List<IComponent> components = com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil.getComponentsByProjectArea(projectAreaHandle, false);
	    if(components != null && components.size() > 0) {
		List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
		// An IComponent serves as an IComponentHandle, so each component is added unchanged.
		for(IComponent com : components) {
		    componentHandles.add(com);
		}
		this.compOwnerMap = SCMUtil.getComponentOwnerMap(projectAreaHandle, componentHandles);
		return components;
	    }
	    return components;
	}
	
	public Map<String, String> getCompOwnerMap() {
	    return this.compOwnerMap;
	}
    }
    
    private class ComponentLabelProvider extends LabelProvider {
	
	/**
	 * Elements that are not components get a null label.
	 */
	public String getText(Object element) {
	    String result = null;
	    if(element instanceof IComponent){
		result = ((IComponent) element).getName();
	    }
	    return result;
	}
	
    }
    
    private class ComponentProjectAreaFilter extends ViewerFilter{
	
	/**
	 * Starts true to match the check button's initial state and the "true" flag that
	 * addOtherProperties inserts.
	 */
	private boolean fShowCurrentPA = true;
	
	public void showCurrentPA(boolean isShow) {
	    this.fShowCurrentPA = isShow;
	}
	
	
	/**
	 * When the filter is off, every element passes. When it is on, a component passes only if its
	 * owner is a key of fComOwnerNameMap, and it is then set to the check-all button's state; any
	 * other element is rejected. A rejected element is removed from the selected values and a
	 * selection change is sent, so filtering also edits the query value.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
	    boolean result = !fShowCurrentPA;
	    if(!result && element instanceof IComponent) {
		IComponent comEle = (IComponent) element;
		String comUUId = comEle.getItemId().getUuidValue();
		
		Map<String, String> comOwnerMap = fComInputProvider.getCompOwnerMap();
		if(comOwnerMap != null) {
		    String ownerUUID = comOwnerMap.get(comUUId);
		    if(fComOwnerNameMap != null && fComOwnerNameMap.containsKey(ownerUUID)) {
			result = true;
			checkChecked(element);
		    } else {
			result = false;
		    }
		} else {
		    result = false;
		}
		
		if(!result) {
		    updateAttribute(element, false);
		    notifySelectionChanged(fTreeViewer.getSelection());
		}
	    } 
		return result;
	}
	
	public boolean isShowCurrentPA() {
	    return fShowCurrentPA;
	}
	
    }
    
    private class ComponentStreamFilter extends ViewerFilter {
	
	private boolean fAllStream = true;
	private List<String> fComponentUUIDs = null;
	
	public void setAllStream(boolean isAll) {
	    this.fAllStream = isAll;
	}
	
	/**
	 * Created on first use and returned live, so callers can clear and refill it, as
	 * checkStreamScope does.
	 */
	public List<String> getComponentUUIDs() {
	    if(this.fComponentUUIDs == null) {
		this.fComponentUUIDs = new ArrayList<String>();
	    }
	    return this.fComponentUUIDs;
	}
	
	/**
	 * With all streams every element passes. Otherwise an empty UUID list lets every component
	 * through and a non-empty one keeps only listed components; a dropped component is removed
	 * from the query value, as in the project area filter, and non-component elements are
	 * rejected.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
	    boolean result = fAllStream;
	    if(!result) {
		if(element instanceof IComponent){
		    IComponent comEle = (IComponent) element;
		    String comUUId = comEle.getItemId().getUuidValue();
		    List<String> componentUUIDs = getComponentUUIDs();
		    if(!componentUUIDs.isEmpty() && !componentUUIDs.contains(comUUId)){
			result = false;
			updateAttribute(element, false);
			notifySelectionChanged(fTreeViewer.getSelection());
		    } else {
			result = true;
		    }
		}
	    } 
		return result;
	}
    }
    
    /**
     * Does nothing when the element is null or when the check-all button or the tree is missing or
     * disposed.
     */
    private void checkChecked(Object element) {
	if(element != null &&  fCheckAllButton != null && !fCheckAllButton.isDisposed() && fTreeViewer!= null && !fTreeViewer.getTree().isDisposed()){
	    //set checked state
	    fTreeViewer.setSubtreeChecked(element, fCheckAllButton.getSelection());
	}
    }

    /**
     * Adds or removes the component UUID so the list holds it at most once. The statement is
     * notified only when the list really changed, and nothing happens unless the selected values,
     * the expression and the statement all exist.
     */
    protected void updateAttribute(Object selectObject, boolean checkedState) {
	if((selectObject instanceof IComponent) && fSelectedValues != null && fExpression != null && fStatement != null){
	    String comUUID = ((IComponent) selectObject).getItemId().getUuidValue();
	    boolean isNotifyChanged = false;
	    if(checkedState) {
		if(!fSelectedValues.contains(comUUID)) {
		    fSelectedValues.add(comUUID);
		    isNotifyChanged = true;
		} 
	    } else if(fSelectedValues.contains(comUUID)) {
		fSelectedValues.remove(comUUID);
		isNotifyChanged = true;
	    }
	    
	    if(isNotifyChanged) {
	        fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
	    }
	}
    }
    
    /**
     * The button's label joins the display values only while the button is checked.
     */
    protected void addOtherPropertiesDisplayValues(List<String> listDisplays) {
	if(listDisplays != null) {
	    if(fCurrentProjectAreaBtn != null && !fCurrentProjectAreaBtn.isDisposed() && fCurrentProjectAreaBtn.getSelection()) {
		listDisplays.add(Messages.COMPONENT_TREEVIEW_CONTROLE_CURRENT_PA_BUTTON);
	    }
	}
    }

    /**
     * get real checked element value.
     */
    protected String getRealCheckedElementValue(Object checkedElement){
	String result = null;
	if(checkedElement instanceof IComponent) {
	    result = ((IComponent) checkedElement).getItemId().getUuidValue();
	}
	return result;
    }

    /**
     * Input must be a non-null List of components. After the superclass takes it, components whose
     * UUIDs are already selected are checked again; then the stream scope is applied, which can
     * refresh the tree and rerun both filters, and finally the check-all button state is set.
     */
    protected void inputChanged(Object input) {
	Assert.isLegal(input != null && input instanceof List<?>);
	
	super.inputChanged(input);
	
	if(this.fSelectedValues != null) {
	    List<IComponent> elements = (List<IComponent>) input;
	    if(elements != null) {
		for(IComponent checkElement : elements) {
		    String comUUId = checkElement.getItemId().getUuidValue();
		    if(this.fSelectedValues.contains(comUUId)) {
			fTreeViewer.setSubtreeChecked(checkElement, true);
		    }
		}
	    }
	}
	checkStreamScope();

	firstHandleCheckAllButtonStatus();
    }
    
    /**
     * handle other properties statues, such as filters, sort settings, and so on.
     */
    protected void handleOtherPropertiesStatues() {
	// Index 1 holds the project area flag as text. When it reads false, the button is cleared and
	// the filter turned off without writing the flag back, because isAction is false;
	// Boolean.valueOf reads anything other than "true" (in any case) as false.
	if(fSelectedValues != null && fSelectedValues.size() >= 2){
	    boolean isCurrentPA = Boolean.valueOf(fSelectedValues.get(1));
	    if(!isCurrentPA && fCurrentProjectAreaBtn != null && !fCurrentProjectAreaBtn.isDisposed()){
		fCurrentProjectAreaBtn.setSelection(false);
		handleCurrentProjectAreaStatue(false);
	    }
	}
    }
    
    /**
     * Checked state of an input object; components hidden by the active filter count as checked.
     */
    protected boolean isInputObjectChecked(Object inputObj) {
	// Also stays true when no owner map is loaded yet. While the project area filter is on, the
	// stream filter is not consulted here.
	boolean result = true;
	if(inputObj != null && inputObj instanceof IComponent ) {
	    IComponent comEle = (IComponent) inputObj;
	    String comUUId = comEle.getItemId().getUuidValue();
	    if(fComPAFilter != null && fComPAFilter.isShowCurrentPA()){
		Map<String, String> comOwnerMap = this.fComInputProvider.getCompOwnerMap();
        	if(comOwnerMap != null) {
        	    String ownerUUID = comOwnerMap.get(comUUId);
        	    if(fComOwnerNameMap != null && fComOwnerNameMap.containsKey(ownerUUID)) {
        		result = fTreeViewer.getChecked(inputObj);
        	    } 
        	} 
	    } else if(this.fComStreamFilter != null){
		List<String> componentUUIDs = fComStreamFilter.getComponentUUIDs();
		if(componentUUIDs.isEmpty() || componentUUIDs.contains(comUUId)) {
		    result = fTreeViewer.getChecked(inputObj);
		}
	    }
	} else {
	    result = fTreeViewer.getChecked(inputObj);
	}
	return result;
    }
    
    /**
     * Providers are set before any input arrives; the input provider is also kept in
     * fComInputProvider for the owner lookups.
     */
    public ComponentTreeViewerControl() {
	super();
	setContentProvider(new ComponentContentProvider());
	fComInputProvider = new ComponentInputProvider();
	setInputProvider(fComInputProvider);
	setLabelProvider(new ComponentLabelProvider());
	setWidthHintInChars(WIDTH_HINT_INCHARS);
        setHeightHintInLines(HEIGHT_HINT_INCHARS);
	fCheckNum = 2;
    }
    
    /**
     * setPAOwners reads the project area from the input, so it must run after super.setInput. The
     * listener is added only when a statement is available.
     */
    public void setInput(ConditionControlInput input) {
	super.setInput(input);
	setPAOwners();
	initSelectedValues();
	
	if(this.fStatement != null){
	    this.fStatement.addListener(this);
	}
    }
    
    /**
     * On failure the exception is logged and any earlier map is kept; a null map becomes an empty
     * one, and under it the project area filter hides every component while it is on.
     */
    private void setPAOwners() {

        try {
            this.fComOwnerNameMap = com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil.getComponentOwnerUUIDAndNameMap(getInput().getProjectArea());
    	} catch (TeamRepositoryException e) {
    	    Activator.getDefault().logError(e.getLocalizedMessage(),e);
    	}
	if(this.fComOwnerNameMap == null){
	    this.fComOwnerNameMap = new HashMap<String, String>();
	}
    }
    
    /**
     * Filters are added after the superclass creates fTreeViewer; an element must pass both to be
     * shown.
     */
    @Override
    public void createContent(Composite parent) {
	super.createContent(parent);
	fComPAFilter = new ComponentProjectAreaFilter();
	fComStreamFilter = new ComponentStreamFilter();
	fTreeViewer.setFilters(new ViewerFilter[]{fComPAFilter, fComStreamFilter});
    }


    /**
     * The button starts checked. Setting the selection in code does not fire the SWT listener, so
     * nothing is written to the selected values at creation.
     */
    @Override
    protected void addOtherCheckButtons() {
	QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
	
	fCurrentProjectAreaBtn = toolkit.createButton(fCheckComposite, Messages.COMPONENT_TREEVIEW_CONTROLE_CURRENT_PA_BUTTON, SWT.CHECK);
	fCurrentProjectAreaBtn.addSelectionListener(new SelectionListener(){

	    public void widgetSelected(SelectionEvent e) {
		handleCurrentProjectAreaStatue(true);
	    }

	    public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	    }
	    
	});
	
	fCurrentProjectAreaBtn.setSelection(true);
    }
    
    /**
     * Syncs the filter with the button and refreshes so both filters run again. On a user click
     * only, it replaces the entry at index 1 with the new flag (clearing the box turns "true" into
     * "false") and notifies the statement. The selection and check-all state are updated in every
     * case.
     */
    private void handleCurrentProjectAreaStatue(boolean isAction) {
	fComPAFilter.showCurrentPA(fCurrentProjectAreaBtn.getSelection());
	
	//refresh the tree view and reset the current checked status.
	refreshComponentView();
	
	if(fSelectedValues == null) {
	    initSelectedValues();
	}
	
	if(isAction && this.fSelectedValues != null && fStatement != null && fExpression != null){
	    fSelectedValues.remove(1);
	    fSelectedValues.add(1, Boolean.toString(fCurrentProjectAreaBtn.getSelection()));
	    fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
	}
	
	notifySelectionChanged(fTreeViewer.getSelection());
	
	handleCheckedAllButtonStatus(null, false);
    }
    
    /**
     * Extracts only the project area flag at index 1; a null list or one shorter than two gives
     * null.
     */
    protected List<String> getOtherProperties(List<String> value) {
	if(value != null && value.size() >= 2) {
	    List<String> result = new ArrayList<String>();
	    result.add(value.get(1));
	    return result;
	}
	return null;
    }
    
    /**
     * Inserts the default flag "true" at index 1 and shifts later entries right; the list must
     * already hold at least one entry, or add throws IndexOutOfBoundsException.
     */
    protected void addOtherProperties(List<String> value) {
	if(value != null) {
	    value.add(1,"true");
	}
    }
    
    /**
     * Refresh all the content of the tree control....
     */
    private void refreshComponentView() {
	// The refresh reruns both filters, which may uncheck hidden components and remove them from
	// the selected values.
	fTreeViewer.refresh();
	//reset the check all property...
	handleCheckedAll(false);
	
	fTreeViewer.expandAll();
    }

    protected String getCheckedElementDisplay(Object checkedElement) {
	String result = null;
	if(checkedElement instanceof IComponent) {
	    result  = ((IComponent) checkedElement).getName();
	}
	return result;
    }

    /**
     * Reacts only to stream scope changes. The work is posted with asyncExec and runs later on the
     * UI thread; Display.getCurrent() is non-null only when the event arrives on that thread.
     */
    public void queryChanged(MetadataQueryChangeEvent event) {
	if(event.getType() == MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED) {
	    Display.getCurrent().asyncExec(new Runnable(){
		public void run(){
		    checkStreamScope();
		    handleCheckedAllButtonStatus(null, false);
		}
	    });
	}
    }
 
    /**
     * If no statement exists yet, initSelectedValues is called first. Any exception while reading
     * the scope is logged, and the filter is then left as it is.
     */
    private void checkStreamScope() {
	StreamScope teamScope = null;
	try {
	    if(this.fStatement == null){
		initSelectedValues();
	    }
	    teamScope = this.fStatement.getStreamScope();
	} catch (Exception e) {
	    Activator.getDefault().logError("", e); //$NON-NLS-1$
	}
	
	if(teamScope != null && fComStreamFilter != null) {
	    fComStreamFilter.setAllStream(teamScope.isAllStreams());
	    // The UUID list is replaced only when a specific stream is set; if the stream UUID is null
	    // the earlier list stays, and with all streams the list is not used because every element
	    // passes.
	    if(!teamScope.isAllStreams() && teamScope.getStreamUUID() != null) {
		fComStreamFilter.getComponentUUIDs().clear();
		fComStreamFilter.getComponentUUIDs().addAll(teamScope.getComponentUUIDs());
	    }
	    // The refresh is skipped once the tree widget is disposed, because this also runs from the
	    // posted Runnable.
	    if(fTreeViewer != null && !fTreeViewer.getTree().isDisposed()){
		refreshComponentView();
	    }
	}
    }
}
