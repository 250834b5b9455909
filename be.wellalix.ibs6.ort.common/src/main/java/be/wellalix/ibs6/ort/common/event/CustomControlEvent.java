/*
 * A TypedEvent whose only content is its source, which carries the data passed to custom-control
 * listeners.
 */
package be.wellalix.ibs6.ort.common.event;

import org.eclipse.swt.events.TypedEvent;

/**
 * Event sent by custom controls to their ICustomControlListener instances. The source carries the
 * event data (for instance the entered date text or the clicked button); the public
 * {@link #widget} field, inherited from TypedEvent, may be set to the control that sent it.
 */
public class CustomControlEvent extends TypedEvent {

	private static final long serialVersionUID = -3817361046237294913L;

	/**
	 * Creates an event with the given source.
	 * 
	 * @param source
	 *            the data of the event; must not be null.
	 */
	public CustomControlEvent(Object source) {
		// TypedEvent, through EventObject, rejects a null source with IllegalArgumentException.
		super(source);
	}
}
