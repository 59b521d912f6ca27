/*
 * Round-trips every registered component model package through XMI and checks that no reference in
 * the result is left unresolved. The test walks the registry descriptors and looks up each model
 * URI in the global EPackage registry. marshal writes a copy of the package to an XMI string, and
 * demarshal parses it back. marshal copies the package together with the packages it
 * cross-references, so classifiers from those packages can be cut out and replaced by proxies
 * addressed by namespace URI, "//" and the classifier name. After loading, any reference that is
 * still a proxy fails the test.
 */
package com.ibm.team.repository.client.tests.itemtypes;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IModelElementDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class EPackageMarshallerTest extends AbstractAutoLoginClientTest {
	
	public EPackageMarshallerTest(String name) {
		super(name);
	}

	public void testEPackageMarshaller() throws IOException {
		// make sure we can marshal all ePackages
		List<IComponentElementDescriptor> descriptors = ComponentRegistry.INSTANCE.getComponentDescriptors();
		for (IComponentElementDescriptor descriptor : descriptors) {
			IModelElementDescriptor modelElementDescriptor = descriptor.getModelElementDescriptor();
			// Descriptors without a model element, or whose URI is not in the package registry,
			// are skipped, so a component that contributes no model passes without any check.
			if (modelElementDescriptor == null) {
				continue;
			}
			String modelUri = modelElementDescriptor.getUriAttribute();
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(modelUri);
			if (ePackage == null) {
				continue;
			}
			String xml = marshal(ePackage);
			EPackage copy = demarshal(xml);
			assertEquals(ePackage.getName(), copy.getName());
			// eAllContents covers every nested object of the loaded package, for example each
			// class and its attributes and references.
			TreeIterator iterator = copy.eAllContents();
			while (iterator.hasNext()) {
				EObject next = (EObject) iterator.next();
				Iterator referenceIterator = next.eClass().getEAllReferences().iterator();
				while (referenceIterator.hasNext()) {
					EReference reference = (EReference) referenceIterator.next();
					// eGet with its default resolve flag tries to resolve a proxy on access, so a
					// value that is still a proxy afterwards points at something that could not be
					// found.
					Object referenceValue = next.eGet(reference);
					// Many-valued references come back as collections and single ones as an
					// EObject; a null single value matches neither branch and is ignored.
					if (referenceValue instanceof Collection) {
						Iterator valueIterator = ((Collection) referenceValue).iterator();
						while (valueIterator.hasNext()) {
							EObject value = (EObject) valueIterator.next();
							if (value.eIsProxy()) {
								fail();
							}
						}
					} else if (referenceValue instanceof EObject) {
						EObject value = (EObject) referenceValue;
						if (value.eIsProxy()) {
							fail();
						}
					}
				}
			}
		}
	}
			
	/**
	 * Serializes ePackage to an XMI string, making every change on copies so that the registered
	 * package is left as it is.
	 */
	private String marshal(EPackage ePackage) throws IOException {
		Set referencedEPackages = new HashSet();
		TreeIterator iterator = ePackage.eAllContents();
		while (iterator.hasNext()) {
			EObject eObject = (EObject) iterator.next();
			Iterator crossReferencesIterator = eObject.eCrossReferences().iterator();
			while (crossReferencesIterator.hasNext()) {
				EObject reference = (EObject) crossReferencesIterator.next();
				EPackage referencedEPackage = null;
				// Walks up the containment chain to the nearest enclosing package; a reference
				// outside any package leaves referencedEPackage null and is not collected.
				for (EObject container = reference; container != null; container = container.eContainer()) {
					if (container instanceof EPackage) {
						referencedEPackage = (EPackage) container;
						break;
					}
				}
				// Ecore's own package and the package being marshalled are excluded, so only other
				// packages are copied along with it.
				if (referencedEPackage != null && referencedEPackage != EcorePackage.eINSTANCE && referencedEPackage != ePackage) {
					referencedEPackages.add(referencedEPackage);
				}
			}
		}
		
		// The package being marshalled goes in first, so the first element of copyAll's ordered
		// result is its copy.
		List allPackages = new ArrayList(referencedEPackages.size() + 1);
		allPackages.add(ePackage);
		allPackages.addAll(referencedEPackages);
		
		// make a copy of all referenced packages
		Collection allCopiedPackages = EcoreUtil.copyAll(allPackages);
		EPackage copiedPackage = (EPackage) allCopiedPackages.iterator().next();

		Map proxies = new HashMap();
		iterator = copiedPackage.eAllContents();
		while (iterator.hasNext()) {
			EObject eObject = (EObject) iterator.next();
			if (eObject instanceof EClassifier) {
				((EClassifier) eObject).setInstanceClassName(null);
			}
			Iterator crossReferencesIterator = eObject.eCrossReferences().iterator();
			while (crossReferencesIterator.hasNext()) {
				EObject reference = (EObject) crossReferencesIterator.next();
				if (reference instanceof EClassifier) {
					EClassifier eClassifier = (EClassifier) reference;
					// Each external classifier gets one proxy URI, however often it is referenced.
					if (proxies.containsKey(eClassifier)) {
						continue;
					}
					EPackage referencedEPackage = null;
					for (EObject container = reference; container != null; container = container.eContainer()) {
						if (container instanceof EPackage) {
							referencedEPackage = (EPackage) container;
							break;
						}
					}
					if (referencedEPackage != null && referencedEPackage != EcorePackage.eINSTANCE && referencedEPackage != copiedPackage) {
						// For example, a classifier Foo in a package with namespace URI ns becomes
						// the proxy URI ns#//Foo.
						URI uri = URI.createURI(referencedEPackage.getNsURI());
						StringBuffer fragment = new StringBuffer();
						fragment.append("//").append(eClassifier.getName());
						uri = uri.appendFragment(fragment.toString());
						proxies.put(eClassifier, uri);
					}
				}
			}
		}
		
		Iterator eClassifierIterator = proxies.entrySet().iterator();
		while (eClassifierIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) eClassifierIterator.next();
			EClassifier eClassifier = (EClassifier) entry.getKey();
			URI proxyURI = (URI) entry.getValue();
			// Detaching the classifier from its copied package and giving it a proxy URI makes the
			// save write a reference to that URI instead of pointing at an object outside the
			// resource.
			eClassifier.getEPackage().getEClassifiers().remove(eClassifier);
			((InternalEObject) eClassifier).eSetProxyURI(proxyURI);
		}
		
		XMLResource resource = new XMIResourceImpl(URI.createURI(copiedPackage.getNsURI())){

			@Override
			protected boolean useIDs() {
				// With neither ID map present, IDs are not used, so references inside the package
				// are saved as fragment paths.
				if( eObjectToIDMap == null && idToEObjectMap == null)
				{
					return false;
				}
				else
				{
					return true;
				}
			}

			@Override
			protected XMLHelper createXMLHelper() {
				return new XMIHelperImpl(this) {
					// Returning the URI unchanged keeps proxy references absolute instead of
					// making them relative to the resource URI, which is the package's own
					// namespace URI.
					public URI deresolve(URI theUri)
					{
						return theUri;
					}
				};
			}
		};
		resource.setEncoding("UTF-8"); //$NON-NLS-1$
		// Encoded attribute style writes references as attribute values such as ns#//Foo rather
		// than nested elements, and output lines wrap at 80 columns.
		resource.getDefaultSaveOptions().put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
		resource.getDefaultSaveOptions().put(XMLResource.OPTION_LINE_WIDTH, new Integer(80));
		// The copy is added only after its proxies are in place; the copied referenced packages
		// never join the resource and so are not written.
		resource.getContents().add(copiedPackage);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		resource.save(outputStream, new HashMap());
		
		return outputStream.toString();
	}
	
	private EPackage demarshal(String xml) throws IOException {
		ByteArrayInputStream instream = new ByteArrayInputStream(xml.getBytes());
		// An empty URI is enough because the content comes from the stream; the first root object
		// is taken to be the package.
		Resource resource = new XMIResourceFactoryImpl().createResource(URI.createURI(""));
		resource.load(instream, new HashMap());
		return (EPackage) resource.getContents().get(0);
	}
	
}
