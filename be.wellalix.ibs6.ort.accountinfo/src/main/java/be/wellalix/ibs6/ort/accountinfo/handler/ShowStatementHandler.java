/*
 * Opens the statement view for the bank account selected when the command runs. It first needs
 * both data access services from the activator, a structured selection and a BankAccount as the
 * first selected element. If any of these is missing it returns without doing anything. The
 * account is reloaded by id, and a statement query on it decides between an information dialog for
 * no statements and opening a view instance keyed by the account id.
 */
package be.wellalix.ibs6.ort.accountinfo.handler;

import be.wellalix.ibs6.ort.accountinfo.activator.AccountActivator;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The handler for showing statements.
 * 
 * 
 */
public class ShowStatementHandler extends AbstractHandler {

	/**
	 * Primary view id; the secondary id added in execute gives each bank account its own statement
	 * view instance.
	 */
	private static final String SHOW_VIEW_ID = "be.wellalix.ibs6.ort.accountinfo.statementview";

	/**
	 * Initiate statement show for selected bank account. Handle the active view
	 * pages and windows which provides the data for the statement table viewer.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Null when no service is registered with the tracker, in which case the command silently
		// does nothing.
		BankAccountDao bankAccountDao = AccountActivator.getBankAccountDao();
		if (bankAccountDao == null) {
			return null;
		}

		StatementDao statementDao = AccountActivator.getStatementDao();
		if (statementDao == null) {
			return null;
		}

		String viewId = SHOW_VIEW_ID;
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structureSelection = (IStructuredSelection) selection;
			Object selectedElement = structureSelection.getFirstElement();

			if (selectedElement instanceof BankAccount) {
				BankAccount bankAccount = null;
				// The selected element is only used for its id; the account passed on is the one
				// returned by the DAO.
				bankAccount = bankAccountDao
						.get(((BankAccount) selectedElement)
								.getId());

				// The returned list is only checked for null or emptiness and is not used
				// otherwise.
				List listStatements = statementDao
						.getByBankAccount(bankAccount, 1, 0);
				if (listStatements == null || listStatements.isEmpty()) {
					MessageDialog.openInformation(window.getShell(), Messages
							.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
							Messages
									.getString("ShowStatementHandler.nostatementavailable"));
					return null;
				}

				// For example, an account with id 42 gets secondary id "42"; running the command
				// again on that account activates the existing view instead of opening a second
				// one.
				String secondaryId = Long.toString(bankAccount.getId().longValue());
				try {

					window.getActivePage().showView(viewId, secondaryId,
							IWorkbenchPage.VIEW_ACTIVATE);
				} catch (PartInitException e) {
					// A failed view open is only printed, and the handler still returns null.
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
