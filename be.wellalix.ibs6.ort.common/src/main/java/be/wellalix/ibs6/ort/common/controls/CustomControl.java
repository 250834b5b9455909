package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.event.ICustomControlListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract class for custom controls. A custom control is a control having customized behavior.
 * This class adds the capability to deal with empty states (EMPTY_STATE) a custom control can have.
 */
public abstract class CustomControl extends Composite {

	/**
	 * A new control starts empty, so setEmpty(true) right after construction fires no event.
	 */
	private boolean emptyState = true;
	/**
	 * Both lists keep duplicates: a listener added twice is notified twice, and remove drops only
	 * one occurrence.
	 */
	List<ICustomControlListener> listeners = new ArrayList<ICustomControlListener>();
	List<PropertyChangeListener> emptyPropertyChangeListeners = new ArrayList<PropertyChangeListener>();
	public static final String EMPTY_STATE = "EMPTY_STATE";
	public static final String NON_EMPTY_STATE = "NON_EMPTY_STATE";

	public CustomControl(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * @return the emptyState
	 */
	public boolean isEmpty() {
		return emptyState;
	}

	/**
	 * @param emptyState
	 *            the emptyState to set
	 */
	public void setEmpty(boolean emptyState) {
		// The event fires only on a real change, so the old value is always the negation of the
		// new one.
		if (this.emptyState != emptyState) {
			this.emptyState = emptyState;
			firePropertyChangeEvent(new PropertyChangeEvent(this, EMPTY_STATE, !emptyState, emptyState));
		}
	}

	/**
	 * Adds a listener to this custom control, which will listen for events comming from this control.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addCustomControlListener(ICustomControlListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener of this custom control.
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeCustomControlListener(ICustomControlListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Adds a property changed listener to this control, which listens for changes in this custom control's empty state.
	 * 
	 * @see #emptyState
	 * @param listener
	 *            The listener to add.
	 */
	public void addEmptyPropertyChangeListener(PropertyChangeListener listener) {
		emptyPropertyChangeListeners.add(listener);
	}

	/**
	 * Removes a property changed listener.
	 * 
	 * @see #addEmptyPropertyChangeListener(PropertyChangeListener)
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeEmptyPropertyChangeListener(PropertyChangeListener listener) {
		emptyPropertyChangeListeners.remove(listener);
	}

	/**
	 * @param source
	 *            The source of the click event.
	 */
	void fireControlClickedEvent(Object source) {
		// The event carries the given source, which need not be this control.
		CustomControlEvent event = new CustomControlEvent(source);
		for (ICustomControlListener listener : listeners) {
			listener.controlClicked(event);
		}
	}
	void fireValueChangedEvent(CustomControlEvent event){
		for (ICustomControlListener listener : listeners) {
			listener.controlValueChanged(event);
		}
	}

	/**
	 * Listeners run in the order they were added, on the calling thread. A listener must not add
	 * or remove listeners during dispatch, because changing an ArrayList while iterating over it
	 * throws ConcurrentModificationException.
	 */
	protected void firePropertyChangeEvent(PropertyChangeEvent event) {
		for (PropertyChangeListener listener : emptyPropertyChangeListeners) {
			listener.propertyChange(event);
		}
	}
}
