/*
 * Declares the metadata entry point for an EMF model of git repository, ref, commit, committer and
 * authorization descriptors, plus their handle and facade variants. Integer constants give each of
 * the thirteen classes an ID from 0 to 12. Each class that has features numbers them from 0,
 * closed by a FEATURE_COUNT one past its highest ID. The getter methods return the EClass,
 * EAttribute and EReference objects of the built package, and the nested Literals interface caches
 * those same objects in fields. All of them come from the single eINSTANCE built by
 * GitPackageImpl.init(), so Literals depends on that instance existing first.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.internal.model.impl.GitPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * This is class represents the package for the model.
 * 
 */
public interface GitPackage extends EPackage 
{
	/** Literals */
	String eNAME = "git"; //$NON-NLS-1$
	/**
	 * Namespace URI that identifies this model; EMF looks packages up in its package registry by
	 * this string, so it has to stay unique and stable.
	 */
	String eNS_URI = "com.ibm.team.git"; //$NON-NLS-1$
	/**
	 * Prefix paired with eNS_URI when model objects are written as XML, while eNAME is the
	 * package's short name.
	 */
	String eNS_PREFIX = "git"; //$NON-NLS-1$
	/**
	 * Built by GitPackageImpl.init() when GitPackage is first initialized. Reading the int
	 * constants below does not trigger that, because Java inlines compile-time constants into the
	 * code that uses them. Touching eINSTANCE, or Literals, does trigger it.
	 */
	GitPackage eINSTANCE = GitPackageImpl.init();
	
	/** GitRepositoryDescriptor Literal Constants*/
	public static final int GIT_REPOSITORY_DESCRIPTOR = 0;
	/**
	 * Feature IDs 0 to 16 are the same in GitRepositoryDescriptor, GitCommitDescriptor and
	 * AuthorizationDescriptor: state, item, origin and immutable, then context, modification data,
	 * working copy, the typed extension slots and the predecessor. Each class's own features start
	 * at 17.
	 */
	public static final int GIT_REPOSITORY_DESCRIPTOR__STATE_ID = 0;
	public static final int GIT_REPOSITORY_DESCRIPTOR__ITEM_ID = 1;
	public static final int GIT_REPOSITORY_DESCRIPTOR__ORIGIN = 2;
	public static final int GIT_REPOSITORY_DESCRIPTOR__IMMUTABLE = 3;
	public static final int GIT_REPOSITORY_DESCRIPTOR__CONTEXT_ID = 4;
	public static final int GIT_REPOSITORY_DESCRIPTOR__MODIFIED = 5;
	public static final int GIT_REPOSITORY_DESCRIPTOR__MODIFIED_BY = 6;
	public static final int GIT_REPOSITORY_DESCRIPTOR__WORKING_COPY = 7;
	public static final int GIT_REPOSITORY_DESCRIPTOR__STRING_EXTENSIONS = 8;
	public static final int GIT_REPOSITORY_DESCRIPTOR__INT_EXTENSIONS = 9;
	public static final int GIT_REPOSITORY_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;
	public static final int GIT_REPOSITORY_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;
	public static final int GIT_REPOSITORY_DESCRIPTOR__LONG_EXTENSIONS = 12;
	public static final int GIT_REPOSITORY_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;
	public static final int GIT_REPOSITORY_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;
	public static final int GIT_REPOSITORY_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;	
	public static final int GIT_REPOSITORY_DESCRIPTOR__PREDECESSOR = 16;
	/**
	 * Own features of the repository descriptor run from 17 to 25, in the same order as its
	 * getters below, from name first to the owner-present flag last.
	 */
	public static final int GIT_REPOSITORY_DESCRIPTOR__NAME = 17;
	public static final int GIT_REPOSITORY_DESCRIPTOR__DESCRIPTION = 18;
	public static final int GIT_REPOSITORY_DESCRIPTOR__URL = 19;
	public static final int GIT_REPOSITORY_DESCRIPTOR__KEY = 20;
	public static final int GIT_REPOSITORY_DESCRIPTOR__OWNER = 21;
	public static final int GIT_REPOSITORY_DESCRIPTOR__REF_DESCRIPTORS = 22;
	public static final int GIT_REPOSITORY_DESCRIPTOR__CONFIGURATION_DATA = 23;
	public static final int GIT_REPOSITORY_DESCRIPTOR__SECRET_KEY = 24;
	public static final int GIT_REPOSITORY_DESCRIPTOR__OWNER_PRESENT = 25;
	/**
	 * One past the highest feature ID: 25 + 1 = 26. A new feature would take ID 26 and raise this
	 * to 27, keeping the count equal to the number of IDs.
	 */
	public static final int GIT_REPOSITORY_DESCRIPTOR_FEATURE_COUNT = 26;

