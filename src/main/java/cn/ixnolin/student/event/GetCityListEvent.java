package cn.ixnolin.student.event;

/**
 * 获取城市列表事件
 */
public class GetCityListEvent {
}
