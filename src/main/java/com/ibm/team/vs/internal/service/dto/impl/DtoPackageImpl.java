/*
 * Builds the EMF metamodel for ten DTO classes at run time and publishes it in the global EMF
 * package registry under a single namespace URI. init() picks or creates the package object and
 * then calls createPackageContents, which makes each EClass with blank attributes and references.
 * It then calls initializePackageContents, which sets supertypes, names, types and bounds,
 * attaches the package to a resource and adds annotations, and finally freezes and registers the
 * package. The getter methods hand out those classes and features, finding each feature by its
 * position in its class's own feature list, so they depend on the order in which
 * createPackageContents made them. Two instance flags and one static flag keep each stage from
 * running twice.
 */
package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO;
import com.ibm.team.vs.internal.service.dto.ContributorDTO;
import com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO;
import com.ibm.team.vs.internal.service.dto.DtoFactory;
import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.IterationDTO;
import com.ibm.team.vs.internal.service.dto.ProcessAreaDTO;
import com.ibm.team.vs.internal.service.dto.ProjectAreaDTO;
import com.ibm.team.vs.internal.service.dto.RepoItemDTO;
import com.ibm.team.vs.internal.service.dto.ResolutionErrorDTO;
import com.ibm.team.vs.internal.service.dto.ResultSetDTO;
import com.ibm.team.vs.internal.service.dto.TeamAreaDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Metamodel object for the dto namespace. Its EClass fields stay null until createPackageContents
 * runs, and every feature getter dereferences one of them. Because the constructor is private, new
 * instances come only from init(), which builds the contents before returning.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
	
    /**
     * ContributorDTO class. The ids given to its six own features start at 2, because once
     * RepoItemDTO becomes its supertype, itemId and stateId take ids 0 and 1.
     */
    private EClass contributorDTOEClass = null;
	
    /**
     * DevelopmentLineDTO class, a RepoItemDTO subtype with nine own attributes (ids 2 to 10).
     */
    private EClass developmentLineDTOEClass = null;
	
    /**
     * ProcessAreaDTO class, a RepoItemDTO subtype and the supertype of both the project-area and
     * team-area classes.
     */
    private EClass processAreaDTOEClass = null;
	
    /**
     * ProjectAreaDTO class; its own features start at id 5, after the five it inherits through
     * ProcessAreaDTO.
     */
    private EClass projectAreaDTOEClass = null;
	
    /**
     * RepoItemDTO class; it has no supertype, and its itemId and stateId are inherited by five of
     * the other classes, directly or through ProcessAreaDTO.
     */
    private EClass repoItemDTOEClass = null;
	
    /**
     * TeamAreaDTO class; like ProjectAreaDTO it extends ProcessAreaDTO, and its own features take
     * ids 5 to 8.
     */
    private EClass teamAreaDTOEClass = null;
	
    /**
     * IterationDTO class, a RepoItemDTO subtype whose iterations reference points back at
     * IterationDTO itself.
     */
    private EClass iterationDTOEClass = null;
    
    /**
     * ResultSetDTO class; it has no supertype, so its feature ids equal their list positions.
     */
    private EClass resultSetDTOEClass = null;
    
    /**
     * CompactRenderingRepresentationDTO class; it has no supertype, and it is one of the two
     * classes annotated with dbPersistable false.
     */
    private EClass compactRenderingRepresentationDTOEClass = null;
    
    /**
     * ResolutionErrorDTO class, the target of the error reference on
     * CompactRenderingRepresentationDTO.
     */
    private EClass resolutionErrorDTOEClass = null;

    /**
     * Private, so new instances are made only inside init().
     */
    private DtoPackageImpl() {
        // Passes the namespace URI and the DTO factory to EPackageImpl. The same URI string is
        // later used as the registry key, the nsURI and the resource URI.
        super("com.ibm.team.vs.internal.service.dto", DtoFactory.eINSTANCE);
    }

    /**
     * Static, so one flag covers every caller. The first init() call sets it before building
     * anything, and from then on init() only reads the registry.
     */
    private static boolean isInited = false;

    /**
     * Returns the registered package for this namespace, building it on the first call. The order
     * of steps is fixed: create the contents, initialize them, freeze the package, then register
     * it.
     */
    public static DtoPackage init() {
        // On later calls the result is whatever the registry holds for the URI. After the first
        // call finishes, that is the object it stored. During the first call it is whatever was
        // registered before, because the put comes last.
        if (isInited) return (DtoPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.vs.internal.service.dto");

        // An object already registered under the URI is reused only if it is a DtoPackageImpl. Any
        // other value, or no entry, leads to a new instance, which replaces the registry entry at
        // the end.
        DtoPackageImpl theDtoPackage = (DtoPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.vs.internal.service.dto") instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.vs.internal.service.dto") : new DtoPackageImpl());

        // Set before the build steps, so a nested init() call made while the contents are being
        // built takes the early return instead of starting a second build.
        isInited = true;

        // Must run before initializePackageContents. That step reads the EClass fields and indexes
        // the feature lists filled here, and would hit null fields or an IndexOutOfBoundsException
        // otherwise.
        theDtoPackage.createPackageContents();

        theDtoPackage.initializePackageContents();

        // Called only after both build steps have finished, so the package is complete before it
        // is frozen and then registered.
        theDtoPackage.freeze();

        // The put replaces any earlier entry for the URI, so later registry lookups find this
        // fully built object.
        EPackage.Registry.INSTANCE.put("com.ibm.team.vs.internal.service.dto", theDtoPackage);
        return theDtoPackage;
    }

    /**
     * Returns null until createPackageContents has run; the same holds for every EClass getter
     * here.
     */
    public EClass getContributorDTO() {
        return contributorDTOEClass;
    }

    /**
     * Indexes the class's own feature list, not the feature id: position 0 here is the attribute
     * created with id 2. Positions 0 to 5 follow the order of the create calls for this class, so
     * reordering those calls changes what these six getters return.
     */
    public EAttribute getContributorDTO_Archived() {
       return (EAttribute)contributorDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getContributorDTO_EmailAddress() {
       return (EAttribute)contributorDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getContributorDTO_Name() {
       return (EAttribute)contributorDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getContributorDTO_Roles() {
       return (EAttribute)contributorDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getContributorDTO_UserId() {
       return (EAttribute)contributorDTOEClass.getEStructuralFeatures().get(4);
    }

	/**
	 * Position 5 holds the single reference created for this class (id 7). If that slot held an
	 * attribute instead, the cast would throw ClassCastException.
	 */
	public EReference getContributorDTO_ProcessAreas() {
       return (EReference)contributorDTOEClass.getEStructuralFeatures().get(5);
    }
	
    public EClass getDevelopmentLineDTO() {
        return developmentLineDTOEClass;
    }

    /**
     * Positions 0 to 8 map to the attributes created with ids 2 to 10, all attributes, in the
     * order description, label, summary, id, projectTimeline, startDate, endDate, archived,
     * currentIterationItemId.
     */
    public EAttribute getDevelopmentLineDTO_Description() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getDevelopmentLineDTO_Label() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getDevelopmentLineDTO_Summary() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getDevelopmentLineDTO_Id() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getDevelopmentLineDTO_ProjectTimeline() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getDevelopmentLineDTO_StartDate() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getDevelopmentLineDTO_EndDate() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getDevelopmentLineDTO_Archived() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getDevelopmentLineDTO_CurrentIterationItemId() {
       return (EAttribute)developmentLineDTOEClass.getEStructuralFeatures().get(8);
    }

    public EClass getProcessAreaDTO() {
        return processAreaDTOEClass;
    }

    /**
     * Positions 0 to 2 hold ids 2 to 4. The reference sits at position 1, between the two
     * attributes, so the cast type changes from one getter to the next.
     */
    public EAttribute getProcessAreaDTO_Name() {
       return (EAttribute)processAreaDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getProcessAreaDTO_Children() {
       return (EReference)processAreaDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getProcessAreaDTO_Archived() {
       return (EAttribute)processAreaDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getProjectAreaDTO() {
        return projectAreaDTOEClass;
    }

    /**
     * Positions 0 to 2 map to ids 5 to 7, because two features come from RepoItemDTO and three
     * from ProcessAreaDTO, which use ids 0 to 4.
     */
    public EAttribute getProjectAreaDTO_Description() {
       return (EAttribute)projectAreaDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getProjectAreaDTO_Members() {
       return (EReference)projectAreaDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getProjectAreaDTO_Summary() {
       return (EAttribute)projectAreaDTOEClass.getEStructuralFeatures().get(2);
    }

    public EClass getRepoItemDTO() {
        return repoItemDTOEClass;
    }

    /**
     * With no supertype, position and id match here (0 and 1). These are the features every
     * RepoItemDTO subtype inherits.
     */
    public EAttribute getRepoItemDTO_ItemId() {
       return (EAttribute)repoItemDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getRepoItemDTO_StateId() {
       return (EAttribute)repoItemDTOEClass.getEStructuralFeatures().get(1);
    }

    public EClass getTeamAreaDTO() {
        return teamAreaDTOEClass;
    }

    /**
     * Positions 0 to 3 map to ids 5 to 8. This class has two references, members at position 1 and
     * developmentLine at position 3.
     */
    public EAttribute getTeamAreaDTO_Description() {
       return (EAttribute)teamAreaDTOEClass.getEStructuralFeatures().get(0);
    }

    public EReference getTeamAreaDTO_Members() {
       return (EReference)teamAreaDTOEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getTeamAreaDTO_Summary() {
       return (EAttribute)teamAreaDTOEClass.getEStructuralFeatures().get(2);
    }

    public EReference getTeamAreaDTO_DevelopmentLine() {
        return (EReference)teamAreaDTOEClass.getEStructuralFeatures().get(3);
    }
	
    public EClass getIterationDTO() {
        return iterationDTOEClass;
    }

    /**
     * Positions 0 to 5 map to ids 2 to 7. The self-reference iterations is at position 2.
     */
    public EAttribute getIterationDTO_Label() {
       return (EAttribute)iterationDTOEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getIterationDTO_Id() {
        return (EAttribute)iterationDTOEClass.getEStructuralFeatures().get(1);
    }

    public EReference getIterationDTO_Iterations() {
        return (EReference)iterationDTOEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getIterationDTO_StartDate() {
        return (EAttribute)iterationDTOEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getIterationDTO_EndDate() {
        return (EAttribute)iterationDTOEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getIterationDTO_Archived() {
        return (EAttribute)iterationDTOEClass.getEStructuralFeatures().get(5);
    }
	
	public EClass getResultSetDTO() {
		return resultSetDTOEClass;
	}
	/**
	 * ResultSetDTO has no supertype, so count is id and position 0 and elements is id and position
	 * 1.
	 */
	public EAttribute getResultSetDTO_Count() {
		return (EAttribute)resultSetDTOEClass.getEStructuralFeatures().get(0);
	}
	public EReference getResultSetDTO_Elements() {
		return (EReference)resultSetDTOEClass.getEStructuralFeatures().get(1);
	}
	
	public EClass getCompactRenderingRepresentationDTO() {
		return compactRenderingRepresentationDTOEClass;
	}
	/**
	 * All thirteen positions equal their feature ids. Positions 0 to 11 are attributes and 12 is
	 * the error reference.
	 */
	public EAttribute getCompactRenderingRepresentationDTO_About() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(0);
	}
	public EAttribute getCompactRenderingRepresentationDTO_Title() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(1);
	}
	public EAttribute getCompactRenderingRepresentationDTO_ShortTitle() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(2);
	}
	public EAttribute getCompactRenderingRepresentationDTO_IconLocation() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(3);
	}
	public EAttribute getCompactRenderingRepresentationDTO_SmallPreviewLocation() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(4);
	}
	public EAttribute getCompactRenderingRepresentationDTO_SmallPreviewWidth() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(5);
	}
	public EAttribute getCompactRenderingRepresentationDTO_SmallPreviewHeight() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(6);
	}
	public EAttribute getCompactRenderingRepresentationDTO_SmallPreviewInitialHeight() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(7);
	}
	public EAttribute getCompactRenderingRepresentationDTO_LargePreviewLocation() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(8);
	}
	public EAttribute getCompactRenderingRepresentationDTO_LargePreviewWidth() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(9);
	}
	public EAttribute getCompactRenderingRepresentationDTO_LargePreviewHeight() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(10);
	}
	public EAttribute getCompactRenderingRepresentationDTO_LargePreviewInitialHeight() {
		return (EAttribute)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(11);
	}
	public EReference getCompactRenderingRepresentationDTO_Error() {
		return (EReference)compactRenderingRepresentationDTOEClass.getEStructuralFeatures().get(12);
	}
	
	public EClass getResolutionErrorDTO() {
		return resolutionErrorDTOEClass;
	}
	/**
	 * Positions 0 to 2 equal their ids: errorMessage, errorCode, authenticationError.
	 */
	public EAttribute getResolutionErrorDTO_ErrorMessage() {
		return (EAttribute)resolutionErrorDTOEClass.getEStructuralFeatures().get(0);
	}
	public EAttribute getResolutionErrorDTO_ErrorCode() {
		return (EAttribute)resolutionErrorDTOEClass.getEStructuralFeatures().get(1);
	}
	public EAttribute getResolutionErrorDTO_AuthenticationError() {
		return (EAttribute)resolutionErrorDTOEClass.getEStructuralFeatures().get(2);
	}
	
	/**
	 * Returns the factory held by the package, which the constructor set to DtoFactory.eINSTANCE,
	 * cast to the DTO factory type.
	 */
	public DtoFactory getDtoFactory() {
        return (DtoFactory)getEFactoryInstance();
    }

    /**
     * Per-instance flag, so a registered instance reused by init() is never filled a second time.
     */
    private boolean isCreated = false;

    /**
     * Makes each EClass with its classifier id (0 to 9 in field order) and adds blank features to
     * it. Names, types, bounds and supertypes are left for initializePackageContents.
     */
    public void createPackageContents() {
        // Without this guard, a second run would replace every EClass field with a new class and
        // its feature list.
        if (isCreated) return;
        isCreated = true;

        // The feature ids passed below also count inherited features, even though supertypes are
        // attached only later. RepoItemDTO's two features take 0 and 1, so ContributorDTO's own
        // features start at 2.
        contributorDTOEClass = createEClass(0);
        createEAttribute(contributorDTOEClass, 2);
        createEAttribute(contributorDTOEClass, 3);
        createEAttribute(contributorDTOEClass, 4);
        createEAttribute(contributorDTOEClass, 5);
        createEAttribute(contributorDTOEClass, 6);
        // Id 7 is the sixth own feature, processAreas, so getContributorDTO_ProcessAreas reads it
        // at position 5.
        createEReference(contributorDTOEClass, 7);

        // Nine attributes with ids 2 to 10 and no references.
        developmentLineDTOEClass = createEClass(1);
        createEAttribute(developmentLineDTOEClass, 2);
        createEAttribute(developmentLineDTOEClass, 3);
        createEAttribute(developmentLineDTOEClass, 4);
        createEAttribute(developmentLineDTOEClass, 5);
        createEAttribute(developmentLineDTOEClass, 6);
        createEAttribute(developmentLineDTOEClass, 7);
        createEAttribute(developmentLineDTOEClass, 8);
        createEAttribute(developmentLineDTOEClass, 9);
        createEAttribute(developmentLineDTOEClass, 10);

        // Ids 2, 3 and 4, with the reference (children) at id 3.
        processAreaDTOEClass = createEClass(2);
        createEAttribute(processAreaDTOEClass, 2);
        createEReference(processAreaDTOEClass, 3);
        createEAttribute(processAreaDTOEClass, 4);

        // Starts at id 5: two features from RepoItemDTO plus three from ProcessAreaDTO occupy 0 to
        // 4. TeamAreaDTO below uses the same offset.
        projectAreaDTOEClass = createEClass(3);
        createEAttribute(projectAreaDTOEClass, 5);
        createEReference(projectAreaDTOEClass, 6);
        createEAttribute(projectAreaDTOEClass, 7);

        // Created after several of its future subtypes. This works because supertypes are attached
        // only in initializePackageContents.
        repoItemDTOEClass = createEClass(4);
        createEAttribute(repoItemDTOEClass, 0);
        createEAttribute(repoItemDTOEClass, 1);

        // Ids 5 to 8, with two references: members (6) and developmentLine (8).
        teamAreaDTOEClass = createEClass(5);
        createEAttribute(teamAreaDTOEClass, 5);
        createEReference(teamAreaDTOEClass, 6);
        createEAttribute(teamAreaDTOEClass, 7);
        createEReference(teamAreaDTOEClass, 8);
		
        // Ids 2 to 7, with the self-reference iterations at id 4.
        iterationDTOEClass = createEClass(6);
        createEAttribute(iterationDTOEClass, 2);
        createEAttribute(iterationDTOEClass, 3);
        createEReference(iterationDTOEClass, 4);
        createEAttribute(iterationDTOEClass, 5);
        createEAttribute(iterationDTOEClass, 6);
        createEAttribute(iterationDTOEClass, 7);
        
        // No supertype, so ids start at 0.
        resultSetDTOEClass = createEClass(7);
        createEAttribute(resultSetDTOEClass, 0);
        createEReference(resultSetDTOEClass, 1);
        
        // Twelve attributes with ids 0 to 11, then the error reference as id 12.
        compactRenderingRepresentationDTOEClass = createEClass(8);
        createEAttribute(compactRenderingRepresentationDTOEClass, 0);
        createEAttribute(compactRenderingRepresentationDTOEClass, 1);
        createEAttribute(compactRenderingRepresentationDTOEClass, 2);
        createEAttribute(compactRenderingRepresentationDTOEClass, 3);
        createEAttribute(compactRenderingRepresentationDTOEClass, 4);
        createEAttribute(compactRenderingRepresentationDTOEClass, 5);
        createEAttribute(compactRenderingRepresentationDTOEClass, 6);
        createEAttribute(compactRenderingRepresentationDTOEClass, 7);
        createEAttribute(compactRenderingRepresentationDTOEClass, 8);
        createEAttribute(compactRenderingRepresentationDTOEClass, 9);
        createEAttribute(compactRenderingRepresentationDTOEClass, 10);
        createEAttribute(compactRenderingRepresentationDTOEClass, 11);
        createEReference(compactRenderingRepresentationDTOEClass, 12);
        
        // Three attributes with ids 0 to 2 and no references.
        resolutionErrorDTOEClass = createEClass(9);
        createEAttribute(resolutionErrorDTOEClass, 0);
        createEAttribute(resolutionErrorDTOEClass, 1);
        createEAttribute(resolutionErrorDTOEClass, 2);
    }

    /**
     * Per-instance guard for the second build step, kept separate from isCreated so each step runs
     * at most once on its own.
     */
    private boolean isInitialized = false;

    /**
     * Completes the blank classes: it sets the package identity, attaches supertypes, binds each
     * EClass to its Java interface, and types and bounds every feature through the getters. Then
     * it creates the resource and adds annotations. It relies on createPackageContents having run
     * first.
     */
    public void initializePackageContents() {
        // A repeated call would add each supertype a second time, so it returns early instead.
        if (isInitialized) return;
        isInitialized = true;

        // Name and prefix are both "dto". The nsURI is the same string init() uses as the registry
        // key.
        setName("dto");
        setNsPrefix("dto");
        setNsURI("com.ibm.team.vs.internal.service.dto");

        // Four classes extend RepoItemDTO directly. ProjectAreaDTO and TeamAreaDTO extend
        // ProcessAreaDTO, so they inherit itemId, stateId, name, children and archived, which is
        // why their own ids start at 5.
        contributorDTOEClass.getESuperTypes().add(this.getRepoItemDTO());
        developmentLineDTOEClass.getESuperTypes().add(this.getRepoItemDTO());
        processAreaDTOEClass.getESuperTypes().add(this.getRepoItemDTO());
        projectAreaDTOEClass.getESuperTypes().add(this.getProcessAreaDTO());
        teamAreaDTOEClass.getESuperTypes().add(this.getProcessAreaDTO());
        iterationDTOEClass.getESuperTypes().add(this.getRepoItemDTO());
        
        // Binds the EClass to the ContributorDTO interface as a concrete class that is not an
        // interface; the other initEClass calls use the same flags.
        initEClass(contributorDTOEClass, ContributorDTO.class, "ContributorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The arguments after the feature are type, name, default value (none), lower and upper
        // bound, owning class, then the flags. Every feature in this method is unsettable, so a
        // value that was set can be told apart from one that never was.
        initEAttribute(getContributorDTO_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContributorDTO_EmailAddress(), ecorePackage.getEString(), "emailAddress", null, 0, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContributorDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Upper bound -1 makes roles a list of strings rather than a single value. Because the
        // list is unique, it does not hold the same string twice.
        initEAttribute(getContributorDTO_Roles(), ecorePackage.getEString(), "roles", null, 0, -1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContributorDTO_UserId(), ecorePackage.getEString(), "userId", null, 0, 1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // A non-composite reference that resolves proxies, so a contributor points at process
        // areas without containing them; the list can be empty or grow without limit.
        initEReference(getContributorDTO_ProcessAreas(), this.getProcessAreaDTO(), null, "processAreas", null, 0, -1, ContributorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // startDate and endDate below use the EDate type, which holds java.util.Date values.
        initEClass(developmentLineDTOEClass, DevelopmentLineDTO.class, "DevelopmentLineDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getDevelopmentLineDTO_Description(), ecorePackage.getEString(), "description", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_Label(), ecorePackage.getEString(), "label", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_Summary(), ecorePackage.getEString(), "summary", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_ProjectTimeline(), ecorePackage.getEBoolean(), "projectTimeline", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_StartDate(), ecorePackage.getEDate(), "startDate", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_EndDate(), ecorePackage.getEDate(), "endDate", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDevelopmentLineDTO_CurrentIterationItemId(), ecorePackage.getEString(), "currentIterationItemId", null, 0, 1, DevelopmentLineDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        
        initEClass(processAreaDTOEClass, ProcessAreaDTO.class, "ProcessAreaDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getProcessAreaDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // children has ProcessAreaDTO as its type, so project and team areas, both subtypes, can
        // be listed. Being non-composite, the list links nodes without owning them.
        initEReference(getProcessAreaDTO_Children(), this.getProcessAreaDTO(), null, "children", null, 0, -1, ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProcessAreaDTO_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, ProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(projectAreaDTOEClass, ProjectAreaDTO.class, "ProjectAreaDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getProjectAreaDTO_Description(), ecorePackage.getEString(), "description", null, 0, 1, ProjectAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // members holds any number of ContributorDTO objects without containing them; TeamAreaDTO
        // declares the same reference below.
        initEReference(getProjectAreaDTO_Members(), this.getContributorDTO(), null, "members", null, 0, -1, ProjectAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProjectAreaDTO_Summary(), ecorePackage.getEString(), "summary", null, 0, 1, ProjectAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Declared concrete, not abstract, so RepoItemDTO objects can exist on their own as well
        // as through subtypes.
        initEClass(repoItemDTOEClass, RepoItemDTO.class, "RepoItemDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getRepoItemDTO_ItemId(), ecorePackage.getEString(), "itemId", null, 0, 1, RepoItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRepoItemDTO_StateId(), ecorePackage.getEString(), "stateId", null, 0, 1, RepoItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(teamAreaDTOEClass, TeamAreaDTO.class, "TeamAreaDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getTeamAreaDTO_Description(), ecorePackage.getEString(), "description", null, 0, 1, TeamAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getTeamAreaDTO_Members(), this.getContributorDTO(), null, "members", null, 0, -1, TeamAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getTeamAreaDTO_Summary(), ecorePackage.getEString(), "summary", null, 0, 1, TeamAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Single-valued (0..1), so a team area links to at most one development line, and unset is
        // allowed.
        initEReference(getTeamAreaDTO_DevelopmentLine(), this.getDevelopmentLineDTO(), null, "developmentLine", null, 0, 1, TeamAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		
        initEClass(iterationDTOEClass, IterationDTO.class, "IterationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getIterationDTO_Label(), ecorePackage.getEString(), "label", null, 0, 1, IterationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getIterationDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, IterationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // A self-reference with no upper bound, which lets iterations nest inside one another.
        initEReference(getIterationDTO_Iterations(), this.getIterationDTO(), null, "iterations", null, 0, -1, IterationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getIterationDTO_StartDate(), ecorePackage.getEDate(), "startDate", null, 0, 1, IterationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getIterationDTO_EndDate(), ecorePackage.getEDate(), "endDate", null, 0, 1, IterationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getIterationDTO_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, IterationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        
        initEClass(resultSetDTOEClass, ResultSetDTO.class, "ResultSetDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // count is a primitive int, so reading it before it is set yields the EInt default of 0
        // rather than null.
        initEAttribute(getResultSetDTO_Count(), ecorePackage.getEInt(), "count", null, 0, 1, ResultSetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The element type is RepoItemDTO, so instances of any of its subtypes can appear in the
        // list.
        initEReference(getResultSetDTO_Elements(), this.getRepoItemDTO(), null, "elements", null, 0, -1, ResultSetDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        
        initEClass(compactRenderingRepresentationDTOEClass, CompactRenderingRepresentationDTO.class, "CompactRenderingRepresentationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // All twelve attributes of this class have lower bound 1, which marks them as required,
        // unlike the 0..1 attributes of the other classes.
        initEAttribute(getCompactRenderingRepresentationDTO_About(), ecorePackage.getEString(), "about", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_Title(), ecorePackage.getEString(), "title", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_ShortTitle(), ecorePackage.getEString(), "shortTitle", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_IconLocation(), ecorePackage.getEString(), "iconLocation", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_SmallPreviewLocation(), ecorePackage.getEString(), "smallPreviewLocation", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // ELongObject maps to java.lang.Long, so the width and height values are boxed and may be
        // null, unlike the int count.
        initEAttribute(getCompactRenderingRepresentationDTO_SmallPreviewWidth(), ecorePackage.getELongObject(), "smallPreviewWidth", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_SmallPreviewHeight(), ecorePackage.getELongObject(), "smallPreviewHeight", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_SmallPreviewInitialHeight(), ecorePackage.getELongObject(), "smallPreviewInitialHeight", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_LargePreviewLocation(), ecorePackage.getEString(), "largePreviewLocation", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_LargePreviewWidth(), ecorePackage.getELongObject(), "largePreviewWidth", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_LargePreviewHeight(), ecorePackage.getELongObject(), "largePreviewHeight", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getCompactRenderingRepresentationDTO_LargePreviewInitialHeight(), ecorePackage.getELongObject(), "largePreviewInitialHeight", null, 1, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The only optional feature of this class: a 0..1 link to a ResolutionErrorDTO.
        initEReference(getCompactRenderingRepresentationDTO_Error(), this.getResolutionErrorDTO(), null, "error", null, 0, 1, CompactRenderingRepresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        
        initEClass(resolutionErrorDTOEClass, ResolutionErrorDTO.class, "ResolutionErrorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // All three error attributes are required (1..1). errorCode is a primitive int and
        // authenticationError a primitive boolean.
        initEAttribute(getResolutionErrorDTO_ErrorMessage(), ecorePackage.getEString(), "errorMessage", null, 1, 1, ResolutionErrorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getResolutionErrorDTO_ErrorCode(), ecorePackage.getEInt(), "errorCode", null, 1, 1, ResolutionErrorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getResolutionErrorDTO_AuthenticationError(), ecorePackage.getEBoolean(), "authenticationError", null, 1, 1, ResolutionErrorDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        
        // Create resource
        createResource("com.ibm.team.vs.internal.service.dto");
        
        // Create annotations
        createTeamPackageAnnotations();
        // Annotations come after every class and the resource exist. The package annotation is
        // added just before this call, then the class annotations here.
        createTeamClassAnnotations();
    }
    
    /**
     * The details array is read as alternating key and value entries, so this adds one entry,
     * clientBasePackage, under the teamPackage source.
     */
    protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation(this, source, new String[]{"clientBasePackage", "com.ibm.team.vs.internal.service"});
	}
    
    /**
     * Only these two classes receive the teamClass source, each with one detail pair setting
     * dbPersistable to false; the other eight classes get no teamClass annotation.
     */
    protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation(compactRenderingRepresentationDTOEClass, source, new String[]{"dbPersistable", "false"});
		addAnnotation(resolutionErrorDTOEClass, source, new String[]{"dbPersistable", "false"});
	}

} //DtoPackageImpl
