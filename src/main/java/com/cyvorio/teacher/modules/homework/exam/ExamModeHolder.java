/*
 * Single enum instance holding an exam mode as a plain int.
 */
package com.cyvorio.teacher.modules.homework.exam;

public enum  ExamModeHolder {
    INSTANCE;

    private int examMode;

    public void setExamMode(int examMode) {
        this.examMode = examMode;
    }
}
