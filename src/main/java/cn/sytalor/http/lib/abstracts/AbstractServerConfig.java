/*
 * Describes the test and production URL prefixes and the prefix currently in use.
 */
package cn.sytalor.http.lib.abstracts;

public abstract class AbstractServerConfig {
    /**
     * 是否生产环境
     */
    public boolean isProductionEnvironment() {
        // Compares only against the test prefix, so any current prefix that differs from it counts
        // as production.
        return !getHttpPrefixWithTest().equals(getHttpPrefix());
    }

    /**
     * 测试环境的接口地址前缀
     */
    public abstract String getHttpPrefixWithTest();

    /**
     * 正式环境的接口地址前缀
     */
    public abstract String getHttpPrefixWithProduction();

    /**
     * 根据环境来获取响应域名
     */
    public abstract String getHttpPrefix();
}
