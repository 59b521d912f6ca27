/*
 * Builds EMF adapters for objects of the envelope model. isFactoryForType decides whether a target
 * belongs to the model. createAdapter hands the target to modelSwitch, whose case overrides map
 * each model type (Body, Detail, DocumentRoot, Envelope, Fault, Header) to its create method, with
 * other EObjects going to defaultCase. Every create method here returns null, so no adapter
 * results unless a subclass overrides the relevant one.
 */
package org.miberel.schemas.soap.envelope.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Detail;
import org.miberel.schemas.soap.envelope.DocumentRoot;
import org.miberel.schemas.soap.envelope.Envelope;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Fault;
import org.miberel.schemas.soap.envelope.Header;

public class EnvelopeAdapterFactory extends AdapterFactoryImpl {
    /**
     * Shared by all instances; it is filled from EnvelopePackage.eINSTANCE by the first
     * constructor call and compared by identity in isFactoryForType.
     */
    protected static EnvelopePackage modelPackage;

    public EnvelopeAdapterFactory() {

        // Assigns only when unset, so later constructions keep the same package reference.
        if (modelPackage == null) {
            modelPackage = EnvelopePackage.eINSTANCE;
        }
    }

    /**
     * boolean isFactoryForType(Object object) returns true if the object is
     * the model's package or an EObject whose eClass belongs to the model's
     * package
     */
    public boolean isFactoryForType(final Object object) {
        if (object == modelPackage) { return true; }
        // Identity check on the package of the object's class: an EObject from another package
        // returns false, as does any object that is not an EObject.
        if (object instanceof EObject) { return ((EObject) object).eClass()
                .getEPackage() == modelPackage; }
        return false;
    }

    protected EnvelopeSwitch<Adapter> modelSwitch = new EnvelopeSwitch<Adapter>() {
        @Override
        public Adapter caseBody(final Body object) {
            return createBodyAdapter();
        }

        @Override
        public Adapter caseDetail(final Detail object) {
            return createDetailAdapter();
        }

        @Override
        public Adapter caseDocumentRoot(final DocumentRoot object) {
            return createDocumentRootAdapter();
        }

        @Override
        public Adapter caseEnvelope(final Envelope object) {
            return createEnvelopeAdapter();
        }

        @Override
        public Adapter caseFault(final Fault object) {
            return createFaultAdapter();
        }

        @Override
        public Adapter caseHeader(final Header object) {
            return createHeaderAdapter();
        }

        @Override
        public Adapter defaultCase(final EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * public Adapter createAdapter(Notifier target) returns the result
     * delegated to the modelSwitch object.
     */
    @Override
    public Adapter createAdapter(final Notifier target) {
        // The cast means a target that is not an EObject throws ClassCastException.
        return modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Returns null, and a null result means the target gets no adapter; a subclass can override
     * this and its sibling create methods to supply real adapters.
     */
    public Adapter createBodyAdapter() {
        return null;
    }

    public Adapter createDetailAdapter() {
        return null;
    }

    public Adapter createDocumentRootAdapter() {
        return null;
    }

    public Adapter createEnvelopeAdapter() {
        return null;
    }

    public Adapter createFaultAdapter() {
        return null;
    }

    public Adapter createHeaderAdapter() {
        return null;
    }

    public Adapter createEObjectAdapter() {
        return null;
    }

}
