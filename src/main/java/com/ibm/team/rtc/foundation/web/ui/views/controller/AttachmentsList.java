package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.file.File;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.AttachmentListView;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.AttachmentWidget;
import com.ibm.team.rtc.foundation.web.util.UploadManager;

/**
 * List of Attachments supporting add and delete
 * 
 * 
 * @param <T>
 */
public class AttachmentsList<T> extends Controller {
    /**
     * Denotes that there is no file size limit and that any file can be accepted.
     */
    public static final double UNLIMITED_FILE_SIZE = -1;

    /*
     * Reason used when the upload was cancelled so that we can distinguish the cancel from
     * an unexpected error.
     */
    private static final String UPLOAD_CANCELLED = "__upload__cancelled";

    /*
     * Local variables and state
     */
    private AttachmentListView.AttachmentListViewModel _viewModel;
    private IBindableList<T> _values;
    private IRenderer<T, AttachmentWidget.AttachmentViewModel> _renderer;
    private IConverter<Object, T> _converter;

    // Queue that holds all of the uploads that are in progress or waiting, the element at
    // the top of the list is the next to be uploaded (or currently being uploaded).
    private final IBindableList<UploadQueueObject> _uploadQueue;

    private String _uploadUrl;
    /**
     * The limit is read again for each file when its upload starts, so changes apply to files
     * still waiting.
     */
    private IBindable<Double> _maxAttachmentSize = new Bindable<Double>(UNLIMITED_FILE_SIZE);
    private EventSource<Void> _flushEvent;

