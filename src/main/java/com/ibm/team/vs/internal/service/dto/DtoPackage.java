/*
 * Describes, as an EMF EPackage, a metamodel of ten data transfer classes. It supplies integer
 * classifier IDs, integer feature IDs within each class, and getters that return the EClass,
 * EAttribute and EReference objects for them. The integer constants are compile-time values, but
 * the getters and the nested Literals constants need the live package instance held in eINSTANCE.
 * A subclass writes its feature IDs as expressions over its supertype's constants, so inherited
 * features keep the parent's indices and its own features follow after them.
 */
package com.ibm.team.vs.internal.service.dto;

import com.ibm.team.vs.internal.service.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DtoPackage extends EPackage {
	/**
	 * Name of the package; eNS_URI below is the Java package name string itself, not a web
	 * address.
	 */
	String eNAME = "dto";

	String eNS_URI = "com.ibm.team.vs.internal.service.dto";

	String eNS_PREFIX = "dto";

	/**
	 * Set once, when the interface is initialized, from DtoPackageImpl.init(). Every Literals
	 * constant is read from this instance, so the first access to Literals forces this
	 * initialization to run before it.
	 */
	DtoPackage eINSTANCE = DtoPackageImpl.init();

   /**
    * Classifier IDs run 0 to 9 in this order: contributor, development line, process area, project
    * area, repo item, team area, iteration, result set, compact rendering, resolution error. So
    * repo item gets 4 even though it is declared first, and no two classes share a value.
    */
   int REPO_ITEM_DTO = 4;

	/**
	 * Item and state IDs take indices 0 and 1; every class that inherits them reuses these values
	 * directly or through the process-area aliases.
	 */
	int REPO_ITEM_DTO__ITEM_ID = 0; 

   int REPO_ITEM_DTO__STATE_ID = 1; 

   /**
    * Subclasses start their own feature indices at this count, so adding a feature here shifts
    * every dependent constant. Java inlines compile-time constants, so classes that use them must
    * be recompiled as well.
    */
   int REPO_ITEM_DTO_FEATURE_COUNT = 2;


    /**
     * Contributor features run from 2 to 7: ARCHIVED is 2+0 = 2 and PROCESS_AREAS is 2+5 = 7,
     * which gives a feature count of 2+6 = 8.
     */
    int CONTRIBUTOR_DTO = 0;

   int CONTRIBUTOR_DTO__ITEM_ID = REPO_ITEM_DTO__ITEM_ID;

   int CONTRIBUTOR_DTO__STATE_ID = REPO_ITEM_DTO__STATE_ID;

   int CONTRIBUTOR_DTO__ARCHIVED = REPO_ITEM_DTO_FEATURE_COUNT + 0; 

   int CONTRIBUTOR_DTO__EMAIL_ADDRESS = REPO_ITEM_DTO_FEATURE_COUNT + 1; 

   int CONTRIBUTOR_DTO__NAME = REPO_ITEM_DTO_FEATURE_COUNT + 2; 

   int CONTRIBUTOR_DTO__ROLES = REPO_ITEM_DTO_FEATURE_COUNT + 3; 

   int CONTRIBUTOR_DTO__USER_ID = REPO_ITEM_DTO_FEATURE_COUNT + 4; 

   int CONTRIBUTOR_DTO__PROCESS_AREAS = REPO_ITEM_DTO_FEATURE_COUNT + 5; 

   int CONTRIBUTOR_DTO_FEATURE_COUNT = REPO_ITEM_DTO_FEATURE_COUNT + 6;

    /**
     * Development line adds nine features at 2 through 10, so CURRENT_ITERATION_ITEM_ID is 2+8 =
     * 10 and the count is 11.
     */
    int DEVELOPMENT_LINE_DTO = 1;

   int DEVELOPMENT_LINE_DTO__ITEM_ID = REPO_ITEM_DTO__ITEM_ID;

   int DEVELOPMENT_LINE_DTO__STATE_ID = REPO_ITEM_DTO__STATE_ID;

   int DEVELOPMENT_LINE_DTO__DESCRIPTION = REPO_ITEM_DTO_FEATURE_COUNT + 0; 

   int DEVELOPMENT_LINE_DTO__LABEL = REPO_ITEM_DTO_FEATURE_COUNT + 1; 

   int DEVELOPMENT_LINE_DTO__SUMMARY = REPO_ITEM_DTO_FEATURE_COUNT + 2; 

   int DEVELOPMENT_LINE_DTO__ID = REPO_ITEM_DTO_FEATURE_COUNT + 3; 

   int DEVELOPMENT_LINE_DTO__PROJECT_TIMELINE = REPO_ITEM_DTO_FEATURE_COUNT + 4; 

   int DEVELOPMENT_LINE_DTO__START_DATE = REPO_ITEM_DTO_FEATURE_COUNT + 5; 

   int DEVELOPMENT_LINE_DTO__END_DATE = REPO_ITEM_DTO_FEATURE_COUNT + 6; 

   int DEVELOPMENT_LINE_DTO__ARCHIVED = REPO_ITEM_DTO_FEATURE_COUNT + 7; 

   int DEVELOPMENT_LINE_DTO__CURRENT_ITERATION_ITEM_ID = REPO_ITEM_DTO_FEATURE_COUNT + 8; 

   int DEVELOPMENT_LINE_DTO_FEATURE_COUNT = REPO_ITEM_DTO_FEATURE_COUNT + 9;

    /**
     * Process area puts name, children and archived at 2, 3 and 4, for a count of 5; both project
     * area and team area number from these.
     */
    int PROCESS_AREA_DTO = 2;

   int PROCESS_AREA_DTO__ITEM_ID = REPO_ITEM_DTO__ITEM_ID;

   int PROCESS_AREA_DTO__STATE_ID = REPO_ITEM_DTO__STATE_ID;

   int PROCESS_AREA_DTO__NAME = REPO_ITEM_DTO_FEATURE_COUNT + 0; 

   int PROCESS_AREA_DTO__CHILDREN = REPO_ITEM_DTO_FEATURE_COUNT + 1; 

   int PROCESS_AREA_DTO__ARCHIVED = REPO_ITEM_DTO_FEATURE_COUNT + 2; 

   int PROCESS_AREA_DTO_FEATURE_COUNT = REPO_ITEM_DTO_FEATURE_COUNT + 3;

    /**
     * Project area keeps all five process-area indices unchanged and puts description, members and
     * summary at 5, 6 and 7, for a count of 8.
     */
    int PROJECT_AREA_DTO = 3;

   int PROJECT_AREA_DTO__ITEM_ID = PROCESS_AREA_DTO__ITEM_ID;

   int PROJECT_AREA_DTO__STATE_ID = PROCESS_AREA_DTO__STATE_ID;

   int PROJECT_AREA_DTO__NAME = PROCESS_AREA_DTO__NAME;

   int PROJECT_AREA_DTO__CHILDREN = PROCESS_AREA_DTO__CHILDREN;

   int PROJECT_AREA_DTO__ARCHIVED = PROCESS_AREA_DTO__ARCHIVED;

   int PROJECT_AREA_DTO__DESCRIPTION = PROCESS_AREA_DTO_FEATURE_COUNT + 0; 

   int PROJECT_AREA_DTO__MEMBERS = PROCESS_AREA_DTO_FEATURE_COUNT + 1; 

   int PROJECT_AREA_DTO__SUMMARY = PROCESS_AREA_DTO_FEATURE_COUNT + 2; 

   int PROJECT_AREA_DTO_FEATURE_COUNT = PROCESS_AREA_DTO_FEATURE_COUNT + 3;


    /**
     * Team area gets the same description, members and summary indices (5 to 7) as project area by
     * deriving them from the process-area count itself. It then adds DEVELOPMENT_LINE at 5+3 = 8,
     * for a count of 9.
     */
    int TEAM_AREA_DTO = 5;

   int TEAM_AREA_DTO__ITEM_ID = PROCESS_AREA_DTO__ITEM_ID;

   int TEAM_AREA_DTO__STATE_ID = PROCESS_AREA_DTO__STATE_ID;

   int TEAM_AREA_DTO__NAME = PROCESS_AREA_DTO__NAME;

   int TEAM_AREA_DTO__CHILDREN = PROCESS_AREA_DTO__CHILDREN;

   int TEAM_AREA_DTO__ARCHIVED = PROCESS_AREA_DTO__ARCHIVED;

   int TEAM_AREA_DTO__DESCRIPTION = PROCESS_AREA_DTO_FEATURE_COUNT + 0; 

   int TEAM_AREA_DTO__MEMBERS = PROCESS_AREA_DTO_FEATURE_COUNT + 1; 

   int TEAM_AREA_DTO__SUMMARY = PROCESS_AREA_DTO_FEATURE_COUNT + 2; 

   int TEAM_AREA_DTO__DEVELOPMENT_LINE = PROCESS_AREA_DTO_FEATURE_COUNT + 3; 

   int TEAM_AREA_DTO_FEATURE_COUNT = PROCESS_AREA_DTO_FEATURE_COUNT + 4; 

   /**
    * Iteration builds directly on the repo item numbering: label 2, id 3, iterations 4, start date
    * 5, end date 6, archived 7, for a count of 8.
    */
   int ITERATION_DTO = 6;


	int ITERATION_DTO__ITEM_ID = REPO_ITEM_DTO__ITEM_ID;


	int ITERATION_DTO__STATE_ID = REPO_ITEM_DTO__STATE_ID;


	int ITERATION_DTO__LABEL = REPO_ITEM_DTO_FEATURE_COUNT + 0; 


	int ITERATION_DTO__ID = REPO_ITEM_DTO_FEATURE_COUNT + 1; 


	int ITERATION_DTO__ITERATIONS = REPO_ITEM_DTO_FEATURE_COUNT + 2; 


	int ITERATION_DTO__START_DATE = REPO_ITEM_DTO_FEATURE_COUNT + 3; 


	int ITERATION_DTO__END_DATE = REPO_ITEM_DTO_FEATURE_COUNT + 4; 


	int ITERATION_DTO__ARCHIVED = REPO_ITEM_DTO_FEATURE_COUNT + 5; 


	int ITERATION_DTO_FEATURE_COUNT = REPO_ITEM_DTO_FEATURE_COUNT + 6; 


    /**
     * Result set, compact rendering and resolution error number their features from 0 rather than
     * after the repo item count, so no item or state ID comes before their own features.
     */
    int RESULT_SET_DTO = 7;

   int RESULT_SET_DTO__COUNT = 0; 

   int RESULT_SET_DTO__ELEMENTS = 1; 

   int RESULT_SET_DTO_FEATURE_COUNT = 2;


    /**
     * Thirteen features at 0 to 12, with ERROR last; the small and large preview groups mirror
     * each other at 4 to 7 and 8 to 11.
     */
    int COMPACT_RENDERING_REPRESENTATION_DTO = 8;

   int COMPACT_RENDERING_REPRESENTATION_DTO__ABOUT = 0; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__TITLE = 1; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__SHORT_TITLE = 2; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__ICON_LOCATION = 3; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_LOCATION = 4; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_WIDTH = 5; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_HEIGHT = 6; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_INITIAL_HEIGHT = 7; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_LOCATION = 8; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_WIDTH = 9; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_HEIGHT = 10; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_INITIAL_HEIGHT = 11; 

   int COMPACT_RENDERING_REPRESENTATION_DTO__ERROR = 12; 

   int COMPACT_RENDERING_REPRESENTATION_DTO_FEATURE_COUNT = 13;


   int RESOLUTION_ERROR_DTO = 9;


	int RESOLUTION_ERROR_DTO__ERROR_MESSAGE = 0; 


	int RESOLUTION_ERROR_DTO__ERROR_CODE = 1; 


	int RESOLUTION_ERROR_DTO__AUTHENTICATION_ERROR = 2; 


	int RESOLUTION_ERROR_DTO_FEATURE_COUNT = 3; 



/**
 * Unlike the int IDs, these getters need the initialized package. Class getters return EClass;
 * feature getters return EAttribute for value features and EReference for links to other model
 * objects.
 */
EClass getContributorDTO();

   EAttribute getContributorDTO_Archived();

   EAttribute getContributorDTO_EmailAddress();

   EAttribute getContributorDTO_Name();

   EAttribute getContributorDTO_Roles();

   EAttribute getContributorDTO_UserId();

   EReference getContributorDTO_ProcessAreas();

   EClass getDevelopmentLineDTO();

   EAttribute getDevelopmentLineDTO_Description();

   EAttribute getDevelopmentLineDTO_Label();

   EAttribute getDevelopmentLineDTO_Summary();

   EAttribute getDevelopmentLineDTO_Id();

   EAttribute getDevelopmentLineDTO_ProjectTimeline();

   EAttribute getDevelopmentLineDTO_StartDate();

   EAttribute getDevelopmentLineDTO_EndDate();

   EAttribute getDevelopmentLineDTO_Archived();

   EAttribute getDevelopmentLineDTO_CurrentIterationItemId();

   EClass getProcessAreaDTO();

   EAttribute getProcessAreaDTO_Name();

   EReference getProcessAreaDTO_Children();

   EAttribute getProcessAreaDTO_Archived();

   EClass getProjectAreaDTO();

   EAttribute getProjectAreaDTO_Description();

   EReference getProjectAreaDTO_Members();

   EAttribute getProjectAreaDTO_Summary();

   /**
    * Subclasses have no getters of their own for the inherited item and state IDs; those two
    * features are reached only through getRepoItemDTO_ItemId and getRepoItemDTO_StateId.
    */
   EClass getRepoItemDTO();

   EAttribute getRepoItemDTO_ItemId();

   EAttribute getRepoItemDTO_StateId();

   EClass getTeamAreaDTO();

   EAttribute getTeamAreaDTO_Description();

   EReference getTeamAreaDTO_Members();

   EAttribute getTeamAreaDTO_Summary();

   EReference getTeamAreaDTO_DevelopmentLine();

	EClass getIterationDTO();


	EAttribute getIterationDTO_Label();


	EAttribute getIterationDTO_Id();


	EReference getIterationDTO_Iterations();


	EAttribute getIterationDTO_StartDate();


	EAttribute getIterationDTO_EndDate();


	EAttribute getIterationDTO_Archived();


	EClass getResultSetDTO();


	EAttribute getResultSetDTO_Count();

			
	EReference getResultSetDTO_Elements();

	
	EClass getCompactRenderingRepresentationDTO();	


	EAttribute getCompactRenderingRepresentationDTO_About();


	EAttribute getCompactRenderingRepresentationDTO_Title();


	EAttribute getCompactRenderingRepresentationDTO_ShortTitle();


	EAttribute getCompactRenderingRepresentationDTO_IconLocation();


	EAttribute getCompactRenderingRepresentationDTO_SmallPreviewLocation();


	EAttribute getCompactRenderingRepresentationDTO_SmallPreviewWidth();


	EAttribute getCompactRenderingRepresentationDTO_SmallPreviewHeight();


	EAttribute getCompactRenderingRepresentationDTO_SmallPreviewInitialHeight();


	EAttribute getCompactRenderingRepresentationDTO_LargePreviewLocation();

	
	EAttribute getCompactRenderingRepresentationDTO_LargePreviewWidth();


	EAttribute getCompactRenderingRepresentationDTO_LargePreviewHeight();


	EAttribute getCompactRenderingRepresentationDTO_LargePreviewInitialHeight();

	
	EReference getCompactRenderingRepresentationDTO_Error();

	
	EClass getResolutionErrorDTO();
	
	
	EAttribute getResolutionErrorDTO_ErrorMessage();


	EAttribute getResolutionErrorDTO_ErrorCode();


	EAttribute getResolutionErrorDTO_AuthenticationError();


/**
 * Returns the package's factory already typed as DtoFactory, so callers don't have to cast the
 * result of EPackage's generic factory accessor.
 */
DtoFactory getDtoFactory();

/**
 * Caches each metamodel object returned by the getters above as a constant, evaluated once when
 * Literals is first initialized. As with the getters, inherited item and state features have no
 * per-subclass entry here.
 */
public interface Literals
{
		EClass CONTRIBUTOR_DTO = eINSTANCE.getContributorDTO();

      EAttribute CONTRIBUTOR_DTO__ARCHIVED = eINSTANCE.getContributorDTO_Archived();

      EAttribute CONTRIBUTOR_DTO__EMAIL_ADDRESS = eINSTANCE.getContributorDTO_EmailAddress();

      EAttribute CONTRIBUTOR_DTO__NAME = eINSTANCE.getContributorDTO_Name();

      EAttribute CONTRIBUTOR_DTO__ROLES = eINSTANCE.getContributorDTO_Roles();

      EAttribute CONTRIBUTOR_DTO__USER_ID = eINSTANCE.getContributorDTO_UserId();

      EReference CONTRIBUTOR_DTO__PROCESS_AREAS = eINSTANCE.getContributorDTO_ProcessAreas();

      EClass DEVELOPMENT_LINE_DTO = eINSTANCE.getDevelopmentLineDTO();

      EAttribute DEVELOPMENT_LINE_DTO__DESCRIPTION = eINSTANCE.getDevelopmentLineDTO_Description();

      EAttribute DEVELOPMENT_LINE_DTO__LABEL = eINSTANCE.getDevelopmentLineDTO_Label();

      EAttribute DEVELOPMENT_LINE_DTO__SUMMARY = eINSTANCE.getDevelopmentLineDTO_Summary();

      EAttribute DEVELOPMENT_LINE_DTO__ID = eINSTANCE.getDevelopmentLineDTO_Id();

      EAttribute DEVELOPMENT_LINE_DTO__PROJECT_TIMELINE = eINSTANCE.getDevelopmentLineDTO_ProjectTimeline();

      EAttribute DEVELOPMENT_LINE_DTO__START_DATE = eINSTANCE.getDevelopmentLineDTO_StartDate();

      EAttribute DEVELOPMENT_LINE_DTO__END_DATE = eINSTANCE.getDevelopmentLineDTO_EndDate();

      EAttribute DEVELOPMENT_LINE_DTO__ARCHIVED = eINSTANCE.getDevelopmentLineDTO_Archived();

      EAttribute DEVELOPMENT_LINE_DTO__CURRENT_ITERATION_ITEM_ID = eINSTANCE.getDevelopmentLineDTO_CurrentIterationItemId();

      EClass PROCESS_AREA_DTO = eINSTANCE.getProcessAreaDTO();

      EAttribute PROCESS_AREA_DTO__NAME = eINSTANCE.getProcessAreaDTO_Name();

      EReference PROCESS_AREA_DTO__CHILDREN = eINSTANCE.getProcessAreaDTO_Children();

      EAttribute PROCESS_AREA_DTO__ARCHIVED = eINSTANCE.getProcessAreaDTO_Archived();

      EClass PROJECT_AREA_DTO = eINSTANCE.getProjectAreaDTO();

      EAttribute PROJECT_AREA_DTO__DESCRIPTION = eINSTANCE.getProjectAreaDTO_Description();

      EReference PROJECT_AREA_DTO__MEMBERS = eINSTANCE.getProjectAreaDTO_Members();

      EAttribute PROJECT_AREA_DTO__SUMMARY = eINSTANCE.getProjectAreaDTO_Summary();

      EClass REPO_ITEM_DTO = eINSTANCE.getRepoItemDTO();

      EAttribute REPO_ITEM_DTO__ITEM_ID = eINSTANCE.getRepoItemDTO_ItemId();

      EAttribute REPO_ITEM_DTO__STATE_ID = eINSTANCE.getRepoItemDTO_StateId();

      EClass TEAM_AREA_DTO = eINSTANCE.getTeamAreaDTO();

      EAttribute TEAM_AREA_DTO__DESCRIPTION = eINSTANCE.getTeamAreaDTO_Description();

      EReference TEAM_AREA_DTO__MEMBERS = eINSTANCE.getTeamAreaDTO_Members();

      EAttribute TEAM_AREA_DTO__SUMMARY = eINSTANCE.getTeamAreaDTO_Summary();

      EReference TEAM_AREA_DTO__DEVELOPMENT_LINE = eINSTANCE.getTeamAreaDTO_DevelopmentLine();

		EClass ITERATION_DTO = eINSTANCE.getIterationDTO();


		EAttribute ITERATION_DTO__LABEL = eINSTANCE.getIterationDTO_Label();


		EAttribute ITERATION_DTO__ID = eINSTANCE.getIterationDTO_Id();


		EReference ITERATION_DTO__ITERATIONS = eINSTANCE.getIterationDTO_Iterations();


		EAttribute ITERATION_DTO__START_DATE = eINSTANCE.getIterationDTO_StartDate();


		EAttribute ITERATION_DTO__END_DATE = eINSTANCE.getIterationDTO_EndDate();


		EAttribute ITERATION_DTO__ARCHIVED = eINSTANCE.getIterationDTO_Archived();


		EClass RESULT_SET_DTO = eINSTANCE.getResultSetDTO();


		EAttribute RESULT_SET_DTO__COUNT = eINSTANCE.getResultSetDTO_Count();

				
		EReference RESULT_SET_DTO__ELEMENTS = eINSTANCE.getResultSetDTO_Elements();

		
		EClass COMPACT_RENDERING_REPRESENTATION_DTO = eINSTANCE.getCompactRenderingRepresentationDTO();	


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__ABOUT = eINSTANCE.getCompactRenderingRepresentationDTO_About();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__TITLE = eINSTANCE.getCompactRenderingRepresentationDTO_Title();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__SHORT_TITLE = eINSTANCE.getCompactRenderingRepresentationDTO_ShortTitle();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__ICON_LOCATION = eINSTANCE.getCompactRenderingRepresentationDTO_IconLocation();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_LOCATION = eINSTANCE.getCompactRenderingRepresentationDTO_SmallPreviewLocation();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_WIDTH = eINSTANCE.getCompactRenderingRepresentationDTO_SmallPreviewWidth();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_HEIGHT = eINSTANCE.getCompactRenderingRepresentationDTO_SmallPreviewHeight();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__SMALL_PREVIEW_INITIAL_HEIGHT = eINSTANCE.getCompactRenderingRepresentationDTO_SmallPreviewInitialHeight();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_LOCATION = eINSTANCE.getCompactRenderingRepresentationDTO_LargePreviewLocation();

		
      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_WIDTH = eINSTANCE.getCompactRenderingRepresentationDTO_LargePreviewWidth();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_HEIGHT = eINSTANCE.getCompactRenderingRepresentationDTO_LargePreviewHeight();


      EAttribute COMPACT_RENDERING_REPRESENTATION_DTO__LARGE_PREVIEW_INITIAL_HEIGHT = eINSTANCE.getCompactRenderingRepresentationDTO_LargePreviewInitialHeight();

		
      EReference COMPACT_RENDERING_REPRESENTATION_DTO__ERROR = eINSTANCE.getCompactRenderingRepresentationDTO_Error();

		
      EClass RESOLUTION_ERROR_DTO = eINSTANCE.getResolutionErrorDTO();
			
		
      EAttribute RESOLUTION_ERROR_DTO__ERROR_MESSAGE = eINSTANCE.getResolutionErrorDTO_ErrorMessage();


      EAttribute RESOLUTION_ERROR_DTO__ERROR_CODE = eINSTANCE.getResolutionErrorDTO_ErrorCode();


      EAttribute RESOLUTION_ERROR_DTO__AUTHENTICATION_ERROR = eINSTANCE.getResolutionErrorDTO_AuthenticationError();

}
}
