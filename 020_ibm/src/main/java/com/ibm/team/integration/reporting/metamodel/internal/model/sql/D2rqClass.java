/*
 * Models one class map read from a D2RQ-style mapping as a D2rqData record plus a set of child
 * D2rqProperty objects keyed by name. Properties are added to a lazily created map, from which a
 * name-sorted list can be built and cached. The class also holds a link to a DwMetaType and an
 * owner URI, extracts column names from its URI pattern, and offers several debug dumps chosen by
 * static flags. dispose tears down the map, the list and the DwMetaType back-link.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.sql;

import com.ibm.team.integration.reporting.model.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class D2rqClass extends D2rqData{

	private List<D2rqProperty> d2rqPropertyList;
	
	/**
	 * Created on first access by getD2rqPropertyMap, so callers never see null here.
	 */
	private Map<String,D2rqProperty> d2rqPropertyMap;
	
	private DwMetaType dwMetaType;
	
	private String ownerUri;
	
	public D2rqClass(D2rqData rawData) 
	{
		super(rawData);
	}
	
	public D2rqProperty getD2rqProperty(String propertyName)
	{
		return getD2rqPropertyMap().get(propertyName);
	}
	
	/**
	 * Null is ignored; a property whose getName matches an existing key replaces the earlier one.
	 */
	public void addD2rqProperty(D2rqProperty d2rqProperty)
	{
		if(d2rqProperty == null)
		{
			return;
		}
		getD2rqPropertyMap().put(d2rqProperty.getName(), d2rqProperty);
	}
	
	public Map<String,D2rqProperty> getD2rqPropertyMap()
	{
		if(d2rqPropertyMap == null)
		{
			d2rqPropertyMap = new HashMap<String,D2rqProperty>();
		}
		return d2rqPropertyMap;
	}
	
	/**
	 * Only the sorted form is cached: once built, that same list is returned for any later call
	 * whatever toSort says, and properties added afterward are not in it. Unsorted calls return a
	 * fresh copy of the map values in no defined order and cache nothing.
	 */
	public List<D2rqProperty> getD2rqPropertyList(boolean toSort)
	{
		if(d2rqPropertyList == null)
		{
			Map<String,D2rqProperty> map = getD2rqPropertyMap();
			
			if(!toSort)
			{
				return new ArrayList<D2rqProperty>(map.values());
			}
			
			List<String> nameList = new ArrayList<String>();
			d2rqPropertyList = new ArrayList<D2rqProperty>();
			
			for(String name : map.keySet())
			{
				nameList.add(name);
			}
			
			Collections.sort(nameList);
			
			for(String name : nameList)
			{
				D2rqProperty prop = map.get(name);
				if(prop != null)
					d2rqPropertyList.add(prop);
			}
		}
		return d2rqPropertyList;
	}
	
	/**
	 * Falls back to the meta name when the class carries no definition label value.
	 */
	public String getMetaTypeUri() {
		String uri = getValue(D2rqConstants.nclassDefinitionLabel);
		if(uri == null)
		{
			uri = getMetaName();
		}
		return uri;
	}
	
	public String getMetaTypeName() {
		return getMetaName();
	}
	
	/**
	 * Full dump: the base record, then each property one tab deeper.
	 */
	private void debugDump_(String indent)
	{
		super.debugDump(indent);
		
		if(indent == null)
			indent = "";
		indent += "\t";
		
		for(D2rqProperty p : getD2rqPropertyMap().values())
		{
			p.debugDump(indent);
		}
		
	}
	
	static private boolean debugReferencedTypes = false;
	static private boolean debugReferencingProperties = false;
	static private boolean debugNoUriPatternTypes = false;
	static private boolean debugUriPatterns = false;
	static private boolean debug_ID__ref = false;
	static private boolean debug_extensions = true;

	/**
	 * Only allocated when debugReferencedTypes is set, which is the only branch that reads it;
	 * being static, it prints each referenced class once across all instances.
	 */
	static private Set<String> referencedTypeSet = debugReferencedTypes ? new HashSet<String>() : null;
	
	/**
	 * The flags are tested in order and the first one set runs its mode and returns; the full
	 * recursive dump runs only when none is set.
	 */
	public void debugDump(String indent)
	{
		if(debugReferencedTypes)
		{
			for(D2rqProperty p : getD2rqPropertyMap().values())
			{
				String referenced = p.getValue(D2rqConstants.nrefersToClassMap);
				if(referenced != null)
				{
					if(referencedTypeSet.add(referenced))
					{
						// Drops the map model URI prefix and one separator character.
						FileUtils.debug(referenced.substring(D2rqConstants.mapModelUri.length()+1));
					}
				}
			}
			return;
		}

		if(debugReferencingProperties)
		{
			for(D2rqProperty p : getD2rqPropertyMap().values())
			{
				String referenced = p.getValue(D2rqConstants.nrefersToClassMap);
				if(referenced != null)
				{
					FileUtils.debug(p.getPropertyName());
				}
			}
			return;
		}

		if(debugNoUriPatternTypes)
		{
			if(getValue(D2rqConstants.nuriPattern) == null)
				super.debugDump(indent);
			return;
		}
		
		if(debugUriPatterns)
		{
			getUriPatternColumns();
			return;
		}

		// Reports, for each referencing property ending in "_ID__ref", whether its base name
		// exists; e.g. "OWNER_ID__ref" checks for "OWNER".
		if(debug_ID__ref)
		{
			String sufix = "_ID__ref";
			Set<String> set = new HashSet<String>();
			Set<String> idRefset = new HashSet<String>();
			for(D2rqProperty p : getD2rqPropertyMap().values())
			{
				String name = p.getMetaName();
				set.add(name);
				String referenced = p.getValue(D2rqConstants.nrefersToClassMap);
				if(referenced != null && name.endsWith(sufix))
				{
					idRefset.add(name);
				}
			}

			for(String refName: idRefset)
			{
				String name = refName.substring(0,refName.length()-sufix.length());
				boolean find = set.contains(name);
				FileUtils.debug("Find: "+find+", "+name);
			}
			return;
		}

		// For "_EXT" classes with at least one "_ref" property, prints the class name once, then
		// each such property and its join strings, then a blank line.
		if(debug_extensions)
		{
			if(getMetaName().contains("_EXT"))
			{
				String sufix = "_ref";
				int count = 0;
				for(D2rqProperty p : getD2rqPropertyMap().values())
				{
					String name = p.getMetaName();
					if(name.contains(sufix))
					{
						count++;
					}
				}
				if(count < 1)
				{
					return;
				}
				
				boolean parentDone = false;
				for(D2rqProperty p : getD2rqPropertyMap().values())
				{
					String name = p.getMetaName();
					if(name.contains(sufix))
					{
						if(!parentDone)
						{
							FileUtils.debug(getMetaName());
							parentDone = true;
						}
						FileUtils.debug(name);
						for(String joinString : p.getList(D2rqConstants.njoin))
						{
							FileUtils.debug(joinString);
						}
					}
				}
				if(parentDone)
					FileUtils.debug();
			}
			
			return;
		}
		
		debugDump_(indent);
	}

	public DwMetaType getDwMetaType() {
		return dwMetaType;
	}

	public void setDwMetaType(DwMetaType dwMetaType) {
		this.dwMetaType = dwMetaType;
	}
	
	static private String urlify = "|urlify";
	
	public String[] getUriPatternColumns()
	{
		String str = getValue(D2rqConstants.nuriPattern);
		if(str == null)
		{
			return new String[0];
		}
		
		String[] patterns = str.split("@@");

		List<String> list = new ArrayList<String>();
		
		// Segments alternate between literal text and column names
		boolean isAColumn = false;
		for(String p : patterns)
		{
			if(isAColumn)
			{
				p = p.trim();
				// A "|urlify" suffix is stripped so only the column name remains.
				if(p.endsWith(urlify))
				{
					p = p.substring(0, p.length() - urlify.length());
				}
				list.add(p.trim());
			}
			isAColumn = !isAColumn;
		}
		
		String[] result = list.toArray(new String[0]);
		
		if(debugUriPatterns)
		{
			FileUtils.debug("map:"+getMetaName()+" a d2rq:ClassMap");
			for(String p : result)
			{
				FileUtils.debug(p);
			}
			FileUtils.debug();
		}
		
		return result;
	}

	public String getOwnerUri() {
		return ownerUri;
	}

	public void setOwnerUri(String ownerUri) {
		this.ownerUri = ownerUri;
	}

	@Override
	public void dispose() {
		super.dispose();
		
		if(dwMetaType != null)
		{
			dwMetaType.setD2rqClass(null);
			dwMetaType = null;
		}
		
		if(d2rqPropertyMap != null)
		{
			for(D2rqProperty p : d2rqPropertyMap.values())
			{
				p.dispose();
			}
			d2rqPropertyMap = null;
		}
		
		if(d2rqPropertyList != null)
		{
			d2rqPropertyList.clear();
			d2rqPropertyList = null;
		}
		
	}
}
