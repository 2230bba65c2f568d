/*
 * Three independent string fields describing one component; the version is kept as raw text and is
 * neither parsed nor compared here.
 */
package com.nd.pad.icr.model.toolbox;

/**
 * A subject tool component: its module code, page and version.
 */
public class ComponentInfo {
    private String moduleCode;
    /**
     * Stored as given; this class does not resolve or check it.
     */
    private String href;
    private String version;

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
