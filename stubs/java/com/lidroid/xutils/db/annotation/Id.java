// Stand-in for xUtils 2 (com.lidroid.xutils): primary key field of a DbUtils entity
// (an int id is given by SQLite when 0; a String id is stored as given).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
