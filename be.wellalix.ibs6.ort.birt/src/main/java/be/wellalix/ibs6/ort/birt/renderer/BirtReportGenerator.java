/*
 * Runs and renders BIRT report designs, read from a file path or a URL, into an output file
 * through one shared report engine. getInstance creates the engine once from the platform factory.
 * Callers set the output format and output path beforehand, since each generateReport call reads
 * them when it builds the render options. Each call opens the design again, creates a fresh
 * run-and-render task with the messages bundle locale, stores the given class loader in the engine
 * config's app context, sets the render options, and then runs and closes the task. Engine and I/O
 * errors are logged as fatal rather than thrown.
 */
package be.wellalix.ibs6.ort.birt.renderer;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EXCELRenderOption;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLCompleteImageHandler;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IPDFRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;

public class BirtReportGenerator {
	
	private final Logger log = Logger.getLogger(this.getClass());
	private static BirtReportGenerator generator;
	
	private IReportEngine engine;
	private IRunAndRenderTask renderTask;
	
	private String outputFormat;
	private IRenderOption renderOption;
	private String outFilePath;
	/**
	 * Shared by every run, so a resource path or class loader placed here persists into later
	 * calls.
	 */
	private EngineConfig config = new EngineConfig();
	public static boolean created = false;
	
	private BirtReportGenerator() {
		final IReportEngineFactory FACTORY = (IReportEngineFactory) Platform
				.createFactoryObject("org.eclipse.birt.report.engine.ReportEngineFactory");
		this.engine = FACTORY.createReportEngine(this.config);
		created = true;
	}
	
	/**
	 * Creates the single instance and its engine on the first call; later calls reuse them.
	 */
	public static BirtReportGenerator getInstance() {
		if (generator == null)
			generator = new BirtReportGenerator();
		
		return generator;
	}
	
	/**
	 * Unlike the URL variant, this one also sets the resource path on the shared config.
	 */
	public void generateReport(String filePath, ClassLoader classloader) {
		if (filePath == null)
			return;
		
		try {
			FileInputStream isReportFile = new FileInputStream(filePath);
			this.config.setResourcePath(ICommonConstant.RESOURCE_PATH_SAVED);
			// Stored under PARENT_CLASSLOADER, replacing the loader from any earlier call.
			this.config.getAppContext().put("PARENT_CLASSLOADER", classloader);
			// Open the report design every time this method will be 
			// called in order to be sure that the report design
			// loading occurs anytime.
			IReportRunnable design = this.engine.openReportDesign(isReportFile);
			// create task to run and render the report,
			//
			this.renderTask = this.engine.createRunAndRenderTask(design);
			this.renderTask.setLocale(Messages.getMessagesBundle().getULocale());
			
	
			setRenderOptions();
			
			runTask(classloader);
			
		} catch (EngineException e) {
			this.log.fatal(e, e);
		} catch (FileNotFoundException e) {
			this.log.fatal(e, e);
		}			
	}
	
	public void generateReport(URL reportUrl, ClassLoader classloader) {
		if (reportUrl == null)
			return;
		
		try {			
			
			this.config.getAppContext().put("PARENT_CLASSLOADER", classloader);
			// An IOException from opening the stream is caught and logged below.
			InputStream isReportFile = reportUrl.openStream();
			// Open the report design every time this method will be 
			// called in order to be sure that the report design
			// loading occurs anytime.
			
			IReportRunnable design = this.engine.openReportDesign(isReportFile);
			// create task to run and render the report,
			//
			this.renderTask = this.engine.createRunAndRenderTask(design);
			this.renderTask.setLocale(Messages.getMessagesBundle().getULocale());
			
			setRenderOptions();
			
			runTask(classloader);
						
		} catch (EngineException e) {
			this.log.fatal(e, e);
		} catch (FileNotFoundException e) {
			this.log.fatal(e, e);
		} catch (IOException e) {
			this.log.fatal(e, e);
		}			
	}
	
	public String getOutputFormat() {
		return outputFormat;
	}
	
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}
	
	public void setFileOutputPath(String filePath) {
		this.outFilePath = filePath;
	}
	
	/**
	 * Must run after renderTask is created, because it sets the chosen option on that task. A pdf
	 * option sends page overflow to multiple pages, and an html option turns off pagination and
	 * produces a full page rather than an embeddable fragment. For any format other than pdf, html
	 * or xls, no option is passed to the task.
	 */
	void setRenderOptions() {
		// setup the render options, 
		// including the output format, and file name
		//
		this.renderOption = new RenderOption();
		this.renderOption.setOutputFormat(this.outputFormat);
		this.renderOption.setOutputFileName(this.outFilePath);
		
		if (this.renderOption.getOutputFormat().equals("pdf")) {
			PDFRenderOption pdfOptions = new PDFRenderOption(this.renderOption);

			// Set the render options pageOverflow property
			pdfOptions.setOption(IPDFRenderOption.PAGE_OVERFLOW, new Integer(IPDFRenderOption.OUTPUT_TO_MULTIPLE_PAGES));

			this.renderTask.setRenderOption(pdfOptions);
		} else if (this.renderOption.getOutputFormat().equals("html")) {
			HTMLRenderOption htmlOptions = new HTMLRenderOption(this.renderOption);

			htmlOptions.setHtmlPagination(false);
			htmlOptions.setEmbeddable(false);

			this.renderTask.setRenderOption(htmlOptions);
		} else if (this.renderOption.getOutputFormat().equals("xls")){
			// Built fresh instead of from renderOption, so the format and file name are copied
			// onto it explicitly.
			EXCELRenderOption excelOptions = new EXCELRenderOption();
			excelOptions.setOutputFormat(this.outputFormat);
			excelOptions.setOutputFileName(this.outFilePath);
			this.renderTask.setRenderOption(excelOptions);
		}
		
		HTMLCompleteImageHandler imageHandler = new HTMLCompleteImageHandler();
    	this.renderOption.setImageHandler(imageHandler);
	}
	
	/**
	 * The task is closed after its run and is not reused; the next generateReport call creates a
	 * new one.
	 */
	void runTask(ClassLoader classloader) throws EngineException {
		if (this.renderTask == null)
			return;
		
		this.renderTask.run();
		this.renderTask.close();
	}
	
	/**
	 * Releases the report engine held by the shared instance.
	 */
	public void closeEngine() {
		if (this.engine != null)
			this.engine.destroy();
	}
}
