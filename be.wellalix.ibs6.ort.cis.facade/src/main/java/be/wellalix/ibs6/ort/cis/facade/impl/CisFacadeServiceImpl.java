/*
 * Builds CIS request XML files with JAXB, writes them to temporary files and hands their URLs to a
 * CISSession, which returns URLs of the response files. Before every request, initCISLibrary
 * points the native library path at the installation directory and resolves, once, which
 * application id to use. That directory and the environment come from the environment service
 * bound through the DS bind and unbind methods, so that service must be bound before either
 * request method runs. Statement requests are split into batches of at most BATCH_SIZE accounts,
 * with one call per batch. Request files are deleted afterwards unless keepResponseFile is set.
 */
package be.wellalix.ibs6.ort.cis.facade.impl;

import be.wellalix.ibs6.ort.cis.facade.CisFacadeService;
import be.wellalix.ibs6.ort.cis.facade.model.APPL_IDS_ORT;
import be.wellalix.ibs6.ort.cis.facade.model.ORCgetAccountsListRequest;
import be.wellalix.ibs6.ort.cis.facade.model.ORCgetStatementsAndTransactionsRequest;
import be.wellalix.ibs6.ort.cis.internal.CISSession;
import be.wellalix.ibs6.ort.cis.internal.CISSessionImpl;
import be.wellalix.ibs6.ort.model.library.exception.CISException;
import be.wellalix.ibs6.ort.util.environment.Environment;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

/**
 * Service implementation of the CisFacadeService.
 * 
 * This work together with the {@code CISSession} class to form a facade around the Common interface layer
 */
public class CisFacadeServiceImpl implements CisFacadeService {

    Logger                       logger                                = Logger.getLogger(CisFacadeServiceImpl.class);

    /**
     * Largest number of account ids put in one statements request; getStatementsAndTransactions
     * cuts its input into chunks of this size.
     */
    private static final int     BATCH_SIZE                            = 25;


    /**
     * Created once in the constructor, shared by every call, and released only through
     * closeSession.
     */
    private CISSession           session;
    
    /**
     * Set and cleared by the DS bind and unbind methods; getCISLibrary and initCISLibrary read it
     * on every request.
     */
    private IsabelEnvironment    isabelEnvironment;

    /**
     * Resolved on the first request and reused by every later one, even if the bound environment
     * service changes afterwards.
     */
    private APPL_IDS_ORT         isabelRuntimeEnvironment;
    
    /**
     * One context covers both request classes; each call creates its own Marshaller from it.
     */
    private JAXBContext               jaxbContext;


    public CisFacadeServiceImpl() {
        super();

        try {
            // CIS session
            session = new CISSessionImpl();
            // CIS JAXB context
            jaxbContext = JAXBContext.newInstance(ORCgetAccountsListRequest.class, ORCgetStatementsAndTransactionsRequest.class);
        } catch (Exception e) {
            // A failure here is only logged at debug level, and whichever field was not yet
            // assigned stays null.
            logger.debug(e.getMessage());
        }
    }

    @Override
    public void closeSession() {
        // Guards against a session that the constructor failed to create.
        if (session != null) {
            session.close();
        }
    }

