package com.cyvorio.teacher.modules.common;

import android.util.SparseArray;

import com.cyvorio.teacher.R;

import java.util.List;

/**
 * 题型工具: names and icons of question dimensions (题型) and test types (测验类型), and the
 * names of school sections (学段).
 *
 * Dimensions: 1–8 and 41 are word questions, 21–25 listening, 30, 31 and 33–35 speaking; a word
 * competition offers 1–5, a listen-speak competition 10–13 (10, 11 listening, 12, 13 speaking).
 * Test types: 1 单词, 2 听力, 3 口语, 4 语法.
 */
public class QuestionTypeUtil {

    public static final int TYPE_WORD = 1;
    public static final int TYPE_LISTEN = 2;
    public static final int TYPE_SPEAK = 3;
    public static final int TYPE_GRAMMAR = 4;

    private static final SparseArray<String> DIM_NAMES = new SparseArray<>();

    static {
        DIM_NAMES.put(1, "看词选义");
        DIM_NAMES.put(2, "看义选词");
        DIM_NAMES.put(3, "听音选义");
        DIM_NAMES.put(4, "听音拼写");
        DIM_NAMES.put(5, "单词拼写");
        DIM_NAMES.put(6, "看图选词");
        DIM_NAMES.put(7, "词形变化");
        DIM_NAMES.put(8, "例句填空");
        DIM_NAMES.put(41, "单词听写");
        DIM_NAMES.put(10, "听音选图");
        DIM_NAMES.put(11, "听音选答");
        DIM_NAMES.put(12, "单词跟读");
        DIM_NAMES.put(13, "句子朗读");
        DIM_NAMES.put(21, "听音选图");
        DIM_NAMES.put(22, "听对话选答案");
        DIM_NAMES.put(23, "听短文选答案");
        DIM_NAMES.put(24, "听音判断");
        DIM_NAMES.put(25, "听短文填空");
        DIM_NAMES.put(30, "单词跟读");
        DIM_NAMES.put(31, "句子跟读");
        DIM_NAMES.put(33, "情景问答");
        DIM_NAMES.put(34, "短文朗读");
        DIM_NAMES.put(35, "话题表达");
    }

    /**
     * The test type a question dimension belongs to.
     */
    public static int getTypeOfDim(int questionDim) {
        if ((questionDim >= 1 && questionDim <= 8) || questionDim == 41) {
            return TYPE_WORD;
        }
        if (questionDim == 10 || questionDim == 11 || (questionDim >= 21 && questionDim <= 25)) {
            return TYPE_LISTEN;
        }
        if (questionDim == 12 || questionDim == 13 || (questionDim >= 30 && questionDim <= 35)) {
            return TYPE_SPEAK;
        }
        return TYPE_GRAMMAR;
    }

    /**
     * 题型名; an unknown dimension gives "".
     */
    public static String getName(int questionDim) {
        return DIM_NAMES.get(questionDim, "");
    }

    /**
     * 题型图标: the icon of the test type the dimension belongs to.
     */
    public static int getIcon(int questionDim) {
        return getTypeIcon(getTypeOfDim(questionDim), 1);
    }

    public static int getQuestionTypeIcon(int questionDim) {
        return getIcon(questionDim);
    }

    /**
     * The icon of a question dimension (a word's dimension items carry it as type or dimType).
     */
    public static int getTypeIcon(int dimType) {
        return getIcon(dimType);
    }

    public static int getTypeIconRes(int dimType) {
        return getIcon(dimType);
    }

    /**
     * 测验类型图标; status 0 (题型建设中, not open yet) gives the grey icon.
     */
    public static int getTypeIcon(int type, int status) {
        if (status == 0) {
            return R.drawable.icon_type_disabled;
        }
        switch (type) {
            case TYPE_WORD:
                return R.drawable.icon_analysis_word;
            case TYPE_LISTEN:
                return R.drawable.icon_analysis_listen;
            case TYPE_SPEAK:
                return R.drawable.icon_analysis_spoken;
            default:
                return R.drawable.icon_analysis_grammar;
        }
    }

    /**
     * 测验类型名; an unknown type gives "".
     */
    public static String getTypeName(int type) {
        switch (type) {
            case TYPE_WORD:
                return "单词";
            case TYPE_LISTEN:
                return "听力";
            case TYPE_SPEAK:
                return "口语";
            case TYPE_GRAMMAR:
                return "语法";
            default:
                return "";
        }
    }

    /**
     * 学段名 of a section code (1 小学, 2 初中, 3 高中); any other value is returned as it is.
     */
    public static String getSectionName(String section) {
        if ("1".equals(section)) {
            return "小学";
        }
        if ("2".equals(section)) {
            return "初中";
        }
        if ("3".equals(section)) {
            return "高中";
        }
        return section;
    }

    /**
     * 科目名 of a subject id: its place in DialogHelper's subject picker (0 数学 … 9 信息技术); "" for any other.
     */
    public static String getSubjectName(String subject) {
        List<String> names = DialogHelper.subjects();
        for (int i = 0; i < names.size(); i++) {
            if (String.valueOf(i).equals(subject)) {
                return names.get(i);
            }
        }
        return "";
    }
}
