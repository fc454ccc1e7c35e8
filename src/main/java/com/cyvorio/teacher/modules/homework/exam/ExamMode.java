/*
 * Two exam modes, each holding a fixed integer code read through getValue.
 */
package com.cyvorio.teacher.modules.homework.exam;

public enum ExamMode {
    DO_EXAM(14),
    EXAM_ANALYZE(15);

    private int value;

    ExamMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
