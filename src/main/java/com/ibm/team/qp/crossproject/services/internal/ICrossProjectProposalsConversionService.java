/*
 * Declares conversions from project-keyed attributes, or project-keyed attribute values, into one
 * flat list of proposals, each run within a session context.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;
import java.util.Map;

public interface ICrossProjectProposalsConversionService {

	/**
	 * Input nests untyped value lists under each attribute, under each project area handle.
	 */
	List<IProposal> convertValuesToProposals(Map<IProjectAreaHandle, Map<IQueryableAttribute, List<Object>>> values, ISessionContext context) throws TeamRepositoryException;

	/**
	 * Each project may map to several attributes here, whereas convertAttributesToProposals takes
	 * exactly one per project.
	 */
	List<IProposal> convertAttributesListToProposals(Map<IProjectAreaHandle,List<IQueryableAttribute>> attributes, ISessionContext context) throws TeamRepositoryException;

	List<IProposal> convertAttributesToProposals(Map<IProjectAreaHandle,IQueryableAttribute> attributes, ISessionContext context) throws TeamRepositoryException;

}