    /**
     * The constructor should not be called directly, use the {@link #create(HTMLElement)} API.
     * 
     * @param view
     * @param model
     */
    public AttachmentsList(final AttachmentListView view, final AttachmentListView.AttachmentListViewModel model) {
        super(view);
        _uploadQueue = new BindableList<UploadQueueObject>();

        _viewModel = model;
        own(ListBindings.bindWithHandler(_uploadQueue, new Bindings.IHandler<IBindableList.ChangeEvent<UploadQueueObject>>() {
            @Override
            public void handle(IBindableList.ChangeEvent<UploadQueueObject> t) {
                switch (t.type) {
                case INSERT:
                    // We only want this to happen for the first item
                    if (t.elements.length != 0 && t.elements.length == _uploadQueue.size()) {
                        // The queue was empty before this insert only when every element in it is
                        // new, so the first upload starts here. While an upload is running, later
                        // inserts wait for the REMOVE branch to reach them.
                        _uploadFile(_uploadQueue.at(0));
                    }
                    break;
                // The head of the queue is the upload in progress. Every finished, failed,
                // rejected or cancelled upload removes its own entry, so each removal hands the
                // new head to _uploadFile.
                case REMOVE:
                    // Once the item is removed, kick off the next one
                    if (_uploadQueue.size() > 0) {
                        _uploadFile(_uploadQueue.at(0));
                    }
                    break;
                }
            }
        }));

        view.onValueRemoved.addListener(new CallBacks.ICallback<Integer>() {
            @Override
            public void invokeCallback(Integer index) {
                // The index is taken as a position in _values, whose entries bind() renders into
                // viewModel.values.
                _values.removeAt(index);
            }
        });

        view.onFilesAdded.addListener(new CallBacks.ICallback<File[]>() {
            @Override
            public void invokeCallback(final File[] files) {

                final UploadQueueObject[] attachmentViews = JSArrays.create();

                dojo.forEach(files, new dojo.Iterator<File>() {
                    @Override
                    public void apply(final File file, int index, File[] array) {

                        Bindable<Double> uploadProgress = new Bindable<Double>(0.0);
                        // One Deferred per file. Once resolved it stays resolved, which is how
                        // _uploadFile detects a cancelled entry. The resolved value is used as an
                        // index into newValues.
                        final Deferred<Integer> cancelCallback = new Deferred<Integer>();

                        cancelCallback.then(new Promise.IDeferredHandler<Integer>() {
                            @Override
                            public Integer handle(Integer uploadIndex) {
                                _handleUploadCancel(uploadIndex);
                                return uploadIndex;
                            }
                        });

                        final ScopeVariable<AttachmentWidget.NewAttachmentViewModel> newAttachmentView = new ScopeVariable<AttachmentWidget.NewAttachmentViewModel>((AttachmentWidget.NewAttachmentViewModel) new AttachmentWidget.NewAttachmentViewModel()
                                .uploadStatus(new Bindable<IStatus>(Status.OK_STATUS))
                                .uploadProgress(uploadProgress)
                                .uploadDone(new Bindable<Boolean>(false))
                                .cancelCallback(cancelCallback)
                                .label(new Bindable<String>(file.name))
                                .info(new Bindable<String>(""))
                                .url(new Bindable<String>("")));

                        // A retry reuses the same file, progress bindable and cancelCallback. The
                        // entry goes in at index 1 so it runs right after the current upload
                        // without replacing the head. On an empty queue it goes in at 0, where the
                        // INSERT branch starts it at once.
                        newAttachmentView.value.retryCallback = new CallBacks.INoArgsCallback() {
                            @Override
                            public void invokeCallback() {
                                // remove error
                                newAttachmentView.value.uploadStatus.setValue(Status.OK_STATUS);
                                // set progress to 0
                                newAttachmentView.value.uploadProgress.setValue(0.0);

                                IBindable<Double>[] retryProgress = JSArrays.create();
                                Deferred<Integer>[] retryCancelCallbacks = JSArrays.create();

                                JSArrays.push(retryProgress, uploadProgress);
                                JSArrays.push(retryCancelCallbacks, cancelCallback);

                                // add back to queue, if the upload queue is empty then re-start it straight away
                                _uploadQueue.addAt(_uploadQueue.size() == 0 ? 0 : 1, new UploadQueueObject()
                                        .file(file)
                                        .viewModel(newAttachmentView.value));
                            }
                        };

                        JSArrays.push(attachmentViews, new UploadQueueObject()
                                .file(file)
                                .viewModel(newAttachmentView.value));
                    }
                });

                // Rows are added to newValues before the entries reach the queue. Inserting into
                // an empty queue starts the first upload straight away, and that upload reports
                // progress and errors through these view models.
                _viewModel.newValues.addAll(new ArrayList<AttachmentWidget.NewAttachmentViewModel>(dojo.map(attachmentViews, new dojo.Mapper<UploadQueueObject, AttachmentWidget.NewAttachmentViewModel>() {
                    @Override
                    public AttachmentWidget.NewAttachmentViewModel map(final UploadQueueObject element, int index, UploadQueueObject[] array) {
                        return element.viewModel;
                    }
                })));

                // All entries are inserted in one call so the INSERT branch sees them as a single
                // change and starts only the first.
                _uploadQueue.addAll(new ArrayList<UploadQueueObject>(attachmentViews));
            }
        });
    }

    /**
     * Sets the upload URL.
     * 
     * @param uploadUrl
     * @return
     */
    public AttachmentsList<T> uploadUrl(String uploadUrl) {
        this._uploadUrl = uploadUrl;
        return this;
    }

    /**
     * All files larger than this value will be rejected before uploading the file.
     * 
     * @param maxAttachmentSize
     * @return
     */
    public AttachmentsList<T> maxAttachmentSize(IBindable<Double> maxAttachmentSize) {
        this._maxAttachmentSize = maxAttachmentSize;
        return this;
    }

    /**
     * Used to trigger the cancellation of all outstanding uploads.
     * 
     * @param flushEvent
     * @return
     */
    public AttachmentsList<T> flush(EventSource<Void> flushEvent) {
        this._flushEvent = flushEvent;
        return this;
    }

    /**
     * A renderer for converting T values into AttachmentWidget.AttachmentViewModel
     * values for rendering in the list.
     * 
     * @param renderer
     * @return
     */
    public AttachmentsList<T> renderer(IRenderer<T, AttachmentWidget.AttachmentViewModel> renderer) {
        this._renderer = renderer;
        return this;
    }

