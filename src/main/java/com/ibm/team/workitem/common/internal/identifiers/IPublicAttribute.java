package com.ibm.team.workitem.common.internal.identifiers;

/**
 * Marks identifiers (Identifier&lt;IPublicAttribute&gt;) of work item attributes in their public form,
 * the form templates name them by.
 */
public interface IPublicAttribute {
}
