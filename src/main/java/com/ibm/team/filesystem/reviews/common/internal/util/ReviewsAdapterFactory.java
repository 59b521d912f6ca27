/*
 * Supplies EMF adapters for objects of the reviews model package. isFactoryForType accepts the
 * package object itself or any EObject whose class belongs to that package. createAdapter sends an
 * EObject target through a ReviewsSwitch, whose case methods each call one matching createXXX
 * method. Every createXXX method here returns null, so as shown the factory produces no adapter
 * for any target, and a subclass can override chosen methods to supply real ones. The package
 * reference is a static field shared by all instances and is set by the constructor.
 */
package com.ibm.team.filesystem.reviews.common.internal.util;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewEvent;
import com.ibm.team.filesystem.reviews.common.ICodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IReviewIteration;
import com.ibm.team.filesystem.reviews.common.IReviewerRecord;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.CodeReview;
import com.ibm.team.filesystem.reviews.common.internal.CodeReviewEvent;
import com.ibm.team.filesystem.reviews.common.internal.CodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.internal.Issue;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewIteration;
import com.ibm.team.filesystem.reviews.common.internal.ReviewerRecord;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The base AdapterFactoryImpl drives the calls to createAdapter; this class only decides which
 * targets it serves and what each type produces.
 */
public class ReviewsAdapterFactory extends AdapterFactoryImpl
{
	/**
	 * The cached model package.
	 */
	protected static ReviewsPackage modelPackage;

	/**
	 * Constructor.
	 */
	public ReviewsAdapterFactory()
	{
		// isFactoryForType compares against this field by identity, so it must be set before any
		// instance answers a query; the check keeps later constructions from reassigning the
		// shared static value.
		if (modelPackage == null)
		{
			modelPackage = ReviewsPackage.eINSTANCE;
		}
	}

