/*
 * Provides a list dialog for picking one repository component, with the component list loaded by a
 * background job that starts when the dialog area is built. Rows implement IComponentTableEntry:
 * either a real component with an owner and loaded/personal flags, or a bare legacy name. The
 * label provider gives each row an icon by its kind and flags, from a lazily created resource
 * manager. The job pages through every component in the repository and deduplicates them by item
 * id. It hands the entries back to the UI thread, which marks fetching done and sets them as table
 * input. OK is enabled only after that, and only with exactly one row selected.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.WorkspaceManager;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class ScmDeferredElementListSelectionDialog extends ListDialog
{

    /**
     * An entry known only by a name and without a component handle. Its equality and hash depend
     * on the name alone, so duplicate names collapse in sets.
     */
    public static class StringTableEntry implements IComponentTableEntry
    {
        private final String legacyName;

        public StringTableEntry(String legacyName)
        {
            super();
            this.legacyName = legacyName;
        }

        public IComponentHandle getComponent()
        {
            // No component handle exists for a name-only entry.
            return null;
        }

        public String getLegacyName()
        {
            return legacyName;
        }

        public String getDisplayName()
        {
            return legacyName;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((legacyName == null) ? 0 : legacyName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            StringTableEntry other = (StringTableEntry)obj;
            if (legacyName == null)
            {
                if (other.legacyName != null)
                    return false;
            }
            else if (!legacyName.equals(other.legacyName))
                return false;
            return true;
        }

    }

    /**
     * An entry for a fetched component, with its owner's name and flags that only choose the icon.
     */
    public static class ComponentTableEntry implements IComponentTableEntry
    {

        private final IComponent comp;
        private final String ownerName;
        final boolean isLoaded;
        final boolean isPersonal;

        public ComponentTableEntry(IComponent comp, String owner, boolean isLoaded, boolean isPersonal)
        {
            super();
            this.comp = comp;
            this.ownerName = owner;
            this.isLoaded = isLoaded;
            this.isPersonal = isPersonal;
        }

        public IComponentHandle getComponent()
        {
            return comp;
        }

        public String getLegacyName()
        {
            return this.comp.getName();
        }

        public String getDisplayName()
        {
            // The display text combines the component name with the owner through a localized
            // pattern.
            return NLS.bind(Messages.ScmDeferredElementListSelectionDialog_COMPONENT_NAME_AND_OWNER,
                    this.comp.getName(), this.ownerName);
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Hashes by item id, matching equals, so two handles for the same component are equal
            // whatever their owner or flags.
            result = prime * result + ((comp == null) ? 0 : comp.getItemId().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ComponentTableEntry other = (ComponentTableEntry)obj;
            if (comp == null)
            {
                if (other.comp != null)
                    return false;
            }
            else if (!comp.getItemId().equals(other.comp.getItemId()))
                return false;
            return true;
        }

    }

    public static class ComponentViewSorter extends ViewerSorter
    {
        public int category(Object obj)
        {
            // Lower categories sort first, so components come before name-only entries and any
            // other object comes last. Within a category, ViewerSorter compares the label text.
            if (obj instanceof ComponentTableEntry) return 5;
            if (obj instanceof StringTableEntry) return 10;
            return 20;
        }

    }

    /**
     * Chooses row text and icons and caches images in a per-instance resource manager.
     */
    private static class ComponentDialogEntryLabelProvider extends LabelProvider
    {

        private ResourceManager fResources;

        /*
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element)
        {
            // Every element must be an IComponentTableEntry, otherwise the cast throws.
            return ((IComponentTableEntry)element).getDisplayName();
        }

        /*
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object element)
        {
            if (element instanceof ComponentTableEntry)
            {
                ComponentTableEntry cde = (ComponentTableEntry)element;

                // Picks one of four icons from the personal and loaded flags. For example, a
                // personal component that is not loaded gets SELF_COMPONENT_UNLOADED.
                if (cde.isPersonal)
                {
                    if (cde.isLoaded)
                    {
                        return getPooledImage(ImagePool.SELF_COMPONENT);
                    }
                    else
                    {
                        return getPooledImage(ImagePool.SELF_COMPONENT_UNLOADED);
                    }
                }
                else
                {
                    if (cde.isLoaded)
                    {
                        return getPooledImage(ImagePool.COMPONENT);
                    }
                    else
                    {
                        return getPooledImage(ImagePool.COMPONENT_UNLOADED);
                    }
                }
            }
            else if (element instanceof StringTableEntry)
            {
                return getPooledImage(ImagePool.COMPONENT);
            }
            else
            {
                return null;
            }
        }

        protected final Image getPooledImage(ImageDescriptor descriptor)
        {
            Assert.isNotNull(descriptor);
            ResourceManager res = getResources();
            // Returns an image the manager already holds for this descriptor. Otherwise
            // JazzResources obtains it, with a fallback default.
            Object existingImage = res.find(descriptor);
            if (existingImage instanceof Image)
            {
                return (Image)existingImage;
            }
            return JazzResources.getImageWithDefault(getResources(), descriptor);
        }

        protected final ResourceManager getResources()
        {
            // Created on first use. It falls back to the default display when the caller is not on
            // a UI thread.
            if (fResources == null)
            {
                Display display = Display.getCurrent();
                if (display == null)
                {
                    display = Display.getDefault();
                }
                fResources = new LocalResourceManager(JFaceResources.getResources(display));
            }
            return fResources;
        }
    }

    /**
     * The common row type. It also counts as a matcher entry for ComponentScopeDefinitionBlock.
     */
    public static interface IComponentTableEntry extends ComponentScopeDefinitionBlock.IComponentMatcherEntry
    {

        IComponentHandle getComponent();
        String getLegacyName();
        String getDisplayName();
    }

    private Job fFetchingJob;

    /**
     * Gates the OK button. It is set on the UI thread once the job has delivered its entries.
     */
    private boolean fFetchingDone;

    private ViewerComparator fComparator;

    private ArrayContentProvider fContentProvider;

    /**
     * Holds entries supplied before the table exists, so createDialogArea can apply them later.
     */
    private Object[] fElements;

    /**
     * A lazily created shared instance, separate from the label provider each dialog creates in
     * its constructor.
     */
    static private ComponentDialogEntryLabelProvider labelProvider = null;
    private final ITeamRepository repository;

    static LabelProvider getLabelProvider()
    {
        if (labelProvider == null)
        {
            labelProvider = new ComponentDialogEntryLabelProvider();
        }
        return labelProvider;
    }

    /**
     * Creates a dialog listing the components of the given repository.
     *
     * @param repository the repository to query for components
     * @param parent the parent shell
     */
    public ScmDeferredElementListSelectionDialog(ITeamRepository repository, Shell parent)
    {
        super(parent);
        this.repository = repository;
        setLabelProvider(new ComponentDialogEntryLabelProvider());
        fContentProvider = new ArrayContentProvider();
        setContentProvider(fContentProvider);
    }

    public void setFetchingJob(Job job)
    {
        fFetchingJob = job;
    }

    public void setComparator(ViewerComparator comparator)
    {
        fComparator = comparator;
    }

    /*
     * @see Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite container)
    {
        Control control = super.createDialogArea(container);

        TableViewer tableViewer = getTableViewer();
        // Starts with the category sorter. A comparator passed to setComparator replaces it below,
        // because a viewer has a single comparator slot.
        tableViewer.setSorter(new ComponentViewSorter());
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {

            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                // Requires fetching to be finished and exactly one selected row. Multi-selection
                // or an empty selection keeps OK disabled.
                getOkButton().setEnabled(fFetchingDone && selection.size() == 1);
            }
        });

        if (fComparator != null)
        {
            tableViewer.setComparator(fComparator);
        }

        // Applies entries given through setElements before the table existed.
        if (fElements != null)
        {
            tableViewer.setInput(fElements);
        }

        // Starts the fetch each time the dialog area is built. The job it creates replaces any job
        // passed to setFetchingJob.
        startComponentJob();
        return control;
    }

    private void startComponentJob()
    {
        fFetchingJob = new ComponentListUIJob(this.repository) {

            public void doneFetching(final Collection<IComponentTableEntry> toShow)
            {
                // Moves back to the UI thread of the table control. The done flag is set before
                // the input, so a selection made after the rows appear can enable OK.
                DisplayHelper.asyncExec(getTableViewer().getControl(), new Runnable() {

                    public void run()
                    {
                        setFetchingDone();
                        setElements(toShow.toArray());
                    }
                });
            }

			@Override
			public List<IComponentHandle> getComponentsToShow(
					ITeamRepository repository, SubMonitor monitor)
					throws TeamRepositoryException {
				 IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
				 IScmQueryService query = (IScmQueryService)((WorkspaceManager)workspaceManager).getContext().getServiceInterface(IScmQueryService.class);
				 // Components are requested up to 512 at a time.
				 int PAGE_SIZE = 512;
     		    IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
     		    Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
     		    // fetch page by page until a page is empty or has no last timestamp
     		    for (;;) {
     		        // Each pass gives one unit of work to the page query and keeps the rest in
     		        // reserve. Progress therefore advances by half the remaining amount per page
     		        // however many pages there are.
     		        monitor.setWorkRemaining(2);
     		        ItemQueryResult r = query.findComponents(criteria, PAGE_SIZE, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor.newChild(1)));
     		        // A missing or empty page means there is nothing left to fetch.
     		        if (r == null || r.getItemHandles().isEmpty()) {
     		            break;
     		        }

     		        for (Object o: r.getItemHandles()) {
     		        	if (o instanceof IComponentHandle){
     		        		IComponentHandle comp = (IComponentHandle)o;
     		        		// Keyed by item id, so a component returned on more than one page is
     		        		// kept only once.
     		        		components.put(comp.getItemId(),comp);
     		        	}
     		        }
     		        // Without a last timestamp there is no cursor for the next page.
     		        if (r.getLastTimestamp() == null) {
     		            break;
     		        }
     		        // Copies the criteria before changing it, so the object used for the previous
     		        // query stays unmodified. The copy is then narrowed by this page's last
     		        // timestamp for the next request.
     		        criteria = (IComponentSearchCriteria) EcoreUtil.copy((EObject) criteria);
     		        criteria.setModifiedBeforeOptional(r.getLastTimestamp());
     		    }
				// HashMap order is unspecified; the viewer's sorter decides the row order.
				return new ArrayList<IComponentHandle>(components.values());
			}

			@Override
			public List<String> getStringsToShow() throws TeamRepositoryException {
				// This dialog adds no name-only entries.
				return Collections.emptyList();
			}

        };
        // Runs as a non-user job, so Eclipse shows no progress dialog for it.
        fFetchingJob.setUser(false);
        fFetchingJob.schedule();
    }

    public boolean close()
    {
        // Stops a fetch that is still running when the dialog closes.
        fFetchingJob.cancel();
        return super.close();
    }

    public void setFetchingDone()
    {
        fFetchingDone = true;
    }

    public void setElements(Object[] elements)
    {
        fElements = elements;
        TableViewer tableViewer = getTableViewer();
        // Before the dialog area exists there is no viewer, and the entries wait in fElements.
        if (tableViewer != null)
        {
            tableViewer.setInput(elements);
        }
    }

    public Object getFirstResult()
    {
        Object[] result = getResult();
        // With nothing selected or returned, the result is null.
        if (result.length > 0)
        {
            return result[0];
        }
        return null;
    }

}
