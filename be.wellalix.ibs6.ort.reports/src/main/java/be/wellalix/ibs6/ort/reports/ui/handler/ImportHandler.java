package be.wellalix.ibs6.ort.reports.ui.handler;

import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo.Description;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.services.XmlService;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Action to import the report functionality
 * 
 * 
 */
public class ImportHandler extends AbstractHandler implements IHandler {
	
	/**
	 * The logger
	 */
	private Logger logger = Logger.getLogger(ImportHandler.class);
	
	/**
	 * The underlying shell.
	 */
	Shell shell;

	/**
	 * Command entry point. It resolves the shell once, so every dialog of this import shares the
	 * same parent.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Use the event's workbench window, falling back to the workbench's active window.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		// If the event carries no window, the shell is taken from the workbench's active window.
		shell = (window == null) ? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() : window.getShell();
		
		
		// Failures are only logged here, and the user sees no dialog for them.
		try {
			importXML();
		} catch (ParseException e) {
			logger.error("Error:", e);
		}
		
		// The command framework expects null as the result of execute.
		return null;
	}
	
	/**
	 * The action to import the report functionality
	 * @throws ParseException the exceptions which is thorown while parsing the dates
	 */
	void importXML() throws ParseException {

		// Every dialog needs a parent shell, so without one the import stops before any dialog
		// opens.
		if (shell == null) {
			logger.fatal("Shell is null return without doing any thing");
			return;
		}

		FileDialog fdlg = new FileDialog(shell);

		// The same pattern serves as filter name and extension, so the dialog offers "*.xml" as
		// its only choice.
		String[] filterExt = { "*.xml" };
		fdlg.setFilterNames(filterExt);
		fdlg.setFilterExtensions(filterExt);

		String fileName = fdlg.open();
		// A null result means the user cancelled the file dialog.
		if (fileName == null) {
			return;
		}

		XmlService xmlService = (XmlService) ReportsActivator
				.getXMLService(XmlService.class.getName());
		if (xmlService == null) {
			showErrorMessages("Import failed please try again");
			return;
		}

		// The context must know ExportMetaInfo before the file is unmarshalled.
		xmlService.createContext(ExportMetaInfo.class);

		File xmlFile = new File(fileName);

		createAndSaveDefaultReport(xmlFile, xmlService);

	}

