/*
 * Extends the block builder so that segments tagged "blank" become a custom fill-in blank block,
 * while every other separator falls through to the parent builder. The blank block fixes its text
 * size and height, keeps a minimum width, and plugs in a renderer. That renderer paints a rounded
 * tinted background on editable pages and draws no border.
 */
package com.cyvorio.teacher.modules.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.Block;
import com.solsabex.coretext.block.BlockRenderer;
import com.solsabex.coretext.block.EditableBlank;
import com.solsabex.coretext.utils.Density;
import com.cyvorio.base.coretext.BlankItem;
import com.cyvorio.base.coretext.BlockBuilder;
import com.cyvorio.base.coretext.TextPainter;

public class CoreTextFactory extends BlockBuilder {

    @Override
    protected <T extends Block> T buildBlock(PageConfig pageConfig, String separator,
                                      String input) {
        // The separator string picks the block type; the unchecked cast relies on the caller
        // accepting whatever Block subtype comes back.
        if ("blank".equals(separator)) {
            return (T) new BlankElement(pageConfig, input);
        } else {
            return super.buildBlock(pageConfig, separator, input);
        }
    }

    private static class BlankElement extends BlankItem {

        public BlankElement(PageConfig pageConfig, String input) {
            super(pageConfig, input);
            // This mutates the page config object passed in, so anything else holding that same
            // config also sees text size 40.
            pageConfig.setTextSize(40);
            this.setHeight(80);
        }

        @Override
        public int getContentWidth() {
            // Width never drops below 500: content measuring 320 reports 500, content measuring
            // 640 reports 640.
            return Math.max(super.getContentWidth(), 500);
        }

        @Override
        public int getTotalHeight() {
            return super.getTotalHeight();
        }

        @Override
        protected BlockRenderer createRenderer(PageConfig pageConfig, EditableBlank editableBlank) {
            return new BlankBackground(pageConfig, editableBlank);
        }
    }

    private static class BlankBackground extends TextPainter {

        private EditableBlank block;
        private int radius;
        private RectF bounds = new RectF();

        public BlankBackground(PageConfig config, EditableBlank blank) {
            super(config, blank);
            block = blank;
            // Corner radius of five density-independent pixels, scaled through the density
            // constant.
            radius = Density.ONE_DP * 5;
        }

        @Override
        public void draw(Canvas canvas, Rect location, Rect visible) {
            super.draw(canvas, location, visible);
        }

        @Override
        protected void drawUnfocusedBackground(Canvas canvas, Rect location, Rect visible) {
            // The background is painted only when the page is editable; read-only pages get
            // nothing here.
            if (config.isEditable()) {
                unfocusedPaint.setStyle(Paint.Style.FILL);
                bounds.set(location);
                if (block.isFocus()) {
                    // 获得焦点
                    unfocusedPaint.setColor(Color.parseColor("#edf1fb"));
                    canvas.drawRoundRect(bounds, radius, radius, unfocusedPaint);
                } else {
                    // 未获得焦点
                    unfocusedPaint.setColor(Color.parseColor("#edf1fb"));
                    canvas.drawRoundRect(bounds, radius, radius, unfocusedPaint);
                }
            }
        }

        /**
         * Left empty so blanks are drawn without any border.
         */
        @Override
        protected void drawBorder(Canvas canvas, Rect location, Rect visible) {
        }

    }
}
