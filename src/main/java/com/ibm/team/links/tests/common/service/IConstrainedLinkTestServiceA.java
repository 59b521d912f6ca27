package com.ibm.team.links.tests.common.service;

/**
 * Service interface which performs local transactions to save and delete
 * Auditables and links.  Used to add Auditables and links from Project A 
 * to the repository. 
 * 
 */
public interface IConstrainedLinkTestServiceA extends IConstrainedLinkTestService 
{

}
