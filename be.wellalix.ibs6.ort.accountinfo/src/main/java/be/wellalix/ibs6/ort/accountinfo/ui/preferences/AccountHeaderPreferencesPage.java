/*
 * Shows a workbench preference page whose only content is a label of localized text inside a
 * padded fill-layout container; the page reads and writes no preferences.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.preferences;

import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AccountHeaderPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * A no-argument constructor is needed so the workbench can create the page from its extension
	 * declaration.
	 */
	public AccountHeaderPreferencesPage() {
	}

	/**
	 * @param title
	 */
	public AccountHeaderPreferencesPage(String title) {
		super(title);
	}

	/**
	 * @param title
	 * @param image
	 */
	public AccountHeaderPreferencesPage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		// Puts a 10-pixel margin on the left and right of the label.
		layout.marginWidth = 10;
		container.setLayout(layout);
		Label txt = new Label(container, SWT.FLAT);
		// Stores a fixed identifier on the label as widget data under the qtpid key; this is not
		// displayed.
		txt.setData("qtpid", "DummyPrefMessage_Id");
		txt.setText(Messages.getString("AccountHeaderPreferencesPage.expandTreeText")); //$NON-NLS-1$
		return container;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench) {
		// Intentionally left blank
	}
}
