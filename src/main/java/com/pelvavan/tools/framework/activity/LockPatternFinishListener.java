package com.pelvavan.tools.framework.activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * finish监听器.
 * @see LockPatternActivity#ON_FINISH_LISTENER
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LockPatternFinishListener
{

}
