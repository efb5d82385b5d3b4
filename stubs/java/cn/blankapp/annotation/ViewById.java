/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): marks a view field
 * to be filled from the given id by Injector (activities when their content is set, fragments in
 * onViewCreated, list view holders in their constructor).
 */
package cn.blankapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
    int value();
}
