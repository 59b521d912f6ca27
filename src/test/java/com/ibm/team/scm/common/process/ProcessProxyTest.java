/*
 * Checks which item the process proxy reports as governing an scm item. A workspace converts to
 * its owner handle, and a component to whatever getComponentOwner gives for its item id. The
 * anonymous proxy answers the other members with null or false and knows one component id only.
 */
package com.ibm.team.scm.common.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

/**
 * The item whose process governs an scm item: the owner of a workspace, the owner of a component.
 */
public class ProcessProxyTest {

	/**
	 * A contributor handle with a fresh id and no state; the component test expects this very
	 * object back.
	 */
	private final IAuditableHandle componentOwner = (IAuditableHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);

	private final ProcessProxy proxy = new ProcessProxy() {
		public boolean ignoreProcessCancellationExceptions() {
			return false;
		}

		public IContributorHandle getContributor() {
			return null;
		}

		public IProcessArea getProcessArea(IItem item, IProgressMonitor monitor) {
			return null;
		}

		protected IAuditableHandle getComponentOwner(IComponentHandle component) {
			// componentId is declared below this initializer but is only read when the method
			// runs, by which time it is set.
			return component.getItemId().equals(componentId) ? componentOwner : null;
		}

		public UUID getRepositoryRoot() {
			return null;
		}
	};

	private final UUID componentId = UUID.generate();

	@Test
	public void aWorkspaceIsGovernedByItsOwnerInItsWorkingCopyToo() {
		IWorkspace workspace = (IWorkspace) IWorkspace.ITEM_TYPE.createItem();
		IItemHandle owner = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		EObject stored = (EObject) workspace;
		// The owner is written through the EMF feature for the owner property, before the working
		// copy is made.
		stored.eSet(stored.eClass().getEStructuralFeature(IWorkspace.OWNER_PROPERTY), owner);

		IWorkspace copy = (IWorkspace) workspace.getWorkingCopy();
		assertSame(owner, proxy.convert(workspace));
		// The stored item must hand back the very same handle; for the working copy only the item
		// id is compared.
		assertEquals(owner.getItemId(), proxy.convert(copy).getItemId());
	}

	@Test
	public void aComponentIsGovernedByItsOwner() {
		IItem component = IComponent.ITEM_TYPE.createItem();
		((ItemHandle) component).setItemId(componentId);
		assertSame(componentOwner, proxy.convert(component));
	}
}