	/** GitRepositoryDescriptorHandle Literals */
	public final static int GIT_REPOSITORY_DESCRIPTOR_HANDLE = 1;
	/**
	 * Handle classes carry only the first four item features, IDs 0 to 3. These are the same IDs
	 * the full descriptor uses for state, item, origin and immutable, so those four line up
	 * between a handle and its item.
	 */
	public final static int GIT_REPOSITORY_DESCRIPTOR_HANDLE__STATE_ID = 0;
	public final static int GIT_REPOSITORY_DESCRIPTOR_HANDLE__ITEM_ID = 1;
	public final static int GIT_REPOSITORY_DESCRIPTOR_HANDLE__ORIGIN = 2;
	public final static int GIT_REPOSITORY_DESCRIPTOR_HANDLE__IMMUTABLE = 3;
	/**
	 * 3 + 1 = 4, the IDs 0 through 3.
	 */
	public final static int GIT_REPOSITORY_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;
	
	/** GitRepositoryDescriptorHandleFacade Literals */
	public static final int GIT_REPOSITORY_DESCRIPTOR_HANDLE_FACADE = 2;
	/**
	 * Facade classes declare no features, so their count is 0 and no feature ID constants exist
	 * for them.
	 */
	public static final int GIT_REPOSITORY_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;
	
	/** GitRepositoryDescriptorFacade Literals */
	public static final int GIT_REPOSITORY_DESCRIPTOR_FACADE = 3;
	public static final int GIT_REPOSITORY_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;
	
	/** GitRefDescriptor Literal Constants */
	public final static int GIT_REF_DESCRIPTOR = 4;
	
	/**
	 * The ref descriptor does not use the item block: it starts with an internal ID at 0, and its
	 * own features take 1 to 5. Its numbers therefore differ from the repository descriptor's even
	 * where the names match, such as DESCRIPTION (3 here, 18 there) and OWNER (4 here, 21 there).
	 */
	public final static int GIT_REF_DESCRIPTOR__INTERNAL_ID = 0;
	public final static int GIT_REF_DESCRIPTOR__REF_NAME = 1;
	public final static int GIT_REF_DESCRIPTOR__REF_ID = 2;
	public final static int GIT_REF_DESCRIPTOR__DESCRIPTION = 3;
	public final static int GIT_REF_DESCRIPTOR__OWNER = 4;
	public final static int GIT_REF_DESCRIPTOR__REPOSITORY = 5;


	/**
	 * 5 + 1 = 6.
	 */
	public final static int GIT_REF_DESCRIPTOR_FEATURE_COUNT = 6;
	
	/**
	 * Class ID 5 sits between the ref descriptor (4) and the commit descriptor (6); class IDs run
	 * consecutively across the package with no gaps.
	 */
	public static final int GIT_REF_DESCRIPTOR_FACADE = 5;
	public static final int GIT_REF_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;
	
	/** GitCommitDescriptor */
	public static final int GIT_COMMIT_DESCRIPTOR = 6;	
	
