/*
 * Carries the chosen school's name from the picker to listeners; the name is fixed at
 * construction.
 */
package cn.ixnolin.student.event;

/**
 * 选择驾校事件，带着所选驾校的名称
 */
public class SelectSchoolEvent {

    private String name;

    public SelectSchoolEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
