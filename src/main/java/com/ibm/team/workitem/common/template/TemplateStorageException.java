package com.ibm.team.workitem.common.template;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A work item template could not be stored, for example because its identifier is taken in the
 * project area.
 */
public class TemplateStorageException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;
}
