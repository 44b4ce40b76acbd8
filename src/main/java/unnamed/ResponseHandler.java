/*
 * Callback for an asynchronous request: a result keyed by id, a failure message, a cancellation,
 * or an intermediate notification.
 */
package unnamed;

import java.util.Hashtable;

public interface ResponseHandler {

	public void onResult(final String id, final Hashtable result);

	public void onFailure(final String error);

	public void onCancel();

	public void onNotify(final String notify);
}
