/*
 * Base for CIS response payloads holding the reply's status fields; XmlTransient lets subclasses
 * map these elements without a separate XML type.
 */
package be.wellalix.ibs6.ort.cis.facade.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class CisResponse {

    @XmlElement(name = "serviceVersion")
    String serviceVersion;
    
    @XmlElement(name = "uniqueRequestId")
    String uniqueRequestId;

    @XmlElement(name = "statusCode")
    String statusCode;

    @XmlElement(name = "statusMessage")
    String statusMessage;
    
    @XmlElement(name = "additionalInfo", required = false)
    String additionalInfo;
}
