/*
 * Creates PerspectiveTabs on the parent and keeps them in the order they were added. Each tab is
 * given FormData to the right of the previous one with its bottom tied to page. activate and
 * setDefaultActive make the chosen tab active and every other tab inactive.
 */
package be.wellalix.ibs6.ort.platform;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PerspectiveTabFolder {

    private Composite parent;
    private Control page;
    private List<PerspectiveTab> perspectiveTabs;
    private final int TAB_SPACE_BETWEEN = 10;
    private final int TAB_SPACE_BOTTOM = -5;

    /**
     * Tabs start 78 pixels from the top and end 5 pixels above page; since both edges are
     * attached, FormLayout ignores TAB_HEIGHT and the height is page's top minus 83.
     */
    private final int OFFSET_TOP = 78;
    private final int TAB_HEIGHT = 60;
    private final int TAB_WIDTH = 150;

    public PerspectiveTabFolder(Composite parent, Control page) {
        this.parent = parent;
        this.page = page;
        perspectiveTabs = new ArrayList<PerspectiveTab>();
    }

    public void addPageTab(String caption) {

        PerspectiveTab tab = new PerspectiveTab(parent, this, caption);

        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(0, OFFSET_TOP);
        layoutData.height = TAB_HEIGHT;
        layoutData.width = TAB_WIDTH;

        // The first tab starts 10 pixels from the left, and each later one starts 10 pixels right
        // of the previous tab's right edge; at width 150 the tabs start at x 10, 170, 330.
        if(perspectiveTabs.size() == 0) {
            layoutData.left = new FormAttachment(0, TAB_SPACE_BETWEEN);
        }
        else {
            layoutData.left = new FormAttachment(perspectiveTabs.get(perspectiveTabs.size() - 1), TAB_SPACE_BETWEEN, SWT.RIGHT);
        }
        layoutData.bottom = new FormAttachment(page, TAB_SPACE_BOTTOM);
        tab.setLayoutData(layoutData);

        perspectiveTabs.add(tab);
    }

    /**
     * Matches the given tab with equals.
     */
    public void activate(PerspectiveTab perspectiveTab) {
        for(PerspectiveTab tab : perspectiveTabs) {
            if(tab.equals(perspectiveTab)) {
                tab.activate();
            }
            else {
                tab.inactivate();
            }
        }
    }

    /**
     * Matches by caption, so every tab with that label becomes active, and no match leaves all
     * tabs inactive.
     */
    public void setDefaultActive(String label) {
        for(PerspectiveTab tab : perspectiveTabs) {
            if(tab.getCaption().equals(label)) {
                tab.activate();
            }
            else {
                tab.inactivate();
            }
        }
    }

}
