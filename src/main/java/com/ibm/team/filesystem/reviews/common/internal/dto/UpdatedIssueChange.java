package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Date;

/**
 * 
 * A representation of the model object '<em><b>Updated Issue Change</b></em>'.
 * 
 */
public interface UpdatedIssueChange extends ICodeReviewService.IUpdatedIssueChange {
	/**
	 * Returns the value of the '<em><b>Summary After</b></em>' attribute.
	 */
	@Override
    String getSummaryAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getSummaryAfter <em>Summary After</em>}' attribute.
	 */
	void setSummaryAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getSummaryAfter <em>Summary After</em>}' attribute.
	 */
	void unsetSummaryAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getSummaryAfter <em>Summary After</em>}' attribute is set.
	 */
	@Override
    boolean isSetSummaryAfter();

	/**
	 * Returns the value of the '<em><b>Category After</b></em>' attribute.
	 */
	@Override
    String getCategoryAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getCategoryAfter <em>Category After</em>}' attribute.
	 */
	void setCategoryAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getCategoryAfter <em>Category After</em>}' attribute.
	 */
	void unsetCategoryAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getCategoryAfter <em>Category After</em>}' attribute is set.
	 */
	@Override
    boolean isSetCategoryAfter();

	/**
	 * Returns the value of the '<em><b>Must Fix After</b></em>' attribute.
	 */
	@Override
    boolean isMustFixAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#isMustFixAfter <em>Must Fix After</em>}' attribute.
	 */
	void setMustFixAfter(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#isMustFixAfter <em>Must Fix After</em>}' attribute.
	 */
	void unsetMustFixAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#isMustFixAfter <em>Must Fix After</em>}' attribute is set.
	 */
	@Override
    boolean isSetMustFixAfter();

	/**
	 * Returns the value of the '<em><b>Resolved After</b></em>' attribute.
	 */
	@Override
    boolean isResolvedAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#isResolvedAfter <em>Resolved After</em>}' attribute.
	 */
	void setResolvedAfter(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#isResolvedAfter <em>Resolved After</em>}' attribute.
	 */
	void unsetResolvedAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#isResolvedAfter <em>Resolved After</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolvedAfter();

	/**
	 * Returns the value of the '<em><b>Resolved Date After</b></em>' attribute.
	 */
	@Override
    Date getResolvedDateAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolvedDateAfter <em>Resolved Date After</em>}' attribute.
	 */
	void setResolvedDateAfter(Date value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolvedDateAfter <em>Resolved Date After</em>}' attribute.
	 */
	void unsetResolvedDateAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolvedDateAfter <em>Resolved Date After</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolvedDateAfter();

	/**
	 * Returns the value of the '<em><b>Resolved User After</b></em>' reference.
	 */
	@Override
    IContributorHandle getResolvedUserAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolvedUserAfter <em>Resolved User After</em>}' reference.
	 */
	void setResolvedUserAfter(IContributorHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolvedUserAfter <em>Resolved User After</em>}' reference.
	 */
	void unsetResolvedUserAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolvedUserAfter <em>Resolved User After</em>}' reference is set.
	 */
	@Override
    boolean isSetResolvedUserAfter();

	/**
	 * Returns the value of the '<em><b>File Index</b></em>' attribute.
	 */
	@Override
    int getFileIndex();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getFileIndex <em>File Index</em>}' attribute.
	 */
	void setFileIndex(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getFileIndex <em>File Index</em>}' attribute.
	 */
	void unsetFileIndex();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getFileIndex <em>File Index</em>}' attribute is set.
	 */
	boolean isSetFileIndex();

	/**
	 * Returns the value of the '<em><b>Issue Index</b></em>' attribute.
	 */
	@Override
    int getIssueIndex();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getIssueIndex <em>Issue Index</em>}' attribute.
	 */
	void setIssueIndex(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getIssueIndex <em>Issue Index</em>}' attribute.
	 */
	void unsetIssueIndex();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getIssueIndex <em>Issue Index</em>}' attribute is set.
	 */
	boolean isSetIssueIndex();

	/**
	 * Returns the value of the '<em><b>Line After</b></em>' attribute.
	 */
	int getLineAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getLineAfter <em>Line After</em>}' attribute.
	 */
	void setLineAfter(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getLineAfter <em>Line After</em>}' attribute.
	 */
	void unsetLineAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getLineAfter <em>Line After</em>}' attribute is set.
	 */
	boolean isSetLineAfter();

	/**
	 * Returns the value of the '<em><b>Tags After</b></em>' attribute.
	 */
	String getTagsAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsAfter <em>Tags After</em>}' attribute.
	 */
	void setTagsAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsAfter <em>Tags After</em>}' attribute.
	 */
	void unsetTagsAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsAfter <em>Tags After</em>}' attribute is set.
	 */
	boolean isSetTagsAfter();

	/**
	 * Returns the value of the '<em><b>Tags Added After</b></em>' attribute.
	 */
	String getTagsAddedAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsAddedAfter <em>Tags Added After</em>}' attribute.
	 */
	void setTagsAddedAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsAddedAfter <em>Tags Added After</em>}' attribute.
	 */
	void unsetTagsAddedAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsAddedAfter <em>Tags Added After</em>}' attribute is set.
	 */
	boolean isSetTagsAddedAfter();

	/**
	 * Returns the value of the '<em><b>Tags Removed After</b></em>' attribute.
	 */
	String getTagsRemovedAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsRemovedAfter <em>Tags Removed After</em>}' attribute.
	 */
	void setTagsRemovedAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsRemovedAfter <em>Tags Removed After</em>}' attribute.
	 */
	void unsetTagsRemovedAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTagsRemovedAfter <em>Tags Removed After</em>}' attribute is set.
	 */
	boolean isSetTagsRemovedAfter();

	/**
	 * Returns the value of the '<em><b>Description After</b></em>' attribute.
	 */
	@Override
    String getDescriptionAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getDescriptionAfter <em>Description After</em>}' attribute.
	 */
	void setDescriptionAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getDescriptionAfter <em>Description After</em>}' attribute.
	 */
	void unsetDescriptionAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getDescriptionAfter <em>Description After</em>}' attribute is set.
	 */
	@Override
    boolean isSetDescriptionAfter();

	/**
	 * Returns the value of the '<em><b>Resolution After</b></em>' attribute.
	 */
	@Override
    String getResolutionAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolutionAfter <em>Resolution After</em>}' attribute.
	 */
	void setResolutionAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolutionAfter <em>Resolution After</em>}' attribute.
	 */
	void unsetResolutionAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getResolutionAfter <em>Resolution After</em>}' attribute is set.
	 */
	@Override
    boolean isSetResolutionAfter();

	/**
	 * Returns the value of the '<em><b>Type After</b></em>' attribute.
	 */
	@Override
    String getTypeAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTypeAfter <em>Type After</em>}' attribute.
	 */
	void setTypeAfter(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTypeAfter <em>Type After</em>}' attribute.
	 */
	void unsetTypeAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange#getTypeAfter <em>Type After</em>}' attribute is set.
	 */
	@Override
    boolean isSetTypeAfter();
}
