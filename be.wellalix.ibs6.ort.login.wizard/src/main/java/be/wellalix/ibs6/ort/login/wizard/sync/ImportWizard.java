/*
 * Shows a window that lets the user import IBS5 data through the synchronization service, either
 * by collecting it on this PC, by choosing an exported XML file, or by skipping the import. Three
 * radio buttons decide which panel fills a middle area; the panel is disposed and rebuilt on every
 * change, and the button row's visibility and enablement are reset to match. All push buttons
 * share one listener that tells them apart by their current label text, so Next and Previous are
 * one widget whose label flips. Import outcomes set the shared wizardCanbeClosed flag, which
 * decides whether the window closes afterwards; close() releases the images loaded in the
 * constructor.
 */
package be.wellalix.ibs6.ort.login.wizard.sync;

import be.wellalix.ibs6.ort.ibs5.facade.Ibs5ExtractorNotInstalled;
import be.wellalix.ibs6.ort.ibs5.facade.Ibs5FileNotFoundException;
import be.wellalix.ibs6.ort.login.wizard.activator.WizardActivator;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.services.IllegalFileFormatException;
import be.wellalix.ibs6.ort.services.NoBankAccountInfoException;
import be.wellalix.ibs6.ort.util.DateTimeUtil;
import be.wellalix.ibs6.ort.util.environment.Environment;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ImportWizard extends ApplicationWindow
{
    private static final Logger logger = Logger.getLogger(ImportWizard.class.getName());
    private FormToolkit toolkit;
    private Form form;
    private Button closeBtn;
    private Button printBtn;
    private Button importBtn;
    private Button nextBtn;
    /**
     * One instance serves all four push buttons, so it cannot rely on object identity and instead
     * compares each button's label with the localized strings.
     */
    private final ButtonSelection listener = new ButtonSelection();
    private Button optionIBS5OnOtherPC;
    private Button optionIBS5OnPC;
    private Button optionIBS5NotPresent;
    private FormText rtext;
    /**
     * Built once in the constructor because the on-PC panel can be rebuilt many times, and each
     * rebuild reuses the same tagged text.
     */
    private final StringBuffer option2Message;
    /**
     * The panel currently shown for the selected option; it is replaced, never reused, whenever
     * the option or the Next/Previous step changes.
     */
    private Composite middleComposite;
    /**
     * Fixed parent that stays in the form body, so new panels land in the same grid slot between
     * the two separators and only this container has to be laid out again.
     */
    private Composite middleContainer;
    private Image synchornizeImage;
    private Image ibs5ToIbs6Step1;
    private Image ibs5ToIbs6Step2;
    /**
     * Set to true only after a successful import, or when the user leaves with the no-IBS5 option;
     * any error path resets it to false so the window stays open for another try.
     */
    private boolean wizardCanbeClosed = false;

    /**
     * Enum contains the option that the user chose on the Welcome screen .
     * 
     */
    enum OPTIONTYPE
    {
        IBS5ONPC, IBS5ONOTHERPC, DONTHAVEIBS5
    };

    /**
     * Shared by the three radio buttons; it ignores which button fired and reads the group's
     * current state, so a deselect event and a select event both lead to the same panel for the
     * newly chosen option.
     */
    SelectionListener optionListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            if (optionIBS5OnOtherPC.getSelection())
            {
                updateMiddleCompositeOnOptionSelection(OPTIONTYPE.IBS5ONOTHERPC);
            }
            else if (optionIBS5OnPC.getSelection())
            {
                updateMiddleCompositeOnOptionSelection(OPTIONTYPE.IBS5ONPC);
            }
            else if (optionIBS5NotPresent.getSelection())
            {
                updateMiddleCompositeOnOptionSelection(OPTIONTYPE.DONTHAVEIBS5);
            }
        }
    };

    /**
     * Loads the three illustrations from the plugin's icons folder; a missing descriptor leaves
     * the field null, which the paint listener tolerates by drawing nothing.
     */
    public ImportWizard(Shell shell)
    {
        super(shell);
        option2Message = new StringBuffer();
        // FormText parses its text as markup only when it is wrapped in a form element, so every
        // message in this class is enclosed the same way before being passed with parseTags true.
        option2Message.append("<form>");
        option2Message.append(Messages.$("LoginWizard.ibs5OnPCImportMsg"));
        option2Message.append("</form>");
        ImageDescriptor synchronizeImageLocation = WizardActivator.getImageDescriptor("icons/synchronize.png");
        if (synchronizeImageLocation != null)
        {
            synchornizeImage = synchronizeImageLocation.createImage();
        }
        ImageDescriptor step1ImageLocation = WizardActivator.getImageDescriptor("icons/ORT_wizard_step1.png");
        if (step1ImageLocation != null)
        {
            ibs5ToIbs6Step1 = step1ImageLocation.createImage();
        }

        ImageDescriptor step2ImageLocation = WizardActivator.getImageDescriptor("icons/ORT_wizard_step2.png");
        if (step2ImageLocation != null)
        {
            ibs5ToIbs6Step2 = step2ImageLocation.createImage();
        }

    }

    /**
     * Builds the window top to bottom: header text, option radios, separator, middle panel,
     * separator, buttons.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        if (getShell() != null)
        {
            getShell().setText(Messages.$("ImportWizard.welcome"));
        }
        getShell().setSize(700, 600);
        toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createForm(parent);
        GridLayout formLayout = new GridLayout();
        form.getBody().setLayout(formLayout);

        StringBuffer welcomeMessage = new StringBuffer();
        welcomeMessage.append("<form>");
        welcomeMessage.append("<p>");
        welcomeMessage.append(Messages.$("LoginWizard.wizardInfoText"));
        welcomeMessage.append("</p>");
        welcomeMessage.append("</form>");
        addHeaderMessage(welcomeMessage);
        // The radios must exist before their selection is set below, and the selection must be set
        // before addMiddleComposite and addButtonSection, because both read it to choose what to
        // build and show.
        addOptions();
        addSeparator();
        // Preselects the on-PC option when the service reports IBS5 installed, else the other-PC
        // option; the no-IBS5 option is never preselected, so the first panel is always one of the
        // first two.
        if (WizardActivator.getIbs5SynchronizationService().isIBS5Installed())
        {
            optionIBS5OnPC.setSelection(true);
            optionIBS5OnOtherPC.setSelection(false);
        }
        else
        {
            optionIBS5OnPC.setSelection(false);
            optionIBS5OnOtherPC.setSelection(true);
        }
        addMiddleComposite();
        addSeparator();
        toolkit.paintBordersFor(form.getBody());
        addButtonSection();
        return super.createContents(parent);
    }

    /**
     * Radio buttons created in the same composite form one exclusive group, so choosing one clears
     * the others automatically.
     */
    void addOptions()
    {
        Composite composite = toolkit.createComposite(form.getBody());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gd);
        composite.setLayout(new GridLayout(1, false));
        FormText formText = toolkit.createFormText(composite, false);
        StringBuffer chooseOptionTxt = new StringBuffer();
        chooseOptionTxt.append("<form>");
        chooseOptionTxt.append(Messages.$("LoginWizard.chooseOption"));
        chooseOptionTxt.append("</form>");
        formText.setText(chooseOptionTxt.toString(), true, false);
        optionIBS5OnPC = toolkit.createButton(composite, Messages.$("LoginWizard.option2Text"), SWT.RADIO);
        optionIBS5OnPC.addSelectionListener(optionListener);
        optionIBS5OnOtherPC = toolkit.createButton(composite, Messages.$("LoginWizard.option1Text"), SWT.RADIO);
        optionIBS5OnOtherPC.addSelectionListener(optionListener);
        optionIBS5NotPresent = toolkit.createButton(composite, Messages.$("LoginWizard.ibs5NotPresent"), SWT.RADIO);
        optionIBS5NotPresent.addSelectionListener(optionListener);

    }

    void addHeaderMessage(StringBuffer welcomeMessage)
    {
        FormText headerText = toolkit.createFormText(form.getBody(), true);
        headerText.setWhitespaceNormalized(true);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.BEGINNING;
        headerText.setLayoutData(gd);
        // Registers the monospaced text font under the key "code" so message markup can refer to
        // it for a span of text.
        headerText.setFont("code", JFaceResources.getTextFont());
        headerText.setText(welcomeMessage.toString(), true, false);
    }

    /**
     * Only the two options that createContents can preselect are handled here, which keeps
     * middleComposite non-null before its layout data is set.
     */
    void addMiddleComposite()
    {
        middleContainer = toolkit.createComposite(form.getBody());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        middleContainer.setLayoutData(gd);
        middleContainer.setLayout(new GridLayout(1, false));
        if (optionIBS5OnOtherPC != null && optionIBS5OnOtherPC.getSelection())
        {
            middleComposite = createIBS5OnOtherPC1Scrn(middleContainer);
        }
        else if (optionIBS5OnPC != null && optionIBS5OnPC.getSelection())
        {
            middleComposite = createIBS5OnPComposite(middleContainer);
        }

        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        middleComposite.setLayoutData(gd);
    }

    /**
     * Panel for the on-PC option: the import message spans both columns, then a nested two-column
     * row holds explanation text on the left and the synchronize picture on the right, where the
     * canvas takes all spare width.
     */
    Composite createIBS5OnPComposite(Composite parent)
    {
        Composite parentComposite = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout(2, false);
        parentComposite.setLayout(layout);

        rtext = toolkit.createFormText(parentComposite, true);
        rtext.setWhitespaceNormalized(true);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        gd.horizontalSpan = 2;
        rtext.setLayoutData(gd);
        rtext.setFont("code", JFaceResources.getTextFont());
        rtext.setText(option2Message.toString(), true, false);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        Composite composite1 = toolkit.createComposite(parentComposite);
        GridLayout layout1 = new GridLayout(2, false);
        // Zero margin keeps the nested row aligned with the message text above it.
        layout1.marginWidth = 0;
        composite1.setLayout(layout1);
        composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridData gdlftSection = new GridData(SWT.FILL, SWT.FILL, false, true);
        Composite leftSection = toolkit.createComposite(composite1);
        leftSection.setLayoutData(gdlftSection);
        leftSection.setLayout(new FillLayout());
        FormText leftFormText = toolkit.createFormText(leftSection, true);
        StringBuffer bf = new StringBuffer();
        bf.append("<form>");
        bf.append(Messages.$("LoginWizard.synchonizeScrnIBS5"));
        bf.append("</form>");
        leftFormText.setText(bf.toString(), true, false);
        GridData gdRightSection = new GridData(SWT.FILL, SWT.FILL, true, true);
        Canvas canvas = new Canvas(composite1, SWT.NONE);
        canvas.setLayoutData(gdRightSection);
        canvas.setBackground(composite1.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The listener scales the image to the canvas on every repaint, so the picture follows
        // window resizing.
        canvas.addPaintListener(new CanvasRepaintListener(canvas, synchornizeImage));
        composite1.setLayoutData(gdRightSection);

        return parentComposite;

    }

    /**
     * First step of the other-PC option: a step-one picture over a text block with instructions
     * whose third part depends on the runtime environment.
     */
    Composite createIBS5OnOtherPC1Scrn(Composite parent)
    {
        Composite parentComposite = toolkit.createComposite(parent);
        parentComposite.setLayout(new GridLayout());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 2;

        Canvas canvas = new Canvas(parentComposite, SWT.NONE);
        canvas.setLayoutData(gd);
        canvas.setBackground(parentComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        canvas.addPaintListener(new CanvasRepaintListener(canvas, ibs5ToIbs6Step1));

        Composite composite1 = toolkit.createComposite(parentComposite);

        composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite1.setBackground(parentComposite.getDisplay().getSystemColor(SWT.COLOR_RED));
        composite1.setLayout(new FillLayout());
        FormText rightFormText = toolkit.createFormText(composite1, true);

        StringBuffer bf = new StringBuffer();
        bf.append("<form>");

        bf.append(Messages.$("LoginWizard.ibs5OnOtherPCMsg1"));

        bf.append(Messages.$("LoginWizard.ibs5OnOtherPCMsg2"));

        // PROD and ODD share one wording of the third part; every other environment uses the beta
        // wording.
        Environment environment = WizardActivator.getIsabelEnvironment().getIsabelRuntimeEnvironment();
        if (environment.equals(Environment.PROD) || environment.equals(Environment.ODD))
        {
            bf.append(Messages.$("LoginWizard.ibs5OnOtherPCMsg3.prod"));
        }
        else
        {
            bf.append(Messages.$("LoginWizard.ibs5OnOtherPCMsg3.beta"));
        }

        bf.append(Messages.$("LoginWizard.ibs5OnOtherPCMsg4"));
        bf.append(Messages.$("LoginWizard.ibs5OnOtherPCMsg5"));
        bf.append(Messages.$("LoginWizard.ibs5OnOtherPCMsg6"));
        bf.append("</form>");

        // The second true expands plain URLs into hyperlinks, so addresses in the messages become
        // clickable and reach the listener below.
        rightFormText.setText(bf.toString(), true, true);
        // handle hyperlink events
        rightFormText.addHyperlinkListener(new HyperlinkAdapter()
        {

            @Override
            public void linkActivated(HyperlinkEvent e)
            {
                logger.info("Trying to open link : " + e.getHref());
                // Hands the link target to the operating system's default program for that target,
                // such as a browser for a web address.
                Program.launch(((String) e.getHref()));

            }
        });

        return parentComposite;

    }

    /**
     * Second step of the other-PC option, reached through Next: the step-two picture, its
     * instructions, and below them the synchronize text next to the synchronize picture.
     */
    Composite createIBS5OnOtherPC2Scrn(Composite parent)
    {
        Composite parentComposite = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout(2, false);
        parentComposite.setLayout(layout);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
        gd.horizontalSpan = 2;

        Canvas canvas = new Canvas(parentComposite, SWT.NONE);
        canvas.setLayoutData(gd);
        canvas.setBackground(parentComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        canvas.addPaintListener(new CanvasRepaintListener(canvas, ibs5ToIbs6Step2));

        FormText text = toolkit.createFormText(parentComposite, true);

        StringBuffer bf = new StringBuffer();
        bf.append("<form>");
        bf.append(Messages.$("LoginWizard.ibs5OnOtherPC2ScrnMsg1"));
        bf.append(Messages.$("LoginWizard.ibs5OnOtherPC2ScrnMsg2"));
        bf.append(Messages.$("LoginWizard.ibs5OnOtherPC2ScrnMsg3"));

        bf.append("</form>");
        text.setText(bf.toString(), true, false);

        gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
        gd.horizontalSpan = 2;
        text.setLayoutData(gd);

        FormText synchornizeText = toolkit.createFormText(parentComposite, true);
        gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
        synchornizeText.setLayoutData(gd);

        StringBuffer synchornizeTextBF = new StringBuffer();
        synchornizeTextBF.append("<form>");
        synchornizeTextBF.append(Messages.$("LoginWizard.synchonizeScrnIBS5"));
        synchornizeTextBF.append("</form>");
        synchornizeText.setText(synchornizeTextBF.toString(), true, false);

        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The width hint gives the picture column a 200 pixel starting width when the layout
        // computes the preferred size.
        gd.widthHint = 200;
        Canvas synchornizeCanvas = new Canvas(parentComposite, SWT.NONE);
        synchornizeCanvas.setLayoutData(gd);
        synchornizeCanvas.setBackground(parentComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        synchornizeCanvas.addPaintListener(new CanvasRepaintListener(synchornizeCanvas, synchornizeImage));
        return parentComposite;

    }

    /**
     * Panel for the no-IBS5 option: text about leaving with Close on top, then IBS6 synchronize
     * text beside the synchronize picture.
     */
    Composite createIBS5NotPresentOnPComposite(Composite parent)
    {
        Composite parentComposite = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        parentComposite.setLayout(layout);

        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        FormText textTop = toolkit.createFormText(parentComposite, true);
        textTop.setLayoutData(gd);

        StringBuffer topTextBF = new StringBuffer();
        topTextBF.append("<form>");
        topTextBF.append(Messages.$("LoginWizard.clickToCancel"));
        topTextBF.append("</form>");
        textTop.setText(topTextBF.toString(), true, false);

        Composite composite1 = toolkit.createComposite(parentComposite);
        GridLayout layout1 = new GridLayout(2, false);
        layout1.marginWidth = 0;
        composite1.setLayout(layout1);
        composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridData gdlftSection = new GridData(SWT.FILL, SWT.FILL, false, true);
        Composite leftSection = toolkit.createComposite(composite1);
        leftSection.setLayoutData(gdlftSection);
        leftSection.setBackground(composite1.getDisplay().getSystemColor(SWT.COLOR_CYAN));
        leftSection.setLayout(new FillLayout());
        FormText text = toolkit.createFormText(leftSection, true);
        StringBuffer bf = new StringBuffer();
        bf.append("<form>");
        bf.append(Messages.$("LoginWizard.synchonizeScrnIBS6"));
        bf.append("</form>");
        text.setText(bf.toString(), true, false);

        GridData gdRightSection = new GridData(SWT.FILL, SWT.FILL, true, true);
        Canvas canvas = new Canvas(composite1, SWT.NONE);
        canvas.setLayoutData(gdRightSection);
        canvas.setBackground(composite1.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        canvas.addPaintListener(new CanvasRepaintListener(canvas, synchornizeImage));

        return parentComposite;

    }

    /**
     * Draws one image into one canvas, shrinking it proportionally when the canvas is smaller than
     * the image and never enlarging it.
     */
    private class CanvasRepaintListener implements PaintListener
    {
        private Canvas canvas;
        private Image image;

        public CanvasRepaintListener(Canvas canvas, Image image)
        {
            this.canvas = canvas;
            this.image = image;
        }

        @Override
        public void paintControl(PaintEvent event)
        {
            /* draw the positioned image on the canvas */
            Rectangle clientRect = canvas.getClientArea();
            if (clientRect == null)
            {
                if (image != null)
                {
                    event.gc.drawImage(image, 0, 0);
                }
            }
            else if (image != null)
            {
                Rectangle imageRect = image.getBounds();
                // When the canvas is at least as large as the image in both directions, the image
                // is drawn unscaled at the top-left corner.
                if (clientRect.width >= imageRect.width && clientRect.height >= imageRect.height)
                {
                    event.gc.drawImage(image, 0, 0);
                }
                else
                {
                    // The larger of the two ratios decides, so both dimensions fit; for a 400x300
                    // image in a 200x200 canvas the ratios are 2.0 and 1.5, zoom is 2.0, and the
                    // image is drawn as 200x150 at the client origin.
                    float zoom = Math.max((float) imageRect.width / clientRect.width, (float) imageRect.height / clientRect.height);
                    event.gc.drawImage(image, imageRect.x, imageRect.y, imageRect.width, imageRect.height, clientRect.x, clientRect.y, (int) (imageRect.width / zoom),
                            (int) (imageRect.height / zoom));
                }
            }

        }

    }

    /**
     * Thin three-pixel-high line spanning the form width, used above and below the middle panel.
     */
    void addSeparator()
    {
        Composite separatorComposite = toolkit.createCompositeSeparator(form.getBody());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.heightHint = 3;
        separatorComposite.setLayoutData(gd);
    }

    /**
     * Right-aligned row of four buttons: Next/Previous, Print, Import, Close. Next and Print start
     * hidden and are only shown for the other-PC option.
     */
    void addButtonSection()
    {
        Composite composite = toolkit.createComposite(form.getBody());
        GridData data = new GridData();
        data.horizontalAlignment = GridData.END;
        composite.setLayoutData(data);
        composite.setLayout(new GridLayout(4, false));
        // Created with the Previous label first so the GC below measures with the button's real
        // font, and the label is switched to Next afterwards.
        nextBtn = toolkit.createButton(composite, Messages.$("LoginWizard.previous"), SWT.PUSH);
        final int MARGIN_WIDTH = 8;

        // calculate the width dynamically.
        GC gc = new GC(nextBtn);
        gc.setFont(nextBtn.getFont());
        Point point1 = gc.textExtent(Messages.$("LoginWizard.previous"));
        Point point2 = gc.textExtent(Messages.$("LoginWizard.next"));

        // Uses the wider of the two labels so the button never resizes when its text flips; for
        // labels 60 and 40 pixels wide the width hint is 60 + 2 * 8 = 76.
        Point dim = null;
        if (point1.x > point2.x)
        {
            dim = point1;
        }
        else
        {
            dim = point2;
        }
        // The GC holds an operating-system resource and is released as soon as the measurement is
        // done.
        gc.dispose();
        data = new GridData();
        data.widthHint = dim.x + (2 * MARGIN_WIDTH);

        nextBtn.setLayoutData(data);

        nextBtn.addSelectionListener(listener);
        nextBtn.setVisible(false);
        printBtn = toolkit.createButton(composite, Messages.$("ImportWizard.print"), SWT.PUSH);
        printBtn.addSelectionListener(listener);
        printBtn.setVisible(false);
        importBtn = toolkit.createButton(composite, Messages.$("ImportWizard.import"), SWT.PUSH);
        importBtn.addSelectionListener(listener);
        closeBtn = toolkit.createButton(composite, Messages.$("ImportWizard.close"), SWT.PUSH);
        closeBtn.addSelectionListener(listener);

        nextBtn.setText(Messages.$("LoginWizard.next"));
        // The label was just set to Next, so this only depends on the other-PC selection: that
        // option starts on step one with Import disabled until the user has moved to step two.
        if (optionIBS5OnOtherPC != null && optionIBS5OnOtherPC.getSelection() && nextBtn.getText().equals(Messages.$("LoginWizard.next")))
        {
            nextBtn.setVisible(true);
            printBtn.setVisible(true);
            importBtn.setEnabled(false);
        }
        if (optionIBS5OnPC.getSelection())
        {
            importBtn.setEnabled(true);
        }
    }

    /**
     * Dispatches on the clicked button's label, so any change to the localized texts must keep the
     * Print, Import, Close, Next and Previous strings distinct.
     */
    private class ButtonSelection extends SelectionAdapter
    {

        @Override
        public void widgetSelected(SelectionEvent event)
        {
            if (event.widget instanceof Button)
            {
                Button button = (Button) event.widget;
                if (button.getText().equals(Messages.$("ImportWizard.print")))
                {
                    print();
                }
                else if (button.getText().equals(Messages.$("ImportWizard.import")))
                {

                    try
                    {
                        // The other-PC option imports from a file the user picks; the on-PC option
                        // runs the collector. With the no-IBS5 option Import is hidden, so neither
                        // branch is taken.
                        if (optionIBS5OnOtherPC.getSelection())
                        {
                            importIbs5FromFile();

                        }
                        else if (optionIBS5OnPC.getSelection())
                        {
                            importIbs5WithCollector();

                        }
                    }
                    catch (Exception ex)
                    {
                        // Catches anything the import methods let escape, reports the generic
                        // failure, and keeps the window open.
                        logger.fatal(ex, ex);
                        openErrorDialog(Messages.$("ImportWizard.IBS5importfailed"));
                        wizardCanbeClosed = false;
                    }
                    finally
                    {
                        // Runs after both success and failure, so the window closes only when the
                        // import method left the flag true.
                        if (wizardCanbeClosed)
                        {
                            close();
                        }
                    }

                }
                else if (button.getText().equals(Messages.$("ImportWizard.close")))
                {
                    askForClose();
                }
                else if (button.getText().trim().equals(Messages.$("LoginWizard.next")))
                {
                    button.setText(Messages.$("LoginWizard.previous"));
                    printBtn.setEnabled(false);
                    importBtn.setEnabled(true);
                    // The old panel must be disposed before the new one is created in the same
                    // container, otherwise both would occupy the grid and the new one would be
                    // pushed below.
                    if (middleComposite != null && !middleComposite.isDisposed())
                    {
                        middleComposite.dispose();
                        middleComposite = null;
                    }
                    middleComposite = createIBS5OnOtherPC2Scrn(middleContainer);
                    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
                    middleComposite.setLayoutData(gd);
                    // Needed because panels created after the container was first laid out get no
                    // size until the container lays out again.
                    middleContainer.layout();
                }
                else if (button.getText().equals(Messages.$("LoginWizard.previous")))
                {
                    // Going back restores the step-one panel, re-enables Print and disables
                    // Import, which mirrors the state set up for that option.
                    button.setText(Messages.$("LoginWizard.next"));
                    printBtn.setEnabled(true);
                    importBtn.setEnabled(false);
                    if (middleComposite != null && !middleComposite.isDisposed())
                    {
                        middleComposite.dispose();
                        middleComposite = null;
                    }
                    middleComposite = createIBS5OnOtherPC1Scrn(middleContainer);
                    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
                    middleComposite.setLayoutData(gd);
                    middleContainer.layout();
                }

            }
        }

        /**
         * Prints the part of the screen covered by the window: the whole display is captured into
         * an image, then the shell's rectangle of that image is drawn onto a printer page.
         */
        private void print()
        {
            try
            {
                GC gc = new GC(Display.getCurrent()); // creates a GC for entire screen
                // The image has the size of the full display so the shell's on-screen coordinates
                // can be used directly as the source rectangle when printing.
                Image image = new Image(Display.getCurrent(), Display.getCurrent().getBounds());
                gc.copyArea(image, 0, 0); // move the GC contents into the Image

                gc.dispose(); // dispose the GC
                PrintDialog d = new PrintDialog(getShell(), SWT.NONE);
                // A null result means the user cancelled the print dialog, and nothing is printed.
                PrinterData data = d.open();
                if (data != null)
                {
                    // create a printer object with the data entered using print dialog
                    // on the basis of that new GC is created and on that
                    // GC the image is drawn

                    Printer printer = new Printer(data);
                    Point screenDPI = getShell().getDisplay().getDPI();
                    Point printerDPI = printer.getDPI();

                    // Integer ratio of printer to screen resolution used to enlarge the capture on
                    // paper; with 600 and 96 DPI it is 6 after truncation, so a 700x600 shell
                    // prints as 4200x3600 printer pixels.
                    int scaleFactor = printerDPI.x / screenDPI.x;
                    // Trimming a zero rectangle yields the page's unprintable margin as negative
                    // offsets, so drawing at -trim.x, -trim.y puts the image at the physical page
                    // corner.
                    Rectangle trim = printer.computeTrim(0, 0, 0, 0);
                    if (printer.startJob(Messages.$("ImportWizard.printinginfo")))
                    {
                        if (printer.startPage())
                        {
                            GC gcPrinter = new GC(printer);

                            // The screen image belongs to the display device; a printer needs its
                            // own Image built from the same pixel data before it can be drawn on a
                            // printer GC.
                            Image printerImage = new Image(printer, image.getImageData()); // create Image that has ImageData

                            Rectangle bounds = getShell().getBounds(); // the bounds of the wizard shell

                            // draw the image into the printer's GC
                            gcPrinter.drawImage(printerImage, bounds.x, bounds.y, bounds.width, bounds.height, -trim.x, -trim.y, scaleFactor * bounds.width, scaleFactor
                                    * bounds.height);

                            image.dispose(); // dispose both images and GCs
                            printerImage.dispose();
                            gcPrinter.dispose();
                            printer.endPage(); // end the current page (sends the information to the printer driver)
                        }
                    }
                    printer.endJob(); // end the current print job
                    printer.dispose(); // dispose the printer
                }

            }
            catch (Exception e)
            {
                // Printing errors are only logged; the wizard stays open and no message is shown.
                logger.error("Error : ", e);
            }
        }
    }

    /**
     * Shared by the Close button and the window's close box. With the no-IBS5 option it closes
     * without asking and then tells the service the IBS5 import step is finished; otherwise it
     * closes only if the user confirms.
     */
    private void askForClose()
    {
        if (optionIBS5NotPresent != null && optionIBS5NotPresent.getSelection())
        {
            wizardCanbeClosed = true;
            close();
            WizardActivator.getIbs5SynchronizationService().importIbs5DataCompleted();
        }
        else
        {
            if (MessageDialog.openQuestion(getShell(), Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages.$("LoginWizard.closeMsg")))
            {
                close();
            }
        }
    }

    /**
     * Update the Middle composite on the basis of the user selection passed as argument to this method.
     * 
     * @param optionType
     */
    private void updateMiddleCompositeOnOptionSelection(OPTIONTYPE optionType)
    {
        // Delete the Composite currently shown and create a new composite
        // based on the option to be displayed to the user.
        if (middleComposite != null && !middleComposite.isDisposed())
        {
            middleComposite.dispose();
            middleComposite = null;
        }
        if (optionType.equals(OPTIONTYPE.IBS5ONOTHERPC))
        {
            middleComposite = createIBS5OnOtherPC1Scrn(middleContainer);
            updateButtonsOnOptionSelection(optionType);
        }
        else if (optionType.equals(OPTIONTYPE.IBS5ONPC))
        {
            middleComposite = createIBS5OnPComposite(middleContainer);
            updateButtonsOnOptionSelection(optionType);
        }
        else
        {
            // -- If we get here, this means that the user has selected that IBS5 is not installed .
            middleComposite = createIBS5NotPresentOnPComposite(middleContainer);
            updateButtonsOnOptionSelection(optionType);

        }

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        middleComposite.setLayoutData(gd);
        middleContainer.layout();
    }

    /**
     * Button rules per option: other-PC shows all buttons with Import disabled until step two;
     * on-PC hides Next and Print and enables Import; no-IBS5 leaves only Close visible.
     */
    private void updateButtonsOnOptionSelection(OPTIONTYPE optionType)
    {
        if (optionType.equals(OPTIONTYPE.IBS5ONOTHERPC))
        {
            nextBtn.setVisible(true);
            printBtn.setVisible(true);
            importBtn.setVisible(true);
            importBtn.setEnabled(false);

            // A new step-one panel was just built, so a label still reading Previous from an
            // earlier visit to step two is reset to match it.
            if (nextBtn.getText().equals(Messages.$("LoginWizard.previous")))
            {
                nextBtn.setText(Messages.$("LoginWizard.next"));
            }
        }
        else if (optionType.equals(OPTIONTYPE.IBS5ONPC))
        {
            nextBtn.setVisible(false);
            printBtn.setVisible(false);
            importBtn.setVisible(true);
            importBtn.setEnabled(true);

        }
        else
        {
            nextBtn.setVisible(false);
            printBtn.setVisible(false);
            importBtn.setVisible(false);
        }
    }

    /**
     * The images were created in the constructor and are operating-system resources that this
     * window owns, so they are released here; the disposed checks keep a second close from
     * disposing them twice.
     */
    @Override
    public boolean close()
    {

        if (optionIBS5OnOtherPC != null && !optionIBS5OnOtherPC.isDisposed())
        {
            optionIBS5OnOtherPC.removeSelectionListener(optionListener);
        }
        if (optionIBS5OnPC != null && !optionIBS5OnPC.isDisposed())
        {
            optionIBS5OnPC.removeSelectionListener(optionListener);
        }
        if (synchornizeImage != null && !synchornizeImage.isDisposed())
        {
            synchornizeImage.dispose();
        }
        if (ibs5ToIbs6Step1 != null && !ibs5ToIbs6Step1.isDisposed())
        {
            ibs5ToIbs6Step1.dispose();
        }
        if (ibs5ToIbs6Step2 != null && !ibs5ToIbs6Step2.isDisposed())
        {
            ibs5ToIbs6Step2.dispose();
        }
        return super.close();
    }

    /**
     * Routes the window's close box through the same confirmation as the Close button instead of
     * closing at once.
     */
    protected void handleShellCloseEvent()
    {
        askForClose();
    }

    private void openErrorDialog(String errorMsg)
    {
        MessageDialog.openError(getShell(), Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), errorMsg);
        // Every error dialog also clears the close flag, so callers that check it afterwards keep
        // the window open.
        wizardCanbeClosed = false;
    }

    /**
     * Button 0 is OK, which opens the download address taken from the messages; Cancel or
     * dismissing the dialog returns another value and does nothing more.
     */
    private void notifyUserNoIbs5ExtractorInstalled()
    {
        MessageDialog dialog = new MessageDialog(getShell(), Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), null, Messages.$("ibs5.import.extractorNotPresent"),
                MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);

        wizardCanbeClosed = false;

        int result = dialog.open();

        if (result == 0)
        {
            Program.launch(Messages.$("ibs5.import.extractoter.downloadsite"));
        }
    }

    private void openImportCompletedSuccesfulDialog()
    {
        MessageDialog.openInformation(getShell(), Messages.$("ibs5.import.success.title"), Messages.$("ibs5.import.success.message"));
    }

    /**
     * Deals with the ibs5.xml file in the temporary location after a collector import: the user
     * either deletes it or keeps it, in which case it is renamed with a timestamp so a later run
     * can write a fresh ibs5.xml.
     */
    private void handleExtractedIbs5File()
    {
        File file = new File(WizardActivator.getIsabelEnvironment().getTempLocation() + File.separator + "ibs5.xml");

        if (file.exists())
        {
            if (MessageDialog.openQuestion(getShell(), Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages.$("IBS5IMPORT.confirmDeleteFile1") + " "
                    + file.getAbsolutePath() + "." + Messages.$("IBS5IMPORT.confirmDeleteFile2")))
            {
                if (file.delete())
                {
                    MessageDialog.openInformation(getShell(), Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages.$("IBS5IMPORT.deleteInfo"));
                }
                else
                {
                    logger.error("Error in deleting the selected File : " + file.getAbsolutePath());
                }

            }
            else
            {
                String timeStamp = "_" + DateTimeUtil.getTimeStamp() + ".xml";
                String path = file.getAbsolutePath();
                // Only the file name part changes: ibs5.xml becomes ibs5_ followed by the
                // timestamp and .xml, in the same folder.
                path = path.replace(file.getName(), file.getName().replace(".xml", timeStamp));

                file.renameTo(new File(path));

            }
        }
    }

    /**
     * The progress dialog is opened before the file chooser, and every exit path, including a
     * cancelled chooser, closes it again.
     */
    private void importIbs5FromFile()
    {
        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        dialog.open();
        final IProgressMonitor progressMonitor = dialog.getProgressMonitor();
        wizardCanbeClosed = false;
        FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
        fd.setFilterNames(new String[]
        { "*.xml" });
        fd.setFilterExtensions(new String[]
        { "*.xml" });
        // A null result means the user cancelled the chooser; the flag stays false and the window
        // remains open.
        String selected = fd.open();
        if (selected != null)
        {
            try
            {
                File file = new File(selected);

                // Runs on the UI thread while the progress dialog is open; the file path is turned
                // into a URL because that is what the service takes.
                WizardActivator.getIbs5SynchronizationService().synchronizeIbs5Data(progressMonitor, file.toURI().toURL());
                dialog.close();
                openImportCompletedSuccesfulDialog();
                wizardCanbeClosed = true;
            }
            catch (Ibs5FileNotFoundException ex)
            {
                dialog.close();
                openErrorDialog(Messages.$("ImportWizard.fileNotFound"));
            }
            catch (IllegalFileFormatException ex)
            {
                dialog.close();
                openErrorDialog(Messages.$("ImportWizard.importfailed"));
            }
            catch (NoBankAccountInfoException ex)
            {
                dialog.close();
                openErrorDialog(Messages.$("ImportWizard.noAcctsToImportFromFile"));
            }
            catch (Exception ex)
            {
                dialog.close();
                openErrorDialog(Messages.$("ImportWizard.IBS5importfailed"));
                logger.error(ex, ex);
            }
        }
        else
        {
            dialog.close();
        }
    }

    /**
     * Unlike the file import, this method closes the window itself on success, after dealing with
     * the extracted file.
     */
    private void importIbs5WithCollector()
    {
        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        dialog.open();
        final IProgressMonitor progressMonitor = dialog.getProgressMonitor();
        wizardCanbeClosed = false;
        try
        {
            WizardActivator.getIbs5SynchronizationService().collectAndSynchronizeIbs5Data(progressMonitor);
            dialog.close();
            openImportCompletedSuccesfulDialog();
            // Set before handling the extracted file, so the window still closes when the user
            // only chooses between deleting and keeping it.
            wizardCanbeClosed = true;
            handleExtractedIbs5File();
        }
        catch (Ibs5ExtractorNotInstalled e)
        {
            dialog.close();
            notifyUserNoIbs5ExtractorInstalled();
        }
        catch (Ibs5FileNotFoundException ex)
        {
            dialog.close();
            openErrorDialog(Messages.$("ImportWizard.IBS5fileNotFound"));
        }
        catch (IllegalFileFormatException ex)
        {
            dialog.close();
            openErrorDialog(Messages.$("ibs5.import.extractor.importFailed"));
        }
        catch (NoBankAccountInfoException ex)
        {
            dialog.close();
            openErrorDialog(Messages.$("ImportWizard.noAcctsToImport"));
        }
        catch (Exception ex)
        {
            dialog.close();
            openErrorDialog(Messages.$("ImportWizard.IBS5importfailed"));
            logger.error(ex, ex);
        }
        if (wizardCanbeClosed)
        {
            close();
        }
    }
}
