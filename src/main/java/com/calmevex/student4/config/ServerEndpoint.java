package com.calmevex.student4.config;

/**
 * 服务器地址。取值来自 assets/server.properties，按 AppConfig 当前选择的环境读取，调用时才读，
 * 所以切换环境后立即生效。
 */
public enum ServerEndpoint {
    HTTP_SERVER("http_server"),
    SOCKET_SERVER("socket_server"),
    H5_URL("h5_url"),
    ALIYUN_URL("aliyun_url"),
    OSS_ENDPOINT("oss_endpoint"),
    OSS_BUCKET("oss_bucket"),
    AGORA_ID("agora_id"),
    DNS_URL("dns_url"),
    IP_URL("ip_url"),
    STAT_HOST("stat_host");

    private final String key;

    ServerEndpoint(String key) {
        this.key = key;
    }

    /**
     * The value of "&lt;server&gt;.&lt;key&gt;" for the selected server, or of the plain key when the
     * environment has no value of its own.
     */
    public String getUrl() {
        return AppConfig.getSetting(AppConfig.getServer() + "." + key, AppConfig.getSetting(key, ""));
    }
}
