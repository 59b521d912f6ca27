/*
 * Describes the projectmovedto model's metadata: three classes and two enumerations, each with a
 * fixed integer ID, plus feature indices for each class and accessors that return the matching
 * EClass, EAttribute, EReference and EEnum objects. The integer constants and the Literals
 * interface are two views of the same metadata, and both depend on eINSTANCE, which comes from the
 * implementation's init(). Reflective access by feature ID relies on these numbers matching the
 * order of the features within each class.
 */
package com.ibm.team.projectmove.internal.projectmovedto;

import com.ibm.team.projectmove.internal.projectmovedto.impl.ProjectmovedtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ProjectmovedtoPackage extends EPackage {
	public static final String eNAME = "projectmovedto";
	/**
	 * The namespace URI is the key under which EMF package registries find this package, so
	 * resources that refer to an old URI would no longer resolve to it after a change.
	 */
	public static final String eNS_URI = "com.ibm.team.projectmove.projectmovedto";
	public static final String eNS_PREFIX = "projectmovedto";
	public static final ProjectmovedtoPackage eINSTANCE = ProjectmovedtoPackageImpl.init();
	/**
	 * Classifier IDs form one sequence: the classes take 0 to 2 and the enumerations continue at 3
	 * and 4.
	 */
	public static final int ITEM_COPY_STATUS = 0;
	/**
	 * Each class numbers its own features from 0. INTERNAL_ID sits at index 0 in all three classes
	 * and has no accessor in this interface, so the getters below start at index 1.
	 */
	public static final int ITEM_COPY_STATUS__INTERNAL_ID = 0;
	public static final int ITEM_COPY_STATUS__COPY_STATUS = 1;
	public static final int ITEM_COPY_STATUS__COPIED_ITEM = 2;
	/**
	 * A feature count is the last feature index plus one: indices 0 to 2 give 3.
	 */
	public static final int ITEM_COPY_STATUS_FEATURE_COUNT = 3;
	public static final int PROJECT_MOVE_STATUS_DTO = 1;
	public static final int PROJECT_MOVE_STATUS_DTO__INTERNAL_ID = 0;
	public static final int PROJECT_MOVE_STATUS_DTO__ID = 1;
	public static final int PROJECT_MOVE_STATUS_DTO__STATUS_ITEM_ID = 2;
	public static final int PROJECT_MOVE_STATUS_DTO__STATE = 3;
	public static final int PROJECT_MOVE_STATUS_DTO__SOURCE_REPOSITORY = 4;
	public static final int PROJECT_MOVE_STATUS_DTO__TARGET_REPOSITORY = 5;
	public static final int PROJECT_MOVE_STATUS_DTO__END_POINT = 6;
	public static final int PROJECT_MOVE_STATUS_DTO__PROJECT_AREAS_MOVED = 7;
	public static final int PROJECT_MOVE_STATUS_DTO__PHASE = 8;
	public static final int PROJECT_MOVE_STATUS_DTO__STACK_TRACE = 9;
	public static final int PROJECT_MOVE_STATUS_DTO__TYPE = 10;
	/**
	 * Indices 0 to 10 give 11. Adding a feature to this class means renumbering every later index
	 * and raising this count to match.
	 */
	public static final int PROJECT_MOVE_STATUS_DTO_FEATURE_COUNT = 11;
	public static final int LINK_COPY_STATUS = 2;
	public static final int LINK_COPY_STATUS__INTERNAL_ID = 0;
	public static final int LINK_COPY_STATUS__LINK_TO_COPY = 1;
	public static final int LINK_COPY_STATUS__STATUS_CODE = 2;
	public static final int LINK_COPY_STATUS_FEATURE_COUNT = 3;
	public static final int ITEM_COPY_STATUS_CODE = 3;
	public static final int LINK_COPY_STATUS_CODE = 4;
    /**
     * Each getter returns the metadata object for one class or feature. The declaration order here
     * differs from the index order above; for example, State (index 3) is declared after the
     * LinkCopyStatus getters.
     */
    EClass getItemCopyStatus();
    EAttribute getItemCopyStatus_CopyStatus();
    EReference getItemCopyStatus_CopiedItem();
    EClass getProjectMoveStatusDTO();
    EAttribute getProjectMoveStatusDTO_Id();
    EAttribute getProjectMoveStatusDTO_StatusItemId();
    EAttribute getProjectMoveStatusDTO_StackTrace();
    EAttribute getProjectMoveStatusDTO_Type();
    EClass getLinkCopyStatus();
    EReference getLinkCopyStatus_LinkToCopy();
    EAttribute getLinkCopyStatus_StatusCode();
    EAttribute getProjectMoveStatusDTO_State();
    EAttribute getProjectMoveStatusDTO_SourceRepository();
    EAttribute getProjectMoveStatusDTO_TargetRepository();
    EAttribute getProjectMoveStatusDTO_EndPoint();
    EReference getProjectMoveStatusDTO_ProjectAreasMoved();
    EAttribute getProjectMoveStatusDTO_Phase();
    EEnum getItemCopyStatusCode();
    EEnum getLinkCopyStatusCode();
    ProjectmovedtoFactory getProjectmovedtoFactory();
    /**
     * Literals holds the same metadata as constants. Each field reads eINSTANCE when Literals is
     * first initialized, so the package must be fully built by then.
     */
    public interface Literals {
        EClass ITEM_COPY_STATUS = eINSTANCE.getItemCopyStatus();
        EAttribute ITEM_COPY_STATUS__COPY_STATUS = eINSTANCE.getItemCopyStatus_CopyStatus();
        EReference ITEM_COPY_STATUS__COPIED_ITEM = eINSTANCE.getItemCopyStatus_CopiedItem();
        EClass PROJECT_MOVE_STATUS_DTO = eINSTANCE.getProjectMoveStatusDTO();
        EAttribute PROJECT_MOVE_STATUS_DTO__ID = eINSTANCE.getProjectMoveStatusDTO_Id();
        EAttribute PROJECT_MOVE_STATUS_DTO__STATUS_ITEM_ID = eINSTANCE.getProjectMoveStatusDTO_StatusItemId();
        EAttribute PROJECT_MOVE_STATUS_DTO__STACK_TRACE = eINSTANCE.getProjectMoveStatusDTO_StackTrace();
        EAttribute PROJECT_MOVE_STATUS_DTO__TYPE = eINSTANCE.getProjectMoveStatusDTO_Type();
        EClass LINK_COPY_STATUS = eINSTANCE.getLinkCopyStatus();
        EReference LINK_COPY_STATUS__LINK_TO_COPY = eINSTANCE.getLinkCopyStatus_LinkToCopy();
        EAttribute LINK_COPY_STATUS__STATUS_CODE = eINSTANCE.getLinkCopyStatus_StatusCode();
        EAttribute PROJECT_MOVE_STATUS_DTO__STATE = eINSTANCE.getProjectMoveStatusDTO_State();
        EAttribute PROJECT_MOVE_STATUS_DTO__SOURCE_REPOSITORY = eINSTANCE.getProjectMoveStatusDTO_SourceRepository();
        EAttribute PROJECT_MOVE_STATUS_DTO__TARGET_REPOSITORY = eINSTANCE.getProjectMoveStatusDTO_TargetRepository();
        EAttribute PROJECT_MOVE_STATUS_DTO__END_POINT = eINSTANCE.getProjectMoveStatusDTO_EndPoint();
        EReference PROJECT_MOVE_STATUS_DTO__PROJECT_AREAS_MOVED = eINSTANCE.getProjectMoveStatusDTO_ProjectAreasMoved();
        EAttribute PROJECT_MOVE_STATUS_DTO__PHASE = eINSTANCE.getProjectMoveStatusDTO_Phase();
        /**
         * The two enumerations are also fetched through eINSTANCE and correspond to classifier IDs
         * 3 and 4.
         */
        EEnum ITEM_COPY_STATUS_CODE = eINSTANCE.getItemCopyStatusCode();
        EEnum LINK_COPY_STATUS_CODE = eINSTANCE.getLinkCopyStatusCode();
    }
}
