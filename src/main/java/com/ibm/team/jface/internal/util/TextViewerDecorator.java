/*
 * Base for add-ons attached to a text viewer and later removed.
 */
package com.ibm.team.jface.internal.util;

import org.eclipse.jface.text.TextViewer;

public abstract class TextViewerDecorator {

	public abstract void install(TextViewer textViewer);

	public abstract void uninstall();

}
