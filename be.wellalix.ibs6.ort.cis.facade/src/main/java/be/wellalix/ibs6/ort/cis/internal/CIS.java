/*
 * Binds the native CIS_Module library through JNA with stdcall conventions; every function other
 * than cis_beginSession takes the opaque session pointer that cis_beginSession returns.
 */
package be.wellalix.ibs6.ort.cis.internal;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

public interface CIS extends StdCallLibrary {

	/**
	 * Loads the library once, at interface initialization; all callers share this binding.
	 */
	CIS INSTANCE = (CIS) Native.loadLibrary("CIS_Module", CIS.class);

	public Pointer cis_beginSession();

	public void cis_endSession(Pointer xSession);

	public int cis_setRequestDocument(Pointer xSession, String xDoc);

	public int cis_call(Pointer xSession);

	public String cis_getResponseDocument(Pointer xSession);

	public int cis_getNumberOfAttachments(Pointer xSession);

	public String cis_getAttachment(Pointer xSession, int xIdx);

	public int cis_getLastErrorCode(Pointer xSession);

	public String cis_getLastErrorMessage(Pointer xSession);
}
