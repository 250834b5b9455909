package be.wellalix.ibs6.ort.common.event;

/**
 * Listener for the events of custom controls.
 */
public interface ICustomControlListener {

	/**
	 * Called when a part of the control was clicked.
	 * 
	 * @param event
	 *            the event; its source is the clicked widget.
	 */
	void controlClicked(CustomControlEvent event);

	/**
	 * Called when the value of the control changed.
	 * 
	 * @param event
	 *            the event; its source is the new value and its widget the control.
	 */
	void controlValueChanged(CustomControlEvent event);
}
