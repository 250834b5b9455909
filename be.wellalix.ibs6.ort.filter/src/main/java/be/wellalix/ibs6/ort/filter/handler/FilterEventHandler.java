/*
 * Receives OSGi events about filters and passes them on to the open workbench views. handleEvent
 * reads the filter name from the NAME property and the topic on the calling thread, and drops
 * events that have no name. All view work then runs on the SWT UI thread through asyncExec,
 * because widgets may only be touched there. Saved and removed filters go to both the matching
 * filter view and the search view, updates go only to the search view, and search results go to
 * the result view, which is opened when needed.
 */
package be.wellalix.ibs6.ort.filter.handler;

import be.wellalix.ibs6.ort.filter.views.FilterView;
import be.wellalix.ibs6.ort.filter.views.SearchResultView;
import be.wellalix.ibs6.ort.filter.views.SearchView;
import be.wellalix.ibs6.ort.model.Transaction;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class FilterEventHandler implements EventHandler {

	Logger logger = Logger.getLogger(this.getClass());

	@Override
	public void handleEvent(Event event) {

		// Without a display there is no UI thread to run the update on, so the event is dropped.
		Display display = Display.getDefault();
		if (display == null)
			return;

		// Get the name of the filter
		final String filterName = (String) event.getProperty("NAME");
		logger.debug("Event Filter name: " + filterName);
		if (filterName == null)
			return;

		final String topic = event.getTopic();
		logger.debug("Event Topic: " + topic);

		display.asyncExec(new Runnable() {

			@Override
			public void run() {

				// Topics are compared by calling equals on the constant, so a null topic matches
				// no branch and nothing runs.
				if("be/wellalix/ibs6/ort/Filter/SAVED".equals(topic)) {

					// Get the filter view object and add the new filter data
					FilterView filterView = getFilterView(filterName);
					if (filterView != null) {

						filterView.addFilter(filterName);
					}

					SearchView searchView = getSearchView();
					if (searchView != null) {

						searchView.addFilter(filterName);
					}
				}

				if("be/wellalix/ibs6/ort/Filter/UPDATED".equals(topic)) {

					SearchView searchView = getSearchView();
					// This return leaves run, but the later branches test other topics, so nothing
					// they would do is skipped.
					if (searchView == null)
						return;

					searchView.updateFilter(filterName);
				}

				if("be/wellalix/ibs6/ort/Filter/REMOVED".equals(topic)) {

					// Get the filter view object and remove the filter data
					FilterView filterView = getFilterView(filterName);
					if (filterView != null) {

						filterView.removeFilter(filterName);
					}

					SearchView searchView = getSearchView();
					if (searchView != null) {

						searchView.removeFilter(filterName);
					}
				}

				if("be/isabel/ibs6/ort/Filter/SEARCH".equals(topic)) {

					@SuppressWarnings("unchecked")
					List<Transaction> filters = (List<Transaction>) event.getProperty("FILTER");

					logger.debug("Event Filter: " + filterName);

					SearchResultView view = getSearchResultView();
					if (view != null) {

						view.addFilter(filters);
					}
				}
			}
		});

	}

	private FilterView getFilterView(final String name) {

		IViewReference[] list = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
		for (IViewReference reference : list) {

			// The title only has to contain the name, so the first filter view whose title holds
			// it as a substring wins. For example, the name "Rent" also matches a view titled
			// "Rental".
			if (reference.getId().equals("be.wellalix.ibs6.ort.filter.view") && reference.getTitle().contains(name)) {

				// getView(false) does not restore the part, so a reference whose view was never
				// created yields null, and the caller skips it.
				return (FilterView) reference.getView(false);
			}
		}
		return null;
	}

	private SearchView getSearchView() {

		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("be.wellalix.ibs6.ort.filter.view.search");

		if (view != null && view instanceof SearchView) {

			return (SearchView) view;
		}
		return null;
	}

	private SearchResultView getSearchResultView() {

		try {
			// Unlike findView in getSearchView, showView creates and activates the result view if
			// it is not open yet, so search results always have a place to go.
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("be.wellalix.ibs6.ort.filter.view.searchresult");

			if (view != null && view instanceof SearchResultView) {

				return (SearchResultView) view;
			}
		} catch (PartInitException e) {

			logger.error("Error: " , e);
		}
		return null;
	}
}
