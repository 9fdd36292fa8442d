/*
 * A company's id and name, with getters only; nothing in the class sets them.
 */
package cn.rongcloud.rce.lib.model;

public class CompanyInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
