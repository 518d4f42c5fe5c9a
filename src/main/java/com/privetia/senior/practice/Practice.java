package com.privetia.senior.practice;

import android.content.Context;

/**
 * One row of the practice table: a question with four options, the 0-based index of the right
 * option, its explanation, and the wrong-answer state (0 none, 1 wrong-answer set, 2 removed).
 */
public class Practice {
    private int id;
    private int termIndex;
    private int unitIndex;
    private String question;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private int answerIndex;
    private String explain;
    private int error;

    /**
     * The text of the right option, or null while no options are set.
     */
    public String getOptionRight(Context context) {
        String[] options = {option1, option2, option3, option4};
        if (answerIndex < 0 || answerIndex >= options.length) {
            return null;
        }
        return options[answerIndex];
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getTermIndex() { return termIndex; }
    public void setTermIndex(int termIndex) { this.termIndex = termIndex; }
    public int getUnitIndex() { return unitIndex; }
    public void setUnitIndex(int unitIndex) { this.unitIndex = unitIndex; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getOption1() { return option1; }
    public void setOption1(String option1) { this.option1 = option1; }
    public String getOption2() { return option2; }
    public void setOption2(String option2) { this.option2 = option2; }
    public String getOption3() { return option3; }
    public void setOption3(String option3) { this.option3 = option3; }
    public String getOption4() { return option4; }
    public void setOption4(String option4) { this.option4 = option4; }
    public int getAnswerIndex() { return answerIndex; }
    public void setAnswerIndex(int answerIndex) { this.answerIndex = answerIndex; }
    public String getExplain() { return explain; }
    public void setExplain(String explain) { this.explain = explain; }
    public int getError() { return error; }
    public void setError(int error) { this.error = error; }
}
