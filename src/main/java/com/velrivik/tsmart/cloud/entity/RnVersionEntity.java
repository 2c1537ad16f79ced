package com.velrivik.tsmart.cloud.entity;

/**
 * The React Native bundle offered for the panels (/panel/rnVersion/get). rnVersionDetail carries
 * the download URL and is not stored; after the download the app sets filePath to the unpacked
 * bundle and keeps the entity in RnVersionEntityDao, keyed by name.
 */
public class RnVersionEntity {
    private String name;
    private String version;
    /**
     * Local directory of the unpacked bundle, set by the app.
     */
    private String filePath;
    /**
     * Null in entities built by the three-argument constructor, such as those rebuilt from
     * storage.
     */
    private RnVersionDetail rnVersionDetail;

    public RnVersionEntity() {
    }

    /**
     * Builds the stored form: name, version and filePath, with no download detail.
     */
    public RnVersionEntity(String name, String version, String filePath) {
        this.name = name;
        this.version = version;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public RnVersionDetail getRnVersionDetail() {
        return rnVersionDetail;
    }

    public void setRnVersionDetail(RnVersionDetail rnVersionDetail) {
        this.rnVersionDetail = rnVersionDetail;
    }

    @Override
    public String toString() {
        // Leaves out rnVersionDetail, so the download URL does not show up in logs.
        return "RnVersionEntity{name='" + name + "', version='" + version + "', filePath='" + filePath + "'}";
    }

    /**
     * Where the bundle (a .tar.gz) can be downloaded.
     */
    public static class RnVersionDetail {
        private String url;

        public RnVersionDetail() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
