package com.nd.pad.module.service.log;

/**
 * The log service ("log" in ServiceManager) that presenters write to.
 */
public interface LogService {

    void d(String message);

    void w(String message);

    void e(String message);
}
