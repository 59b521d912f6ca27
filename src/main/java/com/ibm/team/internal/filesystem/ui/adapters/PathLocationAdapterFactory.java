/*
 * Supplies label providers for PathLocation objects, which show the location's OS path string with
 * the workbench's shared folder image. Only PathLocation is declared as adaptable and only
 * ITypeLabelProviderFactory is served. One factory is created on the first request and reused, and
 * it in turn creates one label provider on first use.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.jface.labelProviders.ITypeLabelProviderFactory;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.jface.labelProviders.TypeLabelProviderAdapterFactory;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class PathLocationAdapterFactory implements IAdapterFactory {
	
	public class PathLocationLabelProviderFactory extends TypeLabelProviderAdapterFactory {
		TypeLabelProvider provider;
		public IViewerLabelProvider createTypeLabeler() {
			if (provider == null) {
				provider = new TypeLabelProvider() {
					@Override
					public void updateLabel(ViewerLabel label, Object obj) {
						// Objects other than a PathLocation leave the label unchanged.
						if (!(obj instanceof PathLocation)) return;
						PathLocation path = (PathLocation)obj;
						label.setText(path.toOSString()); 
						label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
					}
				};
			}
			return provider;
		}
	};

	private PathLocationLabelProviderFactory factory;

	public Object getAdapter(Object root, @SuppressWarnings("rawtypes") Class adapterType) {
		if (!(root instanceof PathLocation)) return null;

		if (adapterType.equals(ITypeLabelProviderFactory.class)) {
			if (factory == null) factory = new PathLocationLabelProviderFactory();
			return factory;
		}
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	private static final Class[] classes = new Class[] {
		PathLocation.class
	};

	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() { return classes; }

}
