/*
 * Describes an index of courseware zip packages, where the first entry counts as the main package,
 * together with a save timestamp. Every query reads the list in place and treats a null list as
 * empty.
 */
package com.nd.pad.icr.model.courseware;

import com.nd.pad.icr.utils.StringUtils;

import java.util.List;

public class CoursewareIndexInfo {

    private List<CoursewareZipInfo> index;

    private long saveTime;


    public List<CoursewareZipInfo> getIndex() {
        return index;
    }

    public void setIndex(List<CoursewareZipInfo> index) {
        this.index = index;
    }

    /**
     * 获取主课件信息
     */
    public CoursewareZipInfo getMainCoursewareZipInfo() {
        // An empty or null index gives null, so callers of the main-package lookup have to handle
        // that.
        return (index != null && index.size() > 0) ? index.get(0) : null;
    }

    /**
     * 校验是不是主课件
     */
    public boolean isMainCoursewareZip(String name) {
        // A blank or null name returns false before any lookup.
        if (StringUtils.isNotBlank(name)) {
            CoursewareZipInfo mainCoursewareZipInfo = getMainCoursewareZipInfo();
            if (mainCoursewareZipInfo !=  null) {
                // Exact, case-sensitive match against the first entry's name only.
                if (mainCoursewareZipInfo.getName().equals(name)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 计算已准备好课件包的数量
     */
    public int countReadyCoursewareZip() {
        int readyCount = 0;
        if (index != null) {
            for (CoursewareZipInfo coursewareZipInfo : index) {
                // Status 2 is the only value counted. For entries with statuses 2, 0, 2 the result
                // is 2.
                if (coursewareZipInfo.getStatus() == 2) {
                    readyCount++;
                }
            }
        }
        return readyCount;
    }

    /**
     * 计算课件包的总数量
     */
    public int countTotalCoursewareZip() {
        int totalCount = 0;
        if (index != null) {
            // Counts every entry whatever its status, so ready equals total only when every status
            // is 2.
            totalCount = index.size();
        }
        return totalCount;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
