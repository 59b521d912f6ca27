package com.ibm.team.workitem.common.internal.identifiers;

/**
 * Marks identifiers (Identifier&lt;IPublicType&gt;) of attribute types in their public form, the form
 * templates name them by.
 */
public interface IPublicType {
}
