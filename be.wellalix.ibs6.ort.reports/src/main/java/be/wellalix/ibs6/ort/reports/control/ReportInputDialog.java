/*
 * Asks for a report name and description in its own shell and returns them as a two-element array.
 * open builds the widgets, then runs a local event loop until the shell is disposed, so it blocks
 * the caller. OK closes the shell only when both fields are filled, and Cancel sets the result to
 * null.
 */
package be.wellalix.ibs6.ort.reports.control;

import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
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
 * Dialog that asks for report name and description
 */
public class ReportInputDialog {
	Text nameText;
	Text descText;
	/**
	 * Holds the name, then the description; null after Cancel.
	 */
	String[] input;

	Shell parent;

	public ReportInputDialog(Shell parent) {
		this.parent = parent;
	}

	public String[] open() {
		final Shell shell = new Shell(parent, SWT.ON_TOP | SWT.CLOSE);
		shell.setText("Enter Report name and Description");
		// The top-left corner is set to half the parent's width and height in display coordinates,
		// with a fixed size of 300 by 150; for example, a 1000 by 800 parent puts it at (500,
		// 400).
		shell.setBounds(new Rectangle((parent.getSize().x / 2), (parent.getSize().y / 2), 300, 150));
		createContents(shell);

		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return input;
	}

	private void createContents(final Shell shell) {

		GridLayout mainLayout = new GridLayout(2, false);
		mainLayout.horizontalSpacing = 10;
		mainLayout.verticalSpacing = 10;
		mainLayout.marginLeft = 10;
		mainLayout.marginTop = 10;
		shell.setLayout(mainLayout);

		Label nameLabel = new Label(shell, SWT.FLAT);
		nameLabel.setText("Report Name");
		nameText = new Text(shell, SWT.BORDER);
		GridData gdNameText = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(gdNameText);

		Label descLabel = new Label(shell, SWT.FLAT);
		descLabel.setText("Report Description");
		descText = new Text(shell, SWT.BORDER);
		descText.setSize(200, 30);
		GridData gdDescText = new GridData(GridData.FILL_HORIZONTAL);
		descText.setLayoutData(gdDescText);

		// A fresh array is made on each open call, so an earlier result is not reused. If the
		// window is closed with its close button, open returns this array as it stands: two nulls,
		// or the last values that OK captured before its check failed.
		input = new String[2];

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new FillLayout());
		final Button okButton = new Button(buttons, SWT.PUSH);
		okButton.setText("OK");
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				input[0] = nameText.getText();
				input[1] = descText.getText();
				if (input[0] == null || input[0].isEmpty() || input[1] == null || input[1].isEmpty()) {
					MessageDialog.openInformation(shell,
			        		Messages.getString("ReportWizardView.save"),
							Messages.getString("ReportWizardView.enterReportNameAndDescription"));
				} else
					shell.close();
			}
		});
		Button cancelButton = new Button(buttons, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				input = null;
				shell.close();
			}
		});
	}
}
