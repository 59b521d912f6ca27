/*
 * Form part that fills the editor's header form. The constructor binds a resource manager to the
 * form heading, then decorates the heading, sets the title text and image, and adds a
 * PortEditorHeaderPart that shares the editor's operation runner. The editor's header form must
 * already exist when this is built. dispose drops the references and detaches the part from its
 * managed form.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A header form part for Port editors.
 */
public class PortEditorHeader extends AbstractFormPart {
  private PortEditor fEditor;
  private IOperationRunner fOpRunner;
  private LocalResourceManager fLocalResourceManager;

  private Action fRefreshAction;
  private PortEditorHeaderPart fCurrentPortPart;

  public PortEditorHeader(PortEditor editor, IOperationRunner opRunner) {
    fEditor = editor;
    fOpRunner = opRunner;
    // The manager is owned by the form head, so the title image it creates is freed when the head
    // is disposed. It must exist before createEditorHeader, which sets that image.
    fLocalResourceManager = new LocalResourceManager(JFaceResources
            .getResources(), fEditor.getHeaderForm().getForm().getForm().getHead());
    createEditorHeader();
  }

  /**
   * Decorates the editor's header form and adds the current port part to it.
   */
  public void createEditorHeader() {
    FormToolkit toolkit = fEditor.getHeaderForm().getToolkit();
    toolkit.decorateFormHeading(fEditor.getHeaderForm().getForm().getForm());
    updateTitle();
    // The part gets the same runner as this header, so its operations report through the same
    // runner.
    fCurrentPortPart = new PortEditorHeaderPart(fEditor, fOpRunner);
    fEditor.getHeaderForm().addPart(fCurrentPortPart);
  }

  public String getTitleText() {
    return Messages.PortEditorHeader_HEADER_TITLE;
  }

  public ImageDescriptor getTitleImageDescriptor() {
    return ImagePool.PORT_EDITOR_ICON;
  }

  /**
   * If getTitleText or getTitleImageDescriptor returns null, for example in a subclass override,
   * the heading keeps its current value. Otherwise the image is created through JazzResources with
   * a default fallback.
   */
  protected void updateTitle() {
    String title = getTitleText();
    if (title != null)
        fEditor.getHeaderForm().getForm().setText(title);
    ImageDescriptor image = getTitleImageDescriptor();
    if (image != null)
        fEditor.getHeaderForm().getForm().setImage(JazzResources.getImageWithDefault(fLocalResourceManager, image));
  }

  public void updateEnablement() {
    fRefreshAction.setEnabled(true);
  }

  @Override
  public void setFocus() {
  }

  @Override
  public void dispose() {
    fEditor = null;
    fLocalResourceManager = null;
    fRefreshAction = null;
    fCurrentPortPart = null;
    // Passing null clears the managed form reference held by AbstractFormPart before the
    // superclass dispose runs.
    initialize(null);
    super.dispose();
  }
}
