/*
 * Points a RestDao for PatchBean at a URL fixed per instance: getResourceUri hands back the
 * downloadUrl given to the constructor.
 */
package com.nd.pad.icr.maf.dao;

import com.nd.pad.icr.maf.model.PatchBean;
import com.nd.smartcan.frame.dao.RestDao;

public class PatchDao extends RestDao<PatchBean> {

    private String downloadUrl;

    public PatchDao(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected String getResourceUri() {
        return this.downloadUrl;
    }
}
