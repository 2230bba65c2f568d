/*
 * Builds a table from presenter ids to classes implementing IPresenter by reading every XML
 * resource the app declares. init finds the R class and its nested xml class, and treats each
 * public field name as one XML resource; parse walks that resource as a pull-parser event stream.
 * handleStartTag keeps the id and class attributes of a presenter element in fields. handleEndTag
 * loads that class, checks its type, stores it and clears the fields for the next element.
 */
package com.nd.pad.module.presenter;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PresenterXmlParser {

	private static final String TAG = "PresenterXmlParser";

	private static final String PRESENTER_NODE_NAME = "presenter";
	private static final String PRESENTER_VALUE_CLASS = "class";
	private static final String PRESENTER_VALUE_ID = "id";

	private Map<String, Class<? extends IPresenter>> presenterIdClassMap = new HashMap<String, Class<? extends IPresenter>>();

	String classPath;
	String id;
	boolean insidePresenter;

	public Class<? extends IPresenter> getPresenterClass(String id) {
		return presenterIdClassMap.get(id);
	}

	public PresenterXmlParser() {
		insidePresenter = false;
	}

	public void init(Context context, String rPackage) {
		try {
			String rName;
			// A null or blank package falls back to the context's package, e.g. com.example.app
			// gives com.example.app.R.
			if (rPackage == null || rPackage.trim().isEmpty()) {
				rName = context.getPackageName() + ".R";
			} else {
				rName = rPackage + ".R";
			}

			Class<?> rClass = Class.forName(rName);
			Class<?>[] rClasses = rClass.getDeclaredClasses();
			if (rClasses != null && rClasses.length != 0) {
				Class<?> rXmlClass = null;
				for (int i = 0; i < rClasses.length; i++) {
					if ("xml".equals(rClasses[i].getSimpleName())) {
						rXmlClass = rClasses[i];
						break;
					}
				}

				if (rXmlClass == null) {
					Log.d(TAG, "No xml found");
					return;
				}

				Field[] fields = rXmlClass.getFields();
				if (fields != null && fields.length > 0) {
					int count = fields.length;
					for (int i = 0; i < count; i++) {
						String fileName = fields[i].getName();
						// The id is looked up first under the package of the context object's
						// class, then under the context's package name. If both give 0 the method
						// returns, and the remaining XML files are not read.
						int id = context.getResources().getIdentifier(fileName,
								"xml", context.getClass().getPackage().getName());
						if (id == 0) {
							id = context.getResources().getIdentifier(fileName, "xml",
									context.getPackageName());
							if (id == 0) {
								Log.e(TAG, "res/xml/config.xml is missing!");
								return;
							}
						}

						XmlResourceParser xml = context.getResources().getXml(id);
						try {
							parse(xml);
						} finally {
							// Closing in finally releases the resource parser even if parse
							// throws.
							xml.close();
						}
					}
				}

			} else {
				Log.w(TAG, "No inner class of " + rName + ", is something wrong?");
			}

		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Can't find R", e);
		}
	}
	
	private void parse(XmlPullParser xml) {

		// Starting at -1, which matches neither tag type, makes the first pass only advance to the
		// first event.
		int eventType = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				handleStartTag(xml);
			} else if (eventType == XmlPullParser.END_TAG) {
				handleEndTag(xml);
			}
			try {
				eventType = xml.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleStartTag(XmlPullParser xml) {
		String strNode = xml.getName();
		if (PRESENTER_NODE_NAME.equals(strNode)) {
			insidePresenter = true;
			id = xml.getAttributeValue(null, PRESENTER_VALUE_ID);
			classPath = xml.getAttributeValue(null, PRESENTER_VALUE_CLASS);
			Log.d(TAG, "Found presenter node id = " + id + " class = " + classPath);
		} else {
			Log.d(TAG, "Found unsupported node " + strNode);
		}
	}

	private void handleEndTag(XmlPullParser xml) {
		String strNode = xml.getName();
		// An empty element such as <presenter id="a" class="x.Y"/> yields both a start and an end
		// tag, so it is registered here. An element missing either attribute is skipped but still
		// resets the fields.
		if (PRESENTER_NODE_NAME.equals(strNode)) {
			if (id != null && classPath != null) {
				Class<?> clz = getClass(classPath);
				if (clz == null) {
					return;
				}
				if (!IPresenter.class.isAssignableFrom(clz)) {
					Log.e(TAG, classPath + " is not an instance of IPresenter");
					return;
				}
				@SuppressWarnings("unchecked")
				Class<? extends IPresenter> cls = (Class<? extends IPresenter>) clz; 
				// A later presenter with the same id replaces the earlier class, also across
				// files.
				presenterIdClassMap.put(id, cls);
			}
			id = null;
			classPath = null;
			insidePresenter = false;
		}
	}

	private static Class<?> getClass(String classPath) {
		Class<?> clz = null;
		try {
			// A class that cannot be found is logged and returns null, so its entry is dropped.
			clz = Class.forName(classPath);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Cannot find class " + classPath + " for presenter ");
		}
		return clz;
	}
}
