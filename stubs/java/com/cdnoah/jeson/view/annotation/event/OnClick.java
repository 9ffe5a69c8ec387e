// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: marks a method
// onClick(View) that ViewUtils.inject sets as the click listener of the views with these ids.
package com.cdnoah.jeson.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
