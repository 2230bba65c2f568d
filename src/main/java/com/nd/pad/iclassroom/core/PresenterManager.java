/*
 * Process-wide singleton registry that maps presenter ids to presenters and treats the most
 * recently put id as current. The map is an unsynchronized HashMap.
 */
package com.nd.pad.iclassroom.core;

import com.nd.pad.module.presenter.IPresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 研究件管理
 *
 */
public class PresenterManager {

    private static PresenterManager sInstance = new PresenterManager();

    private Map<String, IPresenter> presenters = new HashMap<String, IPresenter>();

    private String currentUUID;

    public static PresenterManager getInstance() {
        return sInstance;
    }

    public IPresenter getCurrentPresenter() {
        return getPresenter(currentUUID);
    }

    public IPresenter getPresenter(String presenterId) {
        return presenters.get(presenterId);
    }

    public void putPresenter(String presenterId, IPresenter iPresenter) {
        // Each put replaces the current id, so the current presenter is always the one added last.
        currentUUID = presenterId;
        presenters.put(presenterId, iPresenter);
    }

    public void removePresenter(String presenterId) {
        // currentUUID is not cleared here, so after the current presenter is removed,
        // getCurrentPresenter returns null until another put.
        presenters.remove(presenterId);
    }

    public void removeCurrentPresenter() {
        removePresenter(currentUUID);
    }

}
