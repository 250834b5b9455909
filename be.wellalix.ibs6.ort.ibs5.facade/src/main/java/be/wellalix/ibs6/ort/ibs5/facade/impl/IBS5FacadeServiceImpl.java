/*
 * Runs the external IBS5 collector and hands back the location of the XML file it writes. Both
 * public queries read the IBS5 and temp locations from the IsabelEnvironment that
 * bindIsabelEnvironment stores, so that service must be bound before either is called.
 * launchIBS5Collector builds the executable path, checks that the file exists and clears the old
 * output file. It then starts the process on a worker thread and pumps SWT events until that
 * thread ends. Finally it returns the output file as a URL.
 */
package be.wellalix.ibs6.ort.ibs5.facade.impl;

import be.wellalix.ibs6.ort.ibs5.facade.Ibs5ExtractorNotInstalled;
import be.wellalix.ibs6.ort.ibs5.facade.Ibs5FacadeService;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class IBS5FacadeServiceImpl implements Ibs5FacadeService
{
    /**
     * File name appended to the configured location unless that location already ends with it; the
     * endsWith check is case-sensitive.
     */
    private final String IBS5_EXTRACTOR_EXECUTABLE = "ORCCOLLC.EXE";

    private IsabelEnvironment isabelEnvironment;

    private Logger logger = Logger.getLogger(IBS5FacadeServiceImpl.class.getName());

    public boolean isIBS5Installed()
    {
        // Only a null location counts as not installed; whether the executable exists is checked
        // later, in launchIBS5Collector.
        if (isabelEnvironment.getIbs5Location() == null)
            return false;
        return true;
    }

    public URL launchIBS5Collector()
    {
        final String ibs5Location = isabelEnvironment.getIbs5Location();

        if (ibs5Location != null)
        {

            ArrayList<String> args = new ArrayList<String>();

            String collectorToStart = ibs5Location;
            // Example with "\" as separator: "C:\IBS5" and "C:\IBS5\" both become
            // "C:\IBS5\ORCCOLLC.EXE", while a location already ending in ORCCOLLC.EXE is used
            // unchanged.
            if (!collectorToStart.endsWith(IBS5_EXTRACTOR_EXECUTABLE))
            {
                if (!collectorToStart.endsWith(File.separator))
                {
                    collectorToStart += File.separator;
                }
                collectorToStart += IBS5_EXTRACTOR_EXECUTABLE;
            }

            File executableIBS5 = new File(collectorToStart);

            // The IBS5 program does not exists, throw an exception
            if (!executableIBS5.exists())
            {
                logger.fatal("The IBS5 extractor does not exists at " + collectorToStart);
                // A missing executable raises Ibs5ExtractorNotInstalled, whereas a null location
                // falls through to the plain RuntimeException at the end.
                throw new Ibs5ExtractorNotInstalled("The IBS5 extractor does not exists.");
            }

            // adding the IBS5_EXTRACTOR path
            args.add(collectorToStart);

            // The output always goes to ibs5.xml directly under the environment's temp location.
            final File temporaryFile = new File(isabelEnvironment.getTempLocation() + File.separator + "ibs5.xml");
            // The file of an earlier run is removed, so a failed run leaves no file behind.
            temporaryFile.delete();

            // where to store the output orders
            args.add(temporaryFile.getPath());
            // The language code is uppercased, so a default locale of "fr" is passed as "FR".
            logger.info("The default locale is " + Locale.getDefault().getLanguage().toUpperCase());

            // what is the locale ?
            args.add(Locale.getDefault().getLanguage().toUpperCase());

            // The command line is executable, output path, language code, in that order.
            final ProcessBuilder processBuilder = new ProcessBuilder(args);

            logger.info("Starting the IBS5 extractor tool using args" + args);

            final Thread thread = new Thread("ibs5CollectorThread")
            {
                public void run()
                {
                    try
                    {
                        // start the process
                        final Process process = processBuilder.start();
                        // The worker blocks until the collector exits; the exit code is only
                        // logged, not checked.
                        process.waitFor();
                        logger.info("IBS5 extractor exit code = " + process.exitValue());
                    }
                    catch (Exception e)
                    {
                        logger.error(e, e);
                        // This exception ends only the worker thread; the launching method does
                        // not receive it and still returns the URL once the thread has stopped.
                        throw new RuntimeException("An error occured when launching the IBS5 collector");
                    }
                }
            };

            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(final Thread t, final Throwable e)
                {
                    throw new RuntimeException("An error occured when launching the IBS5 collector");
                }
            });

            thread.start();

            // keep the UI responsive while the collector runs
            while (thread.isAlive())
            {
                // Each pass handles at most one pending SWT event and then sleeps 10 ms. When this
                // runs on the UI thread, the display keeps responding while the call stays blocked
                // until the worker finishes.
                Display.getDefault().readAndDispatch();
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only logged, and polling continues until the worker ends.
                    logger.error(e, e);
                }
            }

            // convert the temporary file to an URL
            try
            {
                // The URL is returned whether or not the collector actually wrote the file.
                return temporaryFile.toURI().toURL();
            }
            catch (MalformedURLException e)
            {
                logger.fatal(e, e);
                throw new RuntimeException("An error occured when launching the IBS5 collector");
            }
        }
        else
            throw new RuntimeException("IBS5 collector not available");
    }

    public void bindIsabelEnvironment(IsabelEnvironment service)
    {
        this.isabelEnvironment = service;
    }

    public void unbindIsabelEnvironment(IsabelEnvironment service)
    {
        // Clearing only when the same instance is unbound keeps a newer bound service from being
        // dropped by a late unbind of an older one.
        if (this.isabelEnvironment == service)
        {
            this.isabelEnvironment = null;
        }
    }

}
