package com.ibm.team.qp.cql.workitem.internal.web.dtos;

import com.ibm.team.qp.cql.workitem.internal.web.dtos.impl.DtosPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DtosPackage extends EPackage {
    /**
     * package name.
     */
    public final static String eNAME = "dtos"; //$NON-NLS-1$

    /**
     * namespace uri.
     */
    public final static String eNS_URI = "com.ibm.team.qp.cql.workitem.web.dtos"; //$NON-NLS-1$

    /**
     * namespace prefix.
     */
    public final static String eNS_PREFIX = "web.dtos"; //$NON-NLS-1$

    /**
     * singleton instance.
     */
    public static final DtosPackage eINSTANCE = DtosPackageImpl.init();

    /**
     * meta model id for java.util.Entry.
     */
    public static final int ENTRY = 0;
    /**
     * feature id of 'key' of java.util.Map.Entry.
     */
    public static final int ENTRY__KEY = 0;
    /**
     * feature id of 'value' if java.util.Map.Entry.
     */
    public static final int ENTRY__VALUE = 1;
    /**
     * feature count of java.util.Map.Entry.
     */
    public static final int ENTRY_FEATURE_COUNT = 2;

    /**
     * meta model id for interface <em>Proposal</em>.
     */
    public static final int PROPOSAL_FACADE = 2;
    /**
     * feature count of interface <em>Proposal</em>.
     */
    public static final int PROPOSAL_FACADE_FEATURE_COUNT = 0;

    /**
     * meta model id for class <em>Proposal</em>.
     */
    public static final int PROPOSAL = 1;
    /**
     * feature id of 'dislay string' of class <em>Proposal</em>.
     */
    public static final int PROPOSAL__DISPLAY_STRING = 0;

    /**
     * feature id of 'text' of class <em>Proposal</em>.
     */
    public static final int PROPOSAL__TEXT = 1;

    /**
     * feature id of 'type' of class <em>Proposal</em>.
     */
    public static final int PROPOSAL__TYPE = 2;

    /**
     * feature id of 'icon ur;' of class <em>Proposal</em>.
     */
    public static final int PROPOSAL__ICON_URL = 3;

    /**
     * feature id of 'selection' of class <em>Proposal</em>.
     */
    public static final int PROPOSAL__SELECTION = 4;

    /**
     * feature id of 'next' of class <em>Proposal</em>.
     */
    public static final int PROPOSAL__NEXT = 5;

    /**
     * feature id of 'additional info' of class <em>Proposal</em>.
     */
    public static final int PROPOSAL__ADDITIONAL_INFO = 6;

    /**
     * feature count of class <em>Proposal</em>.
     */
    public static final int PROPOSAL_FEATURE_COUNT = 7;

    /**
     * meta model id of interface <em>Marker</em>.
     */
    public static final int MARKER_FACADE = 4;

    /**
     * feature count for interface <em>Marker<em>.
     */
    public static final int MARKER_FACADE_FEATURE_COUNT = 0;

    /**
     * meta is for class <em>Marker</em>.
     */
    public static final int MARKER = 3;

    /**
     * feature id of 'from' for class <em>Marker</em>.
     */
    public static final int MARKER__FROM = 0;

    /**
     * feature id of 'till' for class <em>Marker</em>.
     */
    public static final int MARKER__TILL = 1;

    /**
     * feature count of class <em>Marker</em>.
     */
    public static final int MARKER_FEATURE_COUNT = 2;

    /**
     * meta model id of interface ProposalGroup.
     */
    public static final int PROPOSAL_GROUP_FACADE = 6;
    /**
     * feature count of interface ProposalGroup.
     */
    public static final int PROPOSAL_GROUP_FACADE_FEATURE_COUNT = 0;
    /**
     * meta model id of class ProposalGroup.
     */
    public static final int PROPOSAL_GROUP = 5;
    /**
     * feature id of 'title' in class ProposalGroup.
     */
    public static final int PROPOSAL_GROUP__TITLE = 0;
    /**
     * feature id of 'proposals' in class ProposalGroup.
     */
    public static final int PROPOSAL_GROUP__PROPOSALS = 1;
    /**
     * feature count of class ProposalGroup.
     */
    public static final int PROPOSAL_GROUP_FEATURE_COUNT = 2;

    /**
     * returns the meta model object for class Entry.
     */
    public EClass getEntry();

    /**
     * returns the attribute 'key' of class Entry.
     */
    public EAttribute getEntry_Key();

    /**
     * returns the attribute 'value' of class Entry.
     */
    public EAttribute getEntry_Value();

    /**
     * returns the meta model object for interface 'Proposal'.
     */
    public EClass getProposal();

    /**
     * returns the attribute 'display string' of class Proposal.
     */
    public EAttribute getProposal_DisplayString();

    /**
     * returns the attribute 'text' of class Proposal.
     */
    public EAttribute getProposal_Text();

    /**
     * returns the attribute 'type' of class Proposal.
     */
    public EAttribute getProposal_Type();

    /**
     * returns the attribute 'icon URL' of Proposal.
     */
    public EAttribute getProposal_IconUrl();

    /**
     * returns the attribute 'selection' of Proposal.
     */
    public EReference getProposal_Selection();

    /**
     * returns the attribute 'next' of Proposalo.
     */
    public EReference getProposal_Next();

    /**
     * returns the attribute 'additional info' of Proposal
     */
    public EReference getProposal_AdditionalInfo();

    /**
     * returns the meta model object for interface 'Proposal'.
     */
    public EClass getProposalFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker <em>Marker</em>}'.
     * 
     * @return the meta object for class '<em>Marker</em>'.
     */
    EClass getMarker();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getFrom <em>From</em>}'.
     * 
     * @return the meta object for the attribute '<em>From</em>'.
     */
    EAttribute getMarker_From();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker#getTill <em>Till</em>}'.
     * 
     * @return the meta object for the attribute '<em>Till</em>'.
     */
    EAttribute getMarker_Till();

    /**
     * 
     * @return marker
     */
    public EClass getMarkerFacade();

    /**
     * meta model object for the class ProposalGroup.
     */
    public EClass getProposalGroup();

    /**
     * returns the attribute 'title' in class ProposalGroup.
     */
    public EAttribute getProposalGroup_Title();

    /**
     * returns the attribute 'proposals' in class ProposalGroup.
     */
    public EReference getProposalGroup_Proposals();

    /**
     * meta model object for the interface ProposalGroup.
     */
    public EClass getProposalGroupFacade();

    /**
     * returns the factory of the package.
     */
    public DtosFactory getDtosFactory();

    /**
     * Fields of a nested interface are implicitly public static final, so the explicit modifiers
     * on some fields change nothing. All fields are read from eINSTANCE when Literals is first
     * initialized. That first access also creates DtosPackage.eINSTANCE through
     * DtosPackageImpl.init() if it does not exist yet, and the values stay fixed from then on.
     */
    public interface Literals {
        /**
         * Map.Entry<String, String> entity.
         */
        public EClass ENTRY = eINSTANCE.getEntry();
        /**
         * feature key of Map.Entry<String, String> entity.
         */
        public EAttribute ENTRY__KEY = eINSTANCE.getEntry_Key();
        /**
         * feature value of Map.Entry<String, String> entity.
         */
        public EAttribute ENTRY__VALUE = eINSTANCE.getEntry_Value();

        /**
         * Proposal entity.
         */
        public EClass PROPOSAL = eINSTANCE.getProposal();
        /**
         * feature display string of the Proposal entity.
         */
        public EAttribute PROPOSAL__DISPLAY_STRING = eINSTANCE.getProposal_DisplayString();
        /**
         * feature text of the Proposal entity.
         */
        public EAttribute PROPOSAL__TEXT = eINSTANCE.getProposal_Text();
        /**
         * feature type of the Proposal entity.
         */
        public EAttribute PROPOSAL__TYPE = eINSTANCE.getProposal_Type();
        /**
         * feature icon url of the Proposal entity.
         */
        public EAttribute PROPOSAL__ICON_URL = eINSTANCE.getProposal_IconUrl();

        /**
         * feature selection of the Proposal entity.
         */
        public EReference PROPOSAL__SELECTION = eINSTANCE.getProposal_Selection();

        /**
         * feature next of the Proposal entity.
         */
        public EReference PROPOSAL__NEXT = eINSTANCE.getProposal_Next();

        /**
         * feature additional info of the Proposal entity.
         */
        public EReference PROPOSAL__ADDITIONAL_INFO = eINSTANCE.getProposal_AdditionalInfo();

        /**
         * ProposalFacade entity.
         */
        public EClass PROPOSAL_FACADE = eINSTANCE.getProposalFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.qp.cql.workitem.internal.web.dtos.Marker <em>Marker</em>}' class.
         * 
         */
        public static final EClass MARKER = eINSTANCE.getMarker();

        /**
         * The meta object literal for the '<em><b>From</b></em>' attribute feature.
         * 
         */
        public static final EAttribute MARKER__FROM = eINSTANCE.getMarker_From();

        /**
         * The meta object literal for the '<em><b>Till</b></em>' attribute feature.
         * 
         */
        public static final EAttribute MARKER__TILL = eINSTANCE.getMarker_Till();

        /**
         * Marker facade entity.
         */
        public static final EClass MARKER_FACADE = eINSTANCE.getMarkerFacade();

        /**
         * ProposalGroup metamodel object.
         */
        public EClass PROPOSAL_GROUP = eINSTANCE.getProposalGroup();

        /**
         * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
         * 
         */
        public EAttribute PROPOSAL_GROUP__TITLE = eINSTANCE.getProposalGroup_Title();

        /**
         * The meta object literal for the '<em><b>Proposals</b></em>' attribute feature.
         * 
         */
        public EReference PROPOSAL_GROUP__PROPOSALS = eINSTANCE.getProposalGroup_Proposals();

        /**
         * ProposalGroup facade.
         */
        public EClass PROPOSAL_GROUP_FACADE = eINSTANCE.getProposalGroupFacade();
    }

}
