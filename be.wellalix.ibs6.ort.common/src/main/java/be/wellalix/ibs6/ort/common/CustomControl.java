package be.wellalix.ibs6.ort.common;

import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.event.ICustomControlListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Base for composites that report clicks and value changes to registered ICustomControlListener
 * instances.
 */
public abstract class CustomControl extends Composite {

	// maintains ordered (preserve registration order) list of listeners
	List<ICustomControlListener> listeners = new ArrayList<ICustomControlListener>();

	/**
	 * Creates a new instance of CustomControl with given
	 * parent and style constants.
	 * 
	 * @param parent the parent for this control.
	 * @param style the style for this control.
	 */
	public CustomControl(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Adds the listener to receive CustomControlEvents.
	 * 
	 * @param listener the listener interface to add.
	 */
	public void addCustomControlListener(ICustomControlListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener the listener interface to remove.
	 */
	public void removeCustomControlListener(ICustomControlListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notifies all registered ICustomControlListener instances that the
	 * control was clicked.
	 * 
	 * @param data the source of the CustomControlEvent to send.
	 */
	void fireControlClickedEvent(Object data) {
		// One event object is shared by every listener for a single click.
		CustomControlEvent event = new CustomControlEvent(data);
		// Listeners must not add or remove listeners while being notified, since changing the
		// ArrayList during this loop throws ConcurrentModificationException.
		for(ICustomControlListener listener:listeners) {
			listener.controlClicked(event);
		}
	}
	
	/**
	 * Notifies all registered ICustomControlListener instances in
	 * registration order.
	 * 
	 * @param event the CustomControlEvent to send.
	 */
	void fireValueChangedEvent(CustomControlEvent event) {
		for(ICustomControlListener listener:listeners) {
			listener.controlValueChanged(event);
		}
	}
}