	/**
	 * Same 0 to 16 item block as the repository descriptor.
	 */
	public final static int GIT_COMMIT_DESCRIPTOR__STATE_ID = 0;
	public final static int GIT_COMMIT_DESCRIPTOR__ITEM_ID = 1;
	public final static int GIT_COMMIT_DESCRIPTOR__ORIGIN = 2;
	public final static int GIT_COMMIT_DESCRIPTOR__IMMUTABLE = 3;
	public final static int GIT_COMMIT_DESCRIPTOR__CONTEXT_ID = 4;
	public final static int GIT_COMMIT_DESCRIPTOR__MODIFIED = 5;
	public final static int GIT_COMMIT_DESCRIPTOR__MODIFIED_BY = 6;
	public final static int GIT_COMMIT_DESCRIPTOR__WORKING_COPY = 7;
	public final static int GIT_COMMIT_DESCRIPTOR__STRING_EXTENSIONS = 8;
	public final static int GIT_COMMIT_DESCRIPTOR__INT_EXTENSIONS = 9;
	public final static int GIT_COMMIT_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;
	public final static int GIT_COMMIT_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;
	public final static int GIT_COMMIT_DESCRIPTOR__LONG_EXTENSIONS = 12;
	public final static int GIT_COMMIT_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;
	public final static int GIT_COMMIT_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;
	public final static int GIT_COMMIT_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;	
	public final static int GIT_COMMIT_DESCRIPTOR__PREDECESSOR = 16;
	/**
	 * Commit-specific features take 17 to 23: the repository reference, the SHA-1 ID, the comment,
	 * and the committer and author names and emails.
	 */
	public final static int GIT_COMMIT_DESCRIPTOR__REPOSITORY = 17;
	public final static int GIT_COMMIT_DESCRIPTOR__SHA1_ID = 18;
	public final static int GIT_COMMIT_DESCRIPTOR__COMMENT = 19;
	public final static int GIT_COMMIT_DESCRIPTOR__COMMITTER_NAME = 20;
	public final static int GIT_COMMIT_DESCRIPTOR__COMMITTER_EMAIL = 21;
	public final static int GIT_COMMIT_DESCRIPTOR__AUTHOR_NAME = 22;
	public final static int GIT_COMMIT_DESCRIPTOR__AUTHOR_EMAIL = 23;
	/**
	 * 23 + 1 = 24.
	 */
	public final static int GIT_COMMIT_DESCRIPTOR_FEATURE_COUNT = 24;
	
	/** GitCommitDescriptorHandle Literals */
	public final static int GIT_COMMIT_DESCRIPTOR_HANDLE = 7;
	/**
	 * Same four IDs and count as the repository descriptor handle.
	 */
	public final static int GIT_COMMIT_DESCRIPTOR_HANDLE__STATE_ID = 0;
	public final static int GIT_COMMIT_DESCRIPTOR_HANDLE__ITEM_ID = 1;
	public final static int GIT_COMMIT_DESCRIPTOR_HANDLE__ORIGIN = 2;
	public final static int GIT_COMMIT_DESCRIPTOR_HANDLE__IMMUTABLE = 3;
	public final static int GIT_COMMIT_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;
	
	/** CommitterInfo Literals */
	public final static int COMMITTER_INFO = 8;
	/**
	 * Like the ref descriptor, committer info starts with an internal ID at 0 and holds name,
	 * email and contributor at 1 to 3, which gives a count of 4. This package declares no handle
	 * or facade class for it.
	 */
	public final static int COMMITTER_INFO__INTERNAL_ID = 0;
	public final static int COMMITTER_INFO__NAME = 1;
	public final static int COMMITTER_INFO__EMAIL = 2;
	public final static int COMMITTER_INFO__CONTRIBUTOR = 3;
	public final static int COMMITTER_INFO_FEATURE_COUNT = 4;
	
	/** AuthorizationDescriptor Literal Constants*/
	public static final int AUTHORIZATION_DESCRIPTOR = 9;
	
	/**
	 * Item block 0 to 16 again; the authorization-specific features follow at 17 to 20.
	 */
	public static final int AUTHORIZATION_DESCRIPTOR__STATE_ID = 0;
	public static final int AUTHORIZATION_DESCRIPTOR__ITEM_ID = 1;
	public static final int AUTHORIZATION_DESCRIPTOR__ORIGIN = 2;
	public static final int AUTHORIZATION_DESCRIPTOR__IMMUTABLE = 3;
	public static final int AUTHORIZATION_DESCRIPTOR__CONTEXT_ID = 4;
	public static final int AUTHORIZATION_DESCRIPTOR__MODIFIED = 5;
	public static final int AUTHORIZATION_DESCRIPTOR__MODIFIED_BY = 6;
	public static final int AUTHORIZATION_DESCRIPTOR__WORKING_COPY = 7;
	public static final int AUTHORIZATION_DESCRIPTOR__STRING_EXTENSIONS = 8;
	public static final int AUTHORIZATION_DESCRIPTOR__INT_EXTENSIONS = 9;
	public static final int AUTHORIZATION_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;
	public static final int AUTHORIZATION_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;
	public static final int AUTHORIZATION_DESCRIPTOR__LONG_EXTENSIONS = 12;
	public static final int AUTHORIZATION_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;
	public static final int AUTHORIZATION_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;
	public static final int AUTHORIZATION_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;	
	public static final int AUTHORIZATION_DESCRIPTOR__PREDECESSOR = 16;
	public static final int AUTHORIZATION_DESCRIPTOR__TIMEOUT = 17;
	public static final int AUTHORIZATION_DESCRIPTOR__SCOPE = 18;
	public static final int AUTHORIZATION_DESCRIPTOR__CONTRIBUTOR = 19;
	public static final int AUTHORIZATION_DESCRIPTOR__IS_ADMIN = 20;
	/**
	 * 20 + 1 = 21.
	 */
	public static final int AUTHORIZATION_DESCRIPTOR_FEATURE_COUNT = 21;

