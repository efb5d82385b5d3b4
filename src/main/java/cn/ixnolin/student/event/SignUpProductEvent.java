/*
 * Empty class with no fields or methods; only its type distinguishes an instance.
 */
package cn.ixnolin.student.event;

public class SignUpProductEvent {
}
