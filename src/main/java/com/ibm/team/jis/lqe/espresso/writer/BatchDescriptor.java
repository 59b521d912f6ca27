package com.ibm.team.jis.lqe.espresso.writer;

import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Describes a batch of models that are meant to be writte to the target in
 * 'batch' mode. This is intended as an optimization over writing one model at a
 * time by batching a set of them to be written at once.
 */
public class BatchDescriptor {
  /**
   * The list is kept as given, not copied, so the writer sees whatever the caller's list holds
   * when the batch is written.
   */
  List<NamedModelUpdate> _modelUpdates;
  /**
   * Atomic so the writer thread can mark the batch done while another thread polls isProcessed()
   * without further locking.
   */
  AtomicBoolean          _isCompleted = new AtomicBoolean(false);

  /**
   * Constructs an instance of <code>BatchDescriptor</code> from
   * <code>modelUpdates</code> describing a set of models in the batch.
   * 
   * @param modelUpdates
   *          a list of new or updated incremental models to be written to. Must
   *          not be <code>null</code>.
   * 
   * @throws IllegalArgumentException
   *           if <code>modelUpdates</code> is <code>null</code>
   */
  public BatchDescriptor(List<NamedModelUpdate> modelUpdates) {
    if (modelUpdates == null) {
      throw new IllegalArgumentException("Argument modelUpdates must not be null");
    }
    this._modelUpdates = modelUpdates;
  }

  /**
   * Should be called by the <code>BatchWriter</code> once the batch of models
   * on which this descriptor was made has been written to the target.
   */
  public void setProcessed() {
    // compareAndSet makes repeated calls harmless; the flag only ever moves from false to true.
    _isCompleted.compareAndSet(false, true);
  }

  /**
   * @return <code>true</code> after <code>setProcessed()</code> has been
   *         called, indicating that the batched models have been written to the
   *         target. <code>false</code> until then.
   */
  public boolean isProcessed() {
    return _isCompleted.get();
  }

  /**
   * @return a list of new or updated incremental models describing the model
   *         updates for this batch. This list will not be <code>null</code> .
   */
  public List<NamedModelUpdate> getNamedModelUpdates() {
    return _modelUpdates;
  }
}
