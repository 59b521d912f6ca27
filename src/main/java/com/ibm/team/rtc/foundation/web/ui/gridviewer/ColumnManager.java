/*
 * Declares a package-private Dojo-backed class with no members of its own.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.lang.DojoObject;

class ColumnManager extends DojoObject
{
}
