package com.nd.pad.module.presenter;

import android.view.ViewGroup;

/**
 * A native view that the H5 player asks for by its presenter id (see PresenterXmlParser). It is
 * created with a no-argument constructor, then put into its container.
 */
public interface IPresenter {

    /** Builds the presenter's views inside the container; data is the player's init data. */
    void create(ViewGroup container, String data);

    void destroy();

    void setVisibility(boolean visible);

    /** A message from the player: key is its type, value its data. */
    void onReceive(String key, String value);

    /** Where the presenter sends its events back to the player. */
    void setProcessor(IProcessor processor);
}
