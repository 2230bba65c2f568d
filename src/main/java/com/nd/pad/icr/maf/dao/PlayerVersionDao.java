/*
 * Binds a RestDao for PlayerVersionBean to the URL passed at construction; getResourceUri returns
 * that string unchanged, so a null argument leaves the field null.
 */
package com.nd.pad.icr.maf.dao;

import com.nd.pad.icr.maf.model.PlayerVersionBean;
import com.nd.smartcan.frame.dao.RestDao;

public class PlayerVersionDao extends RestDao<PlayerVersionBean> {
    private String icPlayerVersionUrl = null;

    public PlayerVersionDao(String icPlayerVersionUrl) {
        this.icPlayerVersionUrl = icPlayerVersionUrl;
    }

    @Override
    protected String getResourceUri() {
        return this.icPlayerVersionUrl;
    }

}
