/*
 * Editor form page that starts out titled with a loading message and, on the first setStatus call,
 * builds a single StatusComposite filling the managed form body. It then retitles itself and shows
 * the given status. Both setStatus overloads share this lazy creation and the relayout, so they
 * expect getManagedForm to already return a form.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public class LoadingPage extends FormPage {
  
  public static final String ID = "com.ibm.team.apt.internal.IterationPlanEditor.LoadingPage"; //$NON-NLS-1$
  
  private StatusComposite fStatusComposite;

  public LoadingPage(FormEditor editor) {
    this(editor, Messages.LoadingPage_LOADING_MESSAGE);
  }
  
  public LoadingPage(FormEditor editor, String partName) {
    super(editor, ID, partName);
  }
  
  public void setStatus(IStatus status, String message, SelectionListener buttonListener) {
    // The composite is built only once; later calls reuse it and replace only its status.
    if (fStatusComposite == null) {
      createContent();
    }
    setPartName(Messages.LoadingPage_STATUS);
    fStatusComposite.setStatus(status, message, buttonListener);
    // layout(true, true) relayouts the body and all its descendants, so the new status text and
    // any button get resized.
    getManagedForm().getForm().getBody().layout(true, true);
  }
  
  public void setStatus(IStatus status) {
    if (fStatusComposite == null) {
      createContent();
    }
    setPartName(Messages.LoadingPage_STATUS);
    fStatusComposite.setStatus(status);
    getManagedForm().getForm().getBody().layout(true, true);
  }
  
  private void createContent() {
    Composite body = getManagedForm().getForm().getBody();
    GridLayoutFactory.swtDefaults().applyTo(body);

    fStatusComposite = new StatusComposite(body, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(fStatusComposite);
  }
  
}
