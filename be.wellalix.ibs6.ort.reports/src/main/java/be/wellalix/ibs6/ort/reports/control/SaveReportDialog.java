/*
 * Adds report name and description fields to a standard JFace dialog and exposes the two text
 * widgets through getters.
 */
package be.wellalix.ibs6.ort.reports.control;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that asks for report name and description
 */
public class SaveReportDialog extends Dialog {

	Text nameText;
	Text descText;

	public SaveReportDialog(Shell parentShell) {

		super(parentShell);
	}

	public SaveReportDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createContents(Composite parent) {

		GridLayout mainLayout = new GridLayout(2, false);
		mainLayout.horizontalSpacing = 10;
		mainLayout.verticalSpacing = 10;
		mainLayout.marginLeft = 10;
		mainLayout.marginTop = 10;
		parent.setLayout(mainLayout);

		Label nameLabel = new Label(parent, SWT.FLAT);
		nameLabel.setText("Report Name");
		nameText = new Text(parent, SWT.BORDER);
		Label descLabel = new Label(parent, SWT.FLAT);
		descLabel.setText("Report Description");
		descText = new Text(parent, SWT.BORDER);
		// The four widgets fill the first two rows of the parent's two-column grid. The superclass
		// then adds its composite, which holds the dialog area and the button bar, after them.
		return super.createContents(parent);
	}

	@Override
	public int open() {

		return super.open();
	}

	/**
	 * The text widgets are children of the dialog shell, so their text must be read before the
	 * dialog closes and disposes them.
	 */
	public Text getNameText() {
		return nameText;
	}

	public void setNameText(Text nameText) {
		this.nameText = nameText;
	}

	public Text getDescText() {
		return descText;
	}

	public void setDescText(Text descText) {
		this.descText = descText;
	}
}
