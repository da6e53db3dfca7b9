/*
 * Helpers for sampling a module grid from a binary image with ZXing types. traceTransitions walks
 * the pixels between two points and counts color changes, returning a LineTransition that
 * DistanceComparator can order by that count. distance and isInside measure and bound candidate
 * points, increment tallies how often a point is seen, and sampleGrid maps a four-corner region
 * onto a grid. The image, and a WhiteRectangleDetector started at its center, are held for the
 * object's lifetime.
 */
package detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.detector.MathUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;

import com.google.zxing.common.detector.WhiteRectangleDetector;

public final class FinderSampler {

    /** Orders line transitions by their number of color changes. */
    @SuppressWarnings("serial")
    public static final class DistanceComparator implements Serializable, Comparator<LineTransition> {
        public int compare(LineTransition lhs, LineTransition rhs) {
            // Ascending order, so lines crossing the fewest color changes come first.
            return lhs.count - rhs.count;
        }
    }

    public static final class LineTransition {
        public final ResultPoint from;
        public final ResultPoint to;
        public final int count;

        public LineTransition(ResultPoint from, ResultPoint to, int count) {
            this.from = from;
            this.to = to;
            this.count = count;
        }

        public String toString() {
            return this.from + "/" + this.to + '/' + this.count;
        }
    }

    public final BitMatrix bitMatrix;
    public final WhiteRectangleDetector rectangleDetector;

    public FinderSampler(BitMatrix image) throws NotFoundException {
        this.bitMatrix = image;
        // The detector starts from a 10-pixel square at the image center; a NotFoundException from
        // its constructor propagates out of this one.
        this.rectangleDetector = new WhiteRectangleDetector(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public static int distance(ResultPoint start, ResultPoint end) {
        // Euclidean distance rounded to the nearest integer; for example, (0,0) to (3,4) gives 5.
        return MathUtils.round(MathUtils.distance(start.getX(), start.getY(), end.getX(), end.getY()));
    }

    /**
     * Each module center maps to a grid cell. With a dimension of 21, the centers run from 0.5 to
     * 20.5. The image corners are matched top-left, top-right, bottom-right, bottom-left to the
     * grid's clockwise corners.
     */
    public static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint bottomLeft, ResultPoint bottomRight, ResultPoint topRight, int dimensionX, int dimensionY) throws NotFoundException {
        GridSampler sampler = GridSampler.getInstance();
        float maxX = dimensionX - 0.5F;
        float maxY = dimensionY - 0.5F;
        // A NotFoundException from the sampler propagates to the caller.
        return sampler.sampleGrid(image, dimensionX, dimensionY, PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, maxX, 0.5F, maxX, maxY, 0.5F, maxY, topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(), bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY()));
    }

    public final boolean isInside(ResultPoint point) {
        float x = point.getX();
        // Coordinates are floats compared without rounding, so x = 9.5 in a matrix of width 10
        // counts as inside.
        if (x >= 0.0F && x < this.bitMatrix.getWidth()) {
            float y = point.getY();
            return y > 0.0F && y < this.bitMatrix.getHeight();
        } else {
            return false;
        }
    }

    public static void increment(Map<ResultPoint, Integer> table, ResultPoint key) {
        Integer value = table.get(key);
        Integer count = value;
        // A missing key counts as 0, so the first call stores 1 and each later call adds one.
        if (value == null) {
            count = 0;
        }
        table.put(key, 1 + count);
    }

    /** Counts black/white changes along the line between two points (Bresenham walk). */
    public final LineTransition traceTransitions(ResultPoint from, ResultPoint to) {
        int fromX = (int) from.getX();
        int fromY = (int) from.getY();
        int toX = (int) to.getX();
        int toY = (int) to.getY();
        // For steep lines the axes are swapped so the loop steps one pixel at a time along the
        // longer axis; reads into the matrix swap them back.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int swap = fromY;
            fromY = fromX;
            fromX = swap;
            swap = toY;
            toY = toX;
            toX = swap;
        }

        int deltaX = Math.abs(toX - fromX);
        int deltaY = Math.abs(toY - fromY);
        // error starts at -deltaX/2 and decides when the minor axis advances. Trace (0,0) to
        // (4,1): deltaX 4, deltaY 1, error -2; the walk reads (0,0), (1,0) and (2,0), then y steps
        // to 1 and it reads (3,1). x = 4 ends the loop, so the end pixel itself is not read.
        int error = -deltaX / 2;
        int stepY = fromY < toY ? 1 : -1;
        int stepX = fromX < toX ? 1 : -1;
        // The starting color comes from the start pixel, which the first iteration reads again, so
        // no change is counted there; both points are truncated to int before the walk.
        boolean inBlack = this.bitMatrix.get(steep ? fromY : fromX, steep ? fromX : fromY);
        int transitions = 0;
        int x = fromX;
        int y = fromY;
        for (; x != toX; x += stepX) {
            boolean isBlack = this.bitMatrix.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                ++transitions;
                inBlack = isBlack;
            }
            error += deltaY;
            if (error > 0) {
                // If the minor axis has already reached its end, the walk stops early.
                if (y == toY) {
                    break;
                }
                y += stepY;
                error -= deltaX;
            }
        }

        return new LineTransition(from, to, transitions);
    }
}
