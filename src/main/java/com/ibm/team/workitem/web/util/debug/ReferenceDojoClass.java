/*
 * Empty DojoObject subclass whose property names DebuggerUtil.trace skips as base methods.
 */
package com.ibm.team.workitem.web.util.debug;

import com.ibm.jdojo.lang.DojoObject;

class ReferenceDojoClass extends DojoObject implements IReferenceDojoInterface {}