	/** AuthorizationDescriptorHandle Literals */
	public final static int AUTHORIZATION_DESCRIPTOR_HANDLE = 10;
	/**
	 * Same four handle IDs as the other handle classes, with a count of 4.
	 */
	public final static int AUTHORIZATION_DESCRIPTOR_HANDLE__STATE_ID = 0;
	public final static int AUTHORIZATION_DESCRIPTOR_HANDLE__ITEM_ID = 1;
	public final static int AUTHORIZATION_DESCRIPTOR_HANDLE__ORIGIN = 2;
	public final static int AUTHORIZATION_DESCRIPTOR_HANDLE__IMMUTABLE = 3;
	public final static int AUTHORIZATION_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;
	
	/** AuthorizationDescriptorHandleFacade Literals */
	public static final int AUTHORIZATION_DESCRIPTOR_HANDLE_FACADE = 11;
	public static final int AUTHORIZATION_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;
	
	/** AuthorizationDescriptorFacade Literals */
	public static final int AUTHORIZATION_DESCRIPTOR_FACADE = 12;
	public static final int AUTHORIZATION_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;
	
	/** Literal for the GitRepositoryDescriptor class*/
	EClass getGitRepositoryDescriptor();
	
	/** Literals for the GitRepositoryDescriptor properties */
	EAttribute getGitRepositoryDescriptor_Name();
	EAttribute getGitRepositoryDescriptor_Description();
	EAttribute getGitRepositoryDescriptor_Url();
	EAttribute getGitRepositoryDescriptor_Key();
	/**
	 * Owner, ref descriptors and configuration data are references and are typed EReference, while
	 * the other six are EAttribute. Each getter returns the metadata object of the feature whose
	 * ID constant shares its name.
	 */
	EReference getGitRepositoryDescriptor_Owner();
	EReference getGitRepositoryDescriptor_RefDescriptors();
	EReference getGitRepositoryDescriptor_ConfigurationData();
	EAttribute getGitRepositoryDescriptor_SecretKey();
	EAttribute getGitRepositoryDescriptor_OwnerPresent();

	/** Literals for the GitRepositoryDescriptorHandle class */
	EClass getGitRepositoryDescriptorHandle();
	
	/** Literals for the GitRepositoryDescriptorHandleFacade class */
	EClass getGitRepositoryDescriptorHandleFacade();
	
	/** Literal for the GitRepositoryDescriptorFacade class*/
	EClass getGitRepositoryDescriptorFacade();
	
	/** Literals for the GitRefDescriptor class */
	EClass getGitRefDescriptor();
	
	/** Literals for the GitRefDescriptor properties */
	EAttribute getGitRefDescriptor_RefName();
	/**
	 * Getters cover ref feature IDs 1 to 5; the internal ID at 0 has none here.
	 */
	EAttribute getGitRefDescriptor_RefId();
	EAttribute getGitRefDescriptor_Description();
	EReference getGitRefDescriptor_Owner();
	EReference getGitRefDescriptor_Repository();
	
	/** Literals for the GitRefDescriptorFacade class */
	EClass getGitRefDescriptorFacade();
	
	/** Literal for the GitCommitDescriptor class*/
	EClass getGitCommitDescriptor();

	/** Literals for the GitCommitDescriptor properties */
	EReference getGitCommitDescriptor_Repository();
	/**
	 * Only the repository feature is a reference; the six commit text fields are attributes.
	 */
	EAttribute getGitCommitDescriptor_Sha1Id();
	EAttribute getGitCommitDescriptor_Comment();
	EAttribute getGitCommitDescriptor_CommitterName();
	EAttribute getGitCommitDescriptor_CommitterEmail();
	EAttribute getGitCommitDescriptor_AuthorName();
	EAttribute getGitCommitDescriptor_AuthorEmail();
	
