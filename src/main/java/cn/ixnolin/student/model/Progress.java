package cn.ixnolin.student.model;

/**
 * 学车进度
 */
public class Progress extends Model{
}
