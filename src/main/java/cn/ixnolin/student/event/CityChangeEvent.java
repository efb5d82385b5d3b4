package cn.ixnolin.student.event;

/**
 * 城市改变事件
 */
public class CityChangeEvent {
}
