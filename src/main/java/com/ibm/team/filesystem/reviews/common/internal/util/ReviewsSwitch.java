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

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)} to
 * invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the inheritance
 * hierarchy until a non-null result is returned, which is the result of the
 * switch. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage
 */
public class ReviewsSwitch {
    /**
     * The cached model package
     * <!-- begin-user-doc --> <!--
     * end-user-doc -->
     */
    protected static ReviewsPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc --> <!--
     * end-user-doc -->
     */
    public ReviewsSwitch() {
        // The package is cached in a static field, so every instance shares it. The null check is
        // unsynchronized, but concurrent constructors can only store the same singleton, so a race
        // leaves the same value.
        if (modelPackage == null) {
            modelPackage = ReviewsPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a
     * non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    public Object doSwitch(EObject theEObject) {
        // Dispatch starts from the object's own EClass, so the most specific case method is tried
        // first. A null argument fails here with a NullPointerException, before any case method
        // runs.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a
     * non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // The identity test against the cached package decides whether the classifier ID can be
        // used. IDs are only meaningful for classes contained directly in this package, because
        // another package numbers its own classifiers from zero as well.
        if (theEClass.eContainer() == modelPackage) {
            // The classifier ID is the class's index within this package. The case labels below
            // must stay in step with that numbering, or objects reach the wrong branch and fail
            // the cast there.
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            // A class from another package, such as a subclass defined elsewhere, climbs toward
            // this package one supertype at a time.
            List eSuperTypes = theEClass.getESuperTypes();
            // Only the first supertype is followed. Any further supertypes of a foreign class are
            // never consulted on this path. A foreign class with no supertypes at all goes
            // straight to defaultCase.
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a
     * non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // Each branch casts to one Java type and then calls the case methods in a fixed order. The
        // first non-null result is returned and the rest are skipped. Reordering the calls changes
        // which override wins when more than one of them returns a value.
        switch (classifierID) {
        // This branch has the longest chain. It mixes the model classes with the interface cases,
        // so an override of a broad case like caseItem is only reached if every earlier case
        // returned null.
        case 0: {
            // The cast cannot fail for an object whose EClass carries this ID, because the ID was
            // taken from that object's own class.
            CodeReview codeReview = (CodeReview) theEObject;
            Object result = caseCodeReview(codeReview);
            if (result == null)
                result = caseAuditable(codeReview);
            if (result == null)
                result = caseCodeReviewHandle(codeReview);
            if (result == null)
                result = caseCodeReviewFacade(codeReview);
            if (result == null)
                result = caseManagedItem(codeReview);
            if (result == null)
                result = caseAuditableHandle(codeReview);
            if (result == null)
                result = caseAuditableFacade(codeReview);
            if (result == null)
                result = caseCodeReviewHandleFacade(codeReview);
            if (result == null)
                result = caseItem(codeReview);
            if (result == null)
                result = caseManagedItemHandle(codeReview);
            if (result == null)
                result = caseManagedItemFacade(codeReview);
            if (result == null)
                result = caseAuditableHandleFacade(codeReview);
            if (result == null)
                result = caseItemHandle(codeReview);
            if (result == null)
                result = caseItemFacade(codeReview);
            if (result == null)
                result = caseManagedItemHandleFacade(codeReview);
            if (result == null)
                result = caseItemHandleFacade(codeReview);
            // defaultCase is always the last fallback in every branch. Its result, possibly null,
            // becomes the result of the switch.
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 1: {
            // A handle shares the handle half of the review chain in the same relative order. It
            // never reaches caseCodeReview or the non-handle interface cases.
            CodeReviewHandle codeReviewHandle = (CodeReviewHandle) theEObject;
            Object result = caseCodeReviewHandle(codeReviewHandle);
            if (result == null)
                result = caseAuditableHandle(codeReviewHandle);
            if (result == null)
                result = caseCodeReviewHandleFacade(codeReviewHandle);
            if (result == null)
                result = caseManagedItemHandle(codeReviewHandle);
            if (result == null)
                result = caseAuditableHandleFacade(codeReviewHandle);
            if (result == null)
                result = caseItemHandle(codeReviewHandle);
            if (result == null)
                result = caseManagedItemHandleFacade(codeReviewHandle);
            if (result == null)
                result = caseItemHandleFacade(codeReviewHandle);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 2: {
            // The interface-only IDs consult just their own case and then defaultCase. No
            // supertype cases are tried for them.
            ICodeReviewHandle codeReviewHandleFacade = (ICodeReviewHandle) theEObject;
            Object result = caseCodeReviewHandleFacade(codeReviewHandleFacade);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 3: {
            ICodeReview codeReviewFacade = (ICodeReview) theEObject;
            Object result = caseCodeReviewFacade(codeReviewFacade);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 4: {
            // Unlike its neighbours, this branch has no interface case between the model class and
            // the Helper cases.
            IssueEvent issueEvent = (IssueEvent) theEObject;
            Object result = caseIssueEvent(issueEvent);
            if (result == null)
                result = caseHelper(issueEvent);
            if (result == null)
                result = caseHelperFacade(issueEvent);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 5: {
            VersionableIssueGroup versionableIssueGroup = (VersionableIssueGroup) theEObject;
            Object result = caseVersionableIssueGroup(versionableIssueGroup);
            if (result == null)
                result = caseHelper(versionableIssueGroup);
            if (result == null)
                result = caseVersionableIssueGroupFacade(versionableIssueGroup);
            if (result == null)
                result = caseHelperFacade(versionableIssueGroup);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 6: {
            IVersionableIssueGroup versionableIssueGroupFacade = (IVersionableIssueGroup) theEObject;
            Object result = caseVersionableIssueGroupFacade(versionableIssueGroupFacade);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 7: {
            Issue issue = (Issue) theEObject;
            Object result = caseIssue(issue);
            if (result == null)
                result = caseHelper(issue);
            if (result == null)
                result = caseIssueFacade(issue);
            if (result == null)
                result = caseHelperFacade(issue);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 8: {
            IIssue issueFacade = (IIssue) theEObject;
            Object result = caseIssueFacade(issueFacade);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 9: {
            // The entry types are cast to Map.Entry for their own case and then to Helper and
            // IHelper. An object reaching this ID must implement all three, or a
            // ClassCastException is thrown once the first case returns null.
            Map.Entry reviewerToFileStatesMapEntry = (Map.Entry) theEObject;
            Object result = caseReviewerToFileStatesMapEntry(reviewerToFileStatesMapEntry);
            if (result == null)
                result = caseHelper((Helper) reviewerToFileStatesMapEntry);
            if (result == null)
                result = caseHelperFacade((IHelper) reviewerToFileStatesMapEntry);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 10: {
            // This has the same triple-cast requirement as the previous entry branch. Only the
            // classifier ID tells these entry kinds apart, since their case methods share one
            // parameter type.
            Map.Entry reviewerToFileIdMapEntry = (Map.Entry) theEObject;
            Object result = caseReviewerToFileIdMapEntry(reviewerToFileIdMapEntry);
            if (result == null)
                result = caseHelper((Helper) reviewerToFileIdMapEntry);
            if (result == null)
                result = caseHelperFacade((IHelper) reviewerToFileIdMapEntry);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 11: {
            MapOfFileIdToStateList mapOfFileIdToStateList = (MapOfFileIdToStateList) theEObject;
            Object result = caseMapOfFileIdToStateList(mapOfFileIdToStateList);
            if (result == null)
                result = caseHelper(mapOfFileIdToStateList);
            if (result == null)
                result = caseHelperFacade(mapOfFileIdToStateList);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 12: {
            // This is the third Map.Entry kind, with the same Helper and IHelper cast requirement.
            Map.Entry fileIdToStatesList = (Map.Entry) theEObject;
            Object result = caseFileIdToStatesList(fileIdToStatesList);
            if (result == null)
                result = caseHelper((Helper) fileIdToStatesList);
            if (result == null)
                result = caseHelperFacade((IHelper) fileIdToStatesList);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 13: {
            StateList stateList = (StateList) theEObject;
            Object result = caseStateList(stateList);
            if (result == null)
                result = caseHelper(stateList);
            if (result == null)
                result = caseHelperFacade(stateList);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 14: {
            ReviewIteration reviewIteration = (ReviewIteration) theEObject;
            Object result = caseReviewIteration(reviewIteration);
            if (result == null)
                result = caseHelper(reviewIteration);
            if (result == null)
                result = caseReviewIterationFacade(reviewIteration);
            if (result == null)
                result = caseHelperFacade(reviewIteration);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 15: {
            IReviewIteration reviewIterationFacade = (IReviewIteration) theEObject;
            Object result = caseReviewIterationFacade(reviewIterationFacade);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 16: {
            ReviewerRecord reviewerRecord = (ReviewerRecord) theEObject;
            Object result = caseReviewerRecord(reviewerRecord);
            if (result == null)
                result = caseHelper(reviewerRecord);
            if (result == null)
                result = caseReviewerRecordFacade(reviewerRecord);
            if (result == null)
                result = caseHelperFacade(reviewerRecord);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 17: {
            IReviewerRecord reviewerRecordFacade = (IReviewerRecord) theEObject;
            Object result = caseReviewerRecordFacade(reviewerRecordFacade);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 18: {
            CodeReviewEvent codeReviewEvent = (CodeReviewEvent) theEObject;
            Object result = caseCodeReviewEvent(codeReviewEvent);
            if (result == null)
                result = caseHelper(codeReviewEvent);
            if (result == null)
                result = caseCodeReviewEventFacade(codeReviewEvent);
            if (result == null)
                result = caseHelperFacade(codeReviewEvent);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        case 19: {
            ICodeReviewEvent codeReviewEventFacade = (ICodeReviewEvent) theEObject;
            Object result = caseCodeReviewEventFacade(codeReviewEventFacade);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        // IDs outside 0 to 19 fall through to defaultCase without any cast.
        default:
            return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Code
     * Review</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Code
     *         Review</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseCodeReview(CodeReview object) {
        // Every case method returns null here, so an unmodified switch always ends in defaultCase.
        // An override that returns non-null stops the chain at that point.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Code
     * Review Handle</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Code
     *         Review Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseCodeReviewHandle(CodeReviewHandle object) {
        // This is reached first for CodeReviewHandle objects, and third for CodeReview objects
        // after the Auditable case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>ICode
     * Review Handle</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>ICode
     *         Review Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseCodeReviewHandleFacade(ICodeReviewHandle object) {
        // This is reached from three branches: the review, the handle, and the handle interface
        // ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>ICode
     * Review</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>ICode
     *         Review</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseCodeReviewFacade(ICodeReview object) {
        // This is reached from the review branch and from the review interface ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Issue
     * Event</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Issue
     *         Event</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseIssueEvent(IssueEvent object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Versionable Issue Group</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Versionable Issue Group</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseVersionableIssueGroup(VersionableIssueGroup object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * IVersionable Issue Group</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         IVersionable Issue Group</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseVersionableIssueGroupFacade(IVersionableIssueGroup object) {
        // This is reached from the issue group branch and from its interface ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Issue</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Issue</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseIssue(Issue object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIssue</em>'. <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIssue</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseIssueFacade(IIssue object) {
        // This is reached from the issue branch and from the issue interface ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Reviewer To File States Map Entry</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Reviewer To File States Map Entry</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseReviewerToFileStatesMapEntry(Map.Entry object) {
        // The parameter type is shared with two other entry cases. Overriding by signature alone
        // cannot tell them apart; dispatch relies on the classifier ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Reviewer To File Id Map Entry</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Reviewer To File Id Map Entry</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseReviewerToFileIdMapEntry(Map.Entry object) {
        // This is called only for the entry kind dispatched by its own classifier ID, even though
        // any Map.Entry would fit the signature.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Map
     * Of File Id To State List</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Map
     *         Of File Id To State List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseMapOfFileIdToStateList(MapOfFileIdToStateList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>File
     * Id To States List</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>File
     *         Id To States List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseFileIdToStatesList(Map.Entry object) {
        // This shares the Map.Entry parameter with the two reviewer entry cases and is selected by
        // classifier ID only.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>State
     * List</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>State
     *         List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseStateList(StateList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Review Iteration</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Review Iteration</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseReviewIteration(ReviewIteration object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Review Iteration Facade</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Review Iteration Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseReviewIterationFacade(IReviewIteration object) {
        // This is reached from the review iteration branch and from its interface ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Reviewer Record</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Reviewer Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseReviewerRecord(ReviewerRecord object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Reviewer Record Facade</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Reviewer Record Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseReviewerRecordFacade(IReviewerRecord object) {
        // This is reached from the reviewer record branch and from its interface ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Code
     * Review Event</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Code
     *         Review Event</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseCodeReviewEvent(CodeReviewEvent object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Code Review Event Facade</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Code Review Event Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseCodeReviewEventFacade(ICodeReviewEvent object) {
        // This is reached from the review event branch and from its interface ID.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Item Handle Facade</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        // This is the last specific case tried for reviews and review handles before defaultCase.
        // A non-null result from any earlier case hides it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item
     * Handle</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item
     *         Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandle(ItemHandle object) {
        // This is reached only from the review and review handle branches, after the managed item
        // and auditable handle cases.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item
     * Facade</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item
     *         Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemFacade(IItem object) {
        // This is reached only from the review branch.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>
     * '. <!-- begin-user-doc --> This implementation returns null; returning a
     * non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItem(Item object) {
        // This is reached only from the review branch, and only after the Auditable, handle,
        // interface and ManagedItem cases all return null.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Managed Item Handle Facade</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Managed Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        // This is reached from the review and review handle branches.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Managed Item Handle</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Managed Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        // This is reached from the review and review handle branches.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Managed Item Facade</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Managed Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        // This is reached only from the review branch.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Managed Item</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Managed Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItem(ManagedItem object) {
        // This is reached only from the review branch, right after the review interface case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Auditable Handle Facade</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Auditable Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        // This is reached from the review and review handle branches.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Auditable Handle</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Auditable Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        // This is tried second for review handles, directly after their own case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Auditable Facade</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Auditable Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableFacade(IAuditable object) {
        // This is reached only from the review branch.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>
     * Auditable</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>
     *         Auditable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditable(Auditable object) {
        // This is tried second for reviews. Overriding it therefore shadows every handle, managed
        // item and item case for that type.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper
     * Facade</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper
     *         Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHelperFacade(IHelper object) {
        // This is shared by every Helper-based branch (IDs 4, 5, 7, 9 to 14, 16 and 18) and is
        // tried after the type's own interface case where one exists.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper</em>'. <!-- begin-user-doc --> This
     * implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc
     * -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHelper(Helper object) {
        // This is shared by the same Helper-based branches and always runs second, directly after
        // the type's own case. A non-null result here hides the interface cases that follow it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!-- begin-user-doc --> This
     * implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object defaultCase(EObject object) {
        // Every path ends here when nothing earlier matched. That includes unknown IDs and foreign
        // classes whose supertype walk runs out. Returning null here makes doSwitch itself return
        // null.
        return null;
    }

} // ReviewsSwitch
