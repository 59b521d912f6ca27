/*
 * Builds, for a given model URI, a versionable metadata provider wired to the manager, mapping,
 * counter and distributed-operation services fetched through this service. The anonymous provider
 * covers file items and symbolic links and claims properties for every content. It validates file
 * content properties before serializing them to the stream, and wraps import streams with a
 * validating stream. Its name suffix is the file item type's name.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FilesystemPackage;
import com.ibm.team.filesystem.common.internal.util.FileContentProperties;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderFactoryService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.service.metadata.AbstractVersionableMetadataProvider;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.ecore.EClass;

public class FilesystemMetadataProviderFactory extends AbstractService implements IComponentMetadataProviderFactoryService {

	@Override
	public IComponentMetadataProvider createProvider(String modelURI) {	
		return new AbstractVersionableMetadataProvider(
			(IComponentMetadataProviderManagerService)getService(IComponentMetadataProviderManagerService.class),
			(IMappingService)getService(IMappingService.class),
			(ICounterService)getService(ICounterService.class),
			(IDistributedOperationService)getService(IDistributedOperationService.class),
			modelURI) {

			@Override
			protected Collection<EClass> getVersionableEClasses() {
				// Sized for exactly the two versionable classes added below: file items and
				// symbolic links.
				ArrayList<EClass> fileSystemVersionables = new ArrayList<EClass>(2);
				fileSystemVersionables.add(FilesystemPackage.eINSTANCE.getFileItem());
				fileSystemVersionables.add(FilesystemPackage.eINSTANCE.getSymbolicLink());
				return fileSystemVersionables;
			}

			@Override
			public boolean hasProperties(VersionedContent content) {
				// Answers true for any content, so the type check in writeContentProperties is
				// what rejects anything that is not FileContent.
				return true;
			}

			@Override
			protected void writeContentProperties(VersionedContent content, DataOutputStream out)
					throws TeamRepositoryException, IOException {
				// Rejects other content types with a clear IllegalArgumentException instead of
				// letting the cast below fail with a ClassCastException.
				if (!(content instanceof FileContent)) {
					throw new IllegalArgumentException("Must be called with FileContent");
				}
				FileContent c = (FileContent) content;
				FileContentProperties context = new FileContentProperties(c);
				// Validation runs before anything is written, so a failing check leaves the output
				// stream untouched by this method.
				context.validateForStore();
				FileContentService.writeContentProperties(context, out);
			}

			@Override
			public InputStream wrapWithValidatingInputStreamForImport(InputStream in, VersionedContent content)
					throws TeamRepositoryException, IOException {
				// The cast is unchecked here; content that is not FileContent fails with a
				// ClassCastException before any wrapping happens.
				return FileContentService.wrapWithValidatingInputStreamForImport(in, (FileContent)content);
			}

			@Override
			protected String getNameSuffix() {
				// Derives the suffix from the file item type, even though symbolic links are also
				// handled by this provider.
				return IFileItem.ITEM_TYPE.getName();
			}		
		};
	}

}
