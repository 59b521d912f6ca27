/*
 * Turns queryable attributes and attribute values from several project areas into one merged list
 * of content-assist proposals. Each project area is converted by the single-project
 * IProposalsConversionService, and the results are merged into a LinkedHashMap keyed by proposal
 * text, so equal texts from different areas show up once. For values, a type-specific
 * cross-project converter chosen from the first attribute can take over the whole conversion
 * instead. Single-attribute input is reshaped into one-element lists and sent through the
 * list-based path.
 */
package com.ibm.team.qp.crossproject.services.internal.proposals;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalsConversionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectProposalsConversionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectProposalsConversionServiceByType;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CrossProjectProposalsConversionService extends AbstractService implements ICrossProjectProposalsConversionService {

	@Override
	public List<IProposal> convertAttributesListToProposals(Map<IProjectAreaHandle, List<IQueryableAttribute>> attributes,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		IProposalsConversionService service = (IProposalsConversionService) getService(IProposalsConversionService.class);
		
		// The map is keyed by proposal text. For a repeated key, put replaces the proposal but
		// keeps the key's first position: if area A and then area B both give "Status", the list
		// holds one "Status" at A's place with B's proposal.
		Map<String, IProposal> result = new LinkedHashMap<String, IProposal>();
		
		for (Entry<IProjectAreaHandle,List<IQueryableAttribute>> entry : attributes.entrySet()) {
			addAll(service.convertAttributesToProposals(entry.getValue(), entry.getKey(), sessionContext), result);
		}
		
		// The result is a new list, so callers can change it without touching the map.
		return new ArrayList<IProposal>(result.values());
	}

	/**
	 * Later proposals with the same text replace earlier ones; see the merge rule in
	 * convertAttributesListToProposals.
	 */
	private void addAll(List<IProposal> proposals, Map<String, IProposal> map) {
		for(IProposal proposal : proposals) {
			map.put(proposal.getText(), proposal);
		}
	}

	@Override
	public List<IProposal> convertAttributesToProposals(Map<IProjectAreaHandle, IQueryableAttribute> attributes, ISessionContext sessionContext) throws TeamRepositoryException {
		LinkedHashMap<IProjectAreaHandle, List<IQueryableAttribute>> mapToSingleEntryList = new LinkedHashMap<IProjectAreaHandle, List<IQueryableAttribute>>();
		for (Entry<IProjectAreaHandle, IQueryableAttribute> entry : attributes.entrySet()) {
			// Arrays.asList gives a fixed-size list holding just this project area's one
			// attribute, so it can go through the list-based path.
			mapToSingleEntryList.put(entry.getKey(), Arrays.asList(new IQueryableAttribute[] { entry.getValue() }));
		}
		return convertAttributesListToProposals(mapToSingleEntryList, sessionContext);
	}

	@Override
	public List<IProposal> convertValuesToProposals(Map<IProjectAreaHandle,Map<IQueryableAttribute,List<Object>>> valuesMap,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// Returning early matters: getProposalsConversionServiceByType calls iterator().next(),
		// which would throw NoSuchElementException on an empty map.
		if(valuesMap.isEmpty()) {
			return Collections.emptyList();
		}
		
		// The type-specific service is chosen from one attribute only and then handles the whole
		// map, project areas and attributes alike.
		ICrossProjectProposalsConversionServiceByType<Object> proposalsConversionServiceByType = getProposalsConversionServiceByType(valuesMap, sessionContext);
		if(proposalsConversionServiceByType != null) {
			return proposalsConversionServiceByType.convertValuesToProposals(valuesMap, sessionContext);
		}
		
		// Without a type-specific service, each project area is converted on its own and merged by
		// proposal text, as for attributes.
		Map<String,IProposal> result = new LinkedHashMap<String,IProposal>();
		for (Entry<IProjectAreaHandle,Map<IQueryableAttribute,List<Object>>> projectAreaEntry : valuesMap.entrySet()) {
			addAttrValues(projectAreaEntry.getKey(), projectAreaEntry.getValue(), result, sessionContext);
		}
		return new ArrayList<IProposal>(result.values());
	}
	
	private void addAttrValues(IProjectAreaHandle projectArea, Map<IQueryableAttribute,List<Object>> attrToVals, Map<String,IProposal> result, ISessionContext sessionContext) throws TeamRepositoryException {
		IProposalsConversionService service = (IProposalsConversionService) getService(IProposalsConversionService.class);
		for (Entry<IQueryableAttribute,List<Object>> entry : attrToVals.entrySet()) {
			// Attributes whose value list is empty are skipped, so the single-project service is
			// never asked to convert nothing.
			if(!entry.getValue().isEmpty()) {
				addAll(service.convertValuesToProposals( entry.getKey(), entry.getValue(), projectArea, sessionContext), result);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private ICrossProjectProposalsConversionServiceByType<Object> getProposalsConversionServiceByType(Map<IProjectAreaHandle, Map<IQueryableAttribute, List<Object>>> valuesMap, ISessionContext sessionContext) {
		// The attribute used is the first key of the first project area's map, so that inner map
		// must have at least one entry.
		IQueryableAttribute attribute = valuesMap.values().iterator().next().keySet().iterator().next();
		return (ICrossProjectProposalsConversionServiceByType<Object>)((IAttributeTypeServiceProvider)getService(IAttributeTypeServiceProvider.class)).
				getServiceFor(attribute, ICrossProjectProposalsConversionServiceByType.class, this, sessionContext);
	}
}
