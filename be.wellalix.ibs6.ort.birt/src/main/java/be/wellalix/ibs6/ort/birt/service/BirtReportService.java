package be.wellalix.ibs6.ort.birt.service;

import be.wellalix.ibs6.ort.model.Report;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;

/**
 * This class can be used to generate a report from file using birt generation
 * toolkit.
 * 
 */
public interface BirtReportService {

	/**
	 * Returns the report data source file based on the report name and data
	 * source name
	 * 
	 * @param reportName
	 *            : the report name
	 * @param dataFileName
	 *            : the data file name
	 * @param data
	 *            : the object data who use to populate the data source file
	 * @param dataType
	 *            : the object type who use to instantiate JAXB context
	 * @return the data source file
	 */
	File getReportDataFile(String reportName, String dataFileName, Object data, Class<?> dataType);

	/**
	 * Populates the data source file based on the given data object
	 * 
	 * @param dataFile
	 *            : the data file
	 * @param data
	 *            : the object data who use to run the populate process
	 * @param dataType
	 *            : the object type who use to instantiate JAXB context
	 */
	void populateReportDataFile(File dataFile, Object data, Class<?> dataType);

	/**
	 * Creates a report design based on the given report design file. a dynamic
	 * report object will be created and attached to the report design
	 * 
	 * @param report
	 *            : the report who will be the annotation between the report
	 *            design and table handle objects
	 * @param dataFile
	 *            : the data file
	 * @param reportName
	 *            : the report name
	 * @param designURL
	 *            : the report design URL
	 * @param savePath
	 *            : the report file path
	 * @param columns
	 *            : the data report table columns
	 * @param columnsWidth
	 *            : the report column width
	 * @return the saved report file path
	 */
	String createDynamicReportDesign(Report report, File dataFile, String reportName, URL designURL, String savePath,
			String[] columns, Map<String, String> columnsWidth);

	/**
	 * Creates a report design based on the given report design file
	 * 
	 * @param report
	 *            : the report who will be the annotation between the report
	 *            design and table handle objects
	 * @param dataFile
	 *            : the data file
	 * @param designURL
	 *            : the report design URL
	 * @param reportName
	 *            : the report name
	 * @param savePath
	 *            : the report file path
	 * @param columns
	 *            : the data report table columns
	 * @param columnWidth
	 *            : the report column width
	 * @throws ParseException
	 *             if the project path is unable to parse
	 * @throws IOException
	 *             if the project path is unable to handle
	 */
	void createReportDesign(Report report, File dataFile, URL designURL, String reportName, String savePath,
			String[] columns, Map<String, String> columnWidth) throws IOException, ParseException;

	/**
	 * Creates a report design based on the given report design file. a dynamic
	 * report object will be created and attached to the report design
	 * 
	 * @param report
	 *            : the report who will be the annotation between the report
	 *            design and table handle objects
	 * @param dataFile
	 *            : the data file
	 * @param designURL
	 *            : the report design URL
	 * @param reportName
	 *            : the report name
	 * @param savePath
	 *            : the report file path
	 * @param columns
	 *            : the data report table columns
	 * @param columnWidth
	 *            : the report column width
	 * @throws ParseException
	 *             if the project path is unable to parse
	 * @throws IOException
	 *             if the project path is unable to handle
	 */
	void createFlexibleReportDesign(Report report, File dataFile, URL designURL, String reportName, String savePath,
			String[] columns, Map<String, String> columnWidth) throws IOException, ParseException;

	/**
	 * Renderer a report based on the given resources
	 * 
	 * @param classLoader
	 *            : the class loader used to load needed resources
	 * @param outputFormat
	 *            : whe report out put
	 * @param designFilePath
	 *            : the report resource
	 * @param fileOutputPath
	 *            : the report target file path
	 */
	void generateReport(ClassLoader classLoader, String outputFormat, String designFilePath, String fileOutputPath);

	/**
	 * Renderer a report based on the given resources
	 * 
	 * @param outputFormat
	 *            : whe report out put
	 * @param designFilePath
	 *            : the report resource
	 * @param fileOutputPath
	 *            : the report target file path
	 */
	void generateReport(String outputFormat, String designFilePath, String fileOutputPath);

}
