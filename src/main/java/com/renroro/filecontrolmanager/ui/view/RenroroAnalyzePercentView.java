/*
 * Draws a horizontal bar made of colored segments, each as wide as its percent of the view width,
 * and can lay thin vertical stripes over it that an animation pushes outward until none are left.
 * setSegments turns percents and colors into Segment objects. Once onMeasure supplies a width,
 * layoutSegments gives each segment a start and a length. On its first run only, when drawnLine is
 * set, it also makes stripes, either per segment or across the whole filled length depending on
 * maxLineNumber. onDraw paints the segments from both ends toward the middle. When nocleanFlag is
 * set it then animates the stripes outward or draws them in place, chosen by the shared linesDrawn
 * flag.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RenroroAnalyzePercentView extends View {

    /**
     * Color of every stripe; public, so callers can set it directly.
     */
    public int lineColor = Color.BLACK;
    private OnCleanFinishListener cleanFinishListener;
    private List<Line> lines;
    private List<Segment> segments;
    /**
     * Set by the first layoutSegments run, the only run that makes stripes. Later setSegments
     * calls or width changes move segments but keep the existing stripes.
     */
    private boolean laidOut = false;
    private int viewWidth;
    private int viewHeight;
    /**
     * These dpToPx calls run after the View super constructor, so getContext() is already set.
     */
    private int shortLineWidth = dpToPx(1);
    private int mediumLineWidth = dpToPx(4);
    private int longLineWidth = dpToPx(6);
    private boolean layoutPending = false;
    /**
     * Starts true, so the first draw with nocleanFlag set goes through animateLines. It turns
     * false once drawLines finds nothing visible, and after that onDraw uses the static path.
     */
    private boolean linesDrawn = true;
    /**
     * Sum of the percents from setSegments. drawLines keeps stripes inside the filled part, e.g.
     * 60 on a 500px view allows stripes only below x = 300.
     */
    private float totalPercent = 0;
    private float cornerRadius = dpToPx(3);
    private boolean drawnLine = true;
    /**
     * Per-segment stripe count bounds, as a fraction of the segment length in dp: about one stripe
     * per 15dp up to one per 8dp.
     */
    private float minRatio = 0.066666667f;
    private float maxRatio = 0.125f;
    private boolean nocleanFlag;
    /**
     * Cumulative thresholds for getLineWidth: a draw up to 0.6 is short, up to 0.66 medium, up to
     * 0.68 long.
     */
    private double smallChance = 0.6d;
    private double mediumChance = 0.06d;
    private double largeChance = 0.02d;
    /**
     * Zero or less selects per-segment stripes. A positive value is the number of attempts
     * createRandomLines makes over the whole filled length.
     */
    private int maxLineNumber = 0;

    public RenroroAnalyzePercentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLines();
    }

    private void layoutSegments(List<Segment> segments, int width) {
        // Runs once per setSegments call and width: setSegments and a new width clear layoutPending,
        // and repeated onMeasure passes at the same width then return here.
        if (layoutPending) {
            return;
        }
        // Marked before the work, so the early return above catches every later call until the
        // flag is cleared.
        layoutPending = true;
        // True only on this instance's very first layout, the one time stripes are added to lines.
        boolean isFirst = false;
        if (!laidOut) {
            laidOut = true;
            isFirst = true;
        }
        boolean isRandom = maxLineNumber <= 0;
        float dataLength = 0;
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            // E.g. 25 percent of a 400px width gives a 100px segment.
            segment.length = segment.percent / 100f * width;
            dataLength += segment.length;
            // Starts accumulate from 0: with lengths 100 and 60, the third segment starts at 160.
            if ((i - 1) >= 0) {
                Segment preSegment = segments.get(i - 1);
                segment.start = preSegment.start + preSegment.length;
            } else {
                segment.start = 0;
            }
            // Per-segment mode skips segments narrower than 3dp.
            if (isRandom && drawnLine && isFirst && segment.length >= dpToPx(3)) {
                List<Line> lineList = createLines(segment.start, segment.length);
                lines.addAll(lineList);
            }
        }
        // Whole-bar mode needs room for at least one pixel between the rounded corners, because
        // createRandomLines keeps stripe starts at least cornerRadius from each end.
        if (!isRandom && drawnLine && isFirst && dataLength >= 2 * cornerRadius + 1) {
            List<Line> lineList = createRandomLines(dataLength);
            lines.addAll(lineList);
        }
        // Sorted by ascending x so that animateLines can treat the front half of the list as the
        // left stripes and the back half as the right ones.
        if (lines.size() > 1) {
            Collections.sort(lines, new Comparator<Line>() {
                @Override
                public int compare(Line line1, Line line2) {
                    return line1.x == line2.x ? 0 : line1.x > line2.x ? 1 : -1;
                }
            });
        }
    }

    /**
     * Keys stripes by x, so two stripes with the same start are never both kept. Returns the line
     * when it is added and null for a duplicate. The length argument is not read.
     */
    private Line addLineIfAbsent(Map<Float, Line> lineMap, Line newLine, float length) {
        Line lineFind = lineMap.get(newLine.x);
        if (lineFind == null) {
            lineMap.put(newLine.x, newLine);
            return newLine;
        }
        return null;
    }

    //创建条纹
    private List<Line> createLines(float startX, float length) {
        Map<Float, Line> lineMap = new HashMap<>();
        List<Line> lineList = new ArrayList<>();
        // Segments of at least 50dp also get one fixed pattern group. Its x values go into the map
        // so random stripes cannot reuse them.
        if (pxToDp(length) >= 50) {
            List<Line> patternLineList = createPatternLines(startX, length);
            lineList.addAll(patternLineList);
            for (Line line : patternLineList) {
                lineMap.put(line.x, line);
            }
        }
        int minLineCount = (int) (minRatio * pxToDp(length));
        int maxLineCount = (int) (maxRatio * pxToDp(length));
        if (maxLineCount == 0) {
            maxLineCount = 1;
        }
        if (minLineCount <= maxLineCount) {
            int temp = maxLineCount;
            maxLineCount = minLineCount;
            minLineCount = temp;
        }
        // After the swap, minLineCount holds the larger bound. For 120dp the bounds are 8 and 15:
        // nextInt(15) gives 0..14, mod 8 gives 0..7, and adding 8 gives 8 to 15 attempts.
        int lineCount = new Random().nextInt(minLineCount) % (minLineCount - maxLineCount + 1) + maxLineCount;
        if (lineCount == 0) {
            lineCount = 1;
        }
        for (int i = 0; i < lineCount; i++) {
            int lineWidth = getLineWidth();    //每次生成的条纹的宽度
            if (lineWidth == 0) {
                continue;
            }
            float lineX = 0;
            // A random offset inside the segment, pulled back so the stripe ends inside it; e.g.
            // length 100, width 4 and a draw of 98 becomes 96.
            lineX = new Random().nextInt((int) length);
            if (lineX + lineWidth > length) {
                lineX = length - lineWidth;    //不允许溢出线段
            }
            Line newLine = new Line();
            newLine.x = startX + lineX;    //加上该条纹所在段的起点(相对于整个View的绝对距离)
            // Keeps every stripe at least a third of the corner radius from the bar's left edge.
            if (newLine.x < (cornerRadius / 3.0f)) {
                newLine.x = cornerRadius / 3.0f;
            }
            newLine.width = lineWidth;
            // A stripe whose x is already taken is dropped, so fewer than lineCount stripes may
            // come back.
            if (addLineIfAbsent(lineMap, newLine, length) != null) {
                lineList.add(newLine);
            }
        }
        lineMap.clear();
        return lineList;
    }

    private List<Line> createRandomLines(float totalLength) {
        List<Line> lineList = new ArrayList<>();
        // Starts are kept between cornerRadius+1 and totalLength-cornerRadius. They are absolute
        // because the filled bar begins at 0.
        int maxLength = (int) (totalLength - cornerRadius);
        int minLength = (int) (cornerRadius + 1);
        for (int i = 0; i < maxLineNumber; i++) {
            // E.g. with cornerRadius 9 and totalLength 300, maxLength is 291 and minLength 10.
            // nextInt(291) mod 282 gives 0..281, and adding 10 gives 10..291.
            int lineX = new Random().nextInt(maxLength) % (maxLength - minLength + 1) + minLength;
            int lineWidth = getLineWidth();
            if (lineWidth == 0) {
                continue;
            }
            // Pulled back so the stripe ends by maxLength. No duplicate check is made here, so
            // stripes may overlap.
            if (lineX + lineWidth > maxLength) {
                lineX = maxLength - lineWidth;
            }
            Line newLine = new Line();
            newLine.x = lineX;
            newLine.width = lineWidth;
            lineList.add(newLine);
        }
        return lineList;
    }


    //开头部分条纹规则：
    //5条1dp，1条4dp，1条6dp，1条4dp，5条1dp，间距为2px
    private List<Line> createPatternLines(float startX, float length) {
        ArrayList<Line> lines = new ArrayList<>();
        float stubSpace = dpToPx(30);
        // Start drawn from the length minus 30dp, which leaves room for the group: 24dp of stripes
        // plus twelve 2px gaps.
        int lineX = new Random().nextInt((int) (length - stubSpace));
        int interval = 2;
        // All five calls share one list. Only the very first stripe uses lineX, and each later one
        // follows the last stripe in the list, so the 13 stripes form one unbroken run.
        addLinePattern(interval, startX, 5, shortLineWidth, lineX, lines);
        addLinePattern(interval, startX, 1, mediumLineWidth, lineX, lines);
        addLinePattern(interval, startX, 1, longLineWidth, lineX, lines);
        addLinePattern(interval, startX, 1, mediumLineWidth, lineX, lines);
        addLinePattern(interval, startX, 5, shortLineWidth, lineX, lines);
        return lines;
    }

    /**
     * interval为条纹间距
     * startX为start在整条View中的绝对位置
     * lineCount为添加条纹个数
     * 每条条纹所占像素
     */
    private void addLinePattern(int interval, float startX, int lineCount, float pixelCount, int randomX, List<Line> linePatternList) {
        for (int i = 0; i < lineCount; i++) {
            Line preLine;
            if (linePatternList.size() != 0) {
                preLine = linePatternList.get(linePatternList.size() - 1);
            } else {
                preLine = null;
            }
            Line line = new Line();
            if (preLine != null) {    //有上一个Pattern Line
                // Starts interval pixels after the previous stripe's right edge.
                line.x = preLine.x + preLine.width + interval;
            } else {
                //第一个Line需要加上(startX, 即相对整个View的绝对位置)
                line.x = randomX + startX;
            }
            line.width = pixelCount;
            linePatternList.add(line);
        }
    }

    private int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; e.g. 3dp at density 2.625 is 7.875 + 0.5, truncated to 8.
        return (int) (dp * scale + 0.5f);
    }

    private int pxToDp(float px) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Inverse of dpToPx, with the same round-half-up.
        return (int) (px / scale + 0.5f);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setSegments has been called.
        if (segments == null) return;
        drawSegments(canvas, segments);
        // Stripes show only when this flag is set.
        if (nocleanFlag) {
            if (linesDrawn) {
                animateLines(canvas, lines);
            } else {
                drawLines(canvas, lines);
            }
        }
    }

    /**
     * 从两端往中间逐个绘图
     */
    private void drawSegments(Canvas canvas, List<Segment> segments) {
        // Pairs index i with its mirror from the end. For an odd count the middle segment is its
        // own mirror and is drawn once; 5 segments give 0-4, 1-3, 2.
        int segmentCount = segments.size() % 2 == 0 ? segments.size() / 2 : (segments.size() / 2) + 1;
        for (int i = 0; i < segmentCount; i++) {
            int lastIndex = segments.size() - 1 - i;
            drawSegment(canvas, segments.get(i));
            if (i != lastIndex) {
                drawSegment(canvas, segments.get(lastIndex));
            }
        }
    }

    private void drawSegment(Canvas canvas, Segment segment) {
        // The first segment is widened by cornerRadius to the right. Its neighbour, drawn later in
        // drawSegments' order, covers that overhang, so only the left corners show rounded.
        if (segment.start == 0) {    //首尾段绘制为圆角，其他直角
            RectF rectF = new RectF();
            rectF.left = segment.start;
            rectF.top = 0;
            rectF.right = segment.start + segment.length + cornerRadius;
            rectF.bottom = viewHeight;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, segment.paint);
        } else if ((segment.start + segment.length) >= viewWidth) {
            RectF rectF = new RectF();
            rectF.left = segment.start - cornerRadius;
            rectF.top = 0;
            rectF.right = viewWidth;
            rectF.bottom = viewHeight;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, segment.paint);
        } else {
            canvas.drawRect(segment.start, 0, segment.start + segment.length, viewHeight, segment.paint);
        }
    }

    private int getLineWidth() {
        int lineWidth = 0;
        double rand = Math.random();
        int result = 0;
        if (rand >= 0 && rand <= smallChance) {
            result = 1;
        } else if (rand >= smallChance && rand <= smallChance + mediumChance) {
            result = 2;
        } else if (rand >= smallChance + mediumChance && rand <= smallChance + mediumChance + largeChance) {
            result = 3;
        } else {
            // Draws above 0.68 also give short, so short stripes come up with about 0.92
            // probability overall.
            result = 1;
        }
        switch (result) {
            case 1:
                lineWidth = shortLineWidth;
                break;
            case 2:
                lineWidth = mediumLineWidth;
                break;
            case 3:
                lineWidth = longLineWidth;
                break;
        }
        return lineWidth;
    }

    private void initLines() {
        lines = new ArrayList<>();
    }

    /**
     * Returns whether any stripe was drawn. animateLines uses this to tell that the animation has
     * ended.
     */
    private boolean drawLines(Canvas canvas, List<Line> lines) {
        boolean isDraw = false;
        Paint based = new Paint();
        based.setColor(lineColor);
        float drawWidth = totalPercent / 100f * viewWidth;
        for (Line line : lines) {
            // offset is the shift built up by animateLines.
            float lineX = line.x + line.offset;
            float lineWidth = line.width;
            // Skips stripes lying wholly left of the view or starting past the filled width.
            if (lineX + lineWidth <= 0 || lineX >= drawWidth) {
                continue;
            }
            float top = 0, bottom = viewHeight;
            // Stripes inside the left rounded end, or inside the right end when the bar is full,
            // are cut short vertically to fit the corner arc.
            if (lineX < cornerRadius || (drawWidth == viewWidth && ((lineX + lineWidth) > drawWidth - cornerRadius))) {
                double halfLineLength;
                // A stripe crossing an edge gets a full cornerRadius inset at top and bottom.
                if ((lineX <= 0) || lineX + lineWidth >= drawWidth) {
                    top = cornerRadius;
                    bottom = viewHeight - cornerRadius;
                } else {
                    if (lineX + lineWidth > drawWidth - cornerRadius) {
                        halfLineLength = Math.sqrt(Math.pow(cornerRadius, 2) - Math.pow((lineX + lineWidth) - (drawWidth - cornerRadius), 2));
                    } else {
                        halfLineLength = Math.sqrt(Math.pow(cornerRadius, 2) - Math.pow(Math.abs(cornerRadius - lineX), 2));
                    }
                    // halfLineLength is half the chord of a circle of radius cornerRadius at the
                    // stripe's distance from the corner centre. With radius 9 and distance 5 it is
                    // sqrt(81-25), about 7.48, so the inset is about 1.52px.
                    top = (float) (cornerRadius - halfLineLength);
                    bottom = viewHeight - ((float) (cornerRadius - halfLineLength));
                }
            }
            canvas.drawRect(lineX, top, lineX + line.width, bottom, based);
            isDraw = true;
        }
        return isDraw;
    }

    /**
     * 删除列表中一定比例的条纹
     */
    public void removeLines(float ratio) {
        // Ratio 1 clears everything. Otherwise floor(ratio*size) random stripes go, e.g. ratio
        // 0.25 of 10 stripes removes 2.
        if (ratio == 1f) {
            lines.clear();
        } else {
            // The count is fixed before removal starts, while each pick uses the list size as it
            // shrinks.
            int removeCount = (int) (ratio * lines.size());
            for (int i = 0; i < removeCount; i++) {
                int totalLine = lines.size();
                int removeIndex = new Random().nextInt(totalLine);
                if (removeIndex < totalLine)
                    lines.remove(removeIndex);

            }
        }
        invalidate();
    }

    public void setSegments(List<Float> percents, List<Integer> colors) {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        segments.clear();
        totalPercent = 0;
        for (int i = 0; i < percents.size(); i++) {
            Segment segment = new Segment();
            segment.percent = percents.get(i);
            totalPercent += percents.get(i);
            Paint paint = new Paint();
            // Colors repeat when there are fewer colors than percents: with 2 colors, segment
            // index 2 takes color 0.
            paint.setColor(colors.get(i % colors.size()));
            segment.paint = paint;
            segments.add(segment);
        }
        // Clears the flag so layout runs again. Before the first measure, viewWidth is 0 and
        // layout waits for onMeasure. Existing stripes are kept.
        layoutPending = false;
        if (viewWidth != 0) {
            layoutSegments(segments, viewWidth);
        }
        invalidate();
    }

    /**
     * 清理动画：两端的条纹逐帧向外移动，直到没有条纹可绘制
     */
    private void animateLines(Canvas canvas, final List<Line> lines) {
        Paint based = new Paint();
        based.setColor(lineColor);
        // Pairs the leftmost and rightmost stripes, as drawSegments does. Each frame moves the
        // left one 8px further left and the right one 8px further right.
        int lineCount = lines.size() % 2 == 0 ? lines.size() / 2 : (lines.size() / 2 + 1);
        Line line;
        Line lastLine;
        for (int i = 0; i < lineCount; i++) {
            int lastIndex = lines.size() - 1 - i;
            line = lines.get(i);
            line.offset += -8;
            lastLine = null;
            if (i != lastIndex) {
                lastLine = lines.get(lastIndex);
                lastLine.offset += 8;
            }
            // A negative offset makes Math.sqrt return NaN, which fails the > test, so only the
            // right stripe's offset matters. The loop stops at the first pair whose right stripe
            // has not passed 81px when 3dp is 9px (11 frames of 8px), so inner pairs start later.
            double halfLineLength = Math.sqrt(line.offset);
            if (!(halfLineLength > dpToPx(3)) && (lastLine == null || !(Math.sqrt(lastLine.offset) > dpToPx(3)))) {
                break;
            }
        }
        // Redraws while any stripe is visible. When none is, the listener is told once: linesDrawn
        // is now false, so onDraw stops calling this method.
        linesDrawn = drawLines(canvas, lines);
        if (linesDrawn) {
            invalidate();
        } else {
            if (cleanFinishListener != null) {
                cleanFinishListener.onCleanFinished();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A changed width lets the segments be laid out again at that width. Stripes stay as they
        // are, because laidOut is already set.
        if (viewWidth != MeasureSpec.getSize(widthMeasureSpec)) {
            layoutPending = false;
        }
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (segments != null) {
            layoutSegments(segments, viewWidth);
        }
    }

    public void setCleanAnimationFinishListener(OnCleanFinishListener listener) {
        cleanFinishListener = listener;
    }

    /**
     * Read only during the first layout, so it must be set before the first layout.
     */
    public void setDrawnLine(boolean drawn) {
        drawnLine = drawn;
    }

    /**
     * Read only during the first layout, so it must be set before the first layout.
     */
    public void setMaxLineNumber(int lineNumber) {
        maxLineNumber = lineNumber;
    }

    /**
     * Turns on stripe drawing and the outward animation in onDraw.
     */
    public void setNocleanFlag(boolean isClean) {
        nocleanFlag = isClean;
    }

    public interface OnCleanFinishListener {
        void onCleanFinished();
    }

    //该类保存线段的信息
    private class Segment {
        public float start; //绘制Rect的起点x坐标
        public float length;    //该段线的长度
        public float percent;   //（未经layout时的值）该段占总值的比例
        public Paint paint; //绘制rect的画笔
    }

    //该类保存条纹的信息
    private class Line {
        public float x; //绘制线的起点在放在该View中的x坐标
        public float width; //线宽
        public float offset = 0;    //偏移量（被清理掉的线段需要减去移动的位置，表现出向两个端点移动的效果）
    }
}
