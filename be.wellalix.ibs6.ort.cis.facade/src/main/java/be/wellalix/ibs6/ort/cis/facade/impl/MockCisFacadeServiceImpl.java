package be.wellalix.ibs6.ort.cis.facade.impl;

import be.wellalix.ibs6.ort.cis.facade.CisFacadeService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Returns fixed XML files packaged in the be.wellalix.ibs6.ort.cis.facade bundle. All arguments are
 * ignored, and statements always come back as a single URL.
 */
public class MockCisFacadeServiceImpl implements CisFacadeService {

    public MockCisFacadeServiceImpl() {
    }

    @Override
    public void closeSession() {
        
    }

    @Override
    public URL getReportingAccountList(Calendar fromDate, boolean keepResponseFile) {
        // getEntry returns null when the file is not in the bundle.
        return Platform.getBundle("be.wellalix.ibs6.ort.cis.facade").getEntry("/XML/CIS_11.xml");
    }

    @Override
    public List<URL> getStatementsAndTransactions(List<Long> cisAccounts, Calendar fromDate, Calendar toDate,
            boolean keepResponseFile, boolean lastVersion) {
        List<URL> out = new ArrayList<>();
        out.add(Platform.getBundle("be.wellalix.ibs6.ort.cis.facade").getEntry("/XML/ststtxts_resp2.xml"));
        return out;
    }

}
