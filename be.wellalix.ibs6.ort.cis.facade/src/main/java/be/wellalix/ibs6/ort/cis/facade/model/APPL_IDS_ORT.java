/*
 * Maps each runtime environment name to the application id written into CIS requests.
 */
package be.wellalix.ibs6.ort.cis.facade.model;

public enum APPL_IDS_ORT {
    DEV("COMMON_LAYER_TEST"), ACC("ORT_TEST"), BETA("YOUR_BETA_APPLICATION_ID"), PROD("YOUR_PROD_APPLICATION_ID");

    private String id;

    public String getId() {
        return id;
    }

    private APPL_IDS_ORT(String id) {
        this.id = id;
    }
}
