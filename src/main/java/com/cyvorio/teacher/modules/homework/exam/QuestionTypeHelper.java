/*
 * Maps a question type code to a category. Codes 21–25 give 2; codes 30, 31 and 33–35 give 3;
 * every other code, 32 included, gives 1.
 */
package com.cyvorio.teacher.modules.homework.exam;

public class QuestionTypeHelper {
    public static int getQuestionCategory(int type) {
        int cate = 1;
        switch (type) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                cate = 2;
                break;
            case 30:
            case 31:
            case 33:
            case 34:
            case 35:
                cate = 3;
                break;
            default:
                break;
        }
        return cate;
    }
}
