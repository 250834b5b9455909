/*
 * A labelled text field with a calendar button for entering either a dd/MM/yyyy date or a relative
 * code (T, BM or EM with an optional signed offset). Tab traversal validates the text against both
 * patterns, and a value-changed event is fired on Enter, on losing focus, or on picking a day in
 * the popup calendar; the keyEvent and isTraverse flags keep focus loss from firing after Enter or
 * after a refused tab. The date, dateType and numberOfDays fields change only when a caller
 * invokes parseDDMMYYYYDate or parseRelativeDate, whereas getDate, getDateType and getNumberOfDays
 * read the live text.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.activator.CommonActivator;
import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Relative Date text widget which supports dd/MM/yyyy dates and relative dates
 * value :- 'T' for todays date , 'EM' for ending of the month date , 'BM' for Beginning of the month date ,
 *          optionally followed by an offset such as '+4d', '-4d' or '+2m'
 * 
 */
public class RelativeDateWidget extends CustomControl {
	Logger logger = Logger.getLogger(RelativeDateWidget.class);
	
	
	Text dateText;
	Image dateImage;
	Button dateButton;
	Shell dialog;
	CDateTime calendar;
	String text;
	String label;
	/**
	 * True while the calendar popup is showing, so the button does not open a second one.
	 */
	boolean opened = false;
	boolean validated = false;
	/**
	 * True when the last key released was Enter on non-empty text; focusLost then skips firing the
	 * same value again.
	 */
	boolean keyEvent = false;

	DateType dateType;
	private Date date;
	/**
	 * Stays -1 until parseRelativeDate stores the day count computed from the text.
	 */
	int numberOfDays = -1;

	/**
	 * Must match the whole string: T, EM or BM in any case, optionally followed by one or more
	 * signs, digits and zero or more d or m units, so "T", "em-4d" and "bm+2m" pass while "T4"
	 * does not.
	 */
	Pattern relativeDatePttrn = Pattern.compile("((?i)(t)|(?i)(em)|(?i)(bm))((\\-|\\+)+[0-9]+{1,3}((?i)(d)|(?i)(m))*+)?");
	/**
	 * One or two digit day and month with a four digit year; the values themselves are not range
	 * checked by this pattern.
	 */
	Pattern ddmmyyyDatePttrn = Pattern.compile("\\d{1,2}/\\d{1,2}/\\d{4}");
	Matcher matcher;
	/**
	 * Set false after a tab was refused for invalid text; focusGained sets it back to true.
	 */
	boolean isTraverse = true;

	/**Constructor
	 * @param parent
	 * @param style
	 * @param label
	 */

	public RelativeDateWidget(Composite parent, int style, String label) {
		super(parent, style);
		this.label = label;
		GridLayout gridLayout = new GridLayout();

		// The three columns hold the label, the text field and the calendar button, in creation
		// order.
		gridLayout.numColumns = 3;

		setLayout(gridLayout);

		createContent(this);
	}

