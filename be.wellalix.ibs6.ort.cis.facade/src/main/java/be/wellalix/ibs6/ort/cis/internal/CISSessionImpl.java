/*
 * Drives one native CIS session through the JNA binding. Each call first makes sure a session
 * exists, then passes the request file's path to the library and runs the call. It then copies the
 * response file the library names into a new temp file and returns that file's URL. A return code
 * other than 1 becomes a CISException carrying the library's last error code and message. The
 * session pointer is reused between calls until close() ends it or a non-zero last error code
 * makes checkSession() open a new one.
 */
package be.wellalix.ibs6.ort.cis.internal;

import be.wellalix.ibs6.ort.model.library.exception.CISException;

import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

public class CISSessionImpl implements CISSession {

	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Null means no native session is open; checkSession() creates one lazily and close() resets
	 * it.
	 */
	private Pointer sessionPointer = null;

	@Override
	public URL simpleCall(URL requestDoc, String responseDocSuffix) throws Exception {
		logger.debug("CISSessionImpl.simpleCall() start");
		checkSession();

		int res = 0;
		String resString = "";

		logger.debug("CISSessionImpl.simpleCall() call to NATIVE setRequestDocument()");
		// The library receives a path string, so the URL's file part is resolved to an absolute
		// path.
		res = CIS.INSTANCE.cis_setRequestDocument(sessionPointer, new File(requestDoc.getFile()).getAbsolutePath());
		verifyCallToCis(res);

		logger.debug("CISSessionImpl.simpleCall() - res setRequestDoc = " + res);

		logger.debug("CISSessionImpl.simpleCall() call to NATIVE call()");
		res = CIS.INSTANCE.cis_call(sessionPointer);
		logger.debug("CISSessionImpl.simpleCall() - res call = " + res);
		verifyCallToCis(res);

		logger.debug("CISSessionImpl.simpleCall() call to NATIVE getResponseDocument()");
		resString = CIS.INSTANCE.cis_getResponseDocument(sessionPointer);
		logger.debug("CISSessionImpl.simpleCall() end");
		// The returned URL points to this temp copy, named "ort" plus the suffix; the library's
		// own response file is left in place.
		File destFile = File.createTempFile("ort", responseDocSuffix);
		return copyFile(new File(resString), destFile).toURI().toURL();
	}

	/**
	 * Error code and message are read from the same session before throwing, so they describe the
	 * call that just failed.
	 */
	private void verifyCallToCis(int res) {
		if (res != 1) {
			int numError = CIS.INSTANCE.cis_getLastErrorCode(sessionPointer);
			logger.debug("CISSessionImpl.simpleCall() - res error code = " + numError);
			logger.info("CIS_ERROR_CODE: " + numError);
			String msg = CIS.INSTANCE.cis_getLastErrorMessage(sessionPointer);
			logger.debug("CISSessionImpl.simpleCall() - res error msg = " + msg);
			throw new CISException(numError, msg);
		}
	}

	@Override
	public URL[] callReturningAttachment(URL requestDoc) throws Exception {
		logger.debug("CISSessionImpl.callReturningAttachment() start");
		checkSession();
		// Slot 1 stays null when no attachment is reported.
		URL[] urls = new URL[2];
		urls[0] = simpleCall(requestDoc, "sttxresponseheader.xml");

		logger.debug("CISSessionImpl.callReturningAttachment() call to NATIVE getNumberOfAttachments()");
		// Only index 0 is copied, even if several attachments are reported; the source file is
		// deleted after copying.
		if (CIS.INSTANCE.cis_getNumberOfAttachments(sessionPointer) > 0) {
			logger.debug("CISSessionImpl.callReturningAttachment() call to NATIVE getAttachment()");
			File attachment = new File(CIS.INSTANCE.cis_getAttachment(sessionPointer, 0));
			File destFile = File.createTempFile("ort", "sttxresponse.xml");
			urls[1] = copyFile(attachment, destFile).toURI().toURL();
			attachment.delete();

		}
		logger.debug("CISSessionImpl.callReturningAttachment() end");

		return urls;
	}

	@Override
	public void close() {
		logger.debug("CISSessionImpl.close() start");
		if (sessionPointer != null) {
			logger.debug("CISSessionImpl.close() call to NATIVE endSession()");
			// Resetting to null makes a repeated close() do nothing and lets the next call open a
			// fresh session.
			CIS.INSTANCE.cis_endSession(sessionPointer);
			sessionPointer = null;
		}
		logger.debug("CISSessionImpl.close() end");
	}

	private void checkSession() {
		logger.debug("CISSessionImpl.checkSession() start");
		if (sessionPointer == null
				|| CIS.INSTANCE.cis_getLastErrorCode(sessionPointer) != 0) {
			// Either there's no session open, or... The last error code was not 'NO ERROR',
			// so begin a new session
			logger.debug("CISSessionImpl.checkSession() call to NATIVE beginSession()");
			sessionPointer = CIS.INSTANCE.cis_beginSession();
		}
		logger.debug("CISSessionImpl.checkSession() end");
	}

	/**
	 * Loops because one transferFrom may move fewer bytes than asked; a 10-byte file copied as 6
	 * then 4 ends with count 10.
	 */
	private static File copyFile(File sourceFile, File destFile) throws IOException {
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			long count = 0;
			while (count < source.size()) {
				count += destination.transferFrom(source, count, source.size() - count);
			}
		} finally {
			// Both channels are closed even when the copy throws.
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
		return destFile;
	}
}
