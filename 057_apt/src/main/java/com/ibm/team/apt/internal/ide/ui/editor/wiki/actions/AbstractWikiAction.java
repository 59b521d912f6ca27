/*
 * Base for wiki viewer actions that are enabled only while the viewer has a non-empty text
 * selection. The constructor registers a listener that calls update on every selection change. It
 * then calls update once, so the initial state matches the current selection.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.actions;

import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.texteditor.IUpdate;

public abstract class AbstractWikiAction extends Action implements IUpdate {

  protected WikiViewer fViewer;

  protected ISelectionChangedListener fSelectionListener = new ISelectionChangedListener() {
    public void selectionChanged(SelectionChangedEvent event) {
      update();
    }
  };

  protected AbstractWikiAction(WikiViewer viewer, String text, ImageDescriptor image) {
    super(text, image);

    fViewer = viewer;
    fViewer.addSelectionChangedListener(fSelectionListener);
    update();
  }

  public void update() {
    ITextSelection selection = (ITextSelection) fViewer.getSelection();
    // Casts the selection to ITextSelection. A zero-length selection, such as a bare caret,
    // disables the action.
    setEnabled(selection.getLength() > 0);
  }

}
