package com.ibm.team.apt.internal.ide.ui.aspect.estimates;

import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.ReferenceAttributeProvider;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.process.CompositeNodeProvider;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.ConfigurationElements;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.INodeProvider;
import com.ibm.team.apt.internal.common.process.ProcessConfigurationNodeProvider;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.common.util.IFilter;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommonProcess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base for plan aspect editors. It counts running background loads as a busy state, and it shows
 * only a message when there is no project area.
 */
public abstract class AbstractPlanAspectEditor extends AbstractConfigurationDataAspectEditor {
	public final class NodeProvider implements INodeProvider {

		public INode getNode(String id, IProgressMonitor monitor) throws TeamRepositoryException {
			// Builds a node from this editor's site configuration data. Returns null when the site
			// has no data for the id.
			ModelElement element= getSite().getConfigurationData(id);
			return element!=null?INode.FACTORY.createNode(element, this):null;
		}
	}

	
	/**
	 * Wraps a new job for the execution of this plan type aspect. 
	 */
	public abstract class PlanAspectJob extends FoundationJob {
		
		/**
		 * Creates a job that does the job of this aspect when run. 
		 */
		public PlanAspectJob() {
			// The job name includes the aspect name, so getAspect() must be non-null when a job is
			// constructed.
			super(NLS.bind(Messages.AbstractPlanAspectEditor_JOB_LOAD_DATA,getAspect().getName()));
		}
		
		/**
		 * Jobs are not scheduled while the editor is disabled, that is, when there is no project
		 * area.
		 */
		public boolean shouldSchedule() {
			return isEnabled();
		}

		protected IStatus runProtected(IProgressMonitor monitor)	throws Exception {
			try {
				// The busy count goes up for the run and is always lowered in finally. An
				// exception from runBusy therefore cannot leave the pending message showing.
				busy(true);
				return runBusy(monitor);
			} finally {
				busy(false);
			}
		}
		
		/**
		 * Executes operation of subclass given a monitor that should be reported 
		 * to. This method is always run from a separate thread and can be long 
		 * lived without affecting the GUI.
		 */
		protected abstract IStatus runBusy(IProgressMonitor monitor)throws Exception;
	}

	/**
	 * Shows a pending message instead of the elements while the editor is busy.
	 */
	public class DeferredContentProvider extends ArrayContentProvider {

		public Object[] getElements(Object inputElement) {
			// While any job runs, the viewer receives a single placeholder string instead of the
			// elements. Label providers must accept that string.
			if(isBusy()){
				return new Object[]{Messages.AbstractPlanAspectEditor_MONITOR_PENDING};
			}
			return super.getElements(inputElement);
		}
	}

	
	private AtomicInteger fBusyState;

	public AbstractPlanAspectEditor() {
		// A counter rather than a flag, so overlapping jobs keep the editor busy until the last
		// one ends. It is atomic because the jobs run off the UI thread.
		fBusyState= new AtomicInteger(0);
	}

	protected IProcessItemHandle getProcessItem() {
		return (IProcessItemHandle) getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem().getItemHandle();
	}

	/**
	 * @return A handle to the context directly owns this process or <code>null</code>.
	 */
	protected IProjectAreaHandle getProjectArea() {
		IProcessItemHandle handle= getProcessItem();
		// Returns null when the owning process item is not a project area. isEnabled() relies on
		// this.
		return (handle instanceof IProjectAreaHandle)?(IProjectAreaHandle)handle:null;
	}

	
	/**
	 * Finds the first configuration element of a given type and id
	 * @param <T> The assumed contained type
	 * @param type The configuration element type to seek 
	 * @param id The predicate id to be used for filtering
	 * @param monitor The monitor used for progress reporting and cancellation.
	 * @return The given plan instance or <code>null</code>.
	 * 
	 * @throws TeamRepositoryException 
	 */
	protected <T extends IConfigurationElement> T findConfigurationElements(final Class<T> type, final String id,IProgressMonitor monitor) throws TeamRepositoryException {
		// Two units of work: one to load the process and one to resolve the element.
		SubMonitor subMonitor= SubMonitor.convert(monitor, 2);
		IProjectAreaHandle context= getProjectArea();
		IIterationPlanClient planClient = PlanningClientPlugin.getIterationPlanClient(context);
		IAuditableClient client= PlanningClientPlugin.getAuditableClient(context);
		IAuditableCommonProcess process = client.getProcess(context, subMonitor.newChild(1));
		// Combines this editor's site data with the reference-attribute, process-configuration and
		// static-registry providers.
		INodeProvider provider = new CompositeNodeProvider(
				new NodeProvider(),
				new INodeProvider[]{
						new  ReferenceAttributeProvider(process,monitor),	
						new ProcessConfigurationNodeProvider(process),
						StaticConfigurationDataRegistry.getInstance()
				}
		);	
		IFilter<INode> filter= new IFilter<INode>() {
			
			public boolean accept(INode element) {
				/*
				 * ID filter
				 */
				return element.getAttribute("id").equals(id); //$NON-NLS-1$
			}
		};
		// Unchecked cast. The result is assumed to be of the class passed as type.
		return (T) ConfigurationElementFactory.singleInstance(type,filter,provider,planClient.getConfigurationElementMassages(),subMonitor.newChild(1));
	}

