/*
 * Describes to the inherited XML converter the shape of a state-based modification precondition.
 * The root element carries a fixed id and has two children: a checks element holding check
 * elements with type, state and resolution attributes, and an options element with an allowActions
 * attribute. The base class receives this child tree through getChildrenForRootElement and the
 * root element through getRootXmlMemento.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * This class is responsible for serializing/deserializing a StateBasedModificationPrecondition to and from xml
 */
public class StateBasedModificationPreconditionXMLConverter extends AbstractXMLConverter {
    
    private static final String[] CHECK_ATTRIBUTES = { "type", "state", "resolution" }; //$NON-NLS-1$
    private static final String[] OPTION_ATTRIBUTES = { "allowActions" }; //$NON-NLS-1$
    
    /**
     * Static finals initialise in textual order, so each details object must be declared after the
     * arrays and details it refers to, or it would capture null.
     */
    private static final XMLElementDetails CHECK_DETAILS = new XMLElementDetails("check", false, CHECK_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
    private static final XMLElementDetails[] CHECKS_CHILDREN = { CHECK_DETAILS };
    private static final XMLElementDetails CHECKS_DETAILS = new XMLElementDetails("checks", true, new String[0], CHECKS_CHILDREN); //$NON-NLS-1$
    
    private static final XMLElementDetails OPTION_DETAILS = new XMLElementDetails("options", true, OPTION_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
    
    private static final XMLElementDetails[] PRECONDITION_CHILDREN = { CHECKS_DETAILS, OPTION_DETAILS };
    
    @Override
    public XMLElementDetails[] getChildrenForRootElement() {
        return PRECONDITION_CHILDREN;
    }
    
    @Override
    public XMLMemento getRootXmlMemento() {
        final XMLMemento rootXmlMemento = createPreconditionRootXMLMemento();
        rootXmlMemento.putString("id", "com.ibm.team.workitem.advisor.stateBasedModification"); //$NON-NLS-1$ //$NON-NLS-2$
        return rootXmlMemento;
    }

}
