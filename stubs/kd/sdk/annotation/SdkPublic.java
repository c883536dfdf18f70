/*
 * Stand-in of the SDK's marker annotation for public API.
 */
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SdkPublic {

    String scriptName() default "";
}
