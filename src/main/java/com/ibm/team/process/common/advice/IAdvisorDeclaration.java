package com.ibm.team.process.common.advice;

/**
 * The declaration of an advisor (a precondition) configured for an operation, as a process
 * client hands it out for an operation in a process area.
 */
public interface IAdvisorDeclaration {
}
