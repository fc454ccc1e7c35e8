/*
 * Pairs an initially empty list of UnitInfo entries with its own freshly created ObjectStore.
 */
package com.cyvorio.teacher.modules.homework.store;

import com.cyvorio.teacher.base.bean.UnitInfo;

import java.util.ArrayList;
import java.util.List;

public class ItemStore {
    private List<UnitInfo> items = new ArrayList<>();
    private ObjectStore objectStore = new ObjectStore();
}
