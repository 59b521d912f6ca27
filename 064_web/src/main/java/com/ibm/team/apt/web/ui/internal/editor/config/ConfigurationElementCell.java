/*
 * Shows a combo box of the input's configuration elements that match the fMaster derived from the
 * row's element, and replaces that element when the user picks another. The preselected entry is
 * the row's element itself unless it is instance-based. In that case it is the first listed
 * element with the same implementation name. onSlave, bound by name as the combo's selection
 * listener, turns each pick into a replacement in the plan mode.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IParameter;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ConfigurationElementCell extends AbstractGadget {

	protected Master fMaster;
	protected ComboBox fComboBox;
    
    protected static final String CLASS_LABEL_HEADER="labelHeader"; //$NON-NLS-1$
	
	public ConfigurationElementCell(IPropertyColumn column, IViewEntry<? extends IMappable> item, GridViewer viewer) {
		super(column, item, viewer);
		fMaster=Master.fromElement(fItem);
	}
	
	@Override
	protected void doFillCellContent(HTMLElement container) {
    	assert fItem instanceof IConfigurationElement;
    	dojo.addClass(container, "com-ibm-team-apt-web-ui-internal-editor-config-ConfigurationElementCell"); //$NON-NLS-1$
    	dojo.addClass(container, "optionElement"); //$NON-NLS-1$
    	IUIItem selected=null;
    	if(!ResolvedPlanMode.isInstanceBased(fItem)) {
    		selected=(IUIItem)fItem;
    	}
    	JSArray<IUIItem> items=new JSArray<IUIItem>();
    	for(IUIItem item : fInput.configurationElements) {
    		if(fMaster.matches(item)) {
    			items.push(item);
    			// Once a match is found, later elements with the same implementation name are
    			// still listed but are not selected.
    			if(selected==null && areSame((IConfigurationElement)fItem, (IConfigurationElement)item))
    				selected=item;
    		}
    	}
    	HTMLElement comboBoxContainer=(HTMLElement)dojo.create(HTMLTags.DIV, null, container);
    	fComboBox=new ComboBox(new ComboBox.ComboBoxParameters());
    	fComboBox.add(items.toArray());
    	fComboBox.setSelected(selected);
    	comboBoxContainer.appendChild(fComboBox.domNode);
    	fComboBox.getListener().addListener((ComboBox.ISelectionListener)Functions.getFunction(this, "onSlave"));
	}

	
    @Override
    protected void doDestroy() {
    	fComboBox.destroy(false);
    	super.doDestroy();
    }
    
    protected boolean areSame(IConfigurationElement item1, IConfigurationElement item2) {
    	if(item1.getImplementationName()==item2.getImplementationName()) {
    		return true;
    	}
    	return false;
    }
    
    private void onSlave(IUIItem entry) {
    	// An instance-based choice is replaced by a new instance from ResolvedPlanMode before any
    	// parameters are copied onto it.
    	if(ResolvedPlanMode.isInstanceBased(entry)) {
    		entry=ResolvedPlanMode.newInstance(entry);
    	}
    	if(fItem instanceof IConfigurationElement) {
	    	// Carries over each parameter of the current element whose key the new entry lacks,
	    	// while keys the entry already has keep their own values. For example, a current
	    	// "expression" parameter is copied only if the entry has no "expression".
	    	for(IParameter parameter : ((IConfigurationElement)fItem).getParameters()) {
	    		if(((IConfigurationElement)entry).getParameter(parameter.getKey())==null) {
	    			((IConfigurationElement)entry).setParameter(parameter.getKey(), parameter.getValue());
	    		}
	    	}
    	}
    	fInput.planMode.replaceConfigurationElement(fItem, entry);
    }
    	

}
