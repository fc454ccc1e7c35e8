/*
 * Turns a category node's children into one flat list grouped by an uppercase sort letter, with a
 * header entry placed before each group, and records where those headers sit. buildIndex must run
 * before the getters, which return null until a call gets past the first null check. Each later
 * call replaces both lists.
 */
package com.cyvorio.teacher.modules.common;

import com.cyvorio.teacher.base.bean.CategoryNode;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PinyinIndexer{
    private ArrayList<PinyinIndexModel> indexItems;
    private ArrayList<Integer> sectionPositions;

    public void buildIndex(CategoryNode categoryNode) {
        if (categoryNode == null || categoryNode.getChildren() == null) {
            return;
        }

        indexItems = new ArrayList<PinyinIndexModel>();
        sectionPositions = new ArrayList<Integer>();

        List<CategoryNode> children = categoryNode.getChildren();
        List<PinyinIndexModel> entities = new ArrayList<PinyinIndexModel>();
        for (CategoryNode node : children) {
            PinyinIndexModel entry = new PinyinIndexModel(node.getId(), node.getName());
            String extra = node.getExtra();
            // matches needs the whole string to fit, so only a single ASCII letter qualifies: "b"
            // becomes "B", while "ab", digits or an empty string go to "#". A null extra throws
            // here.
            if (extra.matches("[a-zA-Z]")) {
                entry.setSortLetter(extra.toUpperCase());
            } else {
                entry.setSortLetter("#");
            }
            entities.add(entry);
        }
        // With no children both lists stay empty rather than null.
        if (entities.size() == 0) {
            return;
        }

        // Sorting looks at the letter only. "#" comes before every letter because its code point
        // is lower, and the sort is stable, so children keep their input order within a group.
        Collections.sort(entities, new PinyinComparator());

        // Insert a header entry before the first item of each letter group
        String letter = "";
        for (PinyinIndexModel each : entities) {
            if (!letter.equals(each.getSortLetter())) {
                letter = each.getSortLetter();
                PinyinIndexModel index = new PinyinIndexModel("", letter);
                index.setSortLetter(letter);
                indexItems.add(index);
                indexItems.add(each);
                // For example, children sorted as A, A, B give items [header A, A, A, header B, B]
                // and positions [0, 3].
                sectionPositions.add(indexItems.indexOf(index));
            } else {
                indexItems.add(each);
            }
        }
    }

    public ArrayList<PinyinIndexModel> getIndexItems() {
        return indexItems;
    }

    public ArrayList<Integer> getSectionPositions() {
        return sectionPositions;
    }

    static class PinyinComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((PinyinIndexModel) o1, (PinyinIndexModel) o2);
        }

        public int compareNames(PinyinIndexModel lhs, PinyinIndexModel rhs) {
            return lhs.getSortLetter().compareToIgnoreCase(rhs.getSortLetter());
        }
    }

}
