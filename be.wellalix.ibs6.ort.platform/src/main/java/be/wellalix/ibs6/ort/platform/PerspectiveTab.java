/*
 * Draws a custom-painted tab for one perspective, placed by PerspectiveTabFolder. A mouse release
 * asks the folder to activate this tab; the folder calls activate here and inactivate on the other
 * tabs, which set the background and text color. activate also switches the active page to the
 * perspective whose label equals the caption. paintControl draws the caption and a white border on
 * the top, left and right.
 */
package be.wellalix.ibs6.ort.platform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class PerspectiveTab extends Composite implements PaintListener, MouseListener {

    private Composite parent;
    private PerspectiveTabFolder perspectiveTabFolder;
    private String caption;
    /**
     * The gray background for inactive tabs, taken from the display's system colors.
     */
    private final Color INACTIVE_TAB_COLOR;
    /**
     * Set by activate or inactivate and used by paintControl; it is null until one of them has
     * run.
     */
    private Color textColor;

    private final String TAB_FONT_TYPE = "Microsoft Sans Serif";
    private final int TAB_FONT_SIZE = 12;
    private final int TAB_FONT_STYLE = SWT.BOLD;

    public PerspectiveTab(Composite parent, PerspectiveTabFolder perspectiveTabFolder, String caption) {
        super(parent, SWT.NONE);
        INACTIVE_TAB_COLOR = parent.getDisplay().getSystemColor(SWT.COLOR_GRAY);
        this.parent = parent;
        this.perspectiveTabFolder = perspectiveTabFolder;
        this.caption = caption;

        GridLayout layout = new GridLayout();
        setLayout(layout);

        addPaintListener(this);
        addMouseListener(this);
    }

    public void activate() {
        // The active tab takes its parent's background, while inactive tabs are gray.
        this.setBackground(parent.getBackground());
        textColor = new Color(null, 0, 0, 0);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IPerspectiveRegistry perspectiveRegistry = PlatformUI.getWorkbench().getPerspectiveRegistry();
        if(page != null) {
            // Every registered perspective whose label equals the caption is set on the page;
            // nothing changes when no page is open or no label matches.
            for(IPerspectiveDescriptor perspectiveDescriptor : perspectiveRegistry.getPerspectives()) {
                if(perspectiveDescriptor.getLabel().equals(getCaption())) {
                    page.setPerspective(perspectiveDescriptor);
                }
            }
        }
    }

    public void inactivate() {
        this.setBackground(INACTIVE_TAB_COLOR);
        textColor = new Color(null, 102, 102, 102);
    }

    public String getCaption() {
        return caption;
    }

    public void paintControl(PaintEvent paintEvent) {
        // A new bold 12-point font is made on each paint and disposed at the end of it.
        Font font = new Font(null, TAB_FONT_TYPE, TAB_FONT_SIZE, TAB_FONT_STYLE);
        paintEvent.gc.setFont(font);
        paintEvent.gc.setForeground(textColor);
        paintEvent.gc.drawText(caption, 5, 5);
        paintEvent.gc.setForeground(new Color(null, 255, 255, 255));
        // Three white lines: along the top edge, down the left edge, and down the right edge at
        // width - 1; no bottom edge is drawn.
        paintEvent.gc.drawLine(0, 0, ((Composite) paintEvent.getSource()).getBounds().width, 0);
        paintEvent.gc.drawLine(0, 0, 0, ((Composite) paintEvent.getSource()).getBounds().height);
        paintEvent.gc.drawLine(((Composite) paintEvent.getSource()).getBounds().width - 1, 0, ((Composite) paintEvent.getSource()).getBounds().width - 1, ((Composite) paintEvent.getSource()).getBounds().height);
        font.dispose();
    }

    public void mouseDoubleClick(MouseEvent mouseEvent) {

    }

    public void mouseDown(MouseEvent mouseEvent) {

    }

    /**
     * Only the release acts, and a click on the active tab activates it again, so its perspective
     * is set again.
     */
    public void mouseUp(MouseEvent mouseEvent) {
        perspectiveTabFolder.activate(this);
    }

}
