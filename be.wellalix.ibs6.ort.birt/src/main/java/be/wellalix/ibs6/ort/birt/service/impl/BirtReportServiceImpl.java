/*
 * Builds and renders BIRT reports by delegating to helper objects: an injected XmlService writes
 * the data object as XML to a data file, BirtReportDesignModifier edits a design template to point
 * at that file's path, and BirtReportGenerator renders a saved design. A design is built in a
 * fixed sequence: open the design handle from the template URL, modify it, optionally add the
 * table, save it, then close the modifier on both success and failure. Saved designs and data
 * files are marked for deletion at JVM exit, so rendering must happen in the same process run.
 */
package be.wellalix.ibs6.ort.birt.service.impl;

import be.wellalix.ibs6.ort.birt.renderer.BirtReportDesignModifier;
import be.wellalix.ibs6.ort.birt.renderer.BirtReportGenerator;
import be.wellalix.ibs6.ort.birt.renderer.BirtReportTableModifier;
import be.wellalix.ibs6.ort.birt.renderer.BirtReportsPathHandler;
import be.wellalix.ibs6.ort.birt.service.BirtReportService;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.services.XmlService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.model.api.activity.SemanticException;

public class BirtReportServiceImpl implements BirtReportService {

	private final Logger logger = Logger.getLogger(getClass());

	/** The JAXB service. */
	private XmlService xmlService;

	/**
	 * Injection point for the XML service; until it is called, the data-file methods write
	 * nothing.
	 */
	public void bindXmlService(XmlService xmlService) {
		this.xmlService = xmlService;
	}

	/**
	 * Clears the field only if the same instance is being unbound, so unbinding an
	 * already-replaced service keeps the newer one.
	 */
	public void unbindXmlService(XmlService xmlService) {
		if (this.xmlService == xmlService) {
			this.xmlService = null;
		}
	}

	/**
	 * Format and output path are set on the generator before generateReport runs, because the
	 * render call reads them from the generator rather than taking them as arguments.
	 */
	@Override
	public void generateReport(ClassLoader classLoader, String outputFormat, String designFilePath,
			String fileOutputPath) {
		logger.debug("The file output path is :" + fileOutputPath);
		BirtReportGenerator generator = BirtReportGenerator.getInstance();
		generator.setOutputFormat(outputFormat);
		generator.setFileOutputPath(fileOutputPath);
		generator.generateReport(designFilePath, classLoader);
	}

	/**
	 * Unlike the other design methods, this one wraps IOException and SemanticException in a
	 * RuntimeException instead of declaring checked exceptions.
	 */
	@Override
	public String createDynamicReportDesign(Report report, File dataFile, String reportName, URL designURL,
			String savePath, String[] columns, Map<String, String> columnsWidth) {
		BirtReportDesignModifier designModifier = BirtReportDesignModifier.getInstance();
		designModifier.createDesignHandle(designURL);
		designModifier.modifyReport(reportName, dataFile.getPath(), columns);
		try {
			BirtReportTableModifier tableModifier = new BirtReportTableModifier(designModifier.getElementFactory(),
					designModifier.getReportDesignHandle());
			// The first column name is passed separately, so an empty columns array fails here
			// with ArrayIndexOutOfBoundsException.
			tableModifier.createTableHandle(report, columns[0], columnsWidth);
			designModifier.saveAs(savePath);
			logger.debug("The report save path is :" + savePath);
		} catch (IOException | SemanticException e) {
			logger.debug("Error occured while saving the report :", e);
			// Closes the modifier before rethrowing so the design handle is released on failure
			// too.
			designModifier.close();
			throw new RuntimeException("Failed to save the report design " + savePath, e);
		}
		designModifier.close();
		// Both files are temporary: they are removed only when the JVM exits, not after rendering.
		new File(savePath).deleteOnExit();
		dataFile.deleteOnExit();
		return savePath;
	}

	@Override
	public File getReportDataFile(String reportName, String dataFileName, Object data, Class<?> dataType) {

		// Returns null when no XmlService is bound, so callers must handle a null file.
		if (xmlService == null) {
			return null;
		}
		// A context is created for the given type on every call, so the serializer can handle this
		// data's class.
		xmlService.createContext(new Class[] { dataType });

		File file = BirtReportsPathHandler.getReportDataFile(reportName, dataFileName);
		xmlService.objectToXML(file, data);

		return file;
	}

	@Override
	public void populateReportDataFile(File dataFile, Object data, Class<?> dataType) {
		// Without a bound service this returns without writing, leaving the file unchanged.
		if (xmlService == null) {
			return;
		}
		xmlService.createContext(new Class[] { dataType });
		xmlService.objectToXML(dataFile, data);
	}

	@Override
	public void createReportDesign(Report report, File dataFile, URL designURL, String reportName, String savePath,
			String[] columns, Map<String, String> columnWidth) throws IOException, ParseException {
		BirtReportDesignModifier designModifier = BirtReportDesignModifier.getInstance();
		designModifier.createDesignHandle(designURL);
		designModifier.modifyReport(report.getName(), dataFile.getPath(), columns);
		try {
			designModifier.saveAs(savePath);
			logger.debug("The report save path is :" + savePath);
		} catch (IOException e) {
			logger.debug("Error occured while saving the report :", e);
			designModifier.close();
			// The original IOException is rethrown after closing.
			throw e;
		}
		designModifier.close();
		new File(savePath).deleteOnExit();
		dataFile.deleteOnExit();
	}

	@Override
	public void createFlexibleReportDesign(Report report, File dataFile, URL designURL, String reportName,
			String savePath, String[] columns, Map<String, String> columnWidth) throws IOException, ParseException {
		BirtReportDesignModifier designModifier = BirtReportDesignModifier.getInstance();
		designModifier.createDesignHandle(designURL);
		designModifier.modifyReport(report.getName(), dataFile.getPath(), columns);
		try {
			BirtReportTableModifier tableModifier = new BirtReportTableModifier(designModifier.getElementFactory(),
					designModifier.getReportDesignHandle());
			tableModifier.createTableHandle(report, columns[0], columnWidth);
			designModifier.saveAs(savePath);
			logger.debug("The report save path is :" + savePath);
		} catch (IOException e) {
			logger.debug("Error occured while saving the report :", e);
			designModifier.close();
			throw e;
		} catch (SemanticException e) {
			logger.debug("Error occured while saving the report :", e);
			designModifier.close();
			// Wrapped in IOException so the failure fits the method's declared exceptions.
			throw new IOException(e);
		}
		designModifier.close();
		new File(savePath).deleteOnExit();
		dataFile.deleteOnExit();
	}

	@Override
	public void generateReport(String outputFormat, String designFilePath, String fileOutputPath) {
		logger.debug("The file output path is :" + fileOutputPath);
		BirtReportGenerator generator = BirtReportGenerator.getInstance();
		generator.setOutputFormat(outputFormat);
		generator.setFileOutputPath(fileOutputPath);
		// Same as the other overload, but resources are loaded through this class's own class
		// loader.
		generator.generateReport(designFilePath, getClass().getClassLoader());
	}

}
