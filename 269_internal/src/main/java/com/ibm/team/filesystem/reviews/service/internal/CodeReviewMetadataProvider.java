/*
 * Supplies the ORM mediator services for the reviews model and makes the code review class use a
 * validating mediator. Every other class keeps the default from ComponentORMProvider.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.verticalRegistry.ComponentORMProvider;

import org.eclipse.emf.ecore.EClass;

public class CodeReviewMetadataProvider extends ComponentORMProvider {

    /**
     * Taken once from the reviews package singleton, so the reference check in
     * createMediatorService can compare by identity.
     */
    private static final EClass CODE_REVIEW = ReviewsPackage.eINSTANCE.getCodeReview();
    
    public CodeReviewMetadataProvider(
            IComponentMetadataProviderManagerService cmpms,
            IMappingService mappingService, String packageURI) {
        super(cmpms, mappingService, packageURI);
    }

    @Override
    protected IMediatorService createMediatorService(EClass eClass) {
    	// Compares references, which works because EMF package classes are singletons. A code
    	// review gets the document mediator wrapped in CodeReviewMediator, and a null base service
    	// is returned as null rather than wrapped.
    	if (eClass == CODE_REVIEW) {
    		IMediatorService baseService = super.createDocumentMediatorService(eClass);
            if(baseService == null) return null;
            return new CodeReviewMediator(baseService);
        }
    	return super.createMediatorService(eClass);
    }
}
