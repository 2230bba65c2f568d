package com.nd.pad.icr.maf.model;

import java.util.List;

/**
 * The courseware md5 sums kept on the tablet.
 */
public class LoactionCoursewareMD5Data {
    public List<LocationCoursewareMd5DataBean> item;
}
