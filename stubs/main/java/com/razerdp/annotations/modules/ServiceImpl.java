/*
 * Stand-in for the module router's annotation (com.razerdp.annotations.modules, not served on Maven Central).
 * Only the annotation: its processor's output, the ServicesImplGen$$ providers, is committed in src/main.
 */
package com.razerdp.annotations.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ServiceImpl {
}
