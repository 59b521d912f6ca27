package com.ibm.team.filesystem.reviews.common.internal.dto.util;

import com.ibm.team.filesystem.reviews.common.ICodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedComment;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveValidationFailure;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewUpdateCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.MetadataCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedMetadataChange;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage
 * @generated
 */
public class DtoSwitch
{
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static DtoPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public DtoSwitch()
    {
        if (modelPackage == null)
        {
            modelPackage = DtoPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public Object doSwitch(EObject theEObject)
    {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject)
    {
        if (theEClass.eContainer() == modelPackage)
        {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else
        {
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(int classifierID, EObject theEObject)
    {
        switch (classifierID)
        {
            case 0:
            {
                CodeReviewUpdateCollision codeReviewUpdateCollision = (CodeReviewUpdateCollision)theEObject;
                Object result = caseCodeReviewUpdateCollision(codeReviewUpdateCollision);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1:
            {
                CodeReviewSaveResult codeReviewSaveResult = (CodeReviewSaveResult)theEObject;
                Object result = caseCodeReviewSaveResult(codeReviewSaveResult);
                if (result == null) result = caseCodeReviewSaveResultFacade(codeReviewSaveResult);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2:
            {
                ICodeReviewSaveResult codeReviewSaveResultFacade = (ICodeReviewSaveResult)theEObject;
                Object result = caseCodeReviewSaveResultFacade(codeReviewSaveResultFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3:
            {
                CodeReviewSaveValidationFailure codeReviewSaveValidationFailure = (CodeReviewSaveValidationFailure)theEObject;
                Object result = caseCodeReviewSaveValidationFailure(codeReviewSaveValidationFailure);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4:
            {
                CodeReviewSearchResult codeReviewSearchResult = (CodeReviewSearchResult)theEObject;
                Object result = caseCodeReviewSearchResult(codeReviewSearchResult);
                if (result == null) result = caseCodeReviewSearchResultFacade(codeReviewSearchResult);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 5:
            {
                ICodeReviewSearchResult codeReviewSearchResultFacade = (ICodeReviewSearchResult)theEObject;
                Object result = caseCodeReviewSearchResultFacade(codeReviewSearchResultFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 6:
            {
                AddedIssue addedIssue = (AddedIssue)theEObject;
                Object result = caseAddedIssue(addedIssue);
                if (result == null) result = caseAddedIssueFacade(addedIssue);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 7:
            {
                ICodeReviewService.IAddedIssue addedIssueFacade = (ICodeReviewService.IAddedIssue)theEObject;
                Object result = caseAddedIssueFacade(addedIssueFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 8:
            {
                UpdatedIssueChange updatedIssueChange = (UpdatedIssueChange)theEObject;
                Object result = caseUpdatedIssueChange(updatedIssueChange);
                if (result == null) result = caseUpdatedIssueChangeFacade(updatedIssueChange);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 9:
            {
                ICodeReviewService.IUpdatedIssueChange updatedIssueChangeFacade = (ICodeReviewService.IUpdatedIssueChange)theEObject;
                Object result = caseUpdatedIssueChangeFacade(updatedIssueChangeFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 10:
            {
                AddedComment addedComment = (AddedComment)theEObject;
                Object result = caseAddedComment(addedComment);
                if (result == null) result = caseAddedCommentFacade(addedComment);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 11:
            {
                ICodeReviewService.IAddedComment addedCommentFacade = (ICodeReviewService.IAddedComment)theEObject;
                Object result = caseAddedCommentFacade(addedCommentFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 12:
            {
                UpdatedMetadataChange updatedMetadataChange = (UpdatedMetadataChange)theEObject;
                Object result = caseUpdatedMetadataChange(updatedMetadataChange);
                if (result == null) result = caseUpdatedMetadataChangeFacade(updatedMetadataChange);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 13:
            {
                ICodeReviewService.IUpdatedMetadataChange updatedMetadataChangeFacade = (ICodeReviewService.IUpdatedMetadataChange)theEObject;
                Object result = caseUpdatedMetadataChangeFacade(updatedMetadataChangeFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 14:
            {
                IssueCollision issueCollision = (IssueCollision)theEObject;
                Object result = caseIssueCollision(issueCollision);
                if (result == null) result = caseCodeReviewUpdateCollision(issueCollision);
                if (result == null) result = caseIssueCollisionFacade(issueCollision);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 15:
            {
                ICodeReviewService.IIssueCollision issueCollisionFacade = (ICodeReviewService.IIssueCollision)theEObject;
                Object result = caseIssueCollisionFacade(issueCollisionFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 16:
            {
                MetadataCollision metadataCollision = (MetadataCollision)theEObject;
                Object result = caseMetadataCollision(metadataCollision);
                if (result == null) result = caseCodeReviewUpdateCollision(metadataCollision);
                if (result == null) result = caseMetadataCollisionFacade(metadataCollision);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 17:
            {
                ICodeReviewService.IMetadataCollision metadataCollisionFacade = (ICodeReviewService.IMetadataCollision)theEObject;
                Object result = caseMetadataCollisionFacade(metadataCollisionFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 18:
            {
                CodeReviewSearchCriteria codeReviewSearchCriteria = (CodeReviewSearchCriteria)theEObject;
                Object result = caseCodeReviewSearchCriteria(codeReviewSearchCriteria);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Update Collision</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Update Collision</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCodeReviewUpdateCollision(CodeReviewUpdateCollision object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Save Result</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Save Result</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCodeReviewSaveResult(CodeReviewSaveResult object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>ICode Review Save Result</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>ICode Review Save Result</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCodeReviewSaveResultFacade(ICodeReviewSaveResult object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Save Validation Failure</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Save Validation Failure</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCodeReviewSaveValidationFailure(CodeReviewSaveValidationFailure object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Search Result</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Search Result</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCodeReviewSearchResult(CodeReviewSearchResult object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>ICode Review Search Result</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>ICode Review Search Result</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCodeReviewSearchResultFacade(ICodeReviewSearchResult object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Added Issue</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Added Issue</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseAddedIssue(AddedIssue object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IAdded Issue</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IAdded Issue</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseAddedIssueFacade(ICodeReviewService.IAddedIssue object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Updated Issue Change</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Updated Issue Change</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseUpdatedIssueChange(UpdatedIssueChange object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IUpdated Issue Change</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IUpdated Issue Change</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseUpdatedIssueChangeFacade(ICodeReviewService.IUpdatedIssueChange object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Added Comment</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Added Comment</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseAddedComment(AddedComment object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IAdded Comment</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IAdded Comment</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseAddedCommentFacade(ICodeReviewService.IAddedComment object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Updated Metadata Change</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Updated Metadata Change</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseUpdatedMetadataChange(UpdatedMetadataChange object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IUpdated Metadata Change</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IUpdated Metadata Change</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseUpdatedMetadataChangeFacade(ICodeReviewService.IUpdatedMetadataChange object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Issue Collision</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Issue Collision</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseIssueCollision(IssueCollision object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIssue Collision</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIssue Collision</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseIssueCollisionFacade(ICodeReviewService.IIssueCollision object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Metadata Collision</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Metadata Collision</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseMetadataCollision(MetadataCollision object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IMetadata Collision</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IMetadata Collision</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseMetadataCollisionFacade(ICodeReviewService.IMetadataCollision object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Code Review Search Criteria</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Code Review Search Criteria</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCodeReviewSearchCriteria(CodeReviewSearchCriteria object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object defaultCase(EObject object)
    {
        return null;
    }

} // DtoSwitch