	void createAndSaveDefaultReport(File xmlFile, XmlService xmlService) throws ParseException {

		ReportDao reportDao = ReportsActivator.getReportDao();
		// Without a DAO nothing can be saved, so the import stops with no message.
		if (reportDao == null) {
			return;
		}

		try {
						
			// find out if elements "exportMetaInfo" exists or not
			// If it doesn't exist, it could mean this is not a xml with the expected format.
			// If it does exist, it means this is a xml containing an exportMetaInfo object.
			// If this object is null after making the object from the xml, it means there is something wrong with the data in the file.
			boolean elementExists = xmlService.containsElement(xmlFile, "exportMetaInfo");
			if (!elementExists) {
				showErrorMessages(Messages.getString("ImportHandler.invalidFileformat"));
				return;
			}
			
			// Only the exportMetaInfo element is unmarshalled. A null element or a null value
			// means the content could not be mapped.
			@SuppressWarnings("unchecked")
			final JAXBElement<ExportMetaInfo> element = (JAXBElement<ExportMetaInfo>) xmlService
				.xmlToObjectUseStream(xmlFile, "exportMetaInfo",
						ExportMetaInfo.class);
			logger.debug("Object value is: " + element);
			
			
			if (element == null) {
				showErrorMessages(Messages.getString("ImportHandler.importFailed"));
				return;
			}
			
			
			final ExportMetaInfo exportMetaInfo = element.getValue();
			if (exportMetaInfo == null) {
				showErrorMessages(Messages.getString("ImportHandler.importFailed"));
				return;
			}
			
			Report report = new Report();
	
			// this name will be used in case of the user does not change the name in which case the next check will change this
			// variable to the new name.
			String name = exportMetaInfo.getName();
			
			// check to see if there is another report already existing with the same name.
			Report existing = reportDao.getByName(name);
			// On a name clash the user is asked for a new name. The validator rejects empty text,
			// the name from the file and any name already stored. On Cancel the import stops.
			if (existing != null) {
		
				InputDialog dlg = new InputDialog(shell,
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
						"", name,// NOI18N
						new IInputValidator() {
							public String isValid(String newText) {
								if (newText == null
										|| newText.isEmpty() || newText.equals(exportMetaInfo.getName())) {
									return Messages.getString("ReportWizardView.pleaseEnterUniqueReportName");
								} else {
									// check to see if there is another report already
									// existing with the same name.
									Report existing = reportDao.getByName(newText);
									if (existing != null) {
										logger.debug("Report already exist " + newText);
										return Messages.getString("ReportWizardView.pleaseEnterUniqueReportName");
									} else {
										return null;
									}
								}
							}
						});
				if (dlg.open() == Window.OK) {
					name = dlg.getValue();
				} else {
					return;
				}
			}

			
			// The criteria of the new report are emptied or created, so only criteria built from
			// the file end up in it.
			FilterCriteria filterCriteria = report.getFilterCriteria();
			if (filterCriteria != null
					&& filterCriteria.getCriteria() != null) {
				filterCriteria.removeAll();
			}
			if (filterCriteria == null) {
				filterCriteria = new FilterCriteria();
			}

			report.setName(name);
			
			report.setType(exportMetaInfo.getType());
			
			// Only one description is saved. The loop stops at the first entry that is null or has
			// no text, or at the first whose locale equals the bundle locale's toString form, such
			// as "fr_BE". Entries in other locales are skipped.
			List<Description> descriptions = exportMetaInfo.getDescriptions();
			if (descriptions != null) {
				for (Description description : descriptions) {
					if (description != null && description.getDescription() != null) {
						// Line breaks become spaces and outer whitespace is trimmed, so
						// "Monthly\nsummary" is stored as "Monthly summary".
						String[] desc = description.getDescription().split("\\s|\r\n|\r|\n");
						StringBuilder buff = new StringBuilder();
						for (String str : desc) {
							buff.append(str.trim()).append(" ");
						}
						logger.debug("Description :" + description.getDescription() + 
								" locale: " + description.getLocale());
						
						// compare the locale of the description with that of the current application
						// only save the description if it is of the same locale with the  current application
						if (description.getLocale() == null ||
								!description.getLocale().equals(Messages.getMessagesBundle().getLocale().toString())) {
							continue;
						}
						
						report.setDescription(buff.toString().trim());
					}
					break;
				}
			}
			
			// Here the flag comes from the file, whereas the util's default-report import always
			// sets it to true.
			report.setDefaultReport(exportMetaInfo.isDefaultReport());
			
			// The helpers add criteria in this order. filterCriteria is attached only after all of
			// them have run, so a freshly created instance is not lost.
			ImportHandlerUtil.processFilterCriteria(exportMetaInfo, filterCriteria);
			
			ImportHandlerUtil.processDateInfos(exportMetaInfo, filterCriteria);
			
			ImportHandlerUtil.processAmounts(exportMetaInfo, filterCriteria);
			
			ImportHandlerUtil.processLayout(exportMetaInfo, report);
			
			ImportHandlerUtil.processOptions(exportMetaInfo, report, filterCriteria);
			report.setFilterCriteria(filterCriteria);

			report.setLastModified(new Date());
			
			// finally save
			reportDao.save(report);
			
			showInfoMessages(Messages.getString("ImportHandler.importSuccessful"));
			
		} catch (XMLStreamException e) {
			// Malformed XML is reported as an invalid file format. Every other failure is only
			// logged.
			logger.error("Failed to import the report file " + xmlFile, e);
			showErrorMessages(Messages.getString("ImportHandler.invalidFileformat"));
		} catch (Exception e) {
			logger.fatal("Failed to import the report file " + xmlFile, e);
		}
	}
	
	/**
	 * helper method to show message dialog
	 * 
	 * @param message
	 *            the message to show
	 */
	private void showInfoMessages(String message) {
		MessageDialog.openInformation(
				shell, Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
				message);
	}
	
	/**
	 * helper method to show message dialog
	 * 
	 * @param message
	 *            the message to show
	 */
	private void showErrorMessages(String message) {
		MessageDialog.openError(
				shell, Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
				message);
	}
}