    /**
     * Result is the URL of the response file that simpleCall returns for the request written here.
     */
    @Override
    public URL getReportingAccountList(Calendar fromDate, boolean keepResponseFile) {
        File requestASXMLfile = null;
        FileOutputStream out = null;
        try {
            // init CIS lib setting the location in system property
            initCISLibrary();

            // create Account.request.xml file
            requestASXMLfile = File.createTempFile("ort", "accountsrequest.xml");
            ORCgetAccountsListRequest request = new ORCgetAccountsListRequest();
            // The id comes from the enum constant that initCISLibrary has just resolved.
            request.setApplicationId(this.isabelRuntimeEnvironment.getId());
            // optional
            if (fromDate != null) {
                request.setSynchronizeSince(fromDate);
            }
            Marshaller m = jaxbContext.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            out = new FileOutputStream(requestASXMLfile);
            m.marshal(request, out);

            // The stream is closed before the URL is handed over, so the session reads a complete
            // file.
            out.flush();
            out.close();
            logger.debug("Request file is " + requestASXMLfile.getPath());

            // conversation with ORT
            return session.simpleCall(requestASXMLfile.toURI().toURL(), "accountsresponse.xml");
        } catch (Exception e) {
            logger.error("CIS ERROR: ", e);
            // Only CISException reaches the caller; any other failure, such as a missing
            // environment, is logged and yields null.
            if (e instanceof CISException) {
                throw (CISException) e;
            }
            return null;
        } finally {
            // Closing a FileOutputStream that is already closed has no effect, so this is harmless
            // on the normal path.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    logger.debug(e.getMessage());
                }
            }
            // The keepResponseFile flag decides whether the request file written here is deleted.
            if (!keepResponseFile && requestASXMLfile != null && requestASXMLfile.exists()) {
                try {
                    requestASXMLfile.delete();
                } catch (Exception e) {
                    logger.debug(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns one response URL per batch, in batch order, or null if any batch fails.
     */
    @Override
    public List<URL> getStatementsAndTransactions(List<Long> cisAccounts, Calendar fromDate, Calendar toDate,
            boolean keepResponseFile, boolean lastVersion) {

        FileOutputStream out = null;
        File requestASXMLfile = null;
        try {
            // init CIS lib setting the location in system property
            initCISLibrary();

            List<URL> resp = new ArrayList<>();

            // the CIS supports max 25 accountIds per request
            int accountsTotal = cisAccounts.size();
            // Integer division rounds up. For 60 accounts this gives 1 + 59/25 = 3 batches
            // covering 0–25, 25–50 and 50–60. For an empty list it gives 1 + (-1)/25 = 1, because
            // Java truncates toward zero, so one request with no ids is sent.
            int batches = 1 + (accountsTotal - 1) / BATCH_SIZE;
            for (int batch = 0; batch < batches; batch++) {
                // The end index is clamped to the list size so the last batch may be shorter;
                // subList is a view, but the request constructor copies the ids.
                List<Long> sublist = cisAccounts.subList(batch * BATCH_SIZE, ((batch + 1) * BATCH_SIZE) > accountsTotal ? accountsTotal : ((batch + 1) * BATCH_SIZE));
                // create Sttx.request.xml file
                requestASXMLfile = File.createTempFile("ort", "sttxrequest.xml");
                ORCgetStatementsAndTransactionsRequest request = new ORCgetStatementsAndTransactionsRequest(sublist);
                request.setApplicationId(this.isabelRuntimeEnvironment.getId());
                request.setSynchronizeFrom(fromDate);
                request.setSynchronizeTo(toDate);
                // A true lastVersion sends requestVersion 1; false sends 0.
                request.setRequestVersion(lastVersion ? 1 : 0);
                Marshaller m = jaxbContext.createMarshaller();
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                out = new FileOutputStream(requestASXMLfile);
                m.marshal(request, out);

                out.flush();
                out.close();
                logger.debug("Request file is " + requestASXMLfile.getPath());

                // conversation with ORT
                URL[] reponseUrls = session.callReturningAttachment(requestASXMLfile.toURI().toURL());
                // Only element 1 of each call's returned array is collected.
                resp.add(reponseUrls[1]);

                // Each batch deletes its own file inside the loop, because the variable is
                // overwritten by the next batch and the finally block only sees the last file.
                if (!keepResponseFile && requestASXMLfile.exists()) {
                    try {
                        requestASXMLfile.delete();
                    } catch (Exception e) {
                        logger.error(e, e);
                    }
                }
            }

            return resp;
        } catch (Exception e) {
            // Unlike getReportingAccountList, every failure here, a CISException included, is
            // logged and turned into null, so any results from earlier batches are dropped.
            logger.error(e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    logger.debug(e.getMessage());
                }
            }
            // Removes the last batch's file when an exception skipped the in-loop delete.
            if (!keepResponseFile && requestASXMLfile != null && requestASXMLfile.exists()) {
                try {
                    requestASXMLfile.delete();
                } catch (Exception e) {
                    logger.debug(e.getMessage());
                }
            }
        }

    }

    /**
     * Write runtime information to be used by native lib and
     * set service cache
     * @throws Exception 
     */
    private void initCISLibrary() throws Exception {
        // CIS lib
        // Set the native lib property, otherwise the native lib cannot be loaded
        File cisLibrary = getCISLibrary();
        // The JVM-wide jna.library.path property is rewritten on every request with the
        // installation directory's absolute path.
        Properties props = System.getProperties();
        props.put("jna.library.path", cisLibrary.getAbsolutePath());
        // runtime
        if (this.isabelRuntimeEnvironment == null) {
            // Runs only while no id has been cached; a null environment aborts the request.
            Environment env = this.isabelEnvironment.getIsabelRuntimeEnvironment();
            if (env == null) {
                throw new Exception("Unable to detect Isabel environment (dev, acc, beta, prod?) via registry...");
            }
            logger.debug("The env is: " + env);
            // valueOf needs the environment's text to match a constant name exactly (DEV, ACC,
            // BETA or PROD); any other text throws IllegalArgumentException, which the request
            // methods catch.
            this.isabelRuntimeEnvironment = APPL_IDS_ORT.valueOf(env.toString());
        }
    }

    /**
     * @return common layer library file
     * @throws Exception
     */
    private File getCISLibrary() throws Exception {
        String ibs6Dir = isabelEnvironment.getIbs6Location();
        // Rejects a null, empty or whitespace-only path, and a path that does not exist on disk.
        if (ibs6Dir == null || ibs6Dir.isEmpty() || ibs6Dir.trim().isEmpty() || !new File(ibs6Dir).exists()) {
            throw new Exception("ibs6 dir invalid: " + ibs6Dir);
        }
        return new File(ibs6Dir);
    }

    /**
     * Injected by DS
     * @param isabelEnvironment
     */
    public void bindIsabelEnvironment(IsabelEnvironment isabelEnvironment) {
        this.isabelEnvironment = isabelEnvironment;
    }
    /**
     * Injected by DS
     * @param isabelEnvironment
     */
    public void unbindIsabelEnvironment(IsabelEnvironment isabelEnvironment) {
        // The field is cleared only if the instance being unbound is the one currently held, so a
        // late unbind of an older service does not wipe a newer binding.
        if (this.isabelEnvironment == isabelEnvironment) {
            this.isabelEnvironment = null;
        }
    }
}
