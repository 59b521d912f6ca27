package com.ibm.team.apt.internal.ide.ui.quickquery;

/**
 * Wrapper for a JavaScript query definition object used by the Quick Query parser.
 *
 */
public interface IQuickQueryDefinition {

}
