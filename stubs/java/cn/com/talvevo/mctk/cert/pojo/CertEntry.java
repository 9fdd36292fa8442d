/*
 * Stand-in for the PNX SDK's certificate entry (cn.com.talvevo.mctk): alias (the SDK's spelling) and
 * expiry.
 */
package cn.com.talvevo.mctk.cert.pojo;

import java.util.Date;

public class CertEntry {
    private final String ailas;
    private final Date notAfter;

    public CertEntry(String ailas, Date notAfter) {
        this.ailas = ailas;
        this.notAfter = notAfter;
    }

    public String getAilas() {
        return ailas;
    }

    public Date getNotAfter() {
        return notAfter;
    }
}
