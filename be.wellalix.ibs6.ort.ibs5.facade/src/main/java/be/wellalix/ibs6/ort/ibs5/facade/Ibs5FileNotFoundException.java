/*
 * Unchecked exception that carries the URL of a missing file, readable through getUrl, and has no
 * message or cause.
 */
package be.wellalix.ibs6.ort.ibs5.facade;

import java.net.URL;

public class Ibs5FileNotFoundException extends RuntimeException
{

    private static final long serialVersionUID = -2712351615838529257L;
    private URL url;

    public Ibs5FileNotFoundException(URL url)
    {
        super();
        this.url = url;
    }

    public URL getUrl()
    {
        return url;
    }

}
