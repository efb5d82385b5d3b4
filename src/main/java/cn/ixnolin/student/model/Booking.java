/*
 * Wraps a single booking target, either a teacher or a training field, chosen by which constructor
 * is used; the other reference stays null until its setter fills it.
 */
package cn.ixnolin.student.model;

/**
 * 预约学车
 */
public class Booking extends Model {

    /**
     * Null when the object was built with the TrainField constructor, so callers must check which
     * of the two references is set.
     */
    private Teacher teacher;

    private TrainField trainField;

    /**
     * 预约教练
     * @param teacher
     */
    public Booking(Teacher teacher){
        this.teacher = teacher;
    }

    /**
     * 预约球场
     * @param trainField
     */
    public Booking(TrainField trainField){
        this.trainField = trainField;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public TrainField getTrainField() {
        return trainField;
    }

    public void setTrainField(TrainField trainField) {
        this.trainField = trainField;
    }
}
