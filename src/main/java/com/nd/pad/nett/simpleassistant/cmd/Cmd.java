/*
 * Base for remote commands that CmdFactory builds from a JSON object; subclasses read their
 * parameters from data and act in execute.
 */
package com.nd.pad.nett.simpleassistant.cmd;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Cmd {
    protected Context mContext;
    protected JSONObject data;

    public Cmd(Context context, JSONObject cmd) throws JSONException {
        this.mContext = context;
        // data stays null when the "data" key is missing or JSON null, so subclasses that read it
        // in field initializers need it present.
        if (!cmd.isNull("data")) {
            this.data = cmd.getJSONObject("data");
        }
    }

    public abstract void execute() throws Exception;
}
