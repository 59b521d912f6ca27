package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.Severity;

/**
 * A kind of problem that a plan check reports, with its severity.
 */
public interface IProblemDescription extends IConfigurationElement {

	String getId();

	Severity getSeverity();
}
