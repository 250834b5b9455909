/*
 * Stand-in for Nebula's CDateTime, written for this project because no package registry serves
 * Nebula here. It holds only the members the project calls and is not Nebula code: an inline
 * calendar built on the SWT DateTime widget.
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Graphical date picker: a month calendar whose selected day is read and written as a Date. A
 * click on a day notifies the selection listeners with this control as the event widget; a double
 * click notifies widgetDefaultSelected. Of the style bits only SWT.BORDER is used; the others
 * (Nebula's own layout and format bits) are accepted and ignored, as this picker always shows the
 * calendar.
 */
public class CDateTime extends Composite {

	private final DateTime calendar;

	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	/**
	 * Creates the picker with today selected.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the style bits; only SWT.BORDER is used
	 */
	public CDateTime(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		setLayout(new FillLayout());
		calendar = new DateTime(this, SWT.CALENDAR);
		calendar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				fireSelection(false);
			}
		});
		calendar.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				fireSelection(true);
			}
		});
	}

	/**
	 * Adds a listener told when the user picks a day.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		selectionListeners.add(listener);
	}

	/**
	 * @return the selected day at midnight, local time
	 */
	public Date getSelection() {
		checkWidget();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// The calendar always holds a day, so this never returns null, whereas Nebula's CDateTime
		// returns null when nothing is selected.
		cal.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		return cal.getTime();
	}

	/**
	 * Shows and selects the day of the given date; null leaves the selection as it is. No listener
	 * is notified.
	 * 
	 * @param date
	 *            the date to select
	 */
	public void setSelection(Date date) {
		checkWidget();
		// A null date returns early and keeps the current day, unlike Nebula's CDateTime, where
		// null clears the selection.
		if (date == null) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	private void fireSelection(boolean defaultSelection) {
		Event event = new Event();
		event.widget = this;
		event.display = getDisplay();
		event.time = (int) System.currentTimeMillis();
		SelectionEvent selectionEvent = new SelectionEvent(event);
		// A copy, so a listener may remove itself while being notified.
		for (SelectionListener listener : new ArrayList<SelectionListener>(selectionListeners)) {
			if (defaultSelection) {
				listener.widgetDefaultSelected(selectionEvent);
			} else {
				listener.widgetSelected(selectionEvent);
			}
		}
	}
}
