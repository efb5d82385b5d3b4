package cn.ixnolin.student.model;

/**
 * 注册结果
 */
public class SignUpResult extends Result<User> {
}
