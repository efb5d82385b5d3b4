/*
 * Defines a runtime method annotation that Retrofit reads as an HTTP DELETE which, unlike its
 * built-in DELETE, may carry a request body.
 */
package cn.ixnolin.student.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DELETE_WITH_BODY {
	String value();
}
