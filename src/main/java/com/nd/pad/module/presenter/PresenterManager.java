/*
 * Creates, tracks and tears down presenter instances inside Android view containers kept by name,
 * with setContainer filling the "default" slot. scanPresenters builds the id-to-class table once.
 * createPresenter then looks up the class for a presenter id, instantiates it by reflection,
 * attaches it to a container with a bundle string and the default processor, and stores it under a
 * caller-chosen instance id. The remaining methods find an instance by that id to hide, message or
 * destroy it. setContext, scanPresenters, a container and setDefaultProcessor must all come before
 * createPresenter.
 */
package com.nd.pad.module.presenter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class PresenterManager {

	private static final String TAG = "PresenterManager";

	private static final String DEFAULT_CONTAINER_NAME = "default";

	private Context context;
	
	private HashMap<String, ViewGroup> containers = new HashMap<String, ViewGroup>();
	
	IProcessor defaultProcessor;
	
	PresenterXmlParser parser;

	private Map<String, IPresenter> presenterMap = new HashMap<String, IPresenter>();

	public void setContext(Context context) {
		// Keeps the application context rather than the one passed in.
		this.context = context.getApplicationContext();
	}

	public void setContainer(ViewGroup container) {
		if (container != null) {
			containers.put(DEFAULT_CONTAINER_NAME, container);
		} else {
			// Passing null clears every container, including those added under other names with
			// addContainer.
			containers.clear();
		}
	}

	public void addContainer(String containerId, ViewGroup viewNode) {
		if (containerId != null && viewNode != null) {
			containers.put(containerId, viewNode);
		}
	}

	public void clearContainer() {
		containers.clear();
	}

	public void setDefaultProcessor(IProcessor processor) {
		defaultProcessor = processor;
	}
	
	public void scanPresenters() {
		if (context == null) {
			Log.e(TAG, "context is not set when scan presenters");
		} else if (parser == null) {
			parser = new PresenterXmlParser();
			parser.init(context, null);
		}
	}

	public void scanPresenters(String rPackage) {
		if (context == null) {
			Log.e(TAG, "context is not set when scan presenters");
		} else if (parser == null) {
			parser = new PresenterXmlParser();
			parser.init(context, rPackage);
		}
	}

	public synchronized boolean createPresenter(String id, String instanceId, String bundle) {
		return createPresenter(DEFAULT_CONTAINER_NAME, id, instanceId, bundle);
	}
	
	public synchronized boolean createPresenter(String containerName, String presenterId, String instanceId, String bundle) {
		boolean result = false;
		// Checks run in order, and the first failure returns false. An instance id already in use
		// is rejected, not replaced, so it must be destroyed first.
		if (containerName == null || !containers.containsKey(containerName)) {
			Log.e(TAG, "No container when create presenter");
		} else if (defaultProcessor == null) {
			Log.e(TAG, "No default processor when create presenter");
		} else if (presenterMap.containsKey(instanceId)) {
			Log.e(TAG, "Instance already exists : " + presenterMap.get(instanceId));
		} else {
			Class<? extends IPresenter> presenterClass = 
					parser.getPresenterClass(presenterId);
			if (presenterClass == null) {
				Log.w(TAG, "Cannot find class for presenter " + presenterId);
			} else {
				IPresenter presenter = getClassInstance(presenterClass);
				if (presenter == null) {
					Log.e(TAG, "Failed to create instance of presenter " + presenterId);
				} else {
					// The presenter gets its container before setProcessor is called, and it is
					// stored only after both.
					presenter.create(containers.get(containerName), bundle);
					presenter.setProcessor(defaultProcessor);
					presenterMap.put(instanceId, presenter);
					result = true;
				}
			}
		}
		return result;
	}

	private IPresenter getClassInstance(Class<? extends IPresenter> clz) {
		IPresenter result = null;
		try {
			// Needs an accessible no-argument constructor. Any failure is logged and yields null,
			// so createPresenter returns false.
			result = clz.newInstance();
		} catch (Exception e) {
			Log.e(TAG, "Create instance failed", e);
		}
		return result;
	}

	public synchronized void destroyPresenter(String instanceId) {
		IPresenter presenter = presenterMap.remove(instanceId);
		if (presenter == null) {
			Log.w(TAG, "Instance " + instanceId + " doesn't exist when destroy");
		} else {
			presenter.destroy();
		}
	}

	public synchronized void destroyAllPresenter() {
		Collection<IPresenter> list = presenterMap.values();
		if (list != null && !list.isEmpty()) {
			for (IPresenter pre : list) {
				pre.destroy();
			}
		}
		// Cleared after the loop rather than removed inside it, since removing while iterating the
		// values view would fail.
		presenterMap.clear();
	}

	public void setPresenterVisibility(String instanceId, boolean visibility) {
		IPresenter presenter = presenterMap.get(instanceId);
		if (presenter == null) {
			Log.w(TAG, "Instance " + instanceId + " doesn't exist when set visibility");
		} else {
			presenter.setVisibility(visibility);
		}
	}

	public void sendToPresenter(String instanceId, String key, String value) {
		IPresenter presenter = presenterMap.get(instanceId);
		if (presenter == null) {
			Log.w(TAG, "Instance " + instanceId + " doesn't exist when receive message");
		} else {
			presenter.onReceive(key, value);
		}
	}
}
