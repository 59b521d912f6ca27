package com.ibm.team.process.internal.authoring.jfs.views;

/**
 * Plain holder of a process attachment of the JFS variant, held as in the common views.
 */
public class AttachmentView extends com.ibm.team.process.internal.authoring.common.views.AttachmentView {

}
