/*
 * Splits a version string into up to four components (major, minor, revision and build) and
 * compares versions at increasing depth. Both constructors and the single-argument setter end in
 * the varargs setVersion, which does all the parsing and keeps the raw text for toString and
 * String equality. The comparisons chain, so equalBuild requires equalRevision, which requires
 * equalMinor, which requires equalMajor.
 */
package be.wellalix.ibs6.ort.util.version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Version {

    /**
     * The components start as empty strings, so after a first parse of a short string the unfilled
     * ones compare as empty rather than null.
     */
    String version = "";
    String major = "";
    String minor = "";
    String revision = "";
    String build = "";

    public Version(String pVersion) {
        setVersion(pVersion);
    }

    public Version(String pVersion, String... pSeperators) {
        setVersion(pVersion, pSeperators);
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String pMajor) {
        this.major = pMajor;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String pMinor) {
        this.minor = pMinor;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String pRevision) {
        this.revision = pRevision;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String pBuild) {
        this.build = pBuild;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String pVersion) {
        // String.split takes a regex, so the dot is escaped; the hyphen needs no escape.
        setVersion(pVersion, "\\.", "-");
    }

    /**
     * Each separator re-splits every piece from the previous round, e.g. "1.2.3-45" becomes [1, 2,
     * 3-45] after the dot and then [1, 2, 3, 45] after the hyphen.
     */
    public void setVersion(String pVersion, String... pSeperators) {
        version = pVersion;
        List<String> lParts = new ArrayList<>();
        lParts.add(pVersion);
        for (String lSeperator : pSeperators) {
            List<String> lTempParts = new ArrayList<>();
            for (String lPart : lParts) {
                lTempParts.addAll(Arrays.asList(lPart.split(lSeperator)));
            }
            lParts = lTempParts;
        }
        // Assignment stops at the first missing index, e.g. "1.2" sets major and minor and then
        // throws at index 2.
        try {
            major = lParts.get(0);
            minor = lParts.get(1);
            revision = lParts.get(2);
            build = lParts.get(3);
        } catch (IndexOutOfBoundsException e) {
            // fewer parts than expected; the remaining fields keep their values
        }
    }

    public boolean equalMajor(Version pVersion) { // NOSONAR
        return major.equals(pVersion.getMajor());
    }

    public boolean equalMinor(Version pVersion) { // NOSONAR
        if (equalMajor(pVersion) && minor.equals(pVersion.getMinor())) {
            return true;
        }
        return false;
    }

    public boolean equalRevision(Version pVersion) { // NOSONAR
        if (equalMinor(pVersion) && revision.equals(pVersion.getRevision())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null) {
            return false;
        }

        if (pObj instanceof Version) {
            return equalBuild((Version) pObj);
        }

        if (pObj instanceof String) {
            return version.equals(pObj);
        }

        return false;
    }

    public boolean equalBuild(Version pVersion) {  // NOSONAR
        if (equalRevision(pVersion) && build.equals(pVersion.getBuild())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same four components that equalBuild compares, so Versions that are
        // equal as Versions hash alike.
        return (getMajor() + getMinor() + getRevision() + getBuild()).hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