	void createContent(Composite parent) {
		Label label1 = new Label(parent, SWT.FLAT);
		label1.setText(label);

		// date field
		dateText = new Text(parent, SWT.BORDER);
		dateText.setData("qtpid", "DateText_Id");
		dateText.setEditable(true);
		
		GridData data = new GridData();
		data.widthHint = 70;
		dateText.setLayoutData(data);

		dateText.addKeyListener(keyListener);
		dateText.addFocusListener(focusListener);
		dateText.addTraverseListener(new TraverseListener(){

			@Override
			public void keyTraversed(TraverseEvent event) {
				// Traversal is cancelled up front and turned into TAB_NEXT only for text matching
				// one of the patterns; empty text matches neither, so tabbing out of an empty
				// field also shows the error and keeps focus here.
				event.detail = SWT.TRAVERSE_NONE;
				if (!checkForPattern(dateText.getText())) {
					// Cleared before the dialog takes focus, so the focusLost it causes does not
					// fire a value-changed event for the rejected text.
					isTraverse = false;
					MessageDialog.openError(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"), Messages.getString("DateSectionControl.invalidformat"));
					                     	reset();
	}else {
					isTraverse = true;
					event.detail = SWT.TRAVERSE_TAB_NEXT;
}		
	}

});


		dateText.setToolTipText(Messages.getString("RelativeDateWidget.dateText"));

		dateText.addVerifyListener(verifyListener);

		// The image is created here and so belongs to this widget; dispose releases it.
		dateImage = CommonActivator.getImageDescriptor(
		"\\icons\\Cal.png").createImage(); //$NON-NLS-1$

		// date button
		dateButton = new Button(parent, SWT.FLAT);
		dateButton.setData("qtpid", "DateButton_Id");
		dateButton.setImage(dateImage);
		dateButton.addSelectionListener(selectionListener);
	}

	/**
	 * return the date type
	 * @return
	 */
	public DateType getDateType() {
		// Reads the current text, not the dateType field set by parseRelativeDate.
		return DateType.checkRelativeDateType(dateText.getText());
	}

	/**
	 * return the date of  text field
	 * @return
	 */
	public Date getDate() {
		Date date = null;
		try {
			// Any ParseException yields null, so callers cannot tell unparsable text from no date.
			date = ORTUtil.parseDateFromString(dateText.getText());
		} catch (ParseException pe) {
			date = null;
		}
		return date;
	}

	/**
	 * return the date String
	 * @return
	 */
	public String getStringDate() {
		// Uses the date field, which only parseDDMMYYYYDate or parseRelativeDate set; until one of
		// them succeeds this returns an empty string whatever the field shows.
		if (date == null) {
			return "";
		} else {
			return ORTUtil.getFormattedStringDate("dd/MM/yyyy", date);
		}

	}

	/**
	 * return number of days
	 * @return
	 */
	public int getNumberOfDays() {
		return ORTUtil.calculateNumberOfDays(dateText.getText());
	}

	public boolean checkForPattern(String date) {
		boolean match = false;
		// The relative pattern is tried first; the last matcher used stays in the matcher field.
		matcher = relativeDatePttrn.matcher(date);
		if (matcher.matches()) {
			match = true;
		} else {
			matcher = ddmmyyyDatePttrn.matcher(date);
			if (matcher.matches())	match = true;
		}
		return match;
	}

	public void parseDDMMYYYYDate(String date){
		try {
			// On a ParseException the stack trace is printed and the previous date is kept.
			this.date = ORTUtil.getDateFromString("dd/MM/yyyy", date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void parseRelativeDate(String date) throws ParseException{
		// The steps run in this order, so if the final parse throws, dateType and numberOfDays are
		// already updated while date keeps its old value.
		dateType = DateType.checkRelativeDateType(date);
		numberOfDays = ORTUtil.calculateNumberOfDays(date);
		this.date = ORTUtil.parseDateFromString(date);
	}

	public void reset() {
		dateText.setText("");
		// forceFocus keeps the cursor in the field after a rejected entry.
		dateText.forceFocus();
	}

	//Event is generated on text key released
	KeyListener keyListener = new KeyAdapter() {
		public void keyReleased(KeyEvent event) {
			// Any other key release clears keyEvent, so focus loss fires again once the user keeps
			// typing after Enter.
			if (event.keyCode == SWT.CR && !dateText.getText().isEmpty()) {
					keyEvent = true;
                     logger.debug("validating in key event " +dateText.getText());
					CustomControlEvent eventobj = new CustomControlEvent(dateText.getText());
					eventobj.widget = RelativeDateWidget.this;
					fireValueChangedEvent(eventobj);
				
}else
				keyEvent = false;
		}

	};
	
FocusListener focusListener = new FocusAdapter() {
	@Override
	public void focusGained(FocusEvent e) {
		isTraverse = true;
	}

	@Override
	public void focusLost(FocusEvent e) {
		logger.debug("The focus is lost from date control "+ keyEvent);
		// Fires only when focus leaves normally: not after a refused tab, not right after Enter
		// already fired the text, and never for empty text.
		if(isTraverse && !keyEvent){
			if(!dateText.getText().isEmpty()){
				CustomControlEvent eventobj = new CustomControlEvent(dateText.getText());					
				eventobj.widget = RelativeDateWidget.this;
				fireValueChangedEvent(eventobj);
		}
	}
}
};

private void openCalender() {
	if (!opened) {		
		// Modal popup; its location is the point at half the parent shell's width and height.
		dialog = new Shell(getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.MIN);
		dialog.setLayout(new FillLayout());
		Point buttonLocation = new Point(getShell().getSize().x/2, getShell().getSize().y/2);
		dialog.setLocation(buttonLocation);
		calendar = new CDateTime(dialog, 32773);
		calendar.setData("qtpid", "Calendar_Id");
		calendar.addSelectionListener(selectionListener);
		// Preselects the day currently typed when the text parses.
		Date parsedDate = getDate();
		if (parsedDate!=null) {
			calendar.setSelection(parsedDate);
}
		dialog.pack();
		dialog.open();
		opened = true;

		// Clears opened when the popup is closed so the button can open a new one.
		dialog.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				opened = false;
}
});

	}
}

SelectionListener selectionListener = new SelectionAdapter() {
	public void widgetSelected(SelectionEvent event) {

		// One listener serves the calendar, the text and the button; the event source picks the
		// action.
		if (event.widget instanceof CDateTime) {
			String selectedDate = ORTUtil.getFormattedStringDate("dd/MM/yyyy", calendar.getSelection());
			// A day equal to the current text fires nothing.
			if (selectedDate != null && dateText.getText()!=null && dateText.getText().equals(selectedDate)) {
				logger.debug("Date is same as the previous one, so will not fire event");
				return;
			}
			setText(selectedDate);
			CustomControlEvent eventobj = new CustomControlEvent(dateText.getText());
			eventobj.widget = RelativeDateWidget.this;
			fireValueChangedEvent(eventobj);
		}

		else if (event.widget instanceof Text) {
			// Re-applies the text through setText, which reformats it or shows the placeholder.
			setText(dateText.getText());
		}

		else if (event.widget instanceof Button) {
			openCalender();
		}

	}
};
	
	MouseListener calenderListener = new MouseAdapter(){

		@Override
		public void mouseDoubleClick(MouseEvent arg0) {
			String selectedDate = ORTUtil.getFormattedStringDate("dd/MM/yyyy", calendar.getSelection());
			if ( selectedDate != null && dateText.getText()!= null &&  dateText.getText().equals(selectedDate)) {
				logger.debug("Date is same as the previous one, so will not fire event");
				return;
			}
			
			setText(selectedDate);
			CustomControlEvent eventobj = new CustomControlEvent(dateText.getText());
			eventobj.widget = RelativeDateWidget.this;
			fireValueChangedEvent(eventobj);
		}
		
		public void mouseUp(MouseEvent arg0){
			
		}
	};
	
	
	VerifyListener verifyListener = new VerifyListener() {

		@Override
		public void verifyText(VerifyEvent cevent) {
			// Rejects any edit whose typed character is a space.
			if (Character.isSpaceChar(cevent.character)) {
				cevent.doit = false;
			}
		}
	};


public void setText(String text) {
	// The raw argument is kept here even when the field ends up showing the placeholder.
	this.text = text;
	// The placeholder is displayed as given without being parsed.
	if (text != null && text.equals("DD/MM/YYYY")) {
		dateText.setText("DD/MM/YYYY");
		return ;
	}
	
	if (dateText != null) {
		try {
			// Parses with dd/MM/yyyy and formats back through ORTUtil, so the field shows
			// ORTUtil's rendering; any ParseException puts the DD/MM/YYYY placeholder in the field
			// instead.
			String formattedDate = ORTUtil.getFormattedStringDate("dd/MM/yyyy", ORTUtil.getFormattedDate("dd/MM/yyyy",
					ORTUtil.getDateFromString("dd/MM/yyyy", text)));
			dateText.setText(formattedDate);
		} catch (ParseException pe) {
			dateText.setText("DD/MM/YYYY");
		}
}
}

	public Text getDateControl() {
		return dateText;
	}

@Override
public void dispose() {
	// Detaches the listeners registered in createContent and on the button, then releases the
	// image this widget created, before the parent disposal runs.
	if (dateText != null) {
		dateText.removeSelectionListener(selectionListener);
		dateText.removeKeyListener(keyListener);
		dateText.removeVerifyListener(verifyListener);
		dateText.removeFocusListener(focusListener);
		
	}
	if (dateButton != null) {
		dateButton.removeSelectionListener(selectionListener);
	}
	if (dateImage != null) {
		dateImage.dispose();
	}
	if (calendar != null) {
		dateText.removeSelectionListener(selectionListener);
		calendar.removeMouseListener(calenderListener);
	}

	super.dispose();
}

/**
 * Standalone demo: opens a shell holding one widget preset to a date and runs the event loop until
 * the shell is closed.
 */
public static void main(String[] args) {
	Display display = new Display();
	Shell shell = new Shell(display);
	shell.setLayout(new GridLayout());
	RelativeDateWidget relDtTxtElement = new RelativeDateWidget(shell, SWT.BORDER,"Date");
	relDtTxtElement.setText("12/12/2009");
	shell.pack();
	shell.open();
	while (!shell.isDisposed()) {
		if (!display.readAndDispatch()) {
			display.sleep();
}

}
	display.dispose();
}

}
