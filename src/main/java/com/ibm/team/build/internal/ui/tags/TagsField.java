/*
 * Attaches tag content assist to an SWT Text. The constructor stores the text and the shared
 * TagContentProposalProvider, then wires a ContentProposalAdapter whose contents come from a
 * TagsTextContentAdapter, and adds a decoration that is shown only while the text has focus.
 * Accepted proposals are not inserted by the adapter. The same TagsTextContentAdapter receives
 * them as a listener and rewrites the text. dispose only reaches the provider, which cancels its
 * tag-fetching job.
 */
package com.ibm.team.build.internal.ui.tags;

import com.ibm.team.build.internal.ui.dialogs.tags.BuildUICategoryDialogMessages;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class TagsField
{
  private Text fText;
  private TagContentProposalProvider fTagProvider;
  private ControlDecoration fDecoration;
  private ContentProposalAdapter fProposalListener;

  public TagsField(Text text, TagContentProposalProvider proposalProvider)
  {
    fText = text;
    fTagProvider = proposalProvider;
    
    init();
  }
  
  private void init() {
    setupContentAssist();
    setupDecoration();
  }

  private void setupDecoration()
  {
    fDecoration = new ControlDecoration(fText, SWT.TOP | SWT.LEFT);
    
    fDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage());
    fDecoration.setDescriptionText(BuildUICategoryDialogMessages.getContentAssistMessage());
    // Starts hidden; the focus listener registered below shows it on focus gained and hides it on
    // focus lost.
    fDecoration.hide();
    
    fText.addFocusListener(getTextFocusListener(fDecoration));
  }
  
  /**
   * Protected factory, so a subclass can return a different listener for the same decoration.
   */
  protected FocusListener getTextFocusListener(final ControlDecoration decoration) {
    return new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        decoration.show();
      }

      public void focusLost(FocusEvent e)
      {
        decoration.hide();
      }

    };
  }

  private void setupContentAssist()
  {
    IBindingService bindingService = (IBindingService)PlatformUI.getWorkbench().getAdapter(IBindingService.class);
    TriggerSequence[] activeBindings = bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
    
    KeyStroke keyStroke;
    
    // Falls back to MOD1+Space (Ctrl+Space, or Command+Space on macOS) when the content-assist
    // command has no active binding, or when the first trigger of its first binding is not a plain
    // key stroke. Otherwise that key stroke is reused.
    if(activeBindings.length == 0 || activeBindings[0].getTriggers().length <= 0 || !(activeBindings[0].getTriggers()[0] instanceof KeyStroke)) {
      keyStroke = KeyStroke.getInstance(SWT.MOD1, ' ');
    } else {
      keyStroke = (KeyStroke)activeBindings[0].getTriggers()[0];
    }

    TagsTextContentAdapter tagsContentAdapter = new TagsTextContentAdapter(fText); 
    // Typing '*' also opens the proposals, because it is passed as the auto-activation character.
    fProposalListener = new ContentProposalAdapter(fText, tagsContentAdapter, fTagProvider, keyStroke, new char[]{'*'});
        
    // PROPOSAL_IGNORE stops the adapter from changing the text itself; insertion happens in
    // proposalAccepted through the listener added below.
    fProposalListener.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
    // Keystrokes still reach the text while the proposal popup is open.
    fProposalListener.setPropagateKeys(true);
    
    fProposalListener.addContentProposalListener(tagsContentAdapter);
  }
  
  public void dispose() {
    fTagProvider.dispose();
  }
  
  protected ControlDecoration getDecoration() {
    return fDecoration;
  }

  
  protected ContentProposalAdapter getProposalListener() {
    return fProposalListener;
  }
  
  public Text getText()
  {
    return fText;
  }
}
