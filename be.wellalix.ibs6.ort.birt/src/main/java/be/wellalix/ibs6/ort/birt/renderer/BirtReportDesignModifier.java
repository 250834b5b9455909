/*
 * Loads a BIRT report design through one shared design session, repoints its data sets at a newly
 * added XML ODA data source, and saves or closes the result. getInstance builds the design engine
 * and session once, using the locale of the messages bundle. createDesignHandle must open a design
 * first, because createNewDataSource, changeDataSet and saveAs do nothing while no design is held.
 * modifyReport adds the data source first and then binds each named data set to the stored name of
 * that source.
 */
package be.wellalix.ibs6.ort.birt.renderer;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.net.URL;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

public class BirtReportDesignModifier {
	private static BirtReportDesignModifier designModifier;
	
	// DesignEngine - SessionHandle
	DesignEngine designEngine;
	SessionHandle session;
	
	// ReportDesignHandle - ElementFactory
	// Datasource - Dataset
	ReportDesignHandle designHandle;
	ElementFactory elementFactory;
	String dataSource;
	
	/**
	 * Becomes true when the constructor has run, which happens on the first getInstance call.
	 */
	public static boolean created = false;
	
	private BirtReportDesignModifier() {
		DesignConfig config = new DesignConfig();
		
		designEngine = new DesignEngine(config);
		ULocale uLocale = Messages.getMessagesBundle().getULocale();
 
		session = designEngine.newSessionHandle(uLocale);
		created = true;
	}
	
	/**
	 * Creates the single instance on the first call; later calls return that same instance and its
	 * session.
	 */
	public static BirtReportDesignModifier getInstance() {
		if (designModifier == null)
			designModifier = new BirtReportDesignModifier();
		
		return designModifier;
	}
	
	public ElementFactory getElementFactory() {
		return elementFactory;
	}
	
	public ReportDesignHandle getReportDesignHandle() {
		return designHandle;
	}
	
	/**
	 * Order matters because changeDataSet binds to the name that createNewDataSource stored. For
	 * example, modifyReport("src", "a.xml", "ds1", "ds2") adds source src and then points ds1 and
	 * ds2 at it. A SemanticException is only printed, and any data sets after the one that failed
	 * are left unchanged.
	 */
	public void modifyReport(String dataSourceName, String fileList, String... dataSetNames) {
		try {
			createNewDataSource(dataSourceName, fileList);
			for (String dataSetName : dataSetNames)
				changeDataSet(dataSetName);
		} catch (SemanticException e) {
			e.printStackTrace ();
		}
	}
	
	public void createDesignHandle(URL designFileUrl) {
		// Returns without a message, and any design opened earlier stays held.
		if (designFileUrl == null || session == null) {
			return;
		}
		
		try {
			designHandle = session.openDesign(designFileUrl, designFileUrl
					.openStream());
			elementFactory = designHandle.getElementFactory();
			// On failure the error goes to stderr, and designHandle and elementFactory keep
			// whatever they held before.
			designHandle.addCss(ICommonConstant.CSS_PATH + "/report.css");
		} catch (Exception ex) {
			System.err.println("Report " + designFileUrl.getFile()
					+ " not opened!\nReason is " + ex.toString());
		}
	}
	
	public void createNewDataSource(String dataSource, String fileList) 
			throws SemanticException {
		if (designHandle == null)
			return;
		
		// Stored so that later changeDataSet calls bind to this source.
		this.dataSource = dataSource;
		
		OdaDataSourceHandle handle = elementFactory.newOdaDataSource(
				this.dataSource, "org.eclipse.birt.report.data.oda.xml");
		handle.setProperty("FILELIST", fileList);
		designHandle.getDataSources().add(handle);
	}
	
	public void changeDataSet(String dataSetName) throws SemanticException {
		if (designHandle == null)
			return;
		
		// The name is trimmed before the lookup, so " ds1 " finds ds1.
		designHandle.findDataSet(dataSetName.trim())
			.setDataSource(dataSource);
	}
	
	public void saveAs(String outputFile) throws IOException {
		if (designHandle == null)
			return;
		
		designHandle.saveAs(outputFile);
	}
	
	public void close() {
		if (designHandle != null)
			designHandle.close();
	}
}
