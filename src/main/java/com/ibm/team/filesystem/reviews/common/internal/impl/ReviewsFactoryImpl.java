/*
 * An EMF factory that builds the reviews model objects. create(EClass) dispatches on the
 * classifier ID to one creator per concrete class, and each creator just instantiates the matching
 * Impl class. init() prefers a factory already registered for the package namespace and only
 * builds a new one when none can be obtained. Three creators return raw Map.Entry objects rather
 * than named model interfaces.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.CodeReview;
import com.ibm.team.filesystem.reviews.common.internal.CodeReviewEvent;
import com.ibm.team.filesystem.reviews.common.internal.CodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.internal.Issue;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewIteration;
import com.ibm.team.filesystem.reviews.common.internal.ReviewerRecord;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsFactory;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ReviewsFactoryImpl extends EFactoryImpl implements ReviewsFactory {
    /**
     * Creates the default factory implementation.
     */
    public static ReviewsFactory init() {
        try {
            // Looks up the factory registered under the package namespace URI. If the registered
            // object is not a ReviewsFactory, the cast throws ClassCastException, which the catch
            // below absorbs.
            ReviewsFactory theReviewsFactory = (ReviewsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.filesystem.reviews"); 
            if (theReviewsFactory != null) {
                return theReviewsFactory;
            }
        }
        catch (Exception exception) {
            // Lookup failures are logged rather than rethrown, so init() still hands back a usable
            // factory.
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached when the registry had no factory or the lookup threw; this new instance is not
        // put into the registry here.
        return new ReviewsFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public ReviewsFactoryImpl() {
        super();
    }

    public EObject create(EClass eClass) {
        // Maps the EClass classifier ID to its creator; for example, ID 7 yields a new IssueImpl.
        // IDs without a case (2, 3, 6, 8, 15, 17 and anything above 18) fall through to the
        // default and throw.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createCodeReview();
            case 1: return (EObject)createCodeReviewHandle();
            case 4: return (EObject)createIssueEvent();
            case 5: return (EObject)createVersionableIssueGroup();
            case 7: return (EObject)createIssue();
            case 9: return (EObject)createReviewerToFileStatesMapEntry();
            case 10: return (EObject)createReviewerToFileIdMapEntry();
            case 11: return (EObject)createMapOfFileIdToStateList();
            case 12: return (EObject)createFileIdToStatesList();
            case 13: return (EObject)createStateList();
            case 14: return (EObject)createReviewIteration();
            case 16: return (EObject)createReviewerRecord();
            case 18: return (EObject)createCodeReviewEvent();
            default:
                // The message names the rejected class so the caller can see which classifier was
                // refused.
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public CodeReview createCodeReview() {
        CodeReviewImpl codeReview = new CodeReviewImpl();
        return codeReview;
    }

    @Override
    public CodeReviewHandle createCodeReviewHandle() {
        CodeReviewHandleImpl codeReviewHandle = new CodeReviewHandleImpl();
        return codeReviewHandle;
    }

    @Override
    public IssueEvent createIssueEvent() {
        IssueEventImpl issueEvent = new IssueEventImpl();
        return issueEvent;
    }

    @Override
    public VersionableIssueGroup createVersionableIssueGroup() {
        VersionableIssueGroupImpl versionableIssueGroup = new VersionableIssueGroupImpl();
        return versionableIssueGroup;
    }

    @Override
    public Issue createIssue() {
        IssueImpl issue = new IssueImpl();
        return issue;
    }

    /**
     * Returned as a raw Map.Entry, so callers must cast to the Impl type to reach anything beyond
     * the entry interface.
     */
    public Map.Entry createReviewerToFileStatesMapEntry() {
        ReviewerToFileStatesMapEntryImpl reviewerToFileStatesMapEntry = new ReviewerToFileStatesMapEntryImpl();
        return reviewerToFileStatesMapEntry;
    }

    public Map.Entry createReviewerToFileIdMapEntry() {
        ReviewerToFileIdMapEntryImpl reviewerToFileIdMapEntry = new ReviewerToFileIdMapEntryImpl();
        return reviewerToFileIdMapEntry;
    }

    @Override
    public MapOfFileIdToStateList createMapOfFileIdToStateList() {
        MapOfFileIdToStateListImpl mapOfFileIdToStateList = new MapOfFileIdToStateListImpl();
        return mapOfFileIdToStateList;
    }

    public Map.Entry createFileIdToStatesList() {
        FileIdToStatesListImpl fileIdToStatesList = new FileIdToStatesListImpl();
        return fileIdToStatesList;
    }

    @Override
    public StateList createStateList() {
        StateListImpl stateList = new StateListImpl();
        return stateList;
    }

    @Override
    public ReviewIteration createReviewIteration() {
        ReviewIterationImpl reviewIteration = new ReviewIterationImpl();
        return reviewIteration;
    }

    @Override
    public ReviewerRecord createReviewerRecord() {
        ReviewerRecordImpl reviewerRecord = new ReviewerRecordImpl();
        return reviewerRecord;
    }

    @Override
    public CodeReviewEvent createCodeReviewEvent() {
        CodeReviewEventImpl codeReviewEvent = new CodeReviewEventImpl();
        return codeReviewEvent;
    }

    @Override
    public ReviewsPackage getReviewsPackage() {
        // Casts the package this factory is attached to, which assumes that package is the reviews
        // package.
        return (ReviewsPackage)getEPackage();
    }

    public static ReviewsPackage getPackage() {
        // Static access to the package singleton, usable without any factory instance.
        return ReviewsPackage.eINSTANCE;
    }

} //ReviewsFactoryImpl