	/**
	 * Tests whether this factory is appropriate for the object type.
	 * @param object the object type to check.
	 * @return whether the object is the model package or belongs to it.
	 */
	public boolean isFactoryForType(Object object)
	{
		// Identity test: passing ReviewsPackage.eINSTANCE itself as the type returns true, which
		// lets callers ask for adapters by package.
		if (object == modelPackage)
		{
			return true;
		}
		// Anything that is not an EObject, such as a String or a Class object, falls through to
		// the final false.
		if (object instanceof EObject)
		{
			// Example: an object whose EClass is defined in ReviewsPackage gives true. An EObject
			// from another package gives false even if the switch has a case for its type, such as
			// the repository Item types, because the packages are compared by identity.
			if (((EObject)object).eClass().getEPackage() == modelPackage)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 */
	protected ReviewsSwitch modelSwitch =
			new ReviewsSwitch()
	{
		// Each case ignores its argument and forwards to the createXXX method of the same name.
		// With those methods returning null, every case yields null unless a subclass overrides
		// the matching method.
		@Override
		public Object caseCodeReview(CodeReview object)
		{
			return createCodeReviewAdapter();
		}

		@Override
		public Object caseCodeReviewHandle(CodeReviewHandle object)
		{
			return createCodeReviewHandleAdapter();
		}

		@Override
		public Object caseCodeReviewHandleFacade(ICodeReviewHandle object)
		{
			return createCodeReviewHandleFacadeAdapter();
		}

		@Override
		public Object caseCodeReviewFacade(ICodeReview object)
		{
			return createCodeReviewFacadeAdapter();
		}

		@Override
		public Object caseIssueEvent(IssueEvent object)
		{
			return createIssueEventAdapter();
		}

		@Override
		public Object caseVersionableIssueGroup(VersionableIssueGroup object)
		{
			return createVersionableIssueGroupAdapter();
		}

		@Override
		public Object caseVersionableIssueGroupFacade(IVersionableIssueGroup object)
		{
			return createVersionableIssueGroupFacadeAdapter();
		}

		@Override
		public Object caseIssue(Issue object)
		{
			return createIssueAdapter();
		}

		@Override
		public Object caseIssueFacade(IIssue object)
		{
			return createIssueFacadeAdapter();
		}

		// These three cases all take Map.Entry, so Java overloading cannot tell them apart. The
		// switch picks one from the target's model class: reviewer to file states, reviewer to
		// file id, or file id to state list.
		@Override
		public Object caseReviewerToFileStatesMapEntry(Map.Entry object)
		{
			return createReviewerToFileStatesMapEntryAdapter();
		}

		@Override
		public Object caseReviewerToFileIdMapEntry(Map.Entry object)
		{
			return createReviewerToFileIdMapEntryAdapter();
		}

		@Override
		public Object caseMapOfFileIdToStateList(MapOfFileIdToStateList object)
		{
			return createMapOfFileIdToStateListAdapter();
		}

		@Override
		public Object caseFileIdToStatesList(Map.Entry object)
		{
			return createFileIdToStatesListAdapter();
		}

		@Override
		public Object caseStateList(StateList object)
		{
			return createStateListAdapter();
		}

		@Override
		public Object caseReviewIteration(ReviewIteration object)
		{
			return createReviewIterationAdapter();
		}

		@Override
		public Object caseReviewIterationFacade(IReviewIteration object)
		{
			return createReviewIterationFacadeAdapter();
		}

		@Override
		public Object caseReviewerRecord(ReviewerRecord object)
		{
			return createReviewerRecordAdapter();
		}

		@Override
		public Object caseReviewerRecordFacade(IReviewerRecord object)
		{
			return createReviewerRecordFacadeAdapter();
		}

		@Override
		public Object caseCodeReviewEvent(CodeReviewEvent object)
		{
			return createCodeReviewEventAdapter();
		}

		@Override
		public Object caseCodeReviewEventFacade(ICodeReviewEvent object)
		{
			return createCodeReviewEventFacadeAdapter();
		}

		// From here on the cases cover types from the repository model packages: item, managed
		// item, auditable and helper. Each comes in a facade-interface form and an implementation
		// form, with separate create methods for each form.
		@Override
		public Object caseItemHandleFacade(IItemHandle object)
		{
			return createItemHandleFacadeAdapter();
		}

		@Override
		public Object caseItemHandle(ItemHandle object)
		{
			return createItemHandleAdapter();
		}

		@Override
		public Object caseItemFacade(IItem object)
		{
			return createItemFacadeAdapter();
		}

		@Override
		public Object caseItem(Item object)
		{
			return createItemAdapter();
		}

		@Override
		public Object caseManagedItemHandleFacade(IManagedItemHandle object)
		{
			return createManagedItemHandleFacadeAdapter();
		}

		@Override
		public Object caseManagedItemHandle(ManagedItemHandle object)
		{
			return createManagedItemHandleAdapter();
		}

		@Override
		public Object caseManagedItemFacade(IManagedItem object)
		{
			return createManagedItemFacadeAdapter();
		}

		@Override
		public Object caseManagedItem(ManagedItem object)
		{
			return createManagedItemAdapter();
		}

		@Override
		public Object caseAuditableHandleFacade(IAuditableHandle object)
		{
			return createAuditableHandleFacadeAdapter();
		}

		@Override
		public Object caseAuditableHandle(AuditableHandle object)
		{
			return createAuditableHandleAdapter();
		}

		@Override
		public Object caseAuditableFacade(IAuditable object)
		{
			return createAuditableFacadeAdapter();
		}

		@Override
		public Object caseAuditable(Auditable object)
		{
			return createAuditableAdapter();
		}

		@Override
		public Object caseHelperFacade(IHelper object)
		{
			return createHelperFacadeAdapter();
		}

		@Override
		public Object caseHelper(Helper object)
		{
			return createHelperAdapter();
		}

		// Reached when no typed case yields a result for the target; it forwards to
		// createEObjectAdapter, which also returns null here.
		@Override
		public Object defaultCase(EObject object)
		{
			return createEObjectAdapter();
		}
	};

	@Override
	public Adapter createAdapter(Notifier target)
	{
		// Precondition: the target must be an EObject, because any other Notifier makes this cast
		// throw ClassCastException. The switch result is cast back to Adapter and is null unless
		// an overridden createXXX method returns an adapter.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}

	public Adapter createCodeReviewAdapter()
	{
		// A null return means no adapter for this type; the same holds for every createXXX method
		// below. Overriding one makes the switch hand its adapter back through createAdapter.
		return null;
	}

	public Adapter createCodeReviewHandleAdapter()
	{
		return null;
	}

	public Adapter createCodeReviewHandleFacadeAdapter()
	{
		return null;
	}

	public Adapter createCodeReviewFacadeAdapter()
	{
		return null;
	}

	public Adapter createIssueEventAdapter()
	{
		return null;
	}

	public Adapter createVersionableIssueGroupAdapter()
	{
		// Used for targets of the VersionableIssueGroup implementation class; the facade interface
		// has its own method just below.
		return null;
	}

	public Adapter createVersionableIssueGroupFacadeAdapter()
	{
		return null;
	}

	public Adapter createIssueAdapter()
	{
		return null;
	}

	public Adapter createIssueFacadeAdapter()
	{
		return null;
	}

	public Adapter createReviewerToFileStatesMapEntryAdapter()
	{
		// Paired with the reviewer-to-file-states case. It is distinct from the
		// reviewer-to-file-id method that follows, although both targets are Map.Entry objects.
		return null;
	}

	public Adapter createReviewerToFileIdMapEntryAdapter()
	{
		return null;
	}

	public Adapter createMapOfFileIdToStateListAdapter()
	{
		return null;
	}

	public Adapter createFileIdToStatesListAdapter()
	{
		// Serves the file-id-to-state-list map entry, not the MapOfFileIdToStateList container,
		// which has its own method above.
		return null;
	}

	public Adapter createStateListAdapter()
	{
		return null;
	}

	public Adapter createReviewIterationAdapter()
	{
		return null;
	}

	public Adapter createReviewIterationFacadeAdapter()
	{
		return null;
	}

	public Adapter createReviewerRecordAdapter()
	{
		return null;
	}

	public Adapter createReviewerRecordFacadeAdapter()
	{
		return null;
	}

	public Adapter createCodeReviewEventAdapter()
	{
		return null;
	}

	public Adapter createCodeReviewEventFacadeAdapter()
	{
		return null;
	}

	public Adapter createItemHandleFacadeAdapter()
	{
		return null;
	}

	public Adapter createItemHandleAdapter()
	{
		// The item handle implementation and its IItemHandle facade are adapted separately, so
		// overriding only one leaves the other without an adapter.
		return null;
	}

	public Adapter createItemFacadeAdapter()
	{
		return null;
	}

	public Adapter createItemAdapter()
	{
		return null;
	}

	public Adapter createManagedItemHandleFacadeAdapter()
	{
		return null;
	}

	public Adapter createManagedItemHandleAdapter()
	{
		return null;
	}

	public Adapter createManagedItemFacadeAdapter()
	{
		return null;
	}

	public Adapter createManagedItemAdapter()
	{
		return null;
	}

	public Adapter createAuditableHandleFacadeAdapter()
	{
		return null;
	}

	public Adapter createAuditableHandleAdapter()
	{
		return null;
	}

	public Adapter createAuditableFacadeAdapter()
	{
		return null;
	}

	public Adapter createAuditableAdapter()
	{
		return null;
	}

	public Adapter createHelperFacadeAdapter()
	{
		return null;
	}

	public Adapter createHelperAdapter()
	{
		// Last of the typed create methods. Any target whose cases all return null ends at
		// createEObjectAdapter.
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * This default implementation returns null.
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter()
	{
		// Overriding this gives every otherwise unhandled model object the same fallback adapter.
		return null;
	}

}//ReviewsAdapterFactory
