package com.rallania.common.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    /**
     * The values of the array in ascending key order.
     */
    public static <T> List<T> toList(SparseArray<T> array) {
        List<T> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++)
            list.add(array.valueAt(i));
        return list;
    }
}
