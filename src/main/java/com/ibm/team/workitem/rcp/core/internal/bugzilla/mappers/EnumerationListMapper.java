/*
 * Copies a multi-line report field into an enumeration-list attribute. Each non-empty line is a
 * source literal, mapped through its value mapping to a target literal id. Lines without a mapping
 * are dropped. The target attribute is re-resolved whenever the work item's project area differs
 * from the cached one. The existing literal names are loaded once, at the first copy that finds an
 * attribute, and only whether that list is empty decides whether anything is written. copy returns
 * null on every path.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.EnumerationAttributeType;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class EnumerationListMapper extends AttributeMapper {

	/**
	 * Resolved target list attribute, replaced when a work item from another project area is
	 * copied.
	 */
	private IAttribute fAttribute;
	/**
	 * Names of the literals of fAttribute's enumeration, filled on first use and then kept.
	 */
	private List<String> fExistingLiteralNames;
	
	public EnumerationListMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}


	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		// Re-resolve when nothing is cached yet or when the cached attribute belongs to a
		// different project area.
		if (fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea()) ) {
			fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
		}
		if (fAttribute == null) {
			return null; // attribute not found in the configured process
		}
		
		/*load the list of current existing literal names, if not done yet*/
		if (fExistingLiteralNames == null){
			// getExistingLiteralNames reads fAttribute, so this must stay after the resolve above.
			fExistingLiteralNames = getExistingLiteralNames(workItem, monitor);
		}
		
		List<String> csvLiteralNames = getCsvLiteralNames(data); 
		
		// In either empty case the attribute is neither added nor changed on the work item.
		if (csvLiteralNames.isEmpty() || fExistingLiteralNames.isEmpty()){ /*no source values, no enumeration literals to add*/
			return null;
		}
		
		// Identifiers are collected in source line order, and setValue replaces the whole list. If
		// every line lacks a mapping, an empty list is written.
		List<Identifier<? extends ILiteral>> value = new ArrayList<Identifier<? extends ILiteral>>();
		for (String sourceLiteral : csvLiteralNames){
			if (sourceLiteral == null){
				continue;
			}
			BugzillaMapping.ValueMapping valueMapping = getValueMapping(sourceLiteral);
			// Unlike single-value mappers, an unmapped line is skipped rather than used as a raw
			// literal id.
			if (valueMapping == null) {
				continue;
			}
			// The list attribute's contained type names the enumeration, and the mapping's target
			// id becomes a literal identifier within it.
			EnumerationAttributeType enumerationAttributeType = (EnumerationAttributeType) AttributeTypes.getAttributeType(AttributeTypes.getContainedType(fAttribute.getAttributeType()));
			Identifier<? extends ILiteral> literalIdentifier = Identifier.create(enumerationAttributeType.getEnumerationType(), valueMapping.getTargetId());
			if (literalIdentifier != null){
				value.add(literalIdentifier);
			}
		}
		if (!workItem.hasAttribute(fAttribute))
			workItem.addCustomAttribute(fAttribute);
		workItem.setValue(fAttribute, value);

		return null;
	}
	
	/**
	 * Example: "High\nLow\n\nMedium" gives ["High", "Low", "Medium"]. Blank lines are skipped but
	 * lines are not trimmed. A null or whitespace-only value gives an empty list.
	 */
	private List<String> getCsvLiteralNames (ReportData data){
		List<String> enumerationsList = new ArrayList<String>();
		
		String itemListValue = data.getString(getAttributeMapping().getSourceId());
		if (itemListValue!=null && itemListValue.trim().length()!=0) {
			
	        BufferedReader reader = new BufferedReader(new StringReader(itemListValue));
			String line =  null;
			try {
                while ((line = reader.readLine()) != null) {
                	if (line.length() != 0)
                		enumerationsList.addAll(Arrays.asList(line.split("\n")));
                }

			} catch (IOException e) {
			}
		}
		
		return enumerationsList;
	}

	/**
	 * Resolves fAttribute's enumeration through the work item's repository client and keeps only
	 * the literal names.
	 */
	private List<String> getExistingLiteralNames(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException{
		List<String> existingLiteralNames = new ArrayList<String>();
		ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
		IWorkItemClient client = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		
		List<? extends ILiteral> existingLiterals = client.resolveEnumeration(fAttribute, monitor).getEnumerationLiterals();
		
		for (ILiteral cur : existingLiterals){
			existingLiteralNames.add(cur.getName());
		}
		
		return existingLiteralNames;
			
	}
}
