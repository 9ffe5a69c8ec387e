// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: marks a field that
// ViewUtils.inject fills with the view of this id.
package com.cdnoah.jeson.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
