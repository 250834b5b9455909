package be.wellalix.ibs6.ort.cis.internal;

import java.net.URL;

public interface CISSession {

	/**
	 * Returns a URL to a temporary copy of the response file, whose name ends with the given
	 * suffix.
	 */
	URL simpleCall(URL url, String suffix) throws Exception;

	/**
	 * Doing a call to CIS with the possibility of an response attachment
	 * 
	 * @param url
	 *            URL to the file containing the xml request.
	 * @return URLs to the files returned by CIS. The first one is always the
	 *         response file. The second one, if present, is the first
	 *         attachment.
	 */
	URL[] callReturningAttachment(URL url) throws Exception;

	void close();
}
