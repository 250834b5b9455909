/*
 * Builds an expandable options section holding two wrapping links: one opens the workbench
 * preference dialog on a fixed page with its page tree fully expanded, the other opens help
 * through HelpUtil. createControl creates both links under a new one-column composite and returns
 * that composite, while getText supplies the section label from Messages and getIndex returns the
 * fixed value 3.
 */
package be.wellalix.ibs6.ort.synchronization.control;

import be.wellalix.ibs6.ort.common.IExpandContributionItem;
import be.wellalix.ibs6.ort.common.utils.HelpUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class GeneralExpandcontributionItem implements IExpandContributionItem
{

	@Override
	public Control createControl(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginBottom = 10;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		
		/* Preferences */
		Link link = new Link(composite, SWT.WRAP);
		
		link.setData("qtpid", "PreferenceLink_Id");
		StringBuilder message = new StringBuilder();
		// Wrapping the whole message in <A> tags makes the entire text the clickable part of the
		// SWT Link, so selecting anywhere on it fires the listener.
		message.append("<A>").append(Messages.getString("GeneralExpandcontributionItem.preferences")).append("</A>");
		link.setText(message.toString());
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Passing null for the displayed page ids leaves every preference page in the
				// tree, and expanding the tree before open shows all nested pages at once instead
				// of only the selected one.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(composite.getShell(),
						"be.wellalix.ibs6.ort.login.wizard.page.preference", null, null);
				dialog.getTreeViewer().expandAll();
				dialog.open();
			}
		});
		
		/* Help */
		Link helpLink = new Link(composite, SWT.WRAP);
		helpLink.setData("qtpid", "HelpLink_Id");
		StringBuilder helpMessage = new StringBuilder();
		helpMessage.append("<A>").append(Messages.getString("GeneralExpandcontributionItem.help")).append("</A>");
		helpLink.setText(helpMessage.toString());
		helpLink.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				HelpUtil.openHelp();
			}
		});
		return composite;
	}

	@Override
	public String getText()
	{
		return Messages.getString("GeneralExpandcontributionItem.options");
	}

	@Override
	public int getIndex()
	{
		return 3;
	}

}
