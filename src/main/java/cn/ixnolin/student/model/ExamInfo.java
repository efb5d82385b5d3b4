/*
 * Carries exam and licence progress as three string flags with plain accessors and no logic.
 */
package cn.ixnolin.student.model;

/**
 * 考试信息
 */
public class ExamInfo {

    /**
     * 是否通过第一次考试
     */
    private String pass_first_exam;
    /**
     * 是否通过第二次考试
     */
    private String pass_second_exam;
    /**
     * 是否已拿到驾照
     */
    private String get_licence;

    /**
     * The flags are strings, not booleans, so callers compare them against the text the data uses
     * instead of testing truth directly.
     */
    public String getPass_first_exam() {
        return pass_first_exam;
    }

    public void setPass_first_exam(String pass_first_exam) {
        this.pass_first_exam = pass_first_exam;
    }

    public String getPass_second_exam() {
        return pass_second_exam;
    }

    public void setPass_second_exam(String pass_second_exam) {
        this.pass_second_exam = pass_second_exam;
    }


    public String getGet_licence() {
        return get_licence;
    }

    public void setGet_licence(String get_licence) {
        this.get_licence = get_licence;
    }
}
