package com.cyvorio.teacher.base.database.bean;

/**
 * 上传失败题目的实体类
 */
public class CorrectFailureBean {
    /**
     * 答题请求的answerId
     */
    public String answerId;
    /**
     * 上传图片失败答题请求的返回值
     */
    public String failureContent;
}