	/** Literals for the GitCommitDescriptorHandle class */
	EClass getGitCommitDescriptorHandle();
	
	/** Literals for the CommitterInfo class */
	EClass getCommitterInfo();
	
	/** Literals for the CommitterInfo properties */
	EAttribute getCommitterInfo_Name();
	/**
	 * Name and email are attributes and contributor is a reference, matching committer info IDs 1
	 * to 3.
	 */
	EAttribute getCommitterInfo_Email();
	EReference getCommitterInfo_Contributor();
	
	/** Literal for the AuthorizationDescriptor class*/
	EClass getAuthorizationDescriptor();
	
	/** Literals for the AuthorizationDescriptor properties */
	EAttribute getAuthorizationDescriptor_Timeout();
	/**
	 * Scope and contributor are references, while timeout and isAdmin are attributes.
	 */
	EReference getAuthorizationDescriptor_Scope();
	EReference getAuthorizationDescriptor_Contributor();
	EAttribute getAuthorizationDescriptor_IsAdmin();
	
	/** Literals for the AuthorizationDescriptorHandle class */
	EClass getAuthorizationDescriptorHandle();
	
	/** Literals for the AuthorizationDescriptorHandleFacade class */
	EClass getAuthorizationDescriptorHandleFacade();
	
	/** Literal for the AuthorizationDescriptorFacade class*/
	EClass getAuthorizationDescriptorFacade();
	
	GitFactory getGitFactory();

	/**
	 * Holds the same metadata objects as the getters, but as fields. The fields are implicitly
	 * public static final, so each is read once, when Literals is first initialized. That read
	 * goes through eINSTANCE, which initializes GitPackage and builds the package before any field
	 * is assigned.
	 */
	public interface Literals {

		/**
		 * Each field is the result of the matching getter on eINSTANCE at initialization. Being
		 * final, a field keeps that value, even a null, for as long as the class stays loaded.
		 */
		public final EClass GIT_REPOSITORY_DESCRIPTOR = eINSTANCE
				.getGitRepositoryDescriptor();
		public final EAttribute GIT_REPOSITORY_DESCRIPTOR__NAME = eINSTANCE
				.getGitRepositoryDescriptor_Name();
		public final EAttribute GIT_REPOSITORY_DESCRIPTOR__DESCRIPTION = eINSTANCE
				.getGitRepositoryDescriptor_Description();
		public final EAttribute GIT_REPOSITORY_DESCRIPTOR__URL = eINSTANCE
				.getGitRepositoryDescriptor_Url();
		public final EAttribute GIT_REPOSITORY_DESCRIPTOR__KEY = eINSTANCE
				.getGitRepositoryDescriptor_Key();
		public final EReference GIT_REPOSITORY_DESCRIPTOR__OWNER = eINSTANCE
				.getGitRepositoryDescriptor_Owner();
		public final EReference GIT_REPOSITORY_DESCRIPTOR__REF_DESCRIPTORS = eINSTANCE
				.getGitRepositoryDescriptor_RefDescriptors();
		public final EReference GIT_REPOSITORY_DESCRIPTOR__CONFIGURATION_DATA = eINSTANCE
				.getGitRepositoryDescriptor_ConfigurationData();
		public final EAttribute GIT_REPOSITORY_DESCRIPTOR__SECRET_KEY = eINSTANCE
				.getGitRepositoryDescriptor_SecretKey();
		public final EAttribute GIT_REPOSITORY_DESCRIPTOR__OWNER_PRESENT = eINSTANCE
				.getGitRepositoryDescriptor_OwnerPresent();

		public final EClass GIT_REPOSITORY_DESCRIPTOR_HANDLE = eINSTANCE
				.getGitRepositoryDescriptorHandle();

		public final EClass GIT_REPOSITORY_DESCRIPTOR_HANDLE_FACADE = eINSTANCE
				.getGitRepositoryDescriptorHandleFacade();

		public final EClass GIT_REPOSITORY_DESCRIPTOR_FACADE = eINSTANCE
				.getGitRepositoryDescriptorFacade();

