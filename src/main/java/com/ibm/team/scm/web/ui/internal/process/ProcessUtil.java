package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;

public class ProcessUtil extends DojoObject {
	
	private static JSMap<String> _iconMap;
	
	/**
	 * Returns keys mapping to names of all identical components. (For example, if 7 components named "foo" and 3 components named "bar", returns keys "foo" and "bar")
	 * 
	 * @param stream the stream whose components are checked
	 */
	public static String[] getIdenticallyNamedComponentsInStream(WorkspaceDTO stream) {
		// A name seen twice or more lands here once, so "foo" seen 7 times yields one "foo" key.
		JSSet identicallyNamedComponents = new JSSet();
		JSSet componentNames = new JSSet();
		
		if(stream != null && stream.components != null){
			for(ComponentDTO component:stream.components){
				// The first occurrence only records the name; later ones mark it as duplicated.
				if(!componentNames.contains(component.name)){
					componentNames.add(component.name);
				}
				else{
					identicallyNamedComponents.add(component.name);
				}
			}
		}
		// An empty array when the stream or its component list is null.
		return identicallyNamedComponents.keys();
	}
	
	public static JSMap<String> getComponentIconsMap(){
		// Built once on first call; every caller then shares and can alter this same map.
		if(_iconMap == null){
			_iconMap = new JSMap<String>();
			_iconMap.put(ProcessSpecificationConstants.TYPE_COMPONENT, ProcessImagePool.COMPONENT.toUri());
			_iconMap.put(ProcessSpecificationConstants.TYPE_PROJECT_AREA, ProcessImagePool.COMPONENT_PA.toUri());
			_iconMap.put(ProcessSpecificationConstants.TYPE_TEAM_AREA, ProcessImagePool.COMPONENT_TA.toUri());
			_iconMap.put(ProcessSpecificationConstants.TYPE_CONTRIBUTOR, ProcessImagePool.COMPONENT_PERSONAL.toUri());
		}
		return _iconMap;
	}
	
	/**
	* 
	* Given a Component DTO, returns its label: the component name, followed by
	* the owner name in brackets if the component has an owner.
	*                    
	*/
	public static String getComponentLabel(ComponentDTO componentDTO) {
		// componentDTO and its component must be non-null; only the owner is optional.
		String componentLabel = componentDTO.component.name;
		if (componentDTO.owner != null) {
			// E.g. "foo" owned by "bar" becomes "foo [bar]".
			componentLabel += " "+ProcessSpecificationConstants.OPEN_PARENTHESIS+componentDTO.owner.name+ProcessSpecificationConstants.CLOSE_PARENTHESIS; //$NON-NLS-1$
		}
		return componentLabel;
	}
}
