/*
 * Backs a planning attribute with a script object. The constructor instantiates the descriptor's
 * implementation name in a wrapped script environment as a ScriptableAttributeInterface, and most
 * operations forward to it. Two paths reach the raw script object instead. getAttributeType reads
 * its attributeType property, and isDefined calls its getValue with the plan item converted to
 * script form, both run through fScriptEnvironment.execute. As an attribute dependency, it lets
 * the script name the attributes it depends on and react to their deltas.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.client.scripting.facades.PlanningAttributeTypeScriptType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.WrappedScriptEnvironment;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class ScriptableAttribute extends AbstractPlanningAttribute<PlanItem, Object> implements IPlanningAttributeDependency {

	/**
	 * The Java view of the script implementation, through which value access, value set,
	 * dependencies and change handling are called.
	 */
	public interface ScriptableAttributeInterface {
	
		void initialize(PlanElement planElement, IProgressMonitor monitor);
		IPlanningAttributeValueSet<Object> getValueSet();
		IPlanningAttributeIdentifier[] getDependantAttributes();
		void changed(IPlanElementDelta delta, PlanDeltaBuilder deltaBuilder);
		Object getValue(PlanElement receiver);
		void setValue(PlanElement receiver, Object value);
	}
	
	private final IScriptEnvironment fScriptEnvironment;
	private ScriptableAttributeInterface fTarget;

	public ScriptableAttribute(IAttributeDefinitionDescriptor attributeDescription, IScriptEnvironment scriptEnvironment) {
		super(attributeDescription);
		fScriptEnvironment = new WrappedScriptEnvironment(scriptEnvironment);
		fTarget = (ScriptableAttributeInterface) ScriptUtilities.newInstance(
				fScriptEnvironment,
				ScriptableAttributeInterface.class, 
				attributeDescription.getImplementationName(), 
				new Object [] { attributeDescription }
		);
	}
	
	public Scriptable getScriptable() {
		// Relies on the created target being an IScriptableProxy. Its subject is the underlying
		// script object used for direct property reads and method calls.
		return ((IScriptableProxy)fTarget).getProxySubject();
	}

	@Override
	public void initialize(PlanElement planElement, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			fTarget.initialize(planElement, monitor);
		} finally {
			// The monitor is marked done even when the script's initialize throws.
			monitor.done();
		}
	}
	
	@Override
	public PlanningAttributeType getAttributeType() {
		return fScriptEnvironment.execute(new IScriptRunnable<PlanningAttributeType, RuntimeException>() {
			public PlanningAttributeType run(Context cx, Scriptable scope) throws RuntimeException {
				Object attributeTypeObj = ScriptableObject.getProperty(getScriptable(), "attributeType"); //$NON-NLS-1$
				// A script that sets attributeType to a wrapped PlanningAttributeType overrides
				// the type. A missing property or any other value falls back to the superclass
				// result.
				if (attributeTypeObj instanceof PlanningAttributeTypeScriptType) {
					return (PlanningAttributeType)((PlanningAttributeTypeScriptType)attributeTypeObj).unwrap();
				}
				return ScriptableAttribute.super.getAttributeType();
			}
		});
	}
	
	@Override
	public IPlanningAttributeValueSet<Object> getValueSet() {
		return fTarget.getValueSet();
	}

	public Collection<IPlanningAttributeIdentifier> getDependantAttributes() {
		// Arrays.asList gives a fixed-size list view of the array the script returns.
		return Arrays.asList(fTarget.getDependantAttributes());
	}

	public void changed(IPlanElementDelta delta, PlanDeltaBuilder deltaBuilder) {
		fTarget.changed(delta, deltaBuilder);
	}

	@Override
	public boolean isDefined(PlanItem receiver) {
		Object result = getScriptableValue(receiver);
		// Only JavaScript undefined means "not defined"; any other result, including null, counts
		// as defined.
		if (result != Undefined.instance) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSupported(Class<?> receiverType) {
		return PlanItem.class.isAssignableFrom(receiverType);
	}
	
	@Override
	public Object getValue(PlanItem receiver) throws UnsupportedReceiverTypeException {
		// Goes through the Java proxy, whereas isDefined calls the script directly so it can
		// inspect the raw undefined result.
		return fTarget.getValue(receiver);
	}

	@Override
	public void setValue(PlanItem receiver, Object value) throws UnsupportedReceiverTypeException {
		fTarget.setValue(receiver, value);
	}

	private Object getScriptableValue(final PlanItem receiver) {
		return fScriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
			public Object run(Context cx, Scriptable scope) throws RuntimeException {
				// The plan item has to be converted with the script type converter for PlanItem
				// before being passed into script. Running inside execute supplies the context and
				// scope the converter and call need.
				IScriptTypeConverter converter = ((IScriptTypeConverterFactory) fScriptEnvironment.adapt(IScriptTypeConverterFactory.class)).getConverter(PlanItem.class);
				return ScriptableObject.callMethod(getScriptable(), "getValue", new Object[] { converter.toScript(cx, scope, receiver) }); //$NON-NLS-1$
			}
		});
	}
	
}