		/**
		 * Literals for the ref descriptor cover features 1 to 5 only, matching its getters.
		 */
		public final EClass GIT_REF_DESCRIPTOR = eINSTANCE.getGitRefDescriptor();
		public final EAttribute GIT_REF_DESCRIPTOR__REF_NAME = eINSTANCE
				.getGitRefDescriptor_RefName();
		public final EAttribute GIT_REF_DESCRIPTOR__REF_ID = eINSTANCE
				.getGitRefDescriptor_RefId();
		public final EAttribute GIT_REF_DESCRIPTOR__DESCRIPTION = eINSTANCE
				.getGitRefDescriptor_Description();
		public final EReference GIT_REF_DESCRIPTOR__OWNER = eINSTANCE
				.getGitRefDescriptor_Owner();
		public final EReference GIT_REF_DESCRIPTOR__REPOSITORY = eINSTANCE
				.getGitRefDescriptor_Repository();

		public final EClass GIT_REF_DESCRIPTOR_FACADE = eINSTANCE.getGitRefDescriptorFacade();

		/** Literal for the GitCommitDescriptor class*/
		public final EClass GIT_COMMIT_DESCRIPTOR = eINSTANCE.getGitCommitDescriptor();
		public final EReference GIT_COMMIT_DESCRIPTOR__REPOSITORY = eINSTANCE.getGitCommitDescriptor_Repository();
		public final EAttribute GIT_COMMIT_DESCRIPTOR__SHA1_ID = eINSTANCE.getGitCommitDescriptor_Sha1Id();
		public final EAttribute GIT_COMMIT_DESCRIPTOR__COMMENT = eINSTANCE.getGitCommitDescriptor_Comment();
		public final EAttribute GIT_COMMIT_DESCRIPTOR__COMMITTER_NAME = eINSTANCE.getGitCommitDescriptor_CommitterName();
		public final EAttribute GIT_COMMIT_DESCRIPTOR__COMMITTER_EMAIL = eINSTANCE.getGitCommitDescriptor_CommitterEmail();
		public final EAttribute GIT_COMMIT_DESCRIPTOR__AUTHOR_NAME = eINSTANCE.getGitCommitDescriptor_AuthorName();
		public final EAttribute GIT_COMMIT_DESCRIPTOR__AUTHOR_EMAIL = eINSTANCE.getGitCommitDescriptor_AuthorEmail();
		
		/** Literal for the GitCommitDescriptorHandle class */
		public final EClass GIT_COMMIT_DESCRIPTOR_HANDLE = eINSTANCE.getGitCommitDescriptorHandle();
		
		public final EClass COMMITTER_INFO = eINSTANCE.getCommitterInfo();
		public final EAttribute COMMITTER_INFO__NAME = eINSTANCE.getCommitterInfo_Name();
		public final EAttribute COMMITTER_INFO__EMAIL = eINSTANCE.getCommitterInfo_Email();
		public final EReference COMMITTER_INFO__CONTRIBUTOR = eINSTANCE.getCommitterInfo_Contributor();
		
		public final EClass AUTHORIZATION_DESCRIPTOR = eINSTANCE.getAuthorizationDescriptor();
		public final EAttribute AUTHORIZATION_DESCRIPTOR__TIMEOUT = eINSTANCE.getAuthorizationDescriptor_Timeout();
		public final EReference AUTHORIZATION_DESCRIPTOR__SCOPE = eINSTANCE.getAuthorizationDescriptor_Scope();
		public final EReference AUTHORIZATION_DESCRIPTOR__CONTRIBUTOR = eINSTANCE.getAuthorizationDescriptor_Contributor();
		public final EAttribute AUTHORIZATION_DESCRIPTOR__IS_ADMIN = eINSTANCE.getAuthorizationDescriptor_IsAdmin();
		
		/**
		 * Handle and facade classes get only an EClass literal, since they declare no features of
		 * their own here.
		 */
		public final EClass AUTHORIZATION_DESCRIPTOR_HANDLE = eINSTANCE
		.getAuthorizationDescriptorHandle();

		public final EClass AUTHORIZATION_DESCRIPTOR_HANDLE_FACADE = eINSTANCE
				.getAuthorizationDescriptorHandleFacade();

		public final EClass AUTHORIZATION_DESCRIPTOR_FACADE = eINSTANCE
				.getAuthorizationDescriptorFacade();

	}
}
