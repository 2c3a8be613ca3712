package com.aldania.app.android.util;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Declares SimpleOnRefreshLoadMoreListener's loadPage in Java, so that overrides may type the page's
 * list as List<*>, List<Any> or List<Any?> and the message as String or String?, nullable or not.
 */
public abstract class PageLoader {
    public abstract void loadPage(int page, Function2<Integer, List<Object>, Unit> actionSuccess,
            Function2<Integer, String, Unit> actionError);
}
