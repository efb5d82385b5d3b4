/*
 * Empty Model subclass; all its behaviour is inherited from Model.
 */
package cn.ixnolin.student.model;

public class Examination extends Model{
}
