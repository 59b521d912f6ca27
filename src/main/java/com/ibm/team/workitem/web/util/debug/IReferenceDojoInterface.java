/*
 * Empty interface with no members, implemented only by ReferenceDojoClass.
 */
package com.ibm.team.workitem.web.util.debug;

interface IReferenceDojoInterface {}
