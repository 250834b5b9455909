/*
 * Checks each account column's visibility across a store-and-restore cycle without a workbench.
 * The View subclass gives AccountView an in-memory PreferenceStore in which every column defaults
 * to true. open() calls the private reStorePreferences by reflection, and saveState(null) writes
 * the values back. For each column in turn, the test switches it off, opens and saves, and expects
 * only that column to be false. It then switches the column on again and expects every column to
 * be true.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.view;

import static org.junit.Assert.assertEquals;

import be.wellalix.ibs6.ort.accountinfo.ui.preferences.IAccountInfoConstant;

import java.lang.reflect.Method;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * The account columns switched off on the Account List preference page: AccountView reads them
 * from its store when it opens (the hidden columns) and writes them back when the workbench saves
 * its state, so they stay off, and come back on, across starts.
 */
public class AccountViewColumnsTest {

	private static final String[] COLUMNS = { IAccountInfoConstant.ALIAS, IAccountInfoConstant.ACCOUNTHOLDER,
			IAccountInfoConstant.ACCOUNTNUMBER, IAccountInfoConstant.BANK, IAccountInfoConstant.BOOKDATE,
			IAccountInfoConstant.BOOKBALANCE, IAccountInfoConstant.VALUEBALANCE };

	/** AccountView with the store of the accounts bundle, defaults as AccountInfoPreferenceInitializer sets them. */
	static class View extends AccountView {
		/**
		 * A PreferenceStore built without a file name lives only in memory, so each View starts
		 * from the defaults.
		 */
		final PreferenceStore store = new PreferenceStore();

		View() {
			for (String column : COLUMNS) {
				store.setDefault(column, true);
			}
		}

		@Override
		IPreferenceStore getPreferenceStore() {
			return store;
		}

		/** What AccountView.init does before the columns are made. */
		void open() throws Exception {
			// reStorePreferences is private, so it is looked up on AccountView itself and made
			// accessible before the call.
			Method restore = AccountView.class.getDeclaredMethod("reStorePreferences");
			restore.setAccessible(true);
			restore.invoke(this);
		}
	}

	@Test
	public void switchedOffColumnsStayOffAndSwitchedOnColumnsComeBack() throws Exception {
		for (String off : COLUMNS) {
			// A fresh View for every column, so one round's values cannot leak into the next.
			View view = new View();
			view.store.setValue(off, false);
			view.open();
			view.saveState(null);
			for (String column : COLUMNS) {
				assertEquals(column + " after switching off " + off, !column.equals(off), view.store.getBoolean(column));
			}

			view.store.setValue(off, true);
			view.open();
			view.saveState(null);
			for (String column : COLUMNS) {
				assertEquals(column + " after switching on " + off, true, view.store.getBoolean(column));
			}
		}
	}
}
