/*
 * Utility helpers for report design files: listing the .rptdesign files of a directory, stripping
 * a file name's extension, building a path inside a folder that is created on demand, and copying
 * one file's bytes to another.
 */
package be.wellalix.ibs6.ort.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

public class FileUtil
{
	
	public static File[] getFiles(File fDirectory)
	{
		File[] filelist = null;
		// A null argument or a path that is not a directory returns null rather than an empty
		// array, and listFiles itself may also return null.
		if (fDirectory == null)
			return filelist;

		if (fDirectory.isDirectory())
		{
			filelist = fDirectory.listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					// The suffix match is case-sensitive, so a name ending in ".RPTDESIGN" is
					// excluded.
					if (name.endsWith(".rptdesign"))
						return true;
					return false;
				}
			});
		}

		return filelist;
	}

	public static String getFileName(File fFileObject)
	{
		String result = null;
		String fileName = fFileObject.getName();
		// Cuts at the first dot, so "sales.v2.rptdesign" gives "sales"; a name without a dot makes
		// substring(0, -1) throw.
		int dotPos = fileName.indexOf(".");
		result = fileName.substring(0, dotPos);
		return result;
	}
	
	
	
	public static File getFile(String foldername, String thefilename)
	{
		File result = null;
		File outputFolder = new File(foldername);
		outputFolder.mkdirs();
		result = new File(outputFolder.getPath() + File.separator + thefilename);

		return result;
	}

	public static boolean copyFile(File source, File destination)throws Exception
	{
		FileInputStream sourceOStream = new FileInputStream(source);
		FileOutputStream destinationOStream = new FileOutputStream(
				destination);

		try
		{
			byte[] buffer = new byte[1024];
			int len = 0;
			int written = 0;
			while ((len = sourceOStream.read(buffer)) != -1)
			{
				destinationOStream.write(buffer, 0, len);
			}
			return true;
		} 
		catch (Exception e)
		{
			throw e;
		} 
		finally
		{
			sourceOStream.close();
			destinationOStream.close();
		}
	}

	
	
	
}
