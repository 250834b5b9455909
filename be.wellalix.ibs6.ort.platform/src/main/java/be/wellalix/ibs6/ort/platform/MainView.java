/*
 * Empty view part registered under ID; it creates no controls and setFocus does nothing.
 */
package be.wellalix.ibs6.ort.platform;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class MainView extends ViewPart {

    public static final String ID = "be.wellalix.ibs6.ort.platform.view.main";

    public void createPartControl(Composite parent) {

    }

    public void setFocus() {

    }

}
