/*
 * Keeps an initially empty list that accepts values of any type.
 */
package com.cyvorio.teacher.modules.homework.store;

import java.util.ArrayList;
import java.util.List;

public class ObjectStore {

    private List<Object> values = new ArrayList<>();
}
