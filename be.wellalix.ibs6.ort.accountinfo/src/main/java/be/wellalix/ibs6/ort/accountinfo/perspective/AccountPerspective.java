/*
 * Builds the starting layout of a workbench perspective with the editor area hidden. A fixed
 * account control view is docked along the bottom, and a folder holding the account tree view sits
 * to the right of it.
 */
package be.wellalix.ibs6.ort.accountinfo.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class AccountPerspective implements IPerspectiveFactory {

	public static final String ID = "be.wellalix.ibs6.ort.accountinfo.perspective";

	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);
				
		// The false argument hides the view's title, so it shows as a bare panel with no tab.
		layout.addStandaloneView("be.wellalix.ibs6.ort.accountinfo.accountcontrolview", false, IPageLayout.BOTTOM,
				0.05f, "org.eclipse.ui.editorss");
		IViewLayout viewLayout = layout.getViewLayout("be.wellalix.ibs6.ort.accountinfo.accountcontrolview");
	
		// Locks the view in place so the user can neither close it nor drag it out of the layout.
		viewLayout.setCloseable(false);
		viewLayout.setMoveable(false);
		
		
		// Splits the control view's area at a 0.15 ratio and puts the new folder on its right
		// side.
		IFolderLayout lefttoppane = layout.createFolder("bottomRight", IPageLayout.RIGHT, 0.15f,
				"be.wellalix.ibs6.ort.accountinfo.accountcontrolview");
		lefttoppane.addView("be.wellalix.ibs6.ort.accountinfo.accounttreeview");
		
	}
}
