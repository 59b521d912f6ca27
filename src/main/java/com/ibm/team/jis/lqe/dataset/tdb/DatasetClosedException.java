/*
 * Dataset state exception for a closed dataset; its four constructors pass message and cause
 * through to DatasetStateException.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

public class DatasetClosedException extends DatasetStateException {

  private static final long serialVersionUID = 1L;

  public DatasetClosedException() {
    super();
  }

  public DatasetClosedException(String message, Throwable cause) {
    super(message, cause);
  }

  public DatasetClosedException(String message) {
    super(message);
  }

  public DatasetClosedException(Throwable cause) {
    super(cause);
  }

}
