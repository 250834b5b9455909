/*
 * Shapes the main workbench window. preWindowOpen sizes the window and turns on its bars and
 * title. postWindowCreate then swaps the workbench's trimmed layout on the shell for a FormLayout
 * that places a painted banner, a top banner composite, a row of perspective tabs, the page, the
 * status line and a progress region. postWindowOpen sets the status message, loads caches and
 * starts the live update. The Control fields hold widgets taken from the workbench layout so
 * layoutNormal can attach them to each other; the banner image is owned here and released in
 * dispose.
 */
package be.wellalix.ibs6.ort.platform;

import be.wellalix.ibs6.ort.common.ui.ViewPartWithConfirmationOnClose;
import be.wellalix.ibs6.ort.common.utils.HelpUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.platform.activator.PlatformActivator;
import be.wellalix.ibs6.ort.platform.p2.UpdateManager;

import org.apache.log4j.Logger;
import org.eclipse.e4.ui.workbench.renderers.swt.TrimmedPartLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.progress.ProgressRegion;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * page and statusline are the workbench's own client area and bottom trim, taken over in
     * createWindowContents; progressControl stays null when the progress indicator is off.
     */
    private Control page;
    private Control statusline;
    private Control progressControl;
    private ProgressRegion progressRegion;
    /**
     * Drawn at the shell's top-left on every paint of the shell and released in dispose.
     */
    private Image banner;

    /**
     * Built in createWindowContents, with one tab for each default perspective-bar extra that
     * exists in the registry.
     */
    private PerspectiveTabFolder perspectiveTabFolder;
    private Composite topBanner;

    /**
     * Supplied by the creator; postWindowOpen calls liveUpdate on it once the window is open.
     */
    private UpdateManager updateManager;

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer, UpdateManager updateManager) {
        super(configurer);
        this.updateManager = updateManager;
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // The window starts at the size of the default display's client area, e.g. 1920 by 1040
        // when that is the client area reported.
        Rectangle defaultScreenSize = Display.getDefault().getClientArea();
        configurer.setInitialSize(new Point(defaultScreenSize.width, defaultScreenSize.height));

        configurer.setShowMenuBar(true);
        configurer.setShowStatusLine(true);
        // Must be on, or createProgressIndicator returns null and layoutNormal has no progress
        // control to attach.
        configurer.setShowProgressIndicator(true);
        configurer.setShowPerspectiveBar(true);

        // The title is the localized window title followed by a fixed build label, and it is
        // logged at startup.
        configurer.setTitle(Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle") + " - " + "3.1.0-535");
        logger.info("Starting " + configurer.getTitle());
    }

    public void postWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.getActionBarConfigurer().getStatusLineManager()
                .setMessage(null, Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"));
        // Caches are loaded only after the window is open, and the live update starts after that.
        PlatformActivator.getEntityAttributeCacheLoader().loadCaches();
        updateManager.liveUpdate();
    }

    /**
     * The 4.x workbench never calls createWindowContents: the window made by the workbench is
     * rearranged here once its parts exist.
     */
    public void postWindowCreate() {
        createWindowContents(getWindowConfigurer().getWindow().getShell());
    }

    public void createWindowContents(Shell shell) {

        try {
            // The locale-specific banner is tried first; any exception falls back to the default
            // banner under /icons.
            banner = Images.getLocaleSpecificImage("ort_banner.png");
        } catch (Exception ex) {
            banner = PlatformActivator.getImageDescriptor(
                    "/icons/ort_banner.png").createImage();
        }

        // The banner is drawn on the shell's own surface at (0,0), so it shows only where no child
        // control covers it.
        shell.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                gc.drawImage(banner, 0, 0);

                gc.dispose();
            }
        });

        // In 4.x the workbench has already made the menu bar, the cool bar (top trim), the page and
        // the status line (bottom trim); they are taken from its layout.
        TrimmedPartLayout workbenchLayout = (TrimmedPartLayout) shell.getLayout();

        // workbenchLayout was read before this replacement; from here on the trims are placed only
        // by the FormData set in layoutNormal, and the zero margins make attachments measure from
        // the shell edges.
        FormLayout shellLayout = new FormLayout();
        shellLayout.marginWidth = 0;
        shellLayout.marginHeight = 0;
        shell.setLayout(shellLayout);

        // The top trim is hidden and gets no form data, so the top region is left to the banner
        // image, the tabs and topBanner.
        workbenchLayout.top.setVisible(false);
        page = workbenchLayout.clientArea;
        statusline = workbenchLayout.bottom;
        // Created before layoutNormal, which attaches it to the right of statusline.
        progressControl = createProgressIndicator(shell);

        // A transparent composite with a five-column grid, filled by ApplicationWorkbenchContent
        // and placed at the top right by layoutNormal.
        topBanner = new Composite(shell, SWT.TRANSPARENT);
        GridLayout topBannerLayout = new GridLayout(5, false);
        topBanner.setLayout(topBannerLayout);

        // layoutNormal needs page, statusline, progressControl and topBanner, so it runs only once
        // all four exist.
        layoutNormal();

        ApplicationWorkbenchContent content = new ApplicationWorkbenchContent(shell, topBanner);
        content.addContentsToWorkBench();
        shell.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent e) {
                HelpUtil.openHelp();
            }
        });
        // GTK raises the help event on Ctrl+F1 only: F1 in this window opens the help as well.
        shell.getDisplay().addFilter(SWT.KeyDown, new Listener() {
            public void handleEvent(Event e) {
                // Only an unmodified F1 on a control of this shell is handled; doit = false
                // cancels the key's normal handling.
                if (e.keyCode == SWT.F1 && e.stateMask == 0 && e.widget instanceof Control && ((Control) e.widget).getShell() == shell) {
                    e.doit = false;
                    HelpUtil.openHelp();
                }
            }
        });

        // Each tab attaches its bottom to page, the workbench client area taken above.
        perspectiveTabFolder = new PerspectiveTabFolder(shell, page);

        // The default of this preference is split on commas into perspective ids; ids with no
        // registered perspective are skipped, so the tab order follows the list.
        String[] defaultShownPerspectives = PlatformUI.getPreferenceStore().getDefaultString(IWorkbenchPreferenceConstants.PERSPECTIVE_BAR_EXTRAS).split(",");
        IPerspectiveRegistry perspectiveRegistry = PlatformUI.getWorkbench().getPerspectiveRegistry();
        for (int i = 0; i < defaultShownPerspectives.length; i++) {
            IPerspectiveDescriptor perspectiveDescriptor = perspectiveRegistry.findPerspectiveWithId(defaultShownPerspectives[i]);
            if (perspectiveDescriptor != null) {
                perspectiveTabFolder.addPageTab(perspectiveDescriptor.getLabel());
            }
        }
        // The default perspective's label is matched against tab captions: that tab is activated
        // and every other one is grayed.
        perspectiveTabFolder.setDefaultActive(perspectiveRegistry.findPerspectiveWithId(perspectiveRegistry.getDefaultPerspective()).getLabel());

    }

    /**
     * With a 113-pixel page top, topBanner runs from y 10 to 103 and up to 10 pixels from the
     * right edge. On a 1000-pixel-wide shell, the status line spans x 5 to 850 (85%) along the
     * bottom and the progress control spans 850 to 995.
     */
    private void layoutNormal() {

        FormData topBannerLayoutData = new FormData();
        topBannerLayoutData.top = new FormAttachment(0, 10);
        topBannerLayoutData.right = new FormAttachment(100, -10);
        topBannerLayoutData.bottom = new FormAttachment(page, -10);
        topBanner.setLayoutData(topBannerLayoutData);

        FormData statuslineLayoutData = new FormData();
        statuslineLayoutData.bottom = new FormAttachment(100, 0);
        statuslineLayoutData.left = new FormAttachment(0, 5);
        statuslineLayoutData.right = new FormAttachment(85, 0);
        statusline.setLayoutData(statuslineLayoutData);

        FormData progessLayoutData = new FormData();
        progessLayoutData.bottom = new FormAttachment(100, 0);
        progessLayoutData.left = new FormAttachment(statusline, 0);
        progessLayoutData.right = new FormAttachment(100, -5);
        progressControl.setLayoutData(progessLayoutData);
        FormData pageLayoutData = new FormData();
        // The 113 pixels leave room for the tabs, which PerspectiveTabFolder places from y 78 to 5
        // pixels above page, so they come out 30 pixels tall.
        pageLayoutData.top = new FormAttachment(0, 113);
        pageLayoutData.left = new FormAttachment(0, 5);
        pageLayoutData.right = new FormAttachment(100, -5);
        pageLayoutData.bottom = new FormAttachment(statusline);
        page.setLayoutData(pageLayoutData);

        layout();
    }

    /**
     * Lays out the shell and then the page with changed set, so cached sizes are recomputed; only
     * page is checked for null.
     */
    private void layout() {
        getWindowConfigurer().getWindow().getShell().layout(true);
        if (page != null) {
            ((Composite) page).layout(true);
        }
    }

    /**
     * Creates the progress bar for the window
     * @param shell
     * @return Control
     */
    private Control createProgressIndicator(Shell shell) {
        // Returns null when the indicator is turned off; preWindowOpen turns it on. This relies on
        // the internal ProgressRegion class.
        if (getWindowConfigurer().getShowProgressIndicator()) {
            // The region is kept in a field; its widgets are created on the shell.
            progressRegion = new ProgressRegion();
            return progressRegion.createContents(shell);
        } else {
            return null;
        }
    }

    /**
     * Releases only the banner, skipping it when it was never loaded or is already disposed.
     */
    public void dispose() {
        if (banner != null && !banner.isDisposed()) {
            banner.dispose();
        }
    }

    @Override
    public boolean preWindowShellClose() {
        // Each created view that is a ViewPartWithConfirmationOnClose is marked not dirty before
        // the default close handling runs; getView(false) returns null for views not yet created,
        // and those are skipped.
        IViewReference[] viewRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
        for (IViewReference viewRef : viewRefs) {
            IViewPart view = viewRef.getView(false);
            if (view != null && view instanceof ViewPartWithConfirmationOnClose) {
                ViewPartWithConfirmationOnClose confirmableView = (ViewPartWithConfirmationOnClose) view;
                confirmableView.setDirty(false);
            }
        }
        return super.preWindowShellClose();
    }

}
