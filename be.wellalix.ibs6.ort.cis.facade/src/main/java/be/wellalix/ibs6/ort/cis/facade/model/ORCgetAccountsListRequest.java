/*
 * JAXB root element for the accounts list request, written with field access in the fixed
 * propOrder after the inherited header fields. Only since can be set from outside; bankAccountIds
 * is never filled, so its wrapper is left out.
 */
package be.wellalix.ibs6.ort.cis.facade.model;

import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB payload of the CIS accounts list request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(namespace = "http://www.wellalix.be/cis/orc/account_info", name = "ORCgetAccountsListRequest")
@XmlType(propOrder = { "serviceVersion", "applicationId", "clientRequestId", "since", "bankAccountIds", "fullRepresentationListRequested" })
public class ORCgetAccountsListRequest extends CisRequest {

    // optional
    @XmlElement(name = "since", required = false)
    XMLGregorianCalendar since;
    
    // No setter exists, so every request sends true.
    @XmlElement(name = "fullRepresentationListRequested")
    boolean fullRepresentationListRequested = true;
    

    // optional
    @XmlElementWrapper(name = "bankAccountIds")
    @XmlElement(name = "bankAccountId", required = false)
    List<Long> bankAccountIds;

    public ORCgetAccountsListRequest() {}

    
    
    // Keeps only the date, at zero timezone offset. Calendar months start at 0, hence the +1:
    // MONTH 2 (March) becomes 3. A null argument throws, so callers check it first.
    public void setSynchronizeSince(Calendar since) throws Exception {
        this.since = DatatypeFactory.newInstance().newXMLGregorianCalendarDate(since.get(Calendar.YEAR), since.get(Calendar.MONTH) + 1, since.get(Calendar.DAY_OF_MONTH), 0);
    }
}
