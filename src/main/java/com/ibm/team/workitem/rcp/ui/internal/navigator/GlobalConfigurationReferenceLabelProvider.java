/*
 * Sets the viewer text for a GlobalConfigurationReferenceAdapter by binding the reference's label
 * into a localized pattern.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.GlobalConfigurationReferenceAdapter;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Label provider for GlobalConfigurationReferenceAdapter, since it is not a workbench element 
 * and so the default provider can't be used.
 */
public class GlobalConfigurationReferenceLabelProvider extends TypeLabelProvider {

	/**
	 * Constructor for GlobalConfigurationReferenceLabelProvider
	 */
	public GlobalConfigurationReferenceLabelProvider(){}

	/**
	 * @see com.ibm.team.jface.labelProviders.TypeLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, java.lang.Object)
	 */
	public void updateLabel(ViewerLabel label, Object element) {
		// Any other element type leaves the label unchanged.
		if (element instanceof GlobalConfigurationReferenceAdapter) {
			GlobalConfigurationReferenceAdapter adapter = (GlobalConfigurationReferenceAdapter)element;
			
			OSLCReference gcRef = adapter.getGlobalConfigurationReference();
			// A missing reference and a reference without a label both fall back to the "not set"
			// message, so the bind below never gets a null argument.
			String gcLabel = gcRef == null ? null : gcRef.getLabel(); 
			if (gcLabel == null){
				gcLabel = Messages.GlobalConfigurationReferenceLabelProvider_GLOBAL_CONFIGURATION_NOT_SET;
			}
			
			// NLS.bind puts gcLabel into the pattern's placeholder.
			label.setText(NLS.bind(Messages.GlobalConfigurationReferenceLabelProvider_GLOBAL_CONFIGURATION_LABEL, gcLabel));
		}
	}

}
