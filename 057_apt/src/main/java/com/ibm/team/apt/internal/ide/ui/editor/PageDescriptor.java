/*
 * Wraps one extension-registry configuration element that describes an editor page, and exposes
 * its id, name and position attributes. An optional enablement child expression decides whether
 * the page applies to a given plan record. Pages are built through the factory class the element
 * names: a create(FormEditor, String, String) method declared on that class is found by reflection
 * and invoked with the element's id and name. Reflective failures come back as CoreException.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPage;
import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPageFactory;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.PlanningUIStatus;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.ui.forms.editor.FormEditor;

public class PageDescriptor {
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String POSITION = "position";
	private static final String FACTORY = "factory";
	private static final String CREATE = "create";
	private final IConfigurationElement fElement;
	public PageDescriptor(IConfigurationElement element) {
		fElement = element;
	}
	public String getId() {
		return fElement.getAttribute(ID);
	}
	public String getName() {
		return fElement.getAttribute(NAME);
	}
	public String getPosition() {
		return fElement.getAttribute(POSITION);
	}
	/**
	 * No enablement child means disabled, and more than one fails the assertion. The expression
	 * sees the record both as the default variable and as "plan". Registry or expression errors
	 * are logged and yield false.
	 */
	public boolean isEnabled(IResolvedIterationPlanRecord record) {
		try {
			IConfigurationElement[] elements = fElement.getChildren("enablement");
			if (elements.length == 0) {
				return false;
			}
			Assert.isTrue(elements.length == 1);
			Expression exp = ExpressionConverter.getDefault().perform(elements[0]);
			EvaluationContext context = new EvaluationContext(null, record);
			context.addVariable("plan", record);
			if (!convert(exp.evaluate(context)))
				return false;
			return true;
		} catch (CoreException e) {
			PlanningUIPlugin.log(e);
		} catch (InvalidRegistryObjectException e) {
			PlanningUIPlugin.log(e);
		}
		
		return false;
	}
	/**
	 * Only FALSE disables; TRUE and NOT_LOADED both count as enabled.
	 */
	private boolean convert(EvaluationResult eval) {
		if (eval == EvaluationResult.FALSE)
			return false;
		return true;
	}
	public IterationPlanEditorPage createPage(FormEditor editor) throws CoreException {
		IterationPlanEditorPageFactory factory = (IterationPlanEditorPageFactory) fElement.createExecutableExtension(FACTORY);
		try {
			// getDeclaredMethod finds only methods declared on the factory's own class, not
			// inherited ones.
			Method createMethod = factory.getClass().getDeclaredMethod(CREATE, FormEditor.class, String.class, String.class);
			return (IterationPlanEditorPage) createMethod.invoke(factory, editor, fElement.getAttribute(ID), fElement.getAttribute(NAME));
		} catch (SecurityException e) {
			handleException(e);
		} catch (NoSuchMethodException e) {
			handleException(e);
		} catch (IllegalArgumentException e) {
			handleException(e);
		} catch (IllegalAccessException e) {
			handleException(e);
		} catch (InvocationTargetException e) {
			handleException(e);
		}
		// Not reached in practice: success returns above, and each catch rethrows through
		// handleException.
		return null;
	}
	private void handleException(Throwable e) throws CoreException {
		// The original exception is kept as the status's cause, and the message is bound to the
		// page id.
		throw new CoreException(new PlanningUIStatus(PlanningUIStatus.Codes.PageDescriptor_CREATE_FAILED, NLS.bind(Messages.PageDescriptor_CREATE_FAILED, fElement.getAttribute(ID), new Object[0]), e));
	}
}