    /**
     * Converter for converting the results of a file upload into an instance of the
     * associated T type.
     * 
     * @param converter
     * @return
     */
    public AttachmentsList<T> converter(IConverter<Object, T> converter) {
        this._converter = converter;
        return this;
    }

    /**
     * A list of values that will be updated and provide the data source for 
     * rendering the list.
     * 
     * @param bindableList
     * @return
     */
    public AttachmentsList<T> values(final IBindableList<T> bindableList) {
        this._values = bindableList;
        return this;
    }

    @Override
    public AttachmentListView.AttachmentListViewModel getViewModel() {
        return this._viewModel;
    }

    @Override
    public AttachmentsList<T> bind() {
        super.bind();
        // Renderer, converter and values are required. Upload URL, size limit and flush event may
        // be left unset.
        if (this._renderer == null)
            throw new com.ibm.jdojox.util.IllegalStateException("renderer must be set before calling bind");
        if (this._converter == null)
            throw new com.ibm.jdojox.util.IllegalStateException("converter must be set before calling bind");
        if (this._values == null)
            throw new com.ibm.jdojox.util.IllegalStateException("value must be set before calling bind");

        owns(new IDestroyable[] { ListBindings.bindWithAdapter(this._values, this._viewModel.values, new Bindings.IAdapter<T, AttachmentWidget.AttachmentViewModel>() {
            @Override
            public AttachmentWidget.AttachmentViewModel adapt(final T t) {
                return AttachmentsList.this._renderer.render(t);
            }
        }) });

        // The flush event must be set before bind(); one set later is never listened to.
        if (this._flushEvent != null) {
            own(this._flushEvent.addListener(new CallBacks.ICallback<Void>() {
                @Override
                public void invokeCallback(Void callbackArg) {
                    _flushQueue();
                }
            }));
        }

        return this;
    }

    /*
     * Containers to maintain the state associated with an item in the upload queue.
     */
    private static class UploadQueueObject {
        public File file;
        public AttachmentWidget.NewAttachmentViewModel viewModel;

        public native UploadQueueObject file(File file);

        public native UploadQueueObject viewModel(AttachmentWidget.NewAttachmentViewModel viewModel);
    }

