package be.wellalix.ibs6.ort.common.event;

/**
 * Listener notified by report renderers and print windows.
 */
public interface IReportRenderListener {

	/**
	 * Called when the renderer was closed.
	 */
	void rendererClosed();

	/**
	 * Called when the content shown by the renderer changed.
	 */
	void rendererContentChanged();
}
