/*
 * Holds a single eagerly created string, exposed through classroom-id accessors but stored in a
 * field named examId; it is null until set.
 */
package com.nd.pad.iclassroom.writer;

/**
 * <p>
 * 保存写作业模块依赖的数据对象。
 * </p>
 */
public class WriterDataManager {

	private static WriterDataManager sInstance = new WriterDataManager();
	
	/**
	 * 班级号
	 */
	private String examId;
	
	private WriterDataManager() {
	}
	
	public static WriterDataManager getInstance() {
		return sInstance;
	}
	
	public String getClassroomId() {
		return examId;
	}

	public void setClassroomId(String classroomId) {
		this.examId = classroomId;
	}
	
	
}
