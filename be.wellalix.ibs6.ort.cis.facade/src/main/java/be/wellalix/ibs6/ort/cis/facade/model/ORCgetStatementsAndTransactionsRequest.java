/*
 * JAXB root element for the statements and transactions request, written with field access in the
 * propOrder listed. The facade builds one per batch through the list constructor, then sets the
 * application id, both dates and the request version before marshalling. The transaction type and
 * both message flags keep their field defaults because no setters exist for them.
 */
package be.wellalix.ibs6.ort.cis.facade.model;

import java.util.ArrayList;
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
 * JAXB payload of the CIS statements and transactions request.
 */

@XmlRootElement(namespace = "http://www.wellalix.be/cis/orc/account_info", name = "ORCgetStatementsAndTransactionsRequest")
@XmlType(propOrder = { "serviceVersion", "applicationId", "clientRequestId", "transactionType", "bankAccountIds", "startDate", "endDate", "requireMessageForStatements", "requireMessageForTransactions", "requestVersion" })
@XmlAccessorType(XmlAccessType.FIELD)
public class ORCgetStatementsAndTransactionsRequest extends CisRequest {

    @XmlElement(name = "transactionType")
    String                transactionType                  = "BOOKED";

    @XmlElementWrapper(name = "bankAccountIds")
    @XmlElement(name = "bankAccountId")
    List<Long>            bankAccountIds                   = new ArrayList<>();

    @XmlElement
    XMLGregorianCalendar  startDate;

    @XmlElement
    XMLGregorianCalendar  endDate;

    @XmlElement(name = "requireMessageForStatements")
    boolean               requireMessageForStatements      = true;

    @XmlElement(name = "requireMessageForTransactions")
    boolean               requireMessageForTransactions    = true;

    // Defaults to 1, but the facade always overwrites it with 0 or 1 from its lastVersion flag.
    @XmlElement(name = "requestVersion")
    int requestVersion = 1;

    public ORCgetStatementsAndTransactionsRequest() {
    }

    public void setRequestVersion(int requestVersion) {
        this.requestVersion = requestVersion;
    }

    // The ids are copied into this request's own list, so the caller's list, possibly a subList
    // view, is not kept.
    public ORCgetStatementsAndTransactionsRequest(List<Long> bankAccountIds) {
        this();
        this.bankAccountIds.addAll(bankAccountIds);
    }

    // Only the year, the month (shifted from zero-based Calendar numbering) and the day are kept,
    // at offset zero; a null argument throws NullPointerException.
    public void setSynchronizeFrom(Calendar from) throws Exception {
        this.startDate = DatatypeFactory.newInstance().newXMLGregorianCalendarDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH), 0);
    }

    // Same date-only conversion as setSynchronizeFrom, applied to the end of the range.
    public void setSynchronizeTo(Calendar to) throws Exception {
        this.endDate = DatatypeFactory.newInstance().newXMLGregorianCalendarDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1, to.get(Calendar.DAY_OF_MONTH), 0);
    }

}
