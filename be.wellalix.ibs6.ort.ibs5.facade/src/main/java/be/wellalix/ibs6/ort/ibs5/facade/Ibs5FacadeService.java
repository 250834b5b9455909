package be.wellalix.ibs6.ort.ibs5.facade;

import java.net.URL;

/**
 * Installed means only that a location is configured; launching also requires the executable on
 * disk.
 */
public interface Ibs5FacadeService
{

    /**
     * Test if the IBS5 program collector is installed and registed in IsabelEnvironment service.
     *
     * @return True is application is installed
     */
    public boolean isIBS5Installed();

    /**
     * Launch the IBS5 collector.
     *
     * @return a URL pointing on the collector file
     * @throws Ibs5ExtractorNotInstalled
     */
    public URL launchIBS5Collector();

}
