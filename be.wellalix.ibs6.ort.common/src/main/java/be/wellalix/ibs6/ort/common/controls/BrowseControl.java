/*
 * Shows a "browse" label followed by first, previous, next and last image buttons in one row.
 * Every selection on a button goes to fireControlClickedEvent with that button as source, and the
 * button's data string tells the buttons apart. enable and disable switch the buttons in pairs,
 * keyed by the strings "first" and "last". The four images belong to this control and are freed
 * when it is disposed.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.activator.CommonActivator;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a Browse Control.
 *
 */
public class BrowseControl extends CustomControl {
	
	/**
	 * The data tags set in createControl are "first", "next", "previous" and "last".
	 */
	Button first;
	Button next;
	Button previous;
	Button last;

	Image firstImage;
	Image nextImage;
	Image previousImage;
	Image lastImage;

	/**
	 * BrowseControl Constructor
	 */
	public BrowseControl(Composite parent, int style) {
		super(parent, style);
		// It has five columns, one for the label and one for each button, so everything sits on a
		// single row.
		this.setLayout(new GridLayout(5, false));
		createControl(this);
	}

	void createControl(Composite parent) {

		// Buttons appear in creation order, which is first, previous, next, last.
		Label browseLabel = new Label(parent, SWT.NONE);
		browseLabel.setText(Messages.getString("BrowseControl.browse"));
		
		// The four images are created and owned by this control, and released when it is disposed.
		firstImage = CommonActivator.getImageDescriptor("\\icons\\bwsfastleft.gif").createImage();
		first = new Button(parent, SWT.FLAT);
		first.setImage(firstImage);
		// Listeners of the clicked event read this tag from the source widget to find out which
		// button fired.
		first.setData("first");
		
		previousImage = CommonActivator.getImageDescriptor("\\icons\\bwsleft.gif").createImage();
		previous = new Button(parent, SWT.FLAT);		
		previous.setImage(previousImage);
		previous.setData("previous");
		
		nextImage = CommonActivator.getImageDescriptor("\\icons\\bwsright.gif").createImage();
		next = new Button(parent, SWT.FLAT);		
		next.setImage(nextImage);
		next.setData("next");
		
		lastImage = CommonActivator.getImageDescriptor("\\icons\\bwsfastright.gif").createImage();
		last = new Button(parent, SWT.FLAT);		
		last.setImage(lastImage);
		last.setData("last");
		
		// One shared listener serves all four buttons, so telling them apart relies on the data
		// tags.
		first.addSelectionListener(selectionListener);
		next.addSelectionListener(selectionListener);
		previous.addSelectionListener(selectionListener);
		last.addSelectionListener(selectionListener);
		
		// SWT does not release images when their widgets are disposed, and a control disposed
		// with its parent gets no dispose() call, so they are disposed on the dispose event.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (firstImage != null)
					firstImage.dispose();
				if (nextImage != null)
					nextImage.dispose();
				if (previousImage != null)
					previousImage.dispose();
				if (lastImage != null)
					lastImage.dispose();
			}
		});
	}	

	SelectionListener selectionListener = new SelectionListener() {
		// Both default and normal selection report the same event, passing the button as the
		// source.
		public void widgetDefaultSelected(SelectionEvent event) {
			fireControlClickedEvent(event.widget);
		}
		public void widgetSelected(SelectionEvent event) {
			fireControlClickedEvent(event.widget);
		}
	};

	MouseListener mouseListener = new MouseAdapter() {
		
		public void mouseDown(MouseEvent event) {
			fireControlClickedEvent(event.widget);
		}
		
	};

	/**
	 * This removes the mouse listener from each button that exists, then lets the superclass
	 * dispose. The images are freed by the dispose listener, not here.
	 */
	public void dispose() {
		if (first != null) {
			first.removeMouseListener(mouseListener);
		}
		if (next != null) {
			next.removeMouseListener(mouseListener);
		}	
		if (last != null) {
			last.removeMouseListener(mouseListener);
		}		
		if (previous != null) {
			previous.removeMouseListener(mouseListener);
		}
		
		super.dispose();
	}
	

	/**
	 * "first" turns on first and previous, "last" turns on next and last, and any other string
	 * changes nothing. A null argument throws NullPointerException. The isEnabled checks skip
	 * setEnabled when the state already matches.
	 */
	public void enable(String txosType) {
		if (txosType.equals("first")) {
			if (!first.isEnabled())
				first.setEnabled(true);
			if (!previous.isEnabled())
				previous.setEnabled(true);				
		} else if (txosType.equals("last")) {
			if (!next.isEnabled())
				next.setEnabled(true);
			if (!last.isEnabled())
				last.setEnabled(true);
		}
	}

	/**
	 * This mirrors enable: "first" turns off previous and first, for example at the start of the
	 * list, and "last" turns off next and last.
	 */
	public void disable(String txosType) {
		if (txosType.equals("first")) {
			if (previous.isEnabled())
				previous.setEnabled(false);
			if (first.isEnabled())
				first.setEnabled(false);
		} else if (txosType.equals("last")) {
			if (next.isEnabled())
				next.setEnabled(false);
			if (last.isEnabled())
				last.setEnabled(false);
		}
	}
	
	/**
	 * All four buttons are turned off at once. Turning them back on takes one enable call for each
	 * pair.
	 */
	public void disableAll() {		
		first.setEnabled(false);		
		next.setEnabled(false);		
		last.setEnabled(false);	
		previous.setEnabled(false);			
	}
	
}
