/*
 * Holds one load task: its resource url, a numeric type code, a running flag and a progress value.
 * The is-methods each test the code against one fixed value, so the default of -1 matches none of
 * them.
 */
package com.cyvorio.teacher.base.database.bean;

import java.io.Serializable;

/**
 * 加载任务
 */
public class TaskBean extends BaseBean implements Serializable {

	public String taskId;
	public String taskName;
	public String url;//资源地址
    public int type = -1;//区别图片，语音，视频 0;//图片,1 语音，2视频, 3文件，4，题目图片, 21 题目视频
    public boolean isRunning = false;//标记当前任务是否在执行

    public long progress;//下载进度


    public boolean isImage() {
        return type == 0;
	}


	public boolean isFile() {
		return type == 3;
	}

    public boolean isQuestionImage() {
        return type == 4;
	}


    public boolean isQuestionVideo() {
        return type == 21;
    }

}
