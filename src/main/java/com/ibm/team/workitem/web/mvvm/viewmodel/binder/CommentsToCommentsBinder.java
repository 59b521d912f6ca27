/*
 * Hands the comment list between view and model untouched; both directions return the very list
 * object passed in.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.web.internal.model.Comment;

public class CommentsToCommentsBinder extends AttributeViewModelBinder<IList<Comment>, IList<Comment>> {

	@Override
	public IList<Comment> asViewValue(IList<Comment> input) {
		return input;
	}
	
	@Override
	public IList<Comment> asModelValue(IList<Comment> value) {
		return value;
	}
}
