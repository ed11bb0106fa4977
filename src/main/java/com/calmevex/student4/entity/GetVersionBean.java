package com.calmevex.student4.entity;

/**
 * versionInfo is null when no newer version exists.
 */
public class GetVersionBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private VersionInfoBean versionInfo;

        public VersionInfoBean getVersionInfo() {
            return versionInfo;
        }
    }

    /**
     * forceUpdate is 1 for a forced update and 0 for an optional one.
     */
    public static class VersionInfoBean {

        private int forceUpdate;
        private String buildVersion;
        private String url;
        private String remark;

        public String getBuildVersion() {
            return buildVersion;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public String getRemark() {
            return remark;
        }

        public String getUrl() {
            return url;
        }
    }
}
