/*
 * A ViewPager whose swipe paging can be switched off and which keeps its own list of page-change
 * listeners, all fed from one internal listener. An onPageSelected layout attribute names a method
 * on the hosting context. The constructor registers a listener that looks that method up by
 * reflection the first time a page is selected and calls it with the page position.
 */
package com.rallania.stresslesscards;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CustomViewPager extends ViewPager {
    /**
     * Holds the listeners added with addPageChangeListener; the single listener registered in the
     * constructor forwards each event to them in insertion order.
     */
    private List<OnPageChangeListener> listeners = new ArrayList<>();
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // set activity listeners: the first styled attribute names a context method taking the selected page
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomViewPager);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                // Only the onPageSelected attribute is handled.
                case R.styleable.CustomViewPager_onPageSelected:
                    final String methodName = a.getString(attr);
                    if (methodName != null) {
                        addPageChangeListener(new SimpleOnPageChangeListener() {
                            private Method method;

                            @Override
                            public void onPageSelected(int position) {
                                // The lookup is lazy and cached, so the method is found only once;
                                // a missing method surfaces as IllegalStateException on the first
                                // page change, not at inflation.
                                if (method == null) {
                                    try {
                                        // getMethod finds only public methods, inherited ones
                                        // included, that take a single int.
                                        method = getContext().getClass().getMethod(methodName, int.class);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                        throw new IllegalStateException();
                                    }
                                }
                                try {
                                    method.invoke(getContext(), position);
                                } catch (IllegalAccessException e) {
                                    throw new IllegalStateException();
                                } catch (InvocationTargetException e) {
                                    // An exception thrown inside the target method is printed and
                                    // swallowed, so paging continues.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }
        }
        a.recycle();

        // set paging listener
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addPageChangeListener(OnPageChangeListener l) {
        listeners.add(l);
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, touches are neither intercepted nor consumed, so swipes pass to other
        // views and the page changes only through setCurrentItem.
        return (pagingEnabled) ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (pagingEnabled) ? super.onTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
