package com.ibm.team.internal.filesystem.ui.editors.port;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Manages the action bars in a Port editor.
 */
public class PortEditorActionBarContributor extends EditorActionBarContributor {
}