	/**
	 * Resolves all configuration elements of the given type
	 * @param type The configuration element type to seek 
	 * @param monitor The monitor used for progress reporting and cancellation.
	 * @param <T> The contained type
	 * @return A list of configuration elements with no duplicates
	 * 
	 * @throws TeamRepositoryException 
	 */
	protected <T extends IConfigurationElement> List<T> findConfigurationElements(final Class<T> type,IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor subMonitor= SubMonitor.convert(monitor, 2);
		IProjectAreaHandle context= getProjectArea();
		IIterationPlanClient planClient = PlanningClientPlugin.getIterationPlanClient(context);
		IAuditableClient client= PlanningClientPlugin.getAuditableClient(context);
		IAuditableCommonProcess process = client.getProcess(context, subMonitor.newChild(1));
		INodeProvider provider = new CompositeNodeProvider(
				new NodeProvider(),
				new INodeProvider[]{
						new  ReferenceAttributeProvider(process,monitor),	
						new ProcessConfigurationNodeProvider(process),
						StaticConfigurationDataRegistry.getInstance()
				}
		);	
		List<T> allInstances = ConfigurationElementFactory.allInstances(type,ConfigurationElementFactory.nullFilter,provider,planClient.getConfigurationElementMassages(), subMonitor.newChild(1));
		// Duplicates are removed through a HashSet, which relies on the elements' equals and
		// hashCode. The order of allInstances is not kept.
		HashSet<T> set = new HashSet<T>(allInstances);
		return new ArrayList<T>(set);
	}

	/**
	 * Test is a given node reads its values from a process specification.
	 * @param <T> The tested type
	 * @param node The node to examine.
	 * @return <code>true </code> if properties are read from a process specificaiton
	 */
	protected <T extends IConfigurationElement> boolean isProcessSpecDefined(T node) {
		return ConfigurationElements.isProviderType(node,NodeProvider.class,new Class[]{ProcessConfigurationNodeProvider.class});
	}

	/**
	 * 
	 * Marks the site as busy or not busy.
	 * @param state <code>true </code> this site is busy, <code>false </code> this site has considered itself no longer busy
	 * 
	 * 
	 */
	protected void busy(boolean state) {
		// Every busy(true) must be paired with a busy(false). Both are called from the job thread,
		// so update() can run outside the UI thread.
		if(state){
			fBusyState.incrementAndGet();
		}else{
			fBusyState.decrementAndGet();
		}
		update();
	}

	/**
	 * 
	 * @return <code>true </code> if this site is considered busy
	 * 
	 * 
	 */
	protected boolean isBusy() {
		if(fBusyState.get()>0){
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * The editor component is inherently disabled. A configuration editing UI is still shown, but no configuration data can be
	 * saved.
	 *
	 * @returns <code>true</code> is the editor can read or save data, <code>false</code> otherwise.
	 *
	 *
	 */
	protected boolean isEnabled() {
		// Editing is possible only when the process item is a project area.
		if(getProjectArea()!=null){
			return true;
		}
		return false;
	}
	public final void createControl(Composite parent, FormToolkit toolkit) {
		// Without a project area, the subclass controls are never created and only a message label
		// is shown.
		if(!isEnabled()){
			createNoProjectAreaMessage(parent, toolkit);
		}else{
			doCreateControl(parent, toolkit);
		}
	}

	/**
	 * Creates a message telling that no editing is possible without a project area
	 * @param parent The parent to host the content
	 * @param toolkit The toolkit to be used
	 */
	protected void createNoProjectAreaMessage(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		Label message= toolkit.createLabel(parent, Messages.AbstractPlanAspectEditor_MSG_NO_EDITING_FOR_TEMPLATES);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(message);
	}

	/**
	 * Creates control content
	 * @param parent The parent to host the content
	 * @param toolkit The toolkit to be used
	 */
	public abstract void doCreateControl(Composite parent, FormToolkit toolkit);

	/**
	 * Refreshes the editor contents.
	 */
	protected abstract void update();

	/**
	 * @param memento The memento to save to
	 * @param elements The modified elements
	 * 
	 * 
	 */
	protected boolean saveSate(IMemento memento, Collection<? extends IConfigurationElement> elements) {
		// The root element carries the aspect's schema namespace for the serialized elements.
		memento.putString("xmlns", getAspect().getSchemaNamespaceURI()); //$NON-NLS-1$
		for (IConfigurationElement planMode : elements) {
			ConfigurationElementFactory.serializeIntoRoot(planMode, memento);
		}
		update();
		// Returns false for an empty collection, even though the namespace was still written.
		return !elements.isEmpty();
	}

	public void revert() {
		// revert and init share doInit, and the flag tells the two cases apart.
		doInit(getAspect(),true);
	}

	public void init(IProcessAspectEditorSite site, ProcessAspect input) {
		// super.init runs first so that getAspect() returns the new input inside doInit.
		super.init(site, input);
		doInit(getAspect(),false);
	}

	/**
	 * @param aspect The aspect corresponding to this aspect editor.
	 * @param revert <code>true</code> if this method is called due to a revert action. Otherwise <code>false</code> on init.
	 * 
	 * 
	 */
	protected abstract void doInit(ProcessAspect aspect,boolean revert);
}
