/*
 * Exposes a PlanViewModel to scripts by forwarding each script-callable function to the wrapped
 * subject. Script functions passed in are first wrapped by ScriptFunctionDelegateFactory into a
 * ModelReadRunnable, ModelUpdateRunnable or ModelUnlockedRunnable, and the model receives that
 * runnable instead of the script function itself. Registering a post-update runnable returns an
 * opaque token, and the script must pass that same token back to unregister it.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.team.apt.internal.common.scripting.AbstractWrapperScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.Function;
import com.ibm.team.apt.internal.common.scripting.annotation.ScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.WrapType;
import com.ibm.team.apt.internal.common.scripting.util.ScriptFunctionDelegateFactory;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUnlockedRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.ui.model.ViewModel")
@WrapType(PlanViewModel.class)
public class ViewModelScriptType extends AbstractWrapperScriptType<PlanViewModel> {

	private static final long serialVersionUID= 1L;
	
	/**
	 * Token handed to scripts that keeps the exact delegate instance and its filtering flag,
	 * because removal on the model needs both values to match the registration.
	 */
	private static class PostUpdateRunnableInfo {
		ModelUpdateRunnable fRunnable;
		boolean fBeforeFiltering;
	}

	public ViewModelScriptType(Context context, Scriptable scope, PlanViewModel delegate) {
		super(context, scope, delegate);
	}

	@Function
	public void setEntryExpandState(OutlineEntry<?> entry, boolean expanded) {
		getSubject().setEntryExpandState(entry, expanded);
	}

	@Function
	public Object addPostUpdateRunnable(org.mozilla.javascript.Function code, boolean runsBeforeFiltering) {
		PostUpdateRunnableInfo postUpdateRunnableInfo= new PostUpdateRunnableInfo();
		// The delegate is bound to this wrapper as its this object, unlike the read and update
		// calls where the caller may choose it.
		postUpdateRunnableInfo.fRunnable= ScriptFunctionDelegateFactory.newInstance(ModelUpdateRunnable.class, this, code);
		postUpdateRunnableInfo.fBeforeFiltering= runsBeforeFiltering;
		getSubject().addPostUpdateRunnable(postUpdateRunnableInfo.fRunnable, runsBeforeFiltering);
		// Scripts never see the delegate itself, so this token is their only handle for a later
		// removePostUpdateRunnable.
		return postUpdateRunnableInfo;
	}
	
	@Function
	public void removePostUpdateRunnable(Object token) {
		// A token not created by addPostUpdateRunnable, including null, is ignored without error.
		if (token instanceof PostUpdateRunnableInfo) {
			PostUpdateRunnableInfo postUpdateRunnableInfo= (PostUpdateRunnableInfo) token;
			getSubject().removePostUpdateRunnable(postUpdateRunnableInfo.fRunnable, postUpdateRunnableInfo.fBeforeFiltering);
		}
	}

	@Function
	public Object readModel(org.mozilla.javascript.Function code, Object thisObj) {
		// A null thisObj falls back to this wrapper, so the script function then runs with the
		// view model facade as its this.
		if (thisObj == null) {
			thisObj= this;
		}
		// The runnable's result, as returned by the model's readModel, is passed back to the
		// script unchanged.
		return getSubject().readModel(ScriptFunctionDelegateFactory.newInstance(ModelReadRunnable.class, thisObj, code));
	}

	@Function
	public Object executeUnlocked(org.mozilla.javascript.Function code, Object thisObj) {
		if (thisObj == null) {
			thisObj= this;
		}
		return getSubject().executeUnlocked(ScriptFunctionDelegateFactory.newInstance(ModelUnlockedRunnable.class, thisObj, code));
	}

	@Function
	public Object updateModel(org.mozilla.javascript.Function code, Object thisObj) {
		if (thisObj == null) {
			thisObj= this;
		}
		return getSubject().updateModel(ScriptFunctionDelegateFactory.newInstance(ModelUpdateRunnable.class, thisObj, code));
	}

}
