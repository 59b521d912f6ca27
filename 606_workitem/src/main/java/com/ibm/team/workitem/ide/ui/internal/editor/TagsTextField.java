/*
 * Decorated text field for comma-separated tags, with content assist fed from the value set of an
 * attribute. setAttribute stores the attribute and schedules a background job that loads every tag
 * string into a shared list. The proposal provider also schedules that job while the list is null,
 * then polls for up to two seconds. Proposals match the word around the caret with a trailing
 * wildcard and are sorted by collator. Accepting one rewrites the text directly, normalizes it and
 * puts the caret after the tag and its separator.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.WildcardMatcher;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.TagsAttributeType;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class TagsTextField {

    private TagFetchingJob fFetchingJob;
    /**
     * Written by the fetching job on its own thread and read by the proposal provider; null until
     * a fetch succeeds, which the provider reports as proposals not retrieved.
     */
    private List<String> fAllTags;
    private IAttribute fAttribute;
    private DecoratedText fText;
    
    public TagsTextField(Composite parent, ITeamFormPartSite site, int backgroundStyle) {
        if (site != null)
            fText= new DecoratedFormsText(parent, site, SWT.NONE, 2, backgroundStyle);
        else
            fText= new DecoratedText(parent, SWT.NONE, 2);

        
        fFetchingJob= new TagFetchingJob(Messages2.TagsTextField_FETCHING_TAGS);
        KeyStroke keyStroke;
        // Uses the first key stroke bound to the workbench content-assist command, so the field
        // follows the user's key binding. Falls back to the primary modifier plus space when there
        // is no binding or its first trigger is not a key stroke.
        IBindingService bindingService= (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        TriggerSequence[] activeBindings= bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
        if (activeBindings.length != 0 && activeBindings[0].getTriggers().length > 0 && activeBindings[0].getTriggers()[0] instanceof KeyStroke)
            keyStroke= (KeyStroke) activeBindings[0].getTriggers()[0];
        else
            keyStroke= KeyStroke.getInstance(SWT.MOD1, ' ');
        // The asterisk is the auto-activation character. PROPOSAL_IGNORE keeps the adapter from
        // inserting text, so the listener below does all editing.
        ContentProposalAdapter adapter= new ContentProposalAdapter(fText.getText(), new TextContentAdapter(), new TagContentProposalProvider(), keyStroke, new char[] {'*'});
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
        adapter.setPropagateKeys(true);
        
        adapter.addContentProposalListener(new IContentProposalListener() {
            public void proposalAccepted(IContentProposal proposal) {
                // Attempt to put ", " in right place

                if (proposal instanceof TagContentProposal) {
                    Text tags= fText.getText();
                    TagContentProposal prop= (TagContentProposal)proposal;
                    String result;
                    String text= tags.getText();
                    // A begin past the current text appends the tag after a comma. Otherwise the
                    // tag replaces begin..end and is followed by ", ". Example: text "ab, fo" with
                    // proposal foo at 4..6 gives "ab, foo, ".
                    if (prop.getBegin() > text.length())
                        result= text + ", " + prop.getLabel(); //$NON-NLS-1$
                    else
                        result= text.substring(0, prop.getBegin()) + prop.getLabel() + ", " + text.substring(prop.getEnd()); //$NON-NLS-1$
                    // After normalization, the caret goes one past the first occurrence of the
                    // lower-cased label. If that reaches or passes the end, another separator is
                    // appended and the caret moves one further, ready for a new tag.
                    result= TagsAttributeType.normalizeTags(result);
                    int pos= result.indexOf(prop.getLabel().toLowerCase()) + prop.getLabel().length() + 1;
                    if ( pos >= result.length()) {
                        result+= ", "; //$NON-NLS-1$
                        pos++;
                    }
                    tags.setText(result);
                    tags.setSelection(pos,pos);
                }
            }
        });
    }
    
    public DecoratedText getDecoratedText() {
        return fText;
    }
    
    /**
     * Schedules a fetch only when the job is not running; a call made during a run stores the
     * attribute but starts no second fetch.
     */
    public void setAttribute(IAttribute attribute) {
        fAttribute= attribute;
        if (fFetchingJob != null && fFetchingJob.getState() != Job.RUNNING) {
            fFetchingJob.schedule();
        }
    }
    
    private class TagContentProposalProvider implements IContentProposalProvider {

        /**
         * Begin is just after the nearest comma or space before the caret, else 0. End is the
         * first comma or space from position-1 onward, else the text length, and 0 when position
         * is 0. Example: "ab, fo" with caret 6 gives 4..6 and word "fo".
         */
        public IContentProposal[] getProposals(String contents, int position) {
            int beginOfWord= 0; 
            for (int i= position -1; i >= 0; i--) {
                if (contents.charAt(i) == ',' || contents.charAt(i) == ' ') {
                    beginOfWord= (i + 1 < contents.length()) ? i + 1 : i;
                    break;
                }
            }
            
            int endOfWord= contents.length();
            if (position != 0) {
                for (int i= position -1; i < contents.length(); i++) {
                    if (contents.charAt(i) == ',' || contents.charAt(i) == ' ') {
                        endOfWord= i;
                        break;
                    }
                }
            } else {
                endOfWord= 0;
            }
            String word= contents.substring(beginOfWord, position);
            // With the caret right after a trailing separator, the word is that single character,
            // so it is cleared and both bounds step past it. Example: "ab," with caret 3 goes from
            // 2..2 to 3..3.
            if (word.equals(" ") || word.equals(",")) { //$NON-NLS-1$ //$NON-NLS-2$
                word= ""; //$NON-NLS-1$
                beginOfWord++;
                endOfWord++;
            }
            ArrayList<TagContentProposal> proposals= new ArrayList<TagContentProposal>();
            WildcardMatcher matcher= new WildcardMatcher( word + '*');
            
            if (fAllTags == null && fFetchingJob.getState() != Job.RUNNING) {
                fFetchingJob.schedule();
            }

            // wait up to two seconds for the tags to be fetched
            int t= 0;
            try {
                while (fAllTags == null && t < 2000) {
                    Thread.sleep(100);
                    t += 100;
                }
            } catch (InterruptedException e) {
            }
            
            // Returns one placeholder with null content; its label reads not retrieved while the
            // list is null, and no proposals when the list is empty.
            if (fAllTags == null || fAllTags.size() <= 0) {
                String msg= Messages2.TagsTextField_NO_PROPOSALS;
                if (fAllTags == null)
                    msg= Messages2.TagsTextField_PROPOSALS_NOT_RETRIEVED;
                final String message= msg;
                return new IContentProposal [] {
                        new IContentProposal() {
                            public String getContent() {                            
                                return null;
                            }
                            public int getCursorPosition() {                            
                                return 0;
                            }
                            public String getDescription() {                            
                                return null;
                            }
                            public String getLabel() {                            
                                return message;
                            }
                    }
                };
            }
            
            for (String tag : fAllTags) {
                if (matcher.match(tag)) {
                    proposals.add(new TagContentProposal(tag, beginOfWord, endOfWord));
                }
            }
            
            Collections.sort(proposals, new Comparator<TagContentProposal>() {

                public int compare(TagContentProposal o1, TagContentProposal o2) {
                    return Collator.getInstance().compare(o1.getLabel(), o2.getLabel());
                }
            });
            return proposals.toArray(new TagContentProposal[proposals.size()]);
        }
    }

    private class TagContentProposal implements IContentProposal {

        private String fTag;
        private int fBegin;
        private int fEnd;

        public TagContentProposal(String tag, int begin, int end) {
            fTag= tag;
            fBegin= begin;
            fEnd= end;
        }
        
        public String getContent() {
            return fTag;
        }

        public String getLabel() {
            return fTag;
        }

        public String getDescription() {
            return null;
        }

        public int getCursorPosition() {
            // An empty range puts the cursor one past the tag end. Example: foo at 4..4 gives 8,
            // while foo at 4..6 gives 7.
            return (fBegin == fEnd) ? fBegin + 1 + fTag.length()  : fBegin + fTag.length();
        }
        public int getBegin() {
            return fBegin;
        }

        public int getEnd() {
            return fEnd;
        }
    }

    /**
     * System job that reads the attribute's value set through the auditable client of the
     * attribute's repository and copies each value, cast to String, into the shared list.
     */
    private class TagFetchingJob extends FoundationJob {
        
        public TagFetchingJob(String name) {
            super(name);
            setSystem(true);
        }

        protected IStatus runProtected(IProgressMonitor monitor) {
            // With no attribute there is nothing to fetch, so the job cancels and leaves the list
            // as it was.
            if (fAttribute == null)
                return Status.CANCEL_STATUS;
            ITeamRepository repository= (ITeamRepository) fAttribute.getOrigin();
            IAuditableClient auditable= (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
            
            try {
                Object[] valueSet= fAttribute.getValueSet(auditable, null, monitor);
                fAllTags= new ArrayList<String>();
                for (Object value : valueSet) {
                    fAllTags.add((String)value);
                }

            } catch (TeamRepositoryException e) {
                // A repository failure is logged and cancels the job, leaving the list unchanged.
                WorkItemRCPUIPlugin.getDefault().log(Messages2.TagsTextField_ERROR_RETRIEVING_TAGS, e);
                return Status.CANCEL_STATUS;
            }
            return Status.OK_STATUS;
        }
    }
}
