/*
 * Lets a dashboard viewlet setting hold a set of project areas. createChooser opens a multi-select
 * project area picker and stores the chosen ids as one comma-separated string, and getLabel turns
 * such a string back into readable names. The names come from one asynchronous fetch of all
 * project areas, kept in a map from id to escaped name. Until that map covers the value, getLabel
 * starts the fetch and returns null, and getLoadingLabel supplies the text shown meanwhile. The
 * empty string stands for all project areas and needs no lookup.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dashboard.web.ui.CustomPreferenceProvider;
import com.ibm.jdojo.dashboard.web.ui.Viewlet;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.workitem.web.client.dtos.ProjectAreaDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.ProjectAreaItemPicker;

public class ProjectAreaPreferenceProvider extends CustomPreferenceProvider {

	@Inline("\"projects\"") //$NON-NLS-1$
	private static final String PREFERENCE_PROJECTS = "projects"; //$NON-NLS-1$
	@Inline("\"\"") //$NON-NLS-1$
	public static final String ALL_PROJECT_AREAS = ""; //$NON-NLS-1$
	
	public static final String VALUE_SEPARATOR = ","; //$NON-NLS-1$
	
	
	/**
	 * Maps each project area id to its HTML-escaped name and is filled by _resolve; _cachedValue
	 * is the value that started the last successful fetch.
	 */
	private JSMap<String> _projectLabels;
	private Object _cachedValue;
	
	/**
	 * Non-null while a fetch is running, which stops _resolve from starting a second one.
	 */
	private Promise<?> _promise; // TODO get correct type
	
	
	
	@Override
	public void createChooser(final IChooserCallback onOk, Viewlet.ViewletSettings settings, Viewlet viewlet) {

		
		IPickerProvider.IOnCloseCallback callback = new IPickerProvider.IOnCloseCallback() {
			public void onClose(JSArray<IPickerProvider.ModifiedItem> values) {
				// Closing the picker with no selection stores nothing; for ids a and b the stored
				// value is a,b.
				if (values.length > 0) {
					String result = ""; //$NON-NLS-1$
					
					for (int i = 0; i < values.length; i++) {
						IPickerProvider.ModifiedItem cur = values.get(i);
						if (i > 0)
							result += VALUE_SEPARATOR;
						result += cur.itemId;
					}
					
					onOk.onOk(result, PREFERENCE_PROJECTS);
				}
			}
		};
		
		ProjectAreaItemPicker.ProjectAreaParam param = (ProjectAreaItemPicker.ProjectAreaParam)new ProjectAreaItemPicker.ProjectAreaParam().attributeLabel(Messages.labelAttributePicker).allowMultipleSelections(true).onCloseCallback(callback);
		
		new ProjectAreaItemPicker(param);
	}
	
	
	
	@Override
	public String getLabel(Object value) {
		// The empty value means all project areas and is shown in italics without any lookup.
		if (value == ALL_PROJECT_AREAS) 
			return NLS.bind("<i>${0}</i>", Messages.labelProjectAreaNone); //$NON-NLS-1$
		
		// A null result tells the caller the label is not ready yet; getLoadingLabel gives the
		// text for that state.
		if (!_isResolved(value)) {
			_resolve(value);
			return null;
		}
		
		String result = _createLabel((String)value);
		return result;
	}
	
	
	
	@Override
	public String getLoadingLabel() {
		return Messages.labelLoading;
	}
	
	
	
	private boolean _isResolved(Object value) {
		// A value counts as resolved if it is the one the last fetch was made for, or if every id
		// in it is already in the map.
		if (JDojoX.isEqual(_cachedValue, value))
			return true;
		
		String[] split = JSStrings.split((String)value, VALUE_SEPARATOR);
		
		if (_projectLabels != null && dojo.every(split, new dojo.Selector<String>() {
			
			public boolean select(String element, int index, String[] array) {
				return _projectLabels.contains(element);
			}
		})) {
			return true;
		}
		
		return false;
	}

	
	private void _resolve(final Object value) {
		if (_promise != null)
			return;
			
		// On success the map is rebuilt from scratch and _promise is cleared; on failure the error
		// is only logged.
		_promise = _fetchProjectAreas().then(new Promise.IDeferredHandler<ProjectAreaDTO[]>() {
			
			public ProjectAreaDTO[] handle(ProjectAreaDTO[] data) {
				_projectLabels = new JSMap<String>();
				for (ProjectAreaDTO cur : data) {
					_projectLabels.put(cur.itemId, Html.escape(cur.name));
				}
				
				_cachedValue = value;
				_promise = null;
				
				return data;
			}
		}).otherwise(new Promise.IDeferredHandler<JSError>() {
			
			public JSError handle(JSError object) {
				Console.error(object);
				
				return object;
			}
		});
	}
	
	
	
	private String _createLabel(String value) {
		String[] itemIds = JSStrings.split(value, VALUE_SEPARATOR);
		
		String result = ""; //$NON-NLS-1$
		for (String item : itemIds) {
			String label = _projectLabels.get(item);
			if (label == null) {
				// Ids missing from the map are shown in italics as unknown, with the id escaped
				// because the result is HTML.
				label = NLS.bind("<i>${0}</i>", NLS.bind(Messages.labelUnknownProjectArea, Html.escape(item))); //$NON-NLS-1$
			}
				
			// Labels are joined from left to right: for ids a,b,c with names A, B and C, the
			// result goes from A to A, B and then to A, B, C.
			result = result.length() == 0 ? label :
				NLS.bind(Messages.labelComposeProjectAreas, result, label);
		}
		
		return result;
	}



	private Promise<ProjectAreaDTO[]> _fetchProjectAreas() {
		// Turns the callback-style service call into a promise: success resolves with the DTOs,
		// and failure rejects with a JSError wrapping the error data.
		final Deferred<ProjectAreaDTO[]> result = new Deferred<ProjectAreaDTO[]>();
		
		ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]>() {

			public void invoke(ProjectAreaDTO[] data) {
				result.resolve(data);
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			public void invoke(TeamRepositoryExceptionData error) {
				result.reject(new JSError(error));
			}
		};
		
		WorkItemClient.getAllProjectAreas(new ServiceResponseHandler<ProjectAreaDTO[]>(onSuccess, onFailure), null);
		
		return result;
	}
}