    /**
     * Initiates the upload of the file.
     * 
     * @param uploadQueueObject
     */
    private void _uploadFile(final UploadQueueObject uploadQueueObject) {
        // Check upload cancelled
        if (uploadQueueObject.viewModel.cancelCallback.isResolved()) {
            // An entry cancelled while still waiting only had its row removed from newValues. It
            // leaves the queue here once it reaches the head, and that removal starts the next
            // entry.
            this._uploadQueue.remove(uploadQueueObject);
            return;
        }

        // Check the file size
        final Double maxSize = this._maxAttachmentSize.getValue();

        // A limit of -1 (UNLIMITED_FILE_SIZE) turns the check off. Sizes are in bytes and the
        // message shows megabytes, so a limit of 10485760 reads "10 MB".
        if (maxSize != -1 && uploadQueueObject.file.size > maxSize) {
            // Error
            final String maxAttachmentSize = NLS.bind("${0} MB", maxSize / 1024 / 1024, new Object[0]);

            // make sure that we show the progress bar at 100% on error
            uploadQueueObject.viewModel.uploadProgress.setValue(100.0);
            // The file is never sent. Its row stays in newValues showing the error, and removing
            // it from the queue starts the next file.
            this._handleUploadError(uploadQueueObject.viewModel, NLS.bind("Exceeded ${0} file size.", maxAttachmentSize, new Object[0]));
            this._uploadQueue.remove(uploadQueueObject);
            return;
        }

        // Start Upload
        final Promise<Object> fileUpload = UploadManager.upload(this._uploadUrl, new File[] { uploadQueueObject.file })
                .then(new Promise.IDeferredHandler<Object>() {
                    @Override
                    public Object handle(Object object) {
                        try {
                            T convert = _converter.convert(object);
                            _values.add(convert);
                            // On success the in-progress row is dropped; the converted value
                            // appears through _values, which bind() renders into viewModel.values.
                            _viewModel.newValues.remove(uploadQueueObject.viewModel);

                        } catch (ConvertException e1) {
                            _handleUploadError(uploadQueueObject.viewModel, e1.getMessage());
                        } catch (Exception e) {
                            // Any other exception is treated as a wrapped JavaScript throw, and
                            // its thrown value is used as the message text.
                            _handleUploadError(uploadQueueObject.viewModel, (String) ((JavaScriptException) (Object) e).getThrown());
                        } finally {
                            // Runs on every outcome of the success handler, so a conversion
                            // failure still frees the queue for the next file.
                            _uploadQueue.remove(uploadQueueObject);
                        }
                        return object;
                    }
                }, new Promise.IDeferredHandler<JSError>() {
                    // Any rejection, including a cancel, removes the entry from the queue. For a
                    // cancel no error is set, because _handleUploadCancel has already taken the
                    // row out of newValues.
                    @Override
                    public JSError handle(JSError object) {
                        // Unless the upload was cancelled, handle the error
                        if (object.message != UPLOAD_CANCELLED)
                            _handleUploadError(uploadQueueObject.viewModel, object.message);

                        _uploadQueue.remove(uploadQueueObject);
                        return object;
                    }
                }, new Promise.IDeferredHandler<Object>() {
                    @Override
                    public Object handle(Object object) {
                        // The third handler receives upload progress and passes the value straight
                        // to the row's progress bar.
                        uploadQueueObject.viewModel.uploadProgress.setValue((Double) object);

                        return object;
                    }
                });

        // Set handler on the cancel event of the viewModel
        uploadQueueObject.viewModel.cancelCallback.then(new Promise.IDeferredHandler<Integer>() {
            @Override
            public Integer handle(Integer object) {
                // The rejection reason carries UPLOAD_CANCELLED so the rejection handler can tell
                // this cancel apart from a failed upload.
                fileUpload.cancel(new JSError(UPLOAD_CANCELLED), false);
                return object;
            }
        });
    }

    /**
     * Sets the error message on the uploadStatus.
     *
     * @param attachmentView
     * @param errorMessage
     */
    private void _handleUploadError(AttachmentWidget.NewAttachmentViewModel attachmentView, String errorMessage) {
        attachmentView.uploadStatus.setValue(new Status(Severity.ERROR, errorMessage));
    }

    private void _handleUploadCancel(Integer cancelledIndex) {
        this._viewModel.newValues.removeAt(cancelledIndex);
    }

    private void _flushQueue() {
        // The loop ends only because resolving the head's cancelCallback removes it from the
        // queue: the handler set in _uploadFile cancels the upload, and the rejection handler
        // removes the entry. Each new head is handed to _uploadFile by the REMOVE branch before
        // its own cancelCallback is resolved. Index 0 is passed, so each pass removes the first
        // row of newValues.
        while (!this._uploadQueue.isEmpty()) {
            this._uploadQueue.at(0).viewModel.cancelCallback.resolve(0);
        }
    }

    @Override
    public void destroy() {
        // Flushing runs before super.destroy() while the queue binding registered with own() is
        // still in place. The loop in _flushQueue depends on it to start, and so cancel, each next
        // head.
        this._flushQueue();
        super.destroy();
    }

    @Overload
    public static <T> AttachmentsList<T> create() {
        return create((HTMLElement) JSConstants.VOID);
    }

    public static <T> AttachmentsList<T> create(final HTMLElement domNode) {
        final AttachmentListView.AttachmentListViewModel model = new AttachmentListView.AttachmentListViewModel(new BindableList<AttachmentWidget.AttachmentViewModel>(new ArrayList<AttachmentWidget.AttachmentViewModel>()),
                new BindableList<AttachmentWidget.NewAttachmentViewModel>(new ArrayList<AttachmentWidget.NewAttachmentViewModel>()),
                new Bindable<IStatus>(Status.OK_STATUS));
        final AttachmentListView view = new AttachmentListView(new AttachmentListView.AttachmentListViewParams(model), domNode);
        return new AttachmentsList<T>(view, model);
    }
}
