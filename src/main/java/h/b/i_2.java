/*
 * Declares a parameter annotation, kept at runtime so reflection can read it, holding one required
 * string element with no default.
 */
package h.b;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация параметра со строковым значением.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface i_2 {
	String a();
}
