package com.ibm.team.process.internal.authoring.jfs.views;

/**
 * Plain holder of a process authoring element as a query of the JFS variant finds it: its URI,
 * title, description and language, held as in the common views.
 */
public class ElementView extends com.ibm.team.process.internal.authoring.common.views.ElementView {

}
