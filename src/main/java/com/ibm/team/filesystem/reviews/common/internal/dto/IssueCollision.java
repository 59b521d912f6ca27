package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Date;

/**
 * 
 * A representation of the model object '<em><b>Issue Collision</b></em>'.
 * 
 */
public interface IssueCollision extends CodeReviewUpdateCollision, ICodeReviewService.IIssueCollision {
	/**
	 * Returns the value of the '<em><b>Must Fix Cur</b></em>' attribute.
	 */
	@Override
    boolean isMustFixCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isMustFixCur <em>Must Fix Cur</em>}' attribute.
	 */
	void setMustFixCur(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isMustFixCur <em>Must Fix Cur</em>}' attribute.
	 */
	void unsetMustFixCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isMustFixCur <em>Must Fix Cur</em>}' attribute is set.
	 */
	@Override
    boolean isSetMustFixCur();

	/**
	 * The "New" counterpart of isMustFixCur. A boolean cannot show "never set", so check
	 * isSetMustFixNew before relying on a false value.
	 */
	@Override
    boolean isMustFixNew();

	/**
	 * Records the value and marks the attribute as set, even when the value passed is false.
	 */
	void setMustFixNew(boolean value);

	/**
	 * Puts the attribute back to its not-set state, so isSetMustFixNew then returns false.
	 */
	void unsetMustFixNew();

	/**
	 * Tells apart an explicit false from an attribute that was never given a value.
	 */
	@Override
    boolean isSetMustFixNew();

	/**
	 * Returns the value of the '<em><b>Resolved Cur</b></em>' attribute.
	 */
	@Override
    boolean isResolvedCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isResolvedCur <em>Resolved Cur</em>}' attribute.
	 */
	void setResolvedCur(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isResolvedCur <em>Resolved Cur</em>}' attribute.
	 */
	void unsetResolvedCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isResolvedCur <em>Resolved Cur</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolvedCur();

	/**
	 * Returns the value of the '<em><b>Resolved New</b></em>' attribute.
	 */
	@Override
    boolean isResolvedNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isResolvedNew <em>Resolved New</em>}' attribute.
	 */
	void setResolvedNew(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isResolvedNew <em>Resolved New</em>}' attribute.
	 */
	void unsetResolvedNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#isResolvedNew <em>Resolved New</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolvedNew();

	/**
	 * Returns the value of the '<em><b>Resolved Date New</b></em>' attribute.
	 */
	@Override
    Date getResolvedDateNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedDateNew <em>Resolved Date New</em>}' attribute.
	 */
	void setResolvedDateNew(Date value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedDateNew <em>Resolved Date New</em>}' attribute.
	 */
	void unsetResolvedDateNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedDateNew <em>Resolved Date New</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolvedDateNew();

	/**
	 * Returns the value of the '<em><b>Resolved Date Cur</b></em>' attribute.
	 */
	@Override
    Date getResolvedDateCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedDateCur <em>Resolved Date Cur</em>}' attribute.
	 */
	void setResolvedDateCur(Date value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedDateCur <em>Resolved Date Cur</em>}' attribute.
	 */
	void unsetResolvedDateCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedDateCur <em>Resolved Date Cur</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolvedDateCur();

	/**
	 * Returns the value of the '<em><b>Resolved User New</b></em>' reference.
	 */
	@Override
    IContributorHandle getResolvedUserNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedUserNew <em>Resolved User New</em>}' reference.
	 */
	void setResolvedUserNew(IContributorHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedUserNew <em>Resolved User New</em>}' reference.
	 */
	void unsetResolvedUserNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedUserNew <em>Resolved User New</em>}' reference is set.
	 */
	@Override
    boolean isSetResolvedUserNew();

	/**
	 * Returns the value of the '<em><b>Resolved User Cur</b></em>' reference.
	 */
	@Override
    IContributorHandle getResolvedUserCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedUserCur <em>Resolved User Cur</em>}' reference.
	 */
	void setResolvedUserCur(IContributorHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedUserCur <em>Resolved User Cur</em>}' reference.
	 */
	void unsetResolvedUserCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolvedUserCur <em>Resolved User Cur</em>}' reference is set.
	 */
	@Override
    boolean isSetResolvedUserCur();

	/**
	 * Returns the value of the '<em><b>Line Cur</b></em>' attribute.
	 */
	int getLineCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getLineCur <em>Line Cur</em>}' attribute.
	 */
	void setLineCur(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getLineCur <em>Line Cur</em>}' attribute.
	 */
	void unsetLineCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getLineCur <em>Line Cur</em>}' attribute is set.
	 */
	boolean isSetLineCur();

	/**
	 * Returns the value of the '<em><b>Line New</b></em>' attribute.
	 */
	int getLineNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getLineNew <em>Line New</em>}' attribute.
	 */
	void setLineNew(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getLineNew <em>Line New</em>}' attribute.
	 */
	void unsetLineNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getLineNew <em>Line New</em>}' attribute is set.
	 */
	boolean isSetLineNew();

	/**
	 * Returns the value of the '<em><b>Summary New</b></em>' attribute.
	 */
	@Override
    String getSummaryNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getSummaryNew <em>Summary New</em>}' attribute.
	 */
	void setSummaryNew(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getSummaryNew <em>Summary New</em>}' attribute.
	 */
	void unsetSummaryNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getSummaryNew <em>Summary New</em>}' attribute is set.
	 */
	@Override
    boolean isSetSummaryNew();

	/**
	 * Returns the value of the '<em><b>Summary Cur</b></em>' attribute.
	 */
	@Override
    String getSummaryCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getSummaryCur <em>Summary Cur</em>}' attribute.
	 */
	void setSummaryCur(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getSummaryCur <em>Summary Cur</em>}' attribute.
	 */
	void unsetSummaryCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getSummaryCur <em>Summary Cur</em>}' attribute is set.
	 */
	@Override
    boolean isSetSummaryCur();

	/**
	 * Returns the value of the '<em><b>Category New</b></em>' attribute.
	 */
	@Override
    String getCategoryNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getCategoryNew <em>Category New</em>}' attribute.
	 */
	void setCategoryNew(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getCategoryNew <em>Category New</em>}' attribute.
	 */
	void unsetCategoryNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getCategoryNew <em>Category New</em>}' attribute is set.
	 */
	@Override
    boolean isSetCategoryNew();

	/**
	 * Returns the value of the '<em><b>Category Cur</b></em>' attribute.
	 */
	@Override
    String getCategoryCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getCategoryCur <em>Category Cur</em>}' attribute.
	 */
	void setCategoryCur(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getCategoryCur <em>Category Cur</em>}' attribute.
	 */
	void unsetCategoryCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getCategoryCur <em>Category Cur</em>}' attribute is set.
	 */
	@Override
    boolean isSetCategoryCur();

	/**
	 * Returns the value of the '<em><b>File Index</b></em>' attribute.
	 */
	@Override
    int getFileIndex();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getFileIndex <em>File Index</em>}' attribute.
	 */
	void setFileIndex(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getFileIndex <em>File Index</em>}' attribute.
	 */
	void unsetFileIndex();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getFileIndex <em>File Index</em>}' attribute is set.
	 */
	boolean isSetFileIndex();

	/**
	 * Returns the value of the '<em><b>Issue Index</b></em>' attribute.
	 */
	@Override
    int getIssueIndex();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getIssueIndex <em>Issue Index</em>}' attribute.
	 */
	void setIssueIndex(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getIssueIndex <em>Issue Index</em>}' attribute.
	 */
	void unsetIssueIndex();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getIssueIndex <em>Issue Index</em>}' attribute is set.
	 */
	boolean isSetIssueIndex();

	/**
	 * Returns the value of the '<em><b>Tags New</b></em>' attribute.
	 */
	String getTagsNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTagsNew <em>Tags New</em>}' attribute.
	 */
	void setTagsNew(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTagsNew <em>Tags New</em>}' attribute.
	 */
	void unsetTagsNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTagsNew <em>Tags New</em>}' attribute is set.
	 */
	boolean isSetTagsNew();

	/**
	 * Returns the value of the '<em><b>Tags Cur</b></em>' attribute.
	 */
	String getTagsCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTagsCur <em>Tags Cur</em>}' attribute.
	 */
	void setTagsCur(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTagsCur <em>Tags Cur</em>}' attribute.
	 */
	void unsetTagsCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTagsCur <em>Tags Cur</em>}' attribute is set.
	 */
	boolean isSetTagsCur();

	/**
	 * Returns the value of the '<em><b>Description New</b></em>' attribute.
	 */
	String getDescriptionNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getDescriptionNew <em>Description New</em>}' attribute.
	 */
	void setDescriptionNew(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getDescriptionNew <em>Description New</em>}' attribute.
	 */
	void unsetDescriptionNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getDescriptionNew <em>Description New</em>}' attribute is set.
	 */
	boolean isSetDescriptionNew();

	/**
	 * Returns the value of the '<em><b>Description Cur</b></em>' attribute.
	 */
	String getDescriptionCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getDescriptionCur <em>Description Cur</em>}' attribute.
	 */
	void setDescriptionCur(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getDescriptionCur <em>Description Cur</em>}' attribute.
	 */
	void unsetDescriptionCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getDescriptionCur <em>Description Cur</em>}' attribute is set.
	 */
	boolean isSetDescriptionCur();

	/**
	 * Returns the value of the '<em><b>Resolution Cur</b></em>' attribute.
	 */
	@Override
    String getResolutionCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolutionCur <em>Resolution Cur</em>}' attribute.
	 */
	void setResolutionCur(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolutionCur <em>Resolution Cur</em>}' attribute.
	 */
	void unsetResolutionCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolutionCur <em>Resolution Cur</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolutionCur();

	/**
	 * Returns the value of the '<em><b>Resolution New</b></em>' attribute.
	 */
	@Override
    String getResolutionNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolutionNew <em>Resolution New</em>}' attribute.
	 */
	void setResolutionNew(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolutionNew <em>Resolution New</em>}' attribute.
	 */
	void unsetResolutionNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getResolutionNew <em>Resolution New</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolutionNew();

	/**
	 * Returns the value of the '<em><b>Type Cur</b></em>' attribute.
	 */
	@Override
    String getTypeCur();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTypeCur <em>Type Cur</em>}' attribute.
	 */
	void setTypeCur(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTypeCur <em>Type Cur</em>}' attribute.
	 */
	void unsetTypeCur();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTypeCur <em>Type Cur</em>}' attribute is set.
	 */
	@Override
    boolean isSetTypeCur();

	/**
	 * Returns the value of the '<em><b>Type New</b></em>' attribute.
	 */
	@Override
    String getTypeNew();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTypeNew <em>Type New</em>}' attribute.
	 */
	void setTypeNew(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTypeNew <em>Type New</em>}' attribute.
	 */
	void unsetTypeNew();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision#getTypeNew <em>Type New</em>}' attribute is set.
	 */
	@Override
    boolean isSetTypeNew();
}
