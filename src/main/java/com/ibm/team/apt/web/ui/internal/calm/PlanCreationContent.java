/*
 * Declares an empty templated Dojo widget that adds nothing to what it inherits.
 */
package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;

public class PlanCreationContent extends _Widget implements _Templated {
}
