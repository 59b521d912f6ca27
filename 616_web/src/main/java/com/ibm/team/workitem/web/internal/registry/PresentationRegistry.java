/*
 * Keeps one shared table that maps a presentation id to the editor presentation object, and builds
 * it on first use. getInstance creates the single registry and fills it in a set order:
 * attribute-based presentations first, then the non-attribute ones. Each goes through register,
 * which refuses an id that is already present. Callers then look presentations up by id with
 * getPresentation. Because register is public, more presentations can be added after
 * initialization as long as their ids are new.
 */
package com.ibm.team.workitem.web.internal.registry;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.WorkItemConfigurations;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.BooleanPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.CategoryPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.CheckboxGroupPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ContributorListPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ContributorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.DecimalPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.DeliverablePresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.DescriptionPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.DiscussionPresentaton;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ESignaturePresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.EnumerationListPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.EnumerationPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.GenericComboPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.HtmlPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.IntegerPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ItemListPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ItemPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.IterationPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.LongPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ProcessAreaListPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ProcessAreaPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.RadioGroupPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.SmallHtmlPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.StringListPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.StringPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.TagsPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.TextPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.TimestampPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ValueSetComboPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.ValueSetPickerPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.WikiPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.WorkItemListPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.WorkItemPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.attachments.AttachmentsPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links.LinksPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links.ReferencePresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes.VotesPresentation;

public class PresentationRegistry extends DojoObject {
    /**
     * Lazily created shared registry: it stays null until the first getInstance call and is reused
     * by every call after that.
     */
    private static PresentationRegistry _instance;
    
    public static PresentationRegistry getInstance() {
    	// The null check makes creation and both fill steps happen once; every later call goes
    	// straight to the return.
    	if(_instance == null) {
    		_instance = new PresentationRegistry();
    		// Attribute-based presentations are registered before the non-attribute ones. Since
    		// register rejects duplicate ids, an id shared across the two groups makes the second
    		// step throw out of getInstance.
    		_instance._initializeAttributeBased();
    		_instance._initializeNonAttributeBased();
    	}
    	
    	return _instance;
    }
    
    /**
     * Table keyed by each presentation's getId value; register fills it and getPresentation reads
     * it. As an instance field it already exists when getInstance calls the two init methods.
     */
    private JSMap<WorkItemEditorPresentation> _presentations = new JSMap<WorkItemEditorPresentation>();
    
    private void _initializeNonAttributeBased() {
   		// showNewLinks is read only once, while the shared instance is built. The links, reference
   		// and attachments presentations are therefore present or absent for the registry's whole
   		// lifetime, and changing the setting later does not affect it.
   		if (WorkItemConfigurations.showNewLinks()) {
	        register(new LinksPresentation());
	        register(new ReferencePresentation());
	        register(new AttachmentsPresentation());
   		}
        // Votes is registered regardless of the setting, so this method adds either four
        // presentations or one.
        register(new VotesPresentation());
    }
    
    /**
     * Registration of new attribute based presentations.
     */
    private void _initializeAttributeBased() {
        // These are thirty-three registrations. Each must report an id distinct from every other
        // one here and in the non-attribute group, or register throws and the remaining
        // registrations do not run.
        register(new StringPresentation());
        register(new TextPresentation());
        register(new ValueSetComboPresentation());
        register(new ValueSetPickerPresentation());
        register(new ProcessAreaPresentation());
        register(new GenericComboPresentation());
        register(new ContributorPresentation());
        register(new DeliverablePresentation());
        register(new EnumerationPresentation());
        register(new TimestampPresentation());
        register(new BooleanPresentation());
        register(new IntegerPresentation());
        register(new IterationPresentation());
        register(new CategoryPresentation());
        register(new LongPresentation());
        register(new DescriptionPresentation());
        register(new HtmlPresentation());
        register(new SmallHtmlPresentation());
        register(new DiscussionPresentaton());
        register(new WikiPresentation());
        register(new ESignaturePresentation());
        register(new ItemPresentation());
        register(new WorkItemPresentation());
        register(new DecimalPresentation());
        register(new TagsPresentation());
        register(new RadioGroupPresentation());
        register(new CheckboxGroupPresentation());
        register(new StringListPresentation());
        register(new EnumerationListPresentation());
        register(new ItemListPresentation());
        register(new ProcessAreaListPresentation());
        register(new WorkItemListPresentation());
        register(new ContributorListPresentation());
    }

    /**
     * Stores the presentation under its own getId value. A duplicate id raises a RuntimeException
     * naming that id, keeps the existing entry and does not store the new presentation.
     */
    public void register(WorkItemEditorPresentation presentation) {
        if (_presentations.contains(presentation.getId())) {
            throw new RuntimeException("Presentation with id " + presentation.getId() + " already exists");
        }
        _presentations.put(presentation.getId(), presentation);
    }
    
    /**
     * Plain lookup by the id used at registration; no presentation is created here, so only ids
     * added by the init methods or an earlier register call can be found.
     */
    public WorkItemEditorPresentation getPresentation(String id) {
        return _presentations.get(id);
    }
}
