/*
 * Applies OSGi events about filters and bank accounts to the account tree view on the UI thread.
 * The filter name is read from the "NAME" property, and events without it are dropped, the refresh
 * topic included. The topic selects the action. Saved, updated and ad hoc filters open or activate
 * the account view through showView before changing it. A removed filter only acts on a view that
 * is already open. A refresh repaints the account table and every open statement view, or sets the
 * activator's synchronize flag when the account view is closed.
 */
package be.wellalix.ibs6.ort.accountinfo.handler;

import be.wellalix.ibs6.ort.accountinfo.activator.AccountActivator;
import be.wellalix.ibs6.ort.accountinfo.ui.view.AccountView;
import be.wellalix.ibs6.ort.accountinfo.ui.view.StatementView;
import be.wellalix.ibs6.ort.model.Filter;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * This is the handler for all the events of the account info Plug-In.To get all
 * the notification on select,create, update and delete of Filter or
 * BankAccounts.
 * 
 * 
 */
public class AccountInfoEventHandler implements EventHandler {

	Logger logger = Logger.getLogger(this.getClass());

	public void handleEvent(final Event event) {
		// Events can be delivered on any thread, so the view work below is posted to this display
		// with asyncExec, because SWT widgets may only be touched on the UI thread.
		Display display = Display.getDefault();
		if (display == null) {
			return;
		}

		final String filterName;
		final String topic;

		filterName = (String) event.getProperty("NAME");

		logger.debug("Event Filter name: " + filterName);

		if (filterName == null) {
			return;
		}

		topic = event.getTopic();

		logger.debug("Event Topic: " + topic);
		
		// Name and topic are read before posting and captured as finals; the event itself is
		// captured too because the ad hoc case reads its "FILTER" property later.
		display.asyncExec(new Runnable() {
			public void run() {
				
				/*
				 * Create new filter. When a filter has been saved, it is shown in AccountView
				 * (the view is opened if needed).
				 */
				if ("be/wellalix/ibs6/ort/Filter/SAVED".equals(topic)) {
					AccountView view = getAccountViewToShow();
					if (view == null) {
						return;
					}
					view.addFilter(filterName);
				}
				
				/*
				 * Update a filter.
				 */
				if ("be/wellalix/ibs6/ort/Filter/UPDATED".equals(topic)) {
					AccountView view = getAccountViewToShow();
					if (view == null) {
						return;
					}
					view.updateFilter(filterName);
				}

				/*
				 * Remove a filter. 
				 */
				if ("be/wellalix/ibs6/ort/Filter/REMOVED".equals(topic)) {
					// Uses findView rather than showView, so removing a filter never opens the
					// account view just to remove an entry.
					AccountView view = getAccountView();
					if (view == null) {
						return;
					}
					view.removeFilter(filterName);
				}
				
				/*
				 * Add an ad hoc filter (eg. search).
				 */
				if ("be/isabel/ibs6/ort/Filter/ADHOC".equals(topic)) {
					// The ad hoc filter object travels in the "FILTER" property, while the name is
					// only used for the null check above.
					Filter filter = (Filter) event.getProperty("FILTER");
					logger.debug("Event Filter: " + filterName);

					
					AccountView view = getAccountViewToShow();
					if (view == null) {
						return;
					}
					view.addAdhocFilter(filter);
				}
 				
				/*
				 * Synchronization (including repaint).
				 */
				if ("be/isabel/ibs6/ort/BankAccount/REFRESH".equals(topic)) {
					AccountView view = getAccountView();
					if (view == null) {
						// With no account view open there is nothing to repaint, so the pending
						// refresh is recorded on the activator instead.
						AccountActivator.getDefault().setSynchronize(true);
						return;
					}
					view.refreshAccountTable();
					// Statement views are refreshed after the account table, in the same UI
					// runnable.
					updateStatementViews();
				}
			}
		});
	}

	/**
	 * showView opens the view if needed and activates it; a PartInitException or a part of another
	 * type yields null, and callers then skip the event.
	 */
	private AccountView getAccountViewToShow() {
		IViewPart accountView = null;
		try {
			accountView = PlatformUI
					.getWorkbench()
					.getActiveWorkbenchWindow()
					.getActivePage()
					.showView(
							"be.wellalix.ibs6.ort.accountinfo.accounttreeview");
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		if ((accountView == null) || !(accountView instanceof AccountView)) {
			return null;
		}
		return (AccountView)accountView;
	}
	
	/**
	 * findView returns null when the view is not open, so this never creates the view.
	 */
	private AccountView getAccountView() {
		IViewPart accountView = PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.findView(
						"be.wellalix.ibs6.ort.accountinfo.accounttreeview");

		if ((accountView == null) || !(accountView instanceof AccountView)) {
			return null;
		}
		return (AccountView)accountView;
	}

	/**
	 * Refresh the existing statement views
	 */
	private void updateStatementViews() {
		IViewReference[] refs = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.getViewReferences();
		if (refs == null) {
			return;
		}

		// Statement views can exist in several instances, one per secondary id, and every
		// reference with the statement view id is refreshed. getView(false) does not instantiate a
		// view that has not been created yet, so such references return null and are skipped.
		for (IViewReference ref : refs) {
			String id = ref.getId();
			if (id.equals("be.wellalix.ibs6.ort.accountinfo.statementview")) {
				StatementView view = (StatementView) ref.getView(false);
				if (view != null) {
					view.refresh();
				}
			}
		}

	}
}
