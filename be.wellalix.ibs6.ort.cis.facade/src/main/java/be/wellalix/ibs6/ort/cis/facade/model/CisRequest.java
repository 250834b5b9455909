/*
 * Common base of the JAXB request payloads, supplying the serviceVersion, applicationId and
 * clientRequestId elements. XmlTransient keeps this class out of the XML type mapping, so each
 * subclass emits these fields as its own elements in its propOrder.
 */
package be.wellalix.ibs6.ort.cis.facade.model;

import be.wellalix.ibs6.ort.util.DateTimeUtil;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class CisRequest {

    @XmlElement(name = "serviceVersion")
    String serviceVersion    = "1.0";

    @XmlElement(name = "applicationId")
    String applicationId     = "COMMON_LAYER_TEST";

    @XmlElement(name = "clientRequestId")
    String clientRequestId   = DateTimeUtil.getTimeStamp() + "_" + "3.1.0-535";

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
