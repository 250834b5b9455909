/*
 * Static helpers that resolve report files in a directory through FileUtil.getFile: the data file
 * gets ".xml" appended to its name, and the design path gets ".rptdesign" appended to the resolved
 * path.
 */
package be.wellalix.ibs6.ort.birt.renderer;

import be.wellalix.ibs6.ort.common.utils.FileUtil;

import java.io.File;

import org.apache.log4j.Logger;

public class BirtReportsPathHandler {

	static Logger logger = Logger.getLogger(BirtReportsPathHandler.class);

	public static File getReportDataFile(String dirPath, String xmlFileName) {
		return FileUtil.getFile(dirPath, xmlFileName + ".xml");
	}

	public static String getReportDesignPath(String dirPath, String rptFileName) {
		File reportFile = FileUtil.getFile(dirPath, rptFileName);
		return reportFile.getPath() + ".rptdesign";
	}

}
